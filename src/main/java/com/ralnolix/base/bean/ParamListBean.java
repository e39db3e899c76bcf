package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A param of a check item, nested to any depth (level 1 and below). specFlag "R" single choice,
 * "C" multi choice, "RD" exclusive, "S" text, "N" number; style 4 hides an input's label, 5/6 make a
 * choice exclusive; unit is HTML. Its sub items are its own params.
 */
public class ParamListBean implements MultiItemEntity, IExpandable<ParamListBean>, Parcelable {
    private int id;
    private String code;
    private String paramName;
    private int required;
    private int style;
    private String specFlag;
    private String unit;
    private String value;
    private int isOpen;
    private List<ParamListBean> paramList;
    private boolean checked;
    private int level;
    private int parentId;
    private String remark;
    private boolean expanded;

    public ParamListBean() {
    }

    // The expanded flag is not written: it belongs to the adapter's flat list, which is rebuilt
    // collapsed.
    protected ParamListBean(Parcel in) {
        id = in.readInt();
        code = in.readString();
        paramName = in.readString();
        required = in.readInt();
        style = in.readInt();
        specFlag = in.readString();
        unit = in.readString();
        value = in.readString();
        isOpen = in.readInt();
        paramList = in.createTypedArrayList(CREATOR);
        checked = in.readByte() != 0;
        level = in.readInt();
        parentId = in.readInt();
        remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(paramName);
        dest.writeInt(required);
        dest.writeInt(style);
        dest.writeString(specFlag);
        dest.writeString(unit);
        dest.writeString(value);
        dest.writeInt(isOpen);
        dest.writeTypedList(paramList);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(level);
        dest.writeInt(parentId);
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParamListBean> CREATOR = new Creator<ParamListBean>() {
        @Override
        public ParamListBean createFromParcel(Parcel in) {
            return new ParamListBean(in);
        }

        @Override
        public ParamListBean[] newArray(int size) {
            return new ParamListBean[size];
        }
    };

    /**
     * Row type in ExpandableItemAdapter:
     * has sub params, or "RD" -> 1 TYPE_TITLE_BOOLEAN (expands, or toggles its own check);
     * "S"/"N" -> 4 TYPE_EDIT_TEXT_SHORT, but "S" with style 3 (wide) -> 5 TYPE_EDIT_TEXT_LONG;
     * other ("R"/"C" choices) -> 2 TYPE_TWO_CHECK_BOX (half row), with style 3 -> 3 TYPE_ONE_CHECK_BOX (full row).
     */
    @Override
    public int getItemType() {
        if ((paramList != null && !paramList.isEmpty()) || "RD".equals(specFlag)) {
            return 1;
        }
        if ("S".equals(specFlag) || "N".equals(specFlag)) {
            return "S".equals(specFlag) && style == 3 ? 5 : 4;
        }
        return style == 3 ? 3 : 2;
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

    public int getParentId() {
        return parentId;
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

    public String getParamName() {
        return paramName;
    }

    public int getRequired() {
        return required;
    }

    public int getStyle() {
        return style;
    }

    public String getSpecFlag() {
        return specFlag;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
