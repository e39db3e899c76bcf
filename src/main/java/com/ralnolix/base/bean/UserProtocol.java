package com.ralnolix.base.bean;

/**
 * An agreement page; content is HTML.
 */
public class UserProtocol {
    private String content;

    public String getContent() {
        return content;
    }
}
