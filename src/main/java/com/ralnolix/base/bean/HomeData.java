package com.ralnolix.base.bean;

import java.util.List;

/**
 * The unwrapped disease list reply: data[0] the clinical group, data[1] the research group.
 */
public class HomeData {
    private int code;
    private String message;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }
}
