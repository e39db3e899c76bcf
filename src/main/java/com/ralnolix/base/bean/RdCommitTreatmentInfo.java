/*
 * Gathers a treatment form's patient fields, dates and checked answers into one Serializable
 * object. Every scalar is a String kept exactly as set, so no parsing or validation happens here,
 * and the answers hang below it as check types, items and params. The check type, item and param
 * classes all implement Serializable too, which serializing this whole tree requires.
 */
package com.ralnolix.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A treatment being filled in: patient and dates (all strings as sent) and the checked answers.
 * Also the JSON body of the clinical submit and of the saved draft.
 */
public class RdCommitTreatmentInfo implements Serializable {
    private String name;
    /**
     * age is text, not a number, so a caller must convert it before any arithmetic.
     */
    private String age;
    private String sex;
    private String diseaseId;
    private String onsetDate;
    private String onsetStyle;
    private String treatmentDate;
    /**
     * userCode has a setter but no getter, so readers such as a JSON converter reach it through
     * the field itself.
     */
    private String userCode;
    private List<RdCheckTypeListBean> rdCheckTypeList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDiseaseId() {
        return diseaseId;
    }

    public void setDiseaseId(String diseaseId) {
        this.diseaseId = diseaseId;
    }

    public String getOnsetDate() {
        return onsetDate;
    }

    public void setOnsetDate(String onsetDate) {
        this.onsetDate = onsetDate;
    }

    public String getOnsetStyle() {
        return onsetStyle;
    }

    public void setOnsetStyle(String onsetStyle) {
        this.onsetStyle = onsetStyle;
    }

    public String getTreatmentDate() {
        return treatmentDate;
    }

    public void setTreatmentDate(String treatmentDate) {
        this.treatmentDate = treatmentDate;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public List<RdCheckTypeListBean> getRdCheckTypeList() {
        return rdCheckTypeList;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setRdCheckTypeList(List<RdCheckTypeListBean> rdCheckTypeList) {
        this.rdCheckTypeList = rdCheckTypeList;
    }
}
