/*
 * Holds one page of hospitals and a flag that tells whether this page is the last one to load.
 */
package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One page of hospitals; isLastPage ends the paging.
 */
public class HospitalList {
    private List<HospitalListBean> hospitalList;
    /**
     * When true, no further page should be requested.
     */
    private boolean isLastPage;

    public List<HospitalListBean> getHospitalList() {
        return hospitalList;
    }

    public boolean isIsLastPage() {
        return isLastPage;
    }

    /**
     * One hospital, its id and name; only this row is Parcelable, the page wrapper is not.
     */
    public static class HospitalListBean implements Parcelable {
        private int id;
        private String name;

        public HospitalListBean() {
        }

        /**
         * Reads id then name, the order writeToParcel writes them; both sides must change
         * together.
         */
        protected HospitalListBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<HospitalListBean> CREATOR = new Creator<HospitalListBean>() {
            @Override
            public HospitalListBean createFromParcel(Parcel in) {
                return new HospitalListBean(in);
            }

            @Override
            public HospitalListBean[] newArray(int size) {
                return new HospitalListBean[size];
            }
        };

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
