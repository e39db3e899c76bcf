/*
 * Binds a phone number to the account named by the wxOpenId intent extra. The user types a number,
 * asks LoginPresenter to send a code, types the code, and submits both with the open id. Two text
 * watchers attach the submit button's click listener and set its background only while both fields
 * hold text. Asking for a code starts a 60-second TimeCount that disables and relabels the code
 * button. When binding succeeds, the returned user data is saved to preferences, a head-photo
 * refresh flag is set, and the home screen replaces this task.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.common.util.StringUtils;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.contract.LoginContract;
import com.ralnolix.deepdoc.persenter.LoginPresenter;
import com.ralnolix.deepdoc.utils.UserDataUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.HashMap;
import java.util.Map;

public class MobileBindingActivity extends BaseMvpActivity<LoginPresenter> implements View.OnClickListener, LoginContract.View {
    private ImageView phone_icon;
    private ImageView verification_icon;
    private EditText edit_text_phone;
    private EditText edit_text_verification;
    private ImageView delete_code;
    private ImageView delete_phone;
    private TextView text_get_code;
    private TextView binding_mobile;
    private Context context;
    /**
     * Countdown for the code button, created in initView and cancelled in onDestroy; the bind and
     * code flows share this one instance.
     */
    private TimeCount timeCount;
    /**
     * Open id read from the launching intent and sent unchanged with the bind request; it stays
     * null when the intent lacks the extra.
     */
    private String wxOpenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        context = this;
        // The presenter is created and attached here, and getVerificationCode calls it when the
        // code button is clicked.
        mPresenter = new LoginPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            wxOpenId = getIntent().getStringExtra("wxOpenId");
        }
        phone_icon = findViewById(R.id.phone_icon);
        verification_icon = findViewById(R.id.verification_icon);
        edit_text_phone = findViewById(R.id.edit_text_phone);
        edit_text_verification = findViewById(R.id.edit_text_verification);
        delete_code = findViewById(R.id.delete_code);
        delete_phone = findViewById(R.id.delete_phone);
        text_get_code = findViewById(R.id.text_get_code);
        binding_mobile = findViewById(R.id.binding_mobile);

        TextView backView = findViewById(R.id.back);
        backView.setOnClickListener(this);

        text_get_code.setOnClickListener(this);
        delete_code.setOnClickListener(this);
        delete_phone.setOnClickListener(this);
        text_get_code.setOnClickListener(this);

        // binding_mobile gets no click listener in initView; only the watchers set up here attach
        // one, so submit starts inactive.
        changeIcon();
        //验证码倒计时按钮
        timeCount = new TimeCount(60000, 1000, text_get_code);
        timeCount.setHasGetCode(false);
    }


    /**
     * Adds one watcher per input. Each watcher enables submit only when its own field becomes
     * non-empty and the other field already has trimmed text. If either field becomes empty, the
     * listener is removed and the inactive background comes back.
     */
    private void changeIcon() {
        edit_text_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing a number while the code field is empty shows the delete icon but
                // leaves submit inactive; typing the first code character later enables it through
                // the other watcher.
                if (!StringUtils.isEmpty(s.toString())) {
                    phone_icon.setImageResource(R.drawable.icon_phone_input);
                    delete_phone.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(edit_text_verification.getText().toString().trim())) {
                        binding_mobile.setOnClickListener(MobileBindingActivity.this);
                        binding_mobile.setBackgroundResource(R.drawable.button_login_able);
                    }
                } else {
                    phone_icon.setImageResource(R.drawable.icon_phone_un_input);
                    delete_phone.setVisibility(View.GONE);
                    // Removing the listener is what actually disables submit; the background swap
                    // is only visual.
                    binding_mobile.setOnClickListener(null);
                    binding_mobile.setBackgroundResource(R.drawable.button_login);
                }
            }
        });
        edit_text_verification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    verification_icon.setImageResource(R.drawable.verification_code);
                    delete_code.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(edit_text_phone.getText().toString().trim())) {
                        binding_mobile.setOnClickListener(MobileBindingActivity.this);
                        binding_mobile.setBackgroundResource(R.drawable.button_login_able);
                    }
                } else {
                    verification_icon.setImageResource(R.drawable.verification_code_none);
                    delete_code.setVisibility(View.GONE);
                    binding_mobile.setOnClickListener(null);
                    binding_mobile.setBackgroundResource(R.drawable.button_login);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.text_get_code:
                getVerificationCode();
                break;
            case R.id.delete_code:
                // Clearing the text fires the code watcher, which also disables submit.
                edit_text_verification.setText("");
                delete_code.setVisibility(View.GONE);
                break;
            case R.id.delete_phone:
                edit_text_phone.setText("");
                delete_phone.setVisibility(View.GONE);
                break;
            case R.id.binding_mobile: {
                bindingMobile();
            }
            break;
        }
    }

    /**
     * Checks both trimmed fields again, then posts mobile, verifyCode and wxOpenId straight
     * through the API client rather than through the presenter.
     */
    private void bindingMobile() {
        String phone = edit_text_phone.getText().toString().trim();
        String verificationCode = edit_text_verification.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            ToastUtils.showToast(this, "请输入验证码");
            return;
        }
        HashMap<String, String> mobileBindingMap = new HashMap<>();
        mobileBindingMap.put("mobile", edit_text_phone.getText().toString().trim());
        mobileBindingMap.put("verifyCode", edit_text_verification.getText().toString().trim());
        mobileBindingMap.put("wxOpenId", wxOpenId);
        // The subscription is bound to ON_DESTROY, so its callbacks stop once the activity is
        // destroyed; stream errors go to App.showError.
        RetrofitClient.getInstance(this).getApi()
                .wxBindMobile(mobileBindingMap)
                .compose(RxScheduler.Flo_io_main())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    if (bean.getCode() == 1) {//绑定成功，保存用户信息并跳转首页
                        UserDataUtils.setUserDataToSp(this, bean.getData(), true);
                        SharedPreferencesUtil.putBoolean(this, "isNeedUpdateHeadPhoto", true);//需要更新用户头像
                        Intent intent = new Intent(this, HomeActivity.class);
                        // NEW_TASK with CLEAR_TASK removes this screen and every earlier activity
                        // in the task, so pressing back on the home screen does not lead back
                        // here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other code shows the server message and leaves the form filled for
                        // another try.
                        ToastUtils.showToast(this, bean.getMessage());
                    }
                }, App::showError);

    }

    /**
     * Needs a non-empty number of at least 11 characters; longer input also passes this check.
     * Example: a 10-digit number shows the format toast and starts no countdown.
     */
    private void getVerificationCode() {
        if (TextUtils.isEmpty(edit_text_phone.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入手机号码");
            return;
        }
        if (edit_text_phone.getText().toString().trim().length() < 11) {
            ToastUtils.showToast(this, "请输入正确手机号");
            return;
        }
        // The countdown starts once the request is handed to the presenter, before any reply, so a
        // failed send still locks the button until the 60 seconds run out.
        mPresenter.getVerificationCode(edit_text_phone.getText().toString().trim(), 0);
        //开始验证码倒计时
        timeCount.start();
        timeCount.setHasGetCode(true);//表示请求过验证码
    }

    /**
     * Presenter errors go to the app-wide handler.
     */
    @Override
    public void onError(Throwable t) {
        App.showError(t);
    }

    /**
     * The login and password callbacks come from the shared LoginContract view and are left empty
     * here.
     */
    @Override
    public void LoginFailure(String msg) {
    }

    @Override
    public void LoginSuccess(BaseObjectBean<UserLoginData> bean) {
    }

    @Override
    public void changePasswordFailure(String msg) {
    }

    @Override
    public void changePasswordSuccess(BaseObjectBean<Object> bean) {
    }

    @Override
    public void getVerificationCodeSuccess() {
        ToastUtils.showToast(context, "验证码已发送");
    }

    /**
     * Bind result delivered through the presenter. data is cast only when it is a UserLoginData;
     * in any other case null is passed to setUserDataToSp. Unlike bindingMobile, this path starts
     * the home screen without clearing the task.
     */
    @Override
    public void bindingSuccess(Object data) {
        //绑定成功，保存用户信息并跳转首页
        UserLoginData user = null;
        if (data instanceof UserLoginData) {
            user = (UserLoginData) data;
        }
        UserDataUtils.setUserDataToSp(this, user, true);
        SharedPreferencesUtil.putBoolean(this, "isNeedUpdateHeadPhoto", true);//需要更新用户头像
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void bindingFailure(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void getVerificationCodeError(String msg) {
        ToastUtils.showToast(this, msg);
    }

    /**
     * 定义验证发送时间倒计时器(重新获取验证码)
     */
    static class TimeCount extends CountDownTimer {
        /**
         * Label that the countdown drives; onTick and onFinish both write to it.
         */
        private TextView textCount;
        private boolean hasCode;//表示是否请求过验证码,用此值来判断是显示 获取验证码/重新获取

        TimeCount(long millisInFuture, long countDownInterval, TextView textCount) {
            super(millisInFuture, countDownInterval);
            this.textCount = textCount;
        }

        void setHasGetCode(boolean hasGetCode) {
            hasCode = hasGetCode;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled on each tick, so taps during the countdown do nothing.
            textCount.setEnabled(false);
            textCount.setTextColor(Color.parseColor("#CCCCCC"));
            // Seconds use integer division: with 59400 ms left the label shows 59.
            textCount.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            // Re-enables the button and uses hasCode to pick the retry label or the first-request
            // label.
            textCount.setEnabled(true);
            textCount.setTextColor(Color.parseColor("#008AFF"));
            if (hasCode) {
                textCount.setText("重新获取");
            } else {
                textCount.setText("获取验证码");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further ticks from writing to the button after the activity is
        // gone.
        timeCount.cancel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mobile_binding;
    }
}
