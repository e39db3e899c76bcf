/*
 * Lets a user reset a forgotten password by phone. Three text watchers keep the commit button's
 * listener and background in step with whether the phone, code and new password fields are filled,
 * and every click goes through onClick. Requesting a code checks the phone field, then asks the
 * LoginPresenter; its success callback starts the 60-second countdown on the get-code label.
 * Committing checks the code and a 6 to 16 character password, then sends the phone, the code and
 * the MD5 of the password through forgetPassword. The presenter answers through the
 * LoginContract.View callbacks, and only the code and password-change ones act on this screen.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.common.util.MD5Utils;
import com.ralnolix.common.util.StringUtils;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.contract.LoginContract;
import com.ralnolix.deepdoc.persenter.LoginPresenter;

public class ForgetPasswordActivity extends BaseMvpActivity<LoginPresenter> implements View.OnClickListener, LoginContract.View {

    private ImageView phone_icon, verification_icon, pwd_icon, delete_code;
    private TextView back, text_get_code, commit;
    private EditText edit_text_phone, edit_text_verification, edit_text_pwd;
    private Context context;
    /**
     * Countdown type taken from LoginActivity and given the get-code label. It is created in
     * initView but only started once the presenter reports that the code was sent.
     */
    private LoginActivity.TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // Attaching the view lets the presenter deliver its results to the LoginContract.View
        // callbacks below.
        mPresenter = new LoginPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void initView() {
        phone_icon = findViewById(R.id.phone_icon);
        verification_icon = findViewById(R.id.verification_icon);
        pwd_icon = findViewById(R.id.pwd_icon);
        delete_code = findViewById(R.id.delete_code);
        back = findViewById(R.id.back);
        text_get_code = findViewById(R.id.text_get_code);
        commit = findViewById(R.id.commit);
        edit_text_phone = findViewById(R.id.edit_text_phone);
        edit_text_verification = findViewById(R.id.edit_text_verification);
        edit_text_pwd = findViewById(R.id.edit_text_pwd);

        // commit gets no listener here. It only becomes clickable once a watcher sees all three
        // fields filled, so a fresh screen cannot submit.
        delete_code.setOnClickListener(this);
        back.setOnClickListener(this);
        text_get_code.setOnClickListener(this);
        changeEditTextIcon();
        // 60000 ms in total with a 1000 ms tick gives a 60-step countdown on text_get_code.
        timeCount = new LoginActivity.TimeCount(60000, 1000, text_get_code);
        timeCount.setHasGetCode(false);
    }

    /**
     * Each watcher swaps its own field's icon. To enable commit, the other two fields must be
     * non-empty after trim; the edited field itself is tested untrimmed. Emptying any one field
     * removes commit's listener and restores the plain background.
     */
    private void changeEditTextIcon() {
        edit_text_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!StringUtils.isEmpty(editable.toString())) {
                    phone_icon.setImageResource(R.drawable.icon_phone_input);
                    if (!TextUtils.isEmpty(edit_text_pwd.getText().toString().trim()) && !TextUtils.isEmpty(edit_text_verification.getText().toString().trim())) {
                        // Passing the activity as listener sends the click to onClick's commit
                        // case.
                        commit.setOnClickListener(ForgetPasswordActivity.this);
                        commit.setBackgroundResource(R.drawable.button_login_able);
                    }
                } else {
                    phone_icon.setImageResource(R.drawable.icon_phone_un_input);
                    commit.setOnClickListener(null);
                    commit.setBackgroundResource(R.drawable.button_login);
                }
            }
        });
        edit_text_verification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!StringUtils.isEmpty(editable.toString())) {
                    verification_icon.setImageResource(R.drawable.verification_code);
                    // The clear-code button is visible only while the code field has text; the
                    // delete case in onClick hides it again.
                    delete_code.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(edit_text_phone.getText().toString().trim()) && !TextUtils.isEmpty(edit_text_pwd.getText().toString().trim())) {
                        commit.setOnClickListener(ForgetPasswordActivity.this);
                        commit.setBackgroundResource(R.drawable.button_login_able);
                    }
                } else {
                    verification_icon.setImageResource(R.drawable.verification_code_none);
                    delete_code.setVisibility(View.GONE);
                    commit.setOnClickListener(null);
                    commit.setBackgroundResource(R.drawable.button_login);
                }
            }
        });
        edit_text_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!StringUtils.isEmpty(editable.toString())) {
                    pwd_icon.setImageResource(R.drawable.pwd_has);
                    if (!TextUtils.isEmpty(edit_text_phone.getText().toString().trim()) && !TextUtils.isEmpty(edit_text_verification.getText().toString().trim())) {
                        commit.setOnClickListener(ForgetPasswordActivity.this);
                        commit.setBackgroundResource(R.drawable.button_login_able);
                    }
                } else {
                    pwd_icon.setImageResource(R.drawable.pwd_none);
                    commit.setOnClickListener(null);
                    commit.setBackgroundResource(R.drawable.button_login);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_code://删除验证码
                edit_text_verification.setText("");
                delete_code.setVisibility(View.GONE);
                break;
            case R.id.back://返回
                finish();
                break;
            case R.id.text_get_code://获取验证码
                getVerificationCode();
                break;
            case R.id.commit://提交
                commit();
                break;
            default:
                break;
        }
    }

    private void getVerificationCode() {
        // For example, an empty field shows the phone prompt, "1380013" (7 characters) shows the
        // invalid-number toast, and only 11 or more trimmed characters reach the presenter.
        if (TextUtils.isEmpty(edit_text_phone.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入手机号码");
            return;
        } else if (edit_text_phone.getText().toString().trim().length() < 11) {
            ToastUtils.showToast(this, "请输入正确手机号");
            return;
        }
        mPresenter.getVerificationCode(edit_text_phone.getText().toString().trim(), 0);
    }

    private void commit() {
        // The phone field is not checked again here, because the watchers only attach this handler
        // while it is non-empty.
        if (TextUtils.isEmpty(edit_text_verification.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入验证码");
            return;
        } else if (TextUtils.isEmpty(edit_text_pwd.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入密码");
            return;
        } else if (edit_text_pwd.getText().toString().trim().length() < 6 || edit_text_pwd.getText().toString().trim().length() > 16) {
            ToastUtils.showToast(this, "请输入6~16位新密码");
            return;
        }
        // Only the MD5 of the trimmed password is sent, never the plain text.
        mPresenter.forgetPassword(edit_text_phone.getText().toString().trim(), edit_text_verification.getText().toString().trim(), MD5Utils.toMD5(edit_text_pwd.getText().toString().trim()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the countdown's finish handler directly as the screen is destroyed, instead of
        // waiting for the timer to run out.
        timeCount.onFinish();
    }

    @Override
    public void getVerificationCodeSuccess() {
        // The countdown starts only after the request succeeds, so a failed send never starts it.
        timeCount.start();
        timeCount.setHasGetCode(true);
        ToastUtils.showToast(context, "验证码已发送");
    }

    @Override
    public void getVerificationCodeError(String msg) {
        ToastUtils.showToast(context, msg);
    }

    /**
     * The login and binding callbacks are required by LoginContract.View but have nothing to do on
     * this screen.
     */
    @Override
    public void LoginSuccess(BaseObjectBean<UserLoginData> mObject) {

    }

    @Override
    public void LoginFailure(String msg) {

    }

    @Override
    public void bindingSuccess(Object data) {

    }

    @Override
    public void bindingFailure(String msg) {

    }

    @Override
    public void changePasswordSuccess(BaseObjectBean<Object> mObject) {
        // Shows the server's message, then finishes this activity once the password has been
        // changed.
        ToastUtils.showToast(context, mObject.getMessage());
        finish();
    }

    @Override
    public void changePasswordFailure(String msg) {
        // On failure the screen stays open with its fields intact, so the user can correct them
        // and submit again.
        ToastUtils.showToast(context, msg);
    }

    @Override
    public void onError(Throwable throwable) {
        // Throwables from the presenter are handed to App.showError rather than shown here.
        App.showError(throwable);
    }

}
