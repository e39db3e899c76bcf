package com.ralnolix.base.bean;

import java.util.List;

/**
 * One page of news.
 */
public class News {
    private List<NewBean> list;
    private boolean hasNextPage;

    public List<NewBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    /**
     * A news row: title, picture, the page it opens and its time (epoch milliseconds).
     */
    public static class NewBean {
        private int id;
        private String title;
        private String pictureUrl;
        private String linkUrl;
        private long createTime;

        public String getTitle() {
            return title;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
