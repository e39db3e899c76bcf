/*
 * Carries one check type of the catalogue between screens as a Parcelable, together with all of
 * its items. Each item is written by ItemListBean, which writes the shared node fields, including
 * its nested param list, before its name. The whole tree of items and params therefore travels in
 * one parcel.
 */
package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A check type of the catalogue (one tab of the form) with its items.
 */
public class MedicalInformation implements Parcelable {
    private int id;
    private String code;
    private String name;
    private String levelCode;
    private int required;
    private List<ItemListBean> itemList;

    public MedicalInformation() {
    }

    protected MedicalInformation(Parcel in) {
        id = in.readInt();
        code = in.readString();
        name = in.readString();
        levelCode = in.readString();
        required = in.readInt();
        // createTypedArrayList returns null when writeTypedList was given null, so a missing
        // itemList stays null rather than becoming empty.
        itemList = in.createTypedArrayList(ItemListBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(levelCode);
        dest.writeInt(required);
        // The items go last, after the five scalar fields, matching the read order in the parcel
        // constructor.
        dest.writeTypedList(itemList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MedicalInformation> CREATOR = new Creator<MedicalInformation>() {
        @Override
        public MedicalInformation createFromParcel(Parcel in) {
            return new MedicalInformation(in);
        }

        @Override
        public MedicalInformation[] newArray(int size) {
            return new MedicalInformation[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public int getRequired() {
        return required;
    }

    public List<ItemListBean> getItemList() {
        return itemList;
    }
}
