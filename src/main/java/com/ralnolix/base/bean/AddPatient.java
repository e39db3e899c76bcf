/*
 * Carries one patient's id, name, age and sex between screens as a Parcelable; CREATOR rebuilds it
 * by reading the fields back in the order writeToParcel wrote them.
 */
package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The patient a course is started for (from the add-patient reply or a patient row). sex "1" = male.
 */
public class AddPatient implements Parcelable {
    private int id;
    private String name;
    private int age;
    private String sex;

    /**
     * The empty constructor leaves id and age at 0 and name and sex null until the setters fill
     * them.
     */
    public AddPatient() {
    }

    /**
     * Reads must follow writeToParcel's order, id, name, age, sex; changing one side alone shifts
     * every later field, so the two must change together.
     */
    protected AddPatient(Parcel in) {
        id = in.readInt();
        name = in.readString();
        age = in.readInt();
        sex = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeString(sex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddPatient> CREATOR = new Creator<AddPatient>() {
        @Override
        public AddPatient createFromParcel(Parcel in) {
            return new AddPatient(in);
        }

        @Override
        public AddPatient[] newArray(int size) {
            return new AddPatient[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
