/*
 * Declares the Model, View and Presenter interfaces for password login, quick login, requesting a
 * verification code, forgetPassword and binding. Both login calls yield
 * BaseObjectBean<UserLoginData>, and their request fields travel as HashMap entries whose keys
 * these types do not fix.
 */
package com.ralnolix.deepdoc.contract;

import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.UserLoginData;

import io.reactivex.Flowable;

import java.util.HashMap;

public interface LoginContract {

    interface Model {
        Flowable<BaseObjectBean<UserLoginData>> loginByPassword(HashMap<String, Object> params);
        Flowable<BaseObjectBean<Object>> getVerificationCode(String mobile, int type);
        Flowable<BaseObjectBean<UserLoginData>> quickLogin(HashMap<String, Object> params);
        Flowable<BaseObjectBean<Object>> forgetPassword(String mobile,String code,String password);
        Flowable<BaseObjectBean<Object>> binding(HashMap<String, Object> params);
    }

    interface View extends BaseView {
        void LoginSuccess(BaseObjectBean<UserLoginData> data);
        void LoginFailure(String msg);
        /**
         * This callback takes no arguments, so the BaseObjectBean<Object> that
         * Model.getVerificationCode emits does not reach the View through it.
         */
        void getVerificationCodeSuccess();
        void getVerificationCodeError(String message);
        void changePasswordSuccess(BaseObjectBean<Object> data);
        void changePasswordFailure(String msg);
        /**
         * It takes a plain Object, while Model.binding emits a BaseObjectBean<Object>.
         */
        void bindingSuccess(Object data);
        void bindingFailure(String msg);
    }


    interface Presenter {
        public abstract void loginByPassword(HashMap<String, Object> params);
        public abstract void getVerificationCode(String mobile,int type);
        public abstract void quickLogin(HashMap<String, Object> params);
        public abstract void forgetPassword(String mobile,String code,String password);
        public abstract void binding(HashMap<String, Object> params);

    }
}
