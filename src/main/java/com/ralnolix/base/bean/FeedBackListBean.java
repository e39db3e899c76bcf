package com.ralnolix.base.bean;

/**
 * A feedback the doctor sent, with the staff reply (reContent null = not answered yet).
 * createTime is epoch milliseconds; extraImgUrl may be null.
 */
public class FeedBackListBean {
    private String suggestTypeStr;
    private long createTime;
    private String suggestContent;
    private String extraImgUrl;
    private String reContent;

    public String getSuggestTypeStr() {
        return suggestTypeStr;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getSuggestContent() {
        return suggestContent;
    }

    public String getExtraImgUrl() {
        return extraImgUrl;
    }

    public String getReContent() {
        return reContent;
    }
}
