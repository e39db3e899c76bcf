package com.ralnolix.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A checked item of a check type with its checked params (nested params flattened into one list).
 */
public class RdCheckItemListBean implements Serializable {
    private String checkitemId;
    private String code;
    private String name;
    private List<RdParamListBean> rdParamList;

    public String getCheckitemId() {
        return checkitemId;
    }

    public void setCheckitemId(String checkitemId) {
        this.checkitemId = checkitemId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RdParamListBean> getRdParamList() {
        return rdParamList;
    }

    public void setRdParamList(List<RdParamListBean> rdParamList) {
        this.rdParamList = rdParamList;
    }
}
