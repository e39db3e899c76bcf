/*
 * Pairs the message rows with hasNextPage, which tells whether a further page can be requested.
 */
package com.ralnolix.base.bean;

import java.util.List;

/**
 * One page of messages.
 */
public class MessageListBean {
    private List<MessageBean> list;
    private boolean hasNextPage;

    public List<MessageBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
