package com.ralnolix.base.bean;

import java.util.List;

/**
 * The unwrapped page of a research disease's patients.
 */
public class PatientListBean {
    private List<PatientBean> list;
    private boolean hasNextPage;

    public List<PatientBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
