/*
 * Carries one department of a hospital, its id and name, between screens as a Parcelable; CREATOR
 * rebuilds it from the parcel.
 */
package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department of a hospital.
 */
public class Department implements Parcelable {
    private int id;
    private String deptName;

    /**
     * Leaves id at 0 and deptName null; there are no setters.
     */
    public Department() {
    }

    /**
     * Reads id then deptName, the order writeToParcel writes them; both sides must change
     * together.
     */
    protected Department(Parcel in) {
        id = in.readInt();
        deptName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(deptName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getDeptName() {
        return deptName;
    }
}
