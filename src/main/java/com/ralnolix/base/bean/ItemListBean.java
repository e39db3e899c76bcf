package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A check item of a check type: the group row of the form (level 0). style 2 shows its own check
 * mark; isOpen 1 opens it at start. Its sub items are its params.
 */
public class ItemListBean implements MultiItemEntity, IExpandable<ParamListBean>, Parcelable {
    private int id;
    private String code;
    private String name;
    private int required;
    private int style;
    private int isOpen;
    private List<ParamListBean> paramList;
    private boolean checked;
    private int level;
    private int parentId;
    private boolean expanded;

    public ItemListBean() {
    }

    // The expanded flag is not written: it belongs to the adapter's flat list, which is rebuilt
    // collapsed.
    protected ItemListBean(Parcel in) {
        id = in.readInt();
        code = in.readString();
        name = in.readString();
        required = in.readInt();
        style = in.readInt();
        isOpen = in.readInt();
        paramList = in.createTypedArrayList(ParamListBean.CREATOR);
        checked = in.readByte() != 0;
        level = in.readInt();
        parentId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(required);
        dest.writeInt(style);
        dest.writeInt(isOpen);
        dest.writeTypedList(paramList);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(level);
        dest.writeInt(parentId);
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
        return 0;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<ParamListBean> getSubItems() {
        return paramList;
    }

    /**
     * The sub items are the param list itself, so a param already in it is not added again.
     */
    public void addSubItem(ParamListBean subItem) {
        if (paramList == null) {
            paramList = new ArrayList<>();
        }
        if (!paramList.contains(subItem)) {
            paramList.add(subItem);
        }
    }

    @Override
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getRequired() {
        return required;
    }

    public int getStyle() {
        return style;
    }

    public List<ParamListBean> getParamList() {
        return paramList;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}
