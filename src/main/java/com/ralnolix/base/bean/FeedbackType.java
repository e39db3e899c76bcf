package com.ralnolix.base.bean;

/**
 * A feedback type: its label and the value sent as "type".
 */
public class FeedbackType {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
