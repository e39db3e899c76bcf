/*
 * Carries one job title choice, an id and its label, set once through the constructor and passed
 * between screens as a Parcelable.
 */
package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A job title choice (id 1..5 with its label), built in the app.
 */
public class JobTitle implements Parcelable {
    private int id;
    private String name;

    /**
     * There are no setters, so id and name are fixed from here on.
     */
    public JobTitle(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads id then name, the order writeToParcel writes them; both sides must change together.
     */
    protected JobTitle(Parcel in) {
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

    public static final Creator<JobTitle> CREATOR = new Creator<JobTitle>() {
        @Override
        public JobTitle createFromParcel(Parcel in) {
            return new JobTitle(in);
        }

        @Override
        public JobTitle[] newArray(int size) {
            return new JobTitle[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
