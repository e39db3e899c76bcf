package com.ralnolix.base.bean;

import android.os.Parcel;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * What a check item (ItemListBean) and a param (ParamListBean) share as rows of the expandable form:
 * their params are their sub items. The expanded flag is not parcelled: it belongs to the adapter's
 * flat list, which is rebuilt collapsed.
 */
public abstract class CheckNode implements MultiItemEntity, IExpandable<ParamListBean> {
    protected int id;
    protected String code;
    protected int required;
    protected int style;
    protected int isOpen;
    protected List<ParamListBean> paramList;
    protected boolean checked;
    protected int level;
    protected int parentId;
    private boolean expanded;

    CheckNode() {
    }

    CheckNode(Parcel in) {
        id = in.readInt();
        code = in.readString();
        required = in.readInt();
        style = in.readInt();
        isOpen = in.readInt();
        paramList = in.createTypedArrayList(ParamListBean.CREATOR);
        checked = in.readByte() != 0;
        level = in.readInt();
        parentId = in.readInt();
    }

    void writeNode(Parcel dest) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeInt(required);
        dest.writeInt(style);
        dest.writeInt(isOpen);
        dest.writeTypedList(paramList);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(level);
        dest.writeInt(parentId);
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
