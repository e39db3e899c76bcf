/*
 * Wraps the account calls used by the login flow: requesting a verification code, code-based quick
 * login, password login, binding and password reset. Each method gets the API from RetrofitClient
 * with the application context and returns its Flowable untouched. LoginPresenter subscribes and
 * reads the result code.
 */
package com.ralnolix.deepdoc.model;

import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.contract.LoginContract;

import io.reactivex.Flowable;

import java.util.HashMap;

public class LoginModel implements LoginContract.Model {

    @Override
    public Flowable<BaseObjectBean<Object>> getVerificationCode(String phone,int type) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().getVerificationCode(phone,type);
    }

    @Override
    public Flowable<BaseObjectBean<UserLoginData>> quickLogin(HashMap<String, Object> params) {
        // The parameter map goes to the API exactly as given. The caller builds its keys, and this
        // class adds and checks none of them.
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().quickRegistrationOrLogin(params);
    }

    @Override
    public Flowable<BaseObjectBean<UserLoginData>> loginByPassword(HashMap<String, Object> params) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().loginByPassword(params);
    }

    @Override
    public Flowable<BaseObjectBean<Object>> binding(HashMap<String, Object> params) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().binding(params);
    }
    
    @Override
    public Flowable<BaseObjectBean<Object>> forgetPassword(String phone, String code, String newPassword) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().forgetPassword(phone, code,newPassword);
    }
}
