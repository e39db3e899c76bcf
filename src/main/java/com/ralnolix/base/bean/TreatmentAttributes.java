package com.ralnolix.base.bean;

/**
 * A treatment attribute row of a disease (发病日期, 就诊日期, 起病方式); options "label:value|label:value".
 */
public class TreatmentAttributes {
    private String title;
    private String options;

    public String getTitle() {
        return title;
    }

    public String getOptions() {
        return options;
    }
}
