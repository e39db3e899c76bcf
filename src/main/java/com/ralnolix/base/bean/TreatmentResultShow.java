/*
 * Describes one result entry whose meaning depends on itemType, with a list of ItemListBean rows
 * that the outer class exposes read-only. Only the nested rows are Parcelable, so a single row or
 * a list of them can travel in an Intent or Bundle while the outer entry cannot. The rows' parcel
 * code writes and reads their four strings in one fixed order.
 */
package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A result entry. itemType 1: itemList[0].context is the headline, itemList[1..].context the
 * differential diagnoses, treatmentTime (epoch ms, 0 = none) the treatment date. itemType 2: each
 * itemList element is one tab (name, suggest HTML, nextCheck "a|b|c").
 */
public class TreatmentResultShow {
    private int itemType;
    /**
     * A long, since epoch milliseconds overflow an int.
     */
    private long treatmentTime;
    private List<ItemListBean> itemList;

    public int getItemType() {
        return itemType;
    }

    public long getTreatmentTime() {
        return treatmentTime;
    }

    public List<ItemListBean> getItemList() {
        return itemList;
    }

    public static class ItemListBean implements Parcelable {
        private String context;
        private String name;
        private String suggest;
        private String nextCheck;

        public ItemListBean() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
         * alone would swap values between fields.
         */
        protected ItemListBean(Parcel in) {
            context = in.readString();
            name = in.readString();
            suggest = in.readString();
            nextCheck = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(context);
            dest.writeString(name);
            dest.writeString(suggest);
            dest.writeString(nextCheck);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        /**
         * The platform uses createFromParcel to rebuild a row from a parcel and newArray to create
         * typed arrays.
         */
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

        public String getContext() {
            return context;
        }

        public String getName() {
            return name;
        }

        public String getSuggest() {
            return suggest;
        }

        public String getNextCheck() {
            return nextCheck;
        }
    }
}
