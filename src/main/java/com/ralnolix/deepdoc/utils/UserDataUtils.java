/*
 * Saves a logged-in user's profile fields to shared preferences one key at a time, rebuilds a
 * UserLoginData from the same keys, and lets isLogin decide the login state from the stored token.
 * The writer and the reader must use the same key strings and value types; a key that is renamed
 * on one side only, or written as int but read as string, breaks the round trip. Keys that were
 * never written come back as -1 for ints, "" for strings and false for booleans.
 */
package com.ralnolix.deepdoc.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.common.util.SharedPreferencesUtil;

import java.util.List;

public class UserDataUtils {
    /**
     * A null argument writes nothing, so every earlier value stays in place.
     */
    public static void setUserDataToSp(Context context, UserLoginData userLoginData, boolean isUpdateProfilePhoto) {
        if (userLoginData == null) {
            return;
        }
        SharedPreferencesUtil.putInt(context, "id", userLoginData.getId());
        SharedPreferencesUtil.putInt(context, "userCode", userLoginData.getUserCode());
        SharedPreferencesUtil.putString(context, "mobile", userLoginData.getMobile());
        SharedPreferencesUtil.putString(context, "name", userLoginData.getName());
        SharedPreferencesUtil.putString(context, "sex", userLoginData.getSex());
        SharedPreferencesUtil.putInt(context, "hospitalId", userLoginData.getHospitalId());
        SharedPreferencesUtil.putString(context, "hospitalName", userLoginData.getHospitalName());
        SharedPreferencesUtil.putInt(context, "deptId", userLoginData.getDeptId());
        SharedPreferencesUtil.putString(context, "deptName", userLoginData.getDeptName());
        SharedPreferencesUtil.putInt(context, "title", userLoginData.getTitle());
        SharedPreferencesUtil.putInt(context, "roleId", userLoginData.getRoleId());
        SharedPreferencesUtil.putString(context, "token", userLoginData.getToken());
        SharedPreferencesUtil.putInt(context, "state", userLoginData.getState());
        SharedPreferencesUtil.putString(context, "phote", userLoginData.getPhote());
        SharedPreferencesUtil.putBoolean(context, "hasPhote", userLoginData.isHasPhote());
        SharedPreferencesUtil.putBoolean(context, "hasWxOpenId", userLoginData.isHasWxOpenId());
        SharedPreferencesUtil.putBoolean(context, "hasPassword", userLoginData.isHasPassword());
        SharedPreferencesUtil.putString(context, "nickName", userLoginData.getNickName());
        // When the flag is false, the previously stored profilePhoto survives this save while
        // every other key is overwritten.
        if (isUpdateProfilePhoto) {
            SharedPreferencesUtil.putString(context, "profilePhoto", userLoginData.getProfilePhoto());
        }
        SharedPreferencesUtil.putString(context, "WX_NICKNAME", userLoginData.getWxNickName());
        // The id list is stored as JSON text, for example [3, 7] becomes "[3,7]", and a null list
        // is written as "null".
        SharedPreferencesUtil.putString(context, "notAgreeRegisterAgreementIds", new Gson().toJson(userLoginData.getNotAgreeRegisterAgreementIds()));
    }

    /**
     * Always returns a new object and never null, even when nothing was saved; in that case every
     * field holds the default given in its read.
     */
    public static UserLoginData getUserLoginDataBySp(Context context) {
        UserLoginData userLoginData = new UserLoginData();
        userLoginData.setId(SharedPreferencesUtil.getInt(context, "id", -1));
        userLoginData.setUserCode(SharedPreferencesUtil.getInt(context, "userCode", -1));
        userLoginData.setMobile(SharedPreferencesUtil.getString(context, "mobile", ""));
        userLoginData.setName(SharedPreferencesUtil.getString(context, "name", ""));
        userLoginData.setSex(SharedPreferencesUtil.getString(context, "sex", ""));
        userLoginData.setHospitalId(SharedPreferencesUtil.getInt(context, "hospitalId", -1));
        userLoginData.setHospitalName(SharedPreferencesUtil.getString(context, "hospitalName", ""));
        userLoginData.setDeptId(SharedPreferencesUtil.getInt(context, "deptId", -1));
        userLoginData.setDeptName(SharedPreferencesUtil.getString(context, "deptName", ""));
        userLoginData.setTitle(SharedPreferencesUtil.getInt(context, "title", -1));
        userLoginData.setRoleId(SharedPreferencesUtil.getInt(context, "roleId", -1));
        userLoginData.setToken(SharedPreferencesUtil.getString(context, "token", ""));
        userLoginData.setState(SharedPreferencesUtil.getInt(context, "state", -1));
        userLoginData.setPhote(SharedPreferencesUtil.getString(context, "phote", ""));
        userLoginData.setHasPhote(SharedPreferencesUtil.getBoolean(context, "hasPhote", false));
        userLoginData.setHasWxOpenId(SharedPreferencesUtil.getBoolean(context, "hasWxOpenId", false));
        userLoginData.setHasPassword(SharedPreferencesUtil.getBoolean(context, "hasPassword", false));
        userLoginData.setNickName(SharedPreferencesUtil.getString(context, "nickName", ""));
        // Read unconditionally, so this returns whichever photo was last saved with the flag set.
        userLoginData.setProfilePhoto(SharedPreferencesUtil.getString(context, "profilePhoto", ""));
        userLoginData.setWxNickName(SharedPreferencesUtil.getString(context, "WX_NICKNAME", ""));
        // The TypeToken for List<Integer> makes Gson produce Integer elements instead of its
        // default Double for untyped numbers, so "[3,7]" reads back as the integers 3 and 7.
        userLoginData.setNotAgreeRegisterAgreementIds(new Gson().fromJson(SharedPreferencesUtil.getString(context, "notAgreeRegisterAgreementIds", ""), new TypeToken<List<Integer>>() {
        }.getType()));
        return userLoginData;
    }

    /**
     * Only the token decides the result. TextUtils.isEmpty treats null and "" alike, so a saved
     * user whose token is empty counts as logged out.
     */
    public static boolean isLogin(Context context) {
        UserLoginData userLoginData = getUserLoginDataBySp(context);
        return !TextUtils.isEmpty(userLoginData.getToken());
    }
}
