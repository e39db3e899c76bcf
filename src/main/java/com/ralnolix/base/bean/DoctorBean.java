package com.ralnolix.base.bean;

/**
 * A doctor as the reviewer sees it (unreviewed list rows and the review screen). sex "1" = male.
 */
public class DoctorBean {
    private int userCode;
    private String name;
    private int title;
    private String hospitalName;
    private String deptName;
    private String sex;
    private String phote;

    public int getUserCode() {
        return userCode;
    }

    public String getName() {
        return name;
    }

    public int getTitle() {
        return title;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getSex() {
        return sex;
    }

    public String getPhote() {
        return phote;
    }
}
