package com.ralnolix.base.bean;

/**
 * A new treatment course: its id (the longTreatmentId).
 */
public class TreatmentInfo {
    private int id;

    public int getId() {
        return id;
    }
}
