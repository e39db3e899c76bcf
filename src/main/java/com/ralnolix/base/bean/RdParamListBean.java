package com.ralnolix.base.bean;

import java.io.Serializable;

/**
 * A checked param: choices carry their own code as value, inputs the typed text.
 */
public class RdParamListBean implements Serializable {
    private String paramId;
    private String code;
    private String specFlag;
    private String value;

    public String getParamId() {
        return paramId;
    }

    public void setParamId(String paramId) {
        this.paramId = paramId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSpecFlag(String specFlag) {
        this.specFlag = specFlag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
