package com.ralnolix.base.bean;

/**
 * The reply to a check submission: the new medical order id and the raw result list.
 */
public class TreatmentResult {
    private int medicalOrderId;
    private Object resultList;

    public int getMedicalOrderId() {
        return medicalOrderId;
    }

    public Object getResultList() {
        return resultList;
    }
}
