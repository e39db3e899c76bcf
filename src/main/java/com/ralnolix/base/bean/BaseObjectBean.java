package com.ralnolix.base.bean;

/**
 * Reply wrapper {code, message, data} with an object in data. Code 1 means success.
 */
public class BaseObjectBean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
