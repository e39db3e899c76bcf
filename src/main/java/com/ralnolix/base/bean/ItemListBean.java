package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnolix.deepdoc.adapter.ExpandableItemAdapter;

/**
 * A check item of a check type: the group row of the form (level 0). style 2 shows its own check
 * mark; isOpen 1 opens it at start. Its sub items are its params.
 */
public class ItemListBean extends CheckNode implements Parcelable {
    private String name;

    public ItemListBean() {
    }

    protected ItemListBean(Parcel in) {
        super(in);
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeNode(dest);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemListBean> CREATOR = new Creator<ItemListBean>() {
        @Override
        public ItemListBean createFromParcel(Parcel in) {
            return new ItemListBean(in);
        }

        @Override
        public ItemListBean[] newArray(int size) {
            return new ItemListBean[size];
        }
    };

    /**
     * Always the title row type (ExpandableItemAdapter.TYPE_TITLE).
     */
    @Override
    public int getItemType() {
        return ExpandableItemAdapter.TYPE_TITLE;
    }

    public String getName() {
        return name;
    }
}
