package com.ralnolix.base.bean;

/**
 * The version check reply: forceUpdate 0 = no update, 1 = optional, other = forced.
 */
public class UpdateInfo {
    private int forceUpdate;
    private String title;
    private String content;
    private String downloadUrl;

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
