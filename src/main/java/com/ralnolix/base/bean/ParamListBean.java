package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnolix.deepdoc.adapter.ExpandableItemAdapter;

/**
 * A param of a check item, nested to any depth (level 1 and below). specFlag "R" single choice,
 * "C" multi choice, "RD" exclusive, "S" text, "N" number; style 4 hides an input's label, 5/6 make a
 * choice exclusive; unit is HTML. Its sub items are its own params.
 */
public class ParamListBean extends CheckNode implements Parcelable {
    private String paramName;
    private String specFlag;
    private String unit;
    private String value;
    private String remark;

    public ParamListBean() {
    }

    protected ParamListBean(Parcel in) {
        super(in);
        paramName = in.readString();
        specFlag = in.readString();
        unit = in.readString();
        value = in.readString();
        remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeNode(dest);
        dest.writeString(paramName);
        dest.writeString(specFlag);
        dest.writeString(unit);
        dest.writeString(value);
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
            return ExpandableItemAdapter.TYPE_TITLE_BOOLEAN;
        }
        if ("S".equals(specFlag) || "N".equals(specFlag)) {
            return "S".equals(specFlag) && style == 3 ? ExpandableItemAdapter.TYPE_EDIT_TEXT_LONG : ExpandableItemAdapter.TYPE_EDIT_TEXT_SHORT;
        }
        return style == 3 ? ExpandableItemAdapter.TYPE_ONE_CHECK_BOX : ExpandableItemAdapter.TYPE_TWO_CHECK_BOX;
    }

    public int getParentId() {
        return parentId;
    }

    public String getParamName() {
        return paramName;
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
}
