/*
 * Shared string key constants for user fields such as code, token, hospital, department, role and
 * photo. Code that writes and reads these fields should use the constants so that every key is
 * spelled the same way, because a lookup matches only the exact, case-sensitive value.
 */
package com.ralnolix.deepdoc.utils;

public class Constant {

    public static final String USER_CODE = "userCode";

    public static final String ID = "id";

    public static final String TOKEN = "token";

    public static final String STATE = "state";

    public static final String TITLE = "title";

    public static final String SEX = "sex";

    public static final String MOBILE = "mobile";

    public static final String HOSPITAL_ID = "hospitalId";

    public static final String HOSPITAL_NAME = "hospitalName";

    public static final String DEPT_ID = "deptId";

    public static final String DEPT_NAME  = "deptName";

    public static final String ROLEID = "roleId";

    public static final String HAS_PASSWORD = "hasPassword";

    public static final String HAS_WX_OPENID = "hasWxOpenId";

    public static final String DEVISE = "devise";

    public static final String NOT_AGREE_REGISTER_AGREEMENT_IDS = "notAgreeRegisterAgreementIds";

    public static final String PROFILE_PHOTO = "profilePhoto";

    /**
     * PHOTE and HAS_PHOTE keep the spelling "phote" in their values, and a key written with one
     * spelling won't be found under another.
     */
    public static final String PHOTE = "phote";

    public static final String NAME = "name";

    public static final String HAS_PHOTE = "hasPhote";

    /**
     * Unlike most keys here, WX_OPEN_ID and WX_NICKNAME have upper-case values equal to their
     * constant names, while WX_HEAD_IMG_URL's value drops the prefix.
     */
    public static final String WX_OPEN_ID = "WX_OPEN_ID";

    public static final String WX_HEAD_IMG_URL = "headImgUrl";

    public static final String WX_NICKNAME = "WX_NICKNAME";

    public static final String NICK_NAME = "nickName";

}
