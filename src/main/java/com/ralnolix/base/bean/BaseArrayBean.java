package com.ralnolix.base.bean;

import java.util.List;

/**
 * Reply wrapper {code, message, data} with an array in data. Code 1 means success.
 */
public class BaseArrayBean<T> {
    private int code;
    private String message;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }
}
