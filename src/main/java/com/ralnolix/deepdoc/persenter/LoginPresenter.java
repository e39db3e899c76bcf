/*
 * Carries the login screen's account actions through LoginModel and turns each response into a
 * view callback. Every method first returns if no view is attached. Otherwise it applies the
 * RxScheduler transformer, binds the subscription with the view's bindAutoDispose and subscribes.
 * A result code of 1 means success; any other code sends the server message to the matching
 * failure callback. Stream errors go to onError.
 */
package com.ralnolix.deepdoc.persenter;

import com.ralnolix.base.base.BasePresenter;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.deepdoc.contract.LoginContract;
import com.ralnolix.deepdoc.model.LoginModel;

import java.util.HashMap;

public class LoginPresenter extends BasePresenter<LoginContract.View>
        implements LoginContract.Presenter {

    /**
     * One model is created with each presenter, and every method here sends its request through
     * it.
     */
    private LoginContract.Model model = new LoginModel();

    @Override
    public void getVerificationCode(String phone,int type) {
        if (!isViewAttached()) {
            return;
        }
        model.getVerificationCode(phone,type)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean -> {
                    if(bean.getCode() == 1) {
                        // The success callback carries nothing, so the view only learns that the
                        // code request was accepted.
                        mView.getVerificationCodeSuccess();
                    } else {
                        mView.getVerificationCodeError(bean.getMessage());
                    }
                },(Throwable e)-> mView.onError(e));
    }

    @Override
    public void quickLogin(HashMap<String, Object> params) {
        if (!isViewAttached()) {
            return;
        }

        model.quickLogin(params)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean-> {
                    if(bean.getCode()==1){
                        // Quick login and password login share LoginSuccess and LoginFailure, so
                        // the view gets the same callbacks whichever route was taken.
                        mView.LoginSuccess(bean );
                    } else {
                        mView.LoginFailure(bean.getMessage());
                    }} ,(Throwable e)-> mView.onError(e));
    }

    @Override
    public void loginByPassword(HashMap<String, Object> params) {
        if (!isViewAttached()) {
            return;
        }

        model.loginByPassword(params)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean-> {
                    if(bean.getCode()==1){
                        mView.LoginSuccess(bean );
                    } else {
                        mView.LoginFailure(bean.getMessage());
                    }} ,(Throwable e)-> mView.onError(e));
    }

    @Override
    public void binding(HashMap<String, Object> params) {
        if (!isViewAttached()) {
            return;
        }

        model.binding(params)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean-> {
                    if(bean.getCode()==1){
                        // On success only the data part of the response reaches the view, not the
                        // whole bean.
                        mView.bindingSuccess(bean.getData() );
                    } else {
                        mView.bindingFailure(bean.getMessage());
                    }} ,(Throwable e)-> mView.onError(e));
    }

    @Override
    public void forgetPassword(String phone, String code,String newPassword) {
        if (!isViewAttached()) {
            return;
        }
        model.forgetPassword(phone, code,newPassword)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean-> {
                    if(bean.getCode() == 1){
                        // forgetPassword reports through the changePassword callbacks and passes
                        // the full bean on success.
                        mView.changePasswordSuccess(bean);
                    } else {
                        mView.changePasswordFailure(bean.getMessage());
                    }} ,(Throwable e)-> mView.onError(e));
    }
}
