/*
 * Runs the login screen, which signs a user in by one of three routes: phone plus verification
 * code, phone plus password, or a WeChat result that comes back through a broadcast. Text watchers
 * on the two input fields decide when the login button becomes clickable. loginType (0 for code, 1
 * for password) picks which widgets show and which request map login() builds. A TimeCount
 * countdown locks the get-code button for 60 seconds after a code request. The WeChat route and
 * the code route both end in the presenter's quickLogin and the password route in loginByPassword;
 * LoginSuccess then sends the user either to mobile binding or to the home screen.
 */
package com.ralnolix.deepdoc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.MD5Utils;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.common.util.StringUtils;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.contract.LoginContract;
import com.ralnolix.deepdoc.persenter.LoginPresenter;
import com.ralnolix.deepdoc.utils.UserDataUtils;
import com.ralnolix.deepdoc.wxapi.WxLogin;
import com.tendcloud.tenddata.TCAgent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.HashMap;

public class LoginActivity extends BaseMvpActivity<LoginPresenter> implements View.OnClickListener, LoginContract.View {
    private static final String TAG = "LoginActivity";
    /**
     * Holds this activity, set in onCreate; the presenter callbacks use it to show their toasts.
     */
    private Context context;
    private EditText edit_text_phone;
    private EditText edit_text_verification;
    private ImageView phone_icon;
    private ImageView verification_icon;
    private ImageView delete_code;
    private ImageView delete_phone;
    private TextView login_type;
    private TextView forget_pwd;
    private TextView login;
    private TextView text_get_code;
    private TextView protocol_text;
    private LinearLayout protocol_layout;
    private ImageView we_chat_login;
    /**
     * Created in initView and started by getVerificationCode; onDestroy cancels it.
     */
    private TimeCount timeCount;
    /**
     * 0 means verification-code login and 1 means password login. Only changeLoginType changes it,
     * and the text watchers and login() read it.
     */
    private int loginType = 0;
    /**
     * Only wxLogin sets it, so it stays null after a phone login; LoginSuccess forwards whatever
     * it holds to the binding page.
     */
    private String wxOpenId;
    private View line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        context = this;
        // The presenter must be attached before getVerificationCode or login can run, since both
        // call it directly.
        mPresenter = new LoginPresenter();
        mPresenter.attachView(this);
        // Registered once per instance with RECEIVER_NOT_EXPORTED, so only broadcasts from this
        // app or the system reach it; onDestroy unregisters it.
        if (receiver == null) {
            receiver = new WXLoginBroadcastReceiver();
            IntentFilter filter = new IntentFilter(WXLoginBroadcastReceiver.ACTION);
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (getIntent() != null) {
            String message = getIntent().getStringExtra("message");
            Log.d(TAG, "onCreate: message = " + message);
            // A null or empty "message" extra shows nothing; a non-empty one appears as a short
            // toast centred on screen.
            if (!TextUtils.isEmpty(message)) {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void initView() {
        login_type = findViewById(R.id.login_type);
        phone_icon = findViewById(R.id.phone_icon);
        verification_icon = findViewById(R.id.verification_icon);
        edit_text_phone = findViewById(R.id.edit_text_phone);
        edit_text_verification = findViewById(R.id.edit_text_verification);
        delete_code = findViewById(R.id.delete_code);
        delete_phone = findViewById(R.id.delete_phone);
        text_get_code = findViewById(R.id.text_get_code);
        login = findViewById(R.id.login);
        protocol_layout = findViewById(R.id.protocol_layout);
        forget_pwd = findViewById(R.id.forget_pwd);
        protocol_text = findViewById(R.id.protocol_text);
        we_chat_login = findViewById(R.id.we_chat_login);
        line = findViewById(R.id.line);

        TextView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        login_type.setOnClickListener(this);
        text_get_code.setOnClickListener(this);
        we_chat_login.setOnClickListener(this);
        delete_code.setOnClickListener(this);
        delete_phone.setOnClickListener(this);
        forget_pwd.setOnClickListener(this);
        // The login button gets no click listener here, so it stays inert until the watchers
        // attached here see both fields filled.
        changeIcon();

        // 倒计时
        timeCount = new TimeCount(60000, 1000, text_get_code);
        // With hasCode false, onFinish shows the first-time label rather than the retry label.
        timeCount.setHasGetCode(false);
        // 协议
        SpannableString spannableString = new SpannableString("登录即代表你同意《示例健康平台用户使用协议》");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
        // The first 8 characters are the lead-in phrase and the whole string is 22 characters, so
        // indices 8 to 22 colour the bracketed agreement title through its closing bracket.
        spannableString.setSpan(colorSpan, 8, 22, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Type 0 opens the first entry of the agreement list returned by the server.
                startProtocolPage(0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 是否有下划线
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, 8, 22, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        protocol_text.setMovementMethod(ScrollingMovementMethod.getInstance());
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        protocol_text.setMovementMethod(LinkMovementMethod.getInstance());
        protocol_text.setText(spannableString);
    }

    /**
     * Keeps the icons, the clear buttons and the login button in step with the two fields. The
     * login button gets this activity as its listener only when the edited field is non-empty and
     * the other field's trimmed text is non-empty. Emptying either field removes the listener and
     * restores the disabled background.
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
                if (!StringUtils.isEmpty(s.toString())) {
                    phone_icon.setImageResource(R.drawable.icon_phone_input);
                    delete_phone.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(edit_text_verification.getText().toString().trim())) {
                        login.setOnClickListener(LoginActivity.this);
                        login.setBackgroundResource(R.drawable.button_login_able);
                    }
                } else {
                    phone_icon.setImageResource(R.drawable.icon_phone_un_input);
                    delete_phone.setVisibility(View.GONE);
                    login.setOnClickListener(null);
                    login.setBackgroundResource(R.drawable.button_login);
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
                    // The icon follows the current mode: a code icon in mode 0 and a password icon
                    // in mode 1.
                    if (loginType == 0) {
                        verification_icon.setImageResource(R.drawable.verification_code);
                    } else {
                        verification_icon.setImageResource(R.drawable.pwd_has);
                    }
                    delete_code.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(edit_text_phone.getText().toString().trim())) {
                        login.setOnClickListener(LoginActivity.this);
                        login.setBackgroundResource(R.drawable.button_login_able);
                    }
                } else {
                    if (loginType == 0) {
                        verification_icon.setImageResource(R.drawable.verification_code_none);
                    } else {
                        verification_icon.setImageResource(R.drawable.pwd_none);
                    }
                    delete_code.setVisibility(View.GONE);
                    login.setOnClickListener(null);
                    login.setBackgroundResource(R.drawable.button_login);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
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
            case R.id.login_type:
                changeLoginType();
                break;
            // Reachable only after the watchers have attached this listener, so both fields hold
            // text when login() runs.
            case R.id.login:
                login();
                break;
            case R.id.we_chat_login:
                loginByWeChat();
                break;
            case R.id.delete_code:
                // Clearing the text also fires the field's watcher, which removes the login
                // listener and resets the button.
                edit_text_verification.setText("");
                delete_code.setVisibility(View.GONE);
                break;
            case R.id.delete_phone:
                edit_text_phone.setText("");
                delete_phone.setVisibility(View.GONE);
                break;
            case R.id.forget_pwd:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void startProtocolPage(int type) {
        // Fetches the agreement list on each tap and opens the entry at index type in
        // WebViewActivity. A response code other than 1 does nothing, and request errors go to
        // App.showError. Because the subscription is disposed at ON_DESTROY, a late reply cannot
        // open a page after this screen is gone.
        RetrofitClient.getInstance(LoginActivity.this).getApi().userProtocol()
                .compose(RxScheduler.Flo_io_main())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    if (bean.getCode() == 1) {
                        WebViewActivity.startActivity(LoginActivity.this, 1, "", bean.getData().get(type).getContent());
                    }
                }, App::showError);
    }

    /**
     * 微信登录
     */
    private void loginByWeChat() {
        // 埋点统计
        TCAgent.onEvent(this, "c_app_deepdoc_login_login_wx");
        // No result is returned here; the outcome arrives later through WXLoginBroadcastReceiver.
        WxLogin.loginWx();
    }

    private WXLoginBroadcastReceiver receiver;

    /**
     * 微信登录广播接收器
     */
    public class WXLoginBroadcastReceiver extends BroadcastReceiver {
        static final String ACTION = "come.ralnolix.deepdoc.wxlogin.action";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "WXLoginBroadcastReceiver onReceive");
            // Any intent whose action differs from ACTION is ignored.
            if (TextUtils.equals(intent.getAction(), ACTION)) {
                String wxOpenId = intent.getStringExtra("WX_OPEN_ID");
                String wxNickname = intent.getStringExtra("WX_NICKNAME");
                String headImgUrl = intent.getStringExtra("headImgUrl");
                wxLogin(wxOpenId, wxNickname, headImgUrl);
            }
        }
    }

    /**
     * Only the trimmed phone number is checked: an empty number and one shorter than 11 characters
     * each get their own toast, and any number of 11 or more characters is sent. The countdown
     * starts as soon as the request is issued, not when the presenter reports success. hasCode is
     * then set so the button later reads as a retry.
     */
    private void getVerificationCode() {
        if (TextUtils.isEmpty(edit_text_phone.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入手机号码");
        } else if (edit_text_phone.getText().toString().trim().length() < 11) {
            ToastUtils.showToast(this, "请输入正确手机号");
        } else {
            // 获取验证码
            mPresenter.getVerificationCode(edit_text_phone.getText().toString().trim(), 0);
            // 计时器开始
            timeCount.start();
            timeCount.setHasGetCode(true);
        }
    }

    /**
     * Toggles between code login (0) and password login (1). The field is cleared first, while
     * loginType still holds the old mode, so the watcher sets the old mode's empty icon. The
     * setImageResource calls that follow then install the new mode's icon.
     */
    private void changeLoginType() {
        // 清除登录框内容
        edit_text_verification.setText("");
        if (loginType == 0) {
            login_type.setText("验证码登录");
            edit_text_verification.setInputType(InputType.TYPE_CLASS_NUMBER);
            loginType = 1;
            verification_icon.setImageResource(R.drawable.pwd_none);
            edit_text_verification.setHint("请输入密码");
            // The password variation masks the characters as they are typed.
            edit_text_verification.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            text_get_code.setVisibility(View.GONE);
            protocol_layout.setVisibility(View.GONE);
            forget_pwd.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            // Calling onFinish directly re-enables the get-code label and resets its text.
            timeCount.onFinish();
        } else if (loginType == 1) {
            login_type.setText("密码登录");
            loginType = 0;
            verification_icon.setImageResource(R.drawable.verification_code_none);
            edit_text_verification.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit_text_verification.setHint("请输入验证码");
            text_get_code.setVisibility(View.VISIBLE);
            protocol_layout.setVisibility(View.VISIBLE);
            forget_pwd.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the request for the current mode. Code mode sends the verification code as typed
     * (trimmed), and password mode sends only the MD5 of the trimmed password. Both add the device
     * id stored under "deviceId" (an empty string when none is saved) and deviseType "1".
     */
    private void login() {
        Log.d(TAG, "---- normal Login START ----;   type = " + loginType);
        if (loginType == 0) {
            // 埋点统计
            TCAgent.onEvent(this, "c_app_deepdoc_login_login_checkCode");
            HashMap<String, Object> map = new HashMap<>();
            map.put("mobile", edit_text_phone.getText().toString().trim());
            map.put("verifyCode", edit_text_verification.getText().toString().trim());
            map.put("devise", SharedPreferencesUtil.getString(this, "deviceId", ""));
            map.put("deviseType", "1");
            mPresenter.quickLogin(map);
        } else if (loginType == 1) {
            TCAgent.onEvent(this, "c_app_deepdoc_login_login_password");
            HashMap<String, Object> map = new HashMap<>();
            map.put("mobile", edit_text_phone.getText().toString().trim());
            map.put("password", MD5Utils.toMD5(edit_text_verification.getText().toString().trim()));
            map.put("devise", SharedPreferencesUtil.getString(this, "deviceId", ""));
            map.put("deviseType", "1");
            mPresenter.loginByPassword(map);
        }
    }

    /**
     * The open id is stored before the request so that LoginSuccess can hand it to
     * MobileBindingActivity. This route reuses the presenter's quickLogin, with WeChat fields in
     * place of mobile and verifyCode.
     */
    private void wxLogin(String wxOpenId, String nickName, String headUrl) {
        // 保存微信openId
        this.wxOpenId = wxOpenId;
        Log.d(TAG, "---- wxLogin START ----");
        HashMap<String, Object> map = new HashMap<>();
        map.put("wxOpenId", wxOpenId);
        map.put("wxNickName", nickName);
        map.put("devise", SharedPreferencesUtil.getString(this, "deviceId", ""));
        map.put("deviseType", "1");
        map.put("headImgUrl", headUrl);
        mPresenter.quickLogin(map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same label, so each visit is measured from
        // resume to pause.
        TCAgent.onPageStart(this, "访问登录页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "访问登录页");
    }

    /**
     * Being static, it holds only the TextView and no reference to the activity. The button stays
     * disabled for the whole countdown and is enabled again only in onFinish.
     */
    static class TimeCount extends CountDownTimer {
        private TextView textCount;
        private boolean hasCode;

        TimeCount(long millisInFuture, long countDownInterval, TextView textCount) {
            super(millisInFuture, countDownInterval);//参数依次为总时长，计时的时间间隔
            this.textCount = textCount;
        }

        void setHasGetCode(boolean hasGetCode) {
            hasCode = hasGetCode;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            textCount.setEnabled(false);
            textCount.setTextColor(Color.parseColor("#CCCCCC"));
            // Integer division truncates, so 45300 ms remaining shows as (45s).
            textCount.setText("重新获取" + "(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            textCount.setEnabled(true);
            textCount.setTextColor(Color.parseColor("#008AFF"));
            // After a real request the label reads as a retry; before any request it keeps the
            // first-time wording.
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
        // Stops the countdown and resets the get-code button state before the receiver is
        // unregistered.
        timeCount.cancel();
        timeCount.onFinish();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void getVerificationCodeSuccess() {
        ToastUtils.showToast(context, "验证码已发送");
    }

    @Override
    public void changePasswordSuccess(BaseObjectBean<Object> bean) {

    }

    @Override
    public void getVerificationCodeError(String message) {
        ToastUtils.showToast(context, message);
    }

    @Override
    public void changePasswordFailure(String errorStr) {

    }

    @Override
    public void bindingSuccess(Object o) {

    }

    @Override
    public void bindingFailure(String errorStr) {

    }

    @Override
    public void LoginSuccess(BaseObjectBean<UserLoginData> bean) {
        App.isSendLogout = true;
        if (TextUtils.isEmpty(bean.getData().getMobile())) {
            Intent intent = new Intent(this, MobileBindingActivity.class);
            intent.putExtra("wxOpenId", wxOpenId);
            startActivity(intent);
        } else {
            ToastUtils.showToast(this, "登录成功");
            //保存登录信息
            UserDataUtils.setUserDataToSp(this, bean.getData(), true);
            // 需要更新头像
            SharedPreferencesUtil.putBoolean(this, "isNeedUpdateHeadPhoto", true);

            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void LoginFailure(String errorStr) {
        ToastUtils.showToast(context, errorStr);
    }

    @Override
    public void onError(Throwable e) {
        App.showError(e);
    }
}
