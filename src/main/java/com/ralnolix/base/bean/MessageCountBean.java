package com.ralnolix.base.bean;

/**
 * The number of unread messages.
 */
public class MessageCountBean {
    private int msgUnreadTotal;

    public int getMsgUnreadTotal() {
        return msgUnreadTotal;
    }
}
