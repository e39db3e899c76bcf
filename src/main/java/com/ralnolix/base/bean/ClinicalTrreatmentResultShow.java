package com.ralnolix.base.bean;

import java.util.List;

/**
 * The result of a clinical (guest) treatment: its result entries.
 */
public class ClinicalTrreatmentResultShow {
    private List<TreatmentResultShow> results;

    public List<TreatmentResultShow> getResults() {
        return results;
    }
}
