package com.ralnolix.base.bean;

/**
 * Certification info: the rejected field keys as a comma list (name,sex,hospitalName,deptName,title,phote)
 * and the doctor's profile.
 */
public class DoctorAuthInfo {
    private String rejectMsg;
    private UserLoginData doctorInfo;

    public String getRejectMsg() {
        return rejectMsg;
    }

    public UserLoginData getDoctorInfo() {
        return doctorInfo;
    }
}
