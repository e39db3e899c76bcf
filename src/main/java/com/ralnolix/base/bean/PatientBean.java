/*
 * Carries one patient row; with no setters or constructor arguments, its fields are filled only by
 * reflection, as a JSON converter does, and nothing here checks the codes the class comment lists.
 */
package com.ralnolix.base.bean;

/**
 * A research patient row. sex "1" = male; diseaseCourse in days; status 1 in progress, 2 finished,
 * 3 not started; longTreatmentId = the current course.
 */
public class PatientBean {
    private int id;
    private String name;
    private int age;
    private String sex;
    private int diseaseCourse;
    private String onsetStyleName;
    private String provinceName;
    private String cityName;
    /**
     * status is a plain int with no range check, so values other than 1, 2 or 3 pass through
     * unchanged.
     */
    private int status;
    private int longTreatmentId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public int getDiseaseCourse() {
        return diseaseCourse;
    }

    public String getOnsetStyleName() {
        return onsetStyleName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public int getStatus() {
        return status;
    }

    public int getLongTreatmentId() {
        return longTreatmentId;
    }
}
