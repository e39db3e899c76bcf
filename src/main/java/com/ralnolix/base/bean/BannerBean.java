package com.ralnolix.base.bean;

/**
 * A home banner: the picture and the page it opens (may be empty).
 */
public class BannerBean {
    private String pictureUrl;
    private String linkUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
