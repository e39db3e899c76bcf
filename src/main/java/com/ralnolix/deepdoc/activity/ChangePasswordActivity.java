/*
 * Changes the signed-in user's password. The complete button checks the old and new password
 * fields, then sends the MD5Utils.toMD5 hash of each trimmed value to editPassword. It closes on
 * success and shows the server message for every response. A link leads to ForgetPasswordActivity
 * for users who do not know their old password.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.MD5Utils;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

/**
 * 修改密码
 *
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, BaseView {

    TextView forgetPwd, old_pwd, new_pwd, complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    public void initView() {
        TextView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        forgetPwd = findViewById(R.id.forget_pwd);
        old_pwd = findViewById(R.id.old_pwd);
        new_pwd = findViewById(R.id.new_pwd);
        complete = findViewById(R.id.complete);
        title.setText("修改密码");
        back.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(v.getContext(), ForgetPasswordActivity.class));
                break;
            case R.id.complete:
                changePwd();
                break;
            default:
                break;
        }
    }

    private void changePwd() {
        // Checks run in order: both fields must be non-empty, then each trimmed value must be 6 to
        // 16 characters inclusive. The first check that fails shows its prompt and stops. For
        // example, an old password "abc12" has 5 characters and gets the old-password length
        // prompt.
        if (TextUtils.isEmpty(old_pwd.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入旧密码");
            return;
        }
        if (TextUtils.isEmpty(new_pwd.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入新密码");
            return;

        }
        if (old_pwd.getText().toString().trim().length() < 6 || old_pwd.getText().toString().trim().length() > 16) {
            ToastUtils.showToast(this, "请输入6~16位旧密码");
            return;
        }
        if (new_pwd.getText().toString().trim().length() < 6 || new_pwd.getText().toString().trim().length() > 16) {
            ToastUtils.showToast(this, "请输入6~16位新密码");
            return;
        }
        // Only the hashes of the trimmed values are passed to editPassword, so leading and
        // trailing spaces typed by the user are not part of the password.
        RetrofitClient.getInstance(this).getApi().editPassword(MD5Utils.toMD5(old_pwd.getText().toString().trim()),
                MD5Utils.toMD5(new_pwd.getText().toString().trim()))
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(bean -> {
                    // Code 1 closes the screen. The server message is shown for every code,
                    // including after finish has been called.
                    if (bean.getCode() == 1) {
                        finish();
                    }
                    ToastUtils.showToast(ChangePasswordActivity.this, bean.getMessage());
                }, App::showError);
    }

    @Override
    public void onError(Throwable throwable) {
        App.showError(throwable);
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_password;
    }
}
