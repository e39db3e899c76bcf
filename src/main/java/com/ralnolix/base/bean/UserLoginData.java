/*
 * Holds the signed-in doctor's profile as a mutable bean and makes it Parcelable so it can be
 * passed between Android components. writeToParcel and the Parcel constructor mirror each other:
 * each field is written and read in the same order and as the same primitive kind, with booleans
 * as single bytes and the agreement ids as a list. Getters and setters give free read and write
 * access to every field, so an instance can be changed after login, for example by setting a new
 * token.
 */
package com.ralnolix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The signed-in doctor's profile as the login and profile replies give it.
 * sex "1" = male; title 1..5; state -1 rejected, 0 under review, 1 certified, 2 not certified.
 */
public class UserLoginData implements Parcelable {
    private int id;
    /**
     * userCode is an int here, while RdCommitTreatmentInfo takes its userCode as a String, so
     * passing it there needs a conversion.
     */
    private int userCode;
    private String mobile;
    private String name;
    private String sex;
    private int hospitalId;
    private String hospitalName;
    private int deptId;
    private String deptName;
    private int title;
    private int roleId;
    private String token;
    /**
     * state is stored as the raw int; nothing here maps it to the meanings the class comment lists
     * or rejects other values.
     */
    private int state;
    /**
     * phote and hasPhote are separate fields; the flag is not derived from the string, so callers
     * must keep the two in step.
     */
    private String phote;
    private boolean hasPhote;
    private boolean hasWxOpenId;
    private boolean hasPassword;
    private String nickName;
    private String profilePhoto;
    private String wxNickName;
    /**
     * May be null; writeList and readArrayList carry that null across a parcel.
     */
    private List<Integer> notAgreeRegisterAgreementIds;

    public UserLoginData() {
    }

    /**
     * Field order must match writeToParcel exactly: a Parcel carries no names, so reading an int
     * where a String was written shifts every later field.
     */
    protected UserLoginData(Parcel in) {
        id = in.readInt();
        userCode = in.readInt();
        mobile = in.readString();
        name = in.readString();
        sex = in.readString();
        hospitalId = in.readInt();
        hospitalName = in.readString();
        deptId = in.readInt();
        deptName = in.readString();
        title = in.readInt();
        roleId = in.readInt();
        token = in.readString();
        state = in.readInt();
        phote = in.readString();
        // Each flag was written as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        hasPhote = in.readByte() != 0;
        hasWxOpenId = in.readByte() != 0;
        hasPassword = in.readByte() != 0;
        nickName = in.readString();
        profilePhoto = in.readString();
        wxNickName = in.readString();
        // readArrayList needs a class loader to rebuild the elements, and Integer's serves for the
        // boxed ids; the result is an ArrayList whatever list type was written.
        notAgreeRegisterAgreementIds = in.readArrayList(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userCode);
        dest.writeString(mobile);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeInt(hospitalId);
        dest.writeString(hospitalName);
        dest.writeInt(deptId);
        dest.writeString(deptName);
        dest.writeInt(title);
        dest.writeInt(roleId);
        dest.writeString(token);
        dest.writeInt(state);
        dest.writeString(phote);
        // Booleans go out as bytes, true as 1, to pair with the byte reads in the constructor.
        dest.writeByte((byte) (hasPhote ? 1 : 0));
        dest.writeByte((byte) (hasWxOpenId ? 1 : 0));
        dest.writeByte((byte) (hasPassword ? 1 : 0));
        dest.writeString(nickName);
        dest.writeString(profilePhoto);
        dest.writeString(wxNickName);
        dest.writeList(notAgreeRegisterAgreementIds);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The platform calls createFromParcel to rebuild a profile and newArray to make typed arrays
     * when unparceling.
     */
    public static final Creator<UserLoginData> CREATOR = new Creator<UserLoginData>() {
        @Override
        public UserLoginData createFromParcel(Parcel in) {
            return new UserLoginData(in);
        }

        @Override
        public UserLoginData[] newArray(int size) {
            return new UserLoginData[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserCode() {
        return userCode;
    }

    public void setUserCode(int userCode) {
        this.userCode = userCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPhote() {
        return phote;
    }

    public void setPhote(String phote) {
        this.phote = phote;
    }

    public boolean isHasPhote() {
        return hasPhote;
    }

    public void setHasPhote(boolean hasPhote) {
        this.hasPhote = hasPhote;
    }

    public boolean isHasWxOpenId() {
        return hasWxOpenId;
    }

    public void setHasWxOpenId(boolean hasWxOpenId) {
        this.hasWxOpenId = hasWxOpenId;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getWxNickName() {
        return wxNickName;
    }

    public void setWxNickName(String wxNickName) {
        this.wxNickName = wxNickName;
    }

    public List<Integer> getNotAgreeRegisterAgreementIds() {
        return notAgreeRegisterAgreementIds;
    }

    public void setNotAgreeRegisterAgreementIds(List<Integer> notAgreeRegisterAgreementIds) {
        // Keeps the given list itself, so changing that list later also changes this profile's
        // ids.
        this.notAgreeRegisterAgreementIds = notAgreeRegisterAgreementIds;
    }
}
