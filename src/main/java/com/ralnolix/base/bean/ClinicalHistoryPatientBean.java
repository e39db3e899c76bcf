package com.ralnolix.base.bean;

/**
 * A past clinical (guest) treatment row. id = the guest medical order id; name, sex ("男"/"女") and
 * age as submitted; createTime epoch milliseconds.
 */
public class ClinicalHistoryPatientBean {
    private int id;
    private int diseaseId;
    private String diseaseName;
    private String name;
    private String sex;
    private String age;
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

    public String getAge() {
        return age;
    }

    public long getCreateTime() {
        return createTime;
    }
}
