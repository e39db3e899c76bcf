package com.ralnolix.base.bean;

/**
 * A research patient with treatment history. id = the patient id; sex "1" = male; createTime =
 * the latest visit, epoch milliseconds.
 */
public class ResearchHistoryPatientBean {
    private int id;
    private int diseaseId;
    private String diseaseName;
    private String name;
    private String sex;
    private int age;
    private long createTime;

    public int getId() {
        return id;
    }

    public int getDiseaseId() {
        return diseaseId;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public long getCreateTime() {
        return createTime;
    }
}
