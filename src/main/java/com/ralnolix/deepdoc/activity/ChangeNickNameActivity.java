/*
 * Edits the user's nickname. The screen is prefilled with the name passed in the intent, and the
 * trimmed input is sent to updateNickName when "完成" is tapped. On success it sends two local
 * broadcasts, one carrying the new name and one asking for the profile to be refreshed, and then
 * closes.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

/**
 * 修改昵称
 */
public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener, BaseView {
    private EditText nickName;
    private String name;

    /**
     * The current nickname travels as the "nickName" extra and is used to prefill the input.
     */
    public static void startActivity(Context context, String name) {
        Intent intent = new Intent(context, ChangeNickNameActivity.class);
        intent.putExtra("nickName", name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            name = getIntent().getStringExtra("nickName");
        }
        TextView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        nickName = findViewById(R.id.nick_name);
        // Prefills only a non-empty name, so the field otherwise keeps its layout default.
        if (!TextUtils.isEmpty(name)) {
            nickName.setText(name);
        }
        TextView right_text = findViewById(R.id.right_text);
        title.setText("更改昵称");
        right_text.setText("完成");
        back.setOnClickListener(this);
        right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_text:
                submitChangeNickName();
            default:
                break;
        }
    }

    /**
     * 修改用户昵称请求
     */
    private void submitChangeNickName() {
        // The trimmed text is both what is checked and what is sent. Blank input shows a prompt
        // and makes no request.
        if (TextUtils.isEmpty(nickName.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入昵称");
            return;
        }
        RetrofitClient.getInstance(this).getApi().updateNickName(nickName.getText().toString().trim())
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(bean -> {
                    // The server message is shown for every response, whether the update succeeded
                    // or not.
                    ToastUtils.showToast(ChangeNickNameActivity.this, bean.getMessage());
                    if (bean.getCode() == 1) {
                        // On code 1, an "updateName" broadcast carries the trimmed name, followed
                        // by a profile-refresh broadcast. Only receivers registered with
                        // LocalBroadcastManager in this app's process get them. The screen then
                        // closes.
                        Intent intent = new Intent();
                        intent.setAction("updateName");
                        intent.putExtra("name", nickName.getText().toString().trim());
                        LocalBroadcastManager.getInstance(ChangeNickNameActivity.this).sendBroadcast(intent);
                        intent = new Intent("com.ralnolix.deepdoc.refresh_mineInfo");
                        LocalBroadcastManager.getInstance(ChangeNickNameActivity.this).sendBroadcast(intent);
                        finish();
                    }
                }, App::showError);

    }

    @Override
    public void onError(Throwable throwable) {
        App.showError(throwable);
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        // The request is disposed at ON_DESTROY, so a response after the screen closes does not
        // run the callback.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_nick_name;
    }
}
