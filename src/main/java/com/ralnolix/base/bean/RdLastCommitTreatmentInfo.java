package com.ralnolix.base.bean;

import java.util.List;

/**
 * The previous visit's answers of a course, used to prefill the form.
 */
public class RdLastCommitTreatmentInfo {
    private List<RdCheckTypeListBean> oldRdCheckTypeList;

    public List<RdCheckTypeListBean> getOldRdCheckTypeList() {
        return oldRdCheckTypeList;
    }
}
