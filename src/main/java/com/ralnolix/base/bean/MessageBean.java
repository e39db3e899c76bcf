/*
 * Carries one system message between screens as a Parcelable: its id, title, content, time, type,
 * custom text and read flag.
 */
package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A system message. type 3 = certification notice, 5 = feedback reply (customMsg = the feedback id).
 * createTime is epoch milliseconds; isRead 0 = unread, 1 = read.
 */
public class MessageBean implements Parcelable {
    private int id;
    private String title;
    private String content;
    private long createTime;
    private int type;
    private String customMsg;
    private int isRead;

    /**
     * Leaves the numbers at 0 and the strings null; there are no setters.
     */
    public MessageBean() {
    }

    /**
     * Reads follow writeToParcel's order exactly. createTime must be read with readLong, because
     * readInt would take only four bytes and shift type, customMsg and isRead.
     */
    protected MessageBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        createTime = in.readLong();
        type = in.readInt();
        customMsg = in.readString();
        isRead = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeInt(type);
        dest.writeString(customMsg);
        dest.writeInt(isRead);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Callers branch on this value, 3 or 5, to decide how the message is shown or what it opens.
     */
    public int getType() {
        return type;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public int getIsRead() {
        return isRead;
    }
}
