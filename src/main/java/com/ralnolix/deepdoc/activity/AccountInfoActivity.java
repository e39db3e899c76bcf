/*
 * Shows the signed-in user's account page (avatar, nickname, masked phone, password state and
 * WeChat binding) and lets each be changed. Every onResume fetches the profile into userLoginData
 * and setView paints it; click handlers that need that profile do nothing until it has arrived.
 * WeChat binding runs in two legs: WxLogin.loginWx starts authorization, and the result returns as
 * a broadcast to WXLoginBroadcastReceiver, which calls wxBinding and, if the WeChat account
 * already exists, mergeDoctor. Avatar change chains permissions, the picker, Luban compression, an
 * OSS upload and a server update, with one progress dialog across them. All Rx requests are
 * disposed at ON_DESTROY, and successful changes are announced by local broadcasts.
 */
package com.ralnolix.deepdoc.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.LocalFileUtils;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.common.widget.CustomDialog;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.utils.GlideEngine;
import com.ralnolix.deepdoc.utils.OssUploadConfig;
import com.ralnolix.deepdoc.utils.UserDataUtils;
import com.ralnolix.deepdoc.wxapi.WxLogin;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener, BaseView {

    private static final String TAG = "AccountInfoActivity";

    /**
     * Launches this screen with the profile as the "userLoginData" extra; putExtra accepts it only
     * because UserLoginData is Parcelable or Serializable.
     */
    public static void startActivity(Context context, UserLoginData userLoginData) {
        Intent intent = new Intent(context, AccountInfoActivity.class);
        intent.putExtra("userLoginData", userLoginData);
        context.startActivity(intent);
    }

    /**
     * View references bound in initView; onClick switches on their ids.
     */
    private TextView name, modify_pwd, binding_mobile, binding_wx;
    /**
     * Stays null until the first getDoctorInfo response with code 1. The bind, merge and unbind
     * handlers then change its WeChat flag in place, so it can differ from the server until the
     * next onResume reloads it.
     */
    private UserLoginData userLoginData;
    private ImageView photo;
    /**
     * Local-broadcast receiver for "updateName"; it is created here and unregistered in onDestroy.
     */
    private MyReceiver receiver;
    /**
     * System-registered receiver for the WeChat authorization result, unregistered in onDestroy.
     */
    private WXLoginBroadcastReceiver wxLoginBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        receiver = new MyReceiver();
        // The field is always null on a new instance, so this registers exactly once per activity,
        // matching the single unregisterReceiver call in onDestroy.
        if (wxLoginBroadcastReceiver == null) {
            wxLoginBroadcastReceiver = new WXLoginBroadcastReceiver();
            // The action string must match exactly what the WeChat flow sends.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            ContextCompat.registerReceiver(this, wxLoginBroadcastReceiver, new IntentFilter("come.ralnolix.deepdoc.wxlogin.action"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Only "updateName" is delivered to MyReceiver, through the in-process
        // LocalBroadcastManager rather than the system.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("updateName");

        //注册广播
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, myIntentFilter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_info;
    }

    /**
     * Copies the "name" extra into the nickname view; if the extra is missing, getStringExtra
     * returns null and the view shows empty text.
     */
    public class MyReceiver extends BroadcastReceiver {

        //重写onReceive方法
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("updateName")) {
                    name.setText(intent.getStringExtra("name"));
                }
            }
        }
    }

    @Override
    public void initView() {
        TextView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("账号信息");
        RelativeLayout photo_layout = findViewById(R.id.photo_layout);
        photo = findViewById(R.id.photo);
        name = findViewById(R.id.name);
        modify_pwd = findViewById(R.id.modify_pwd);
        binding_mobile = findViewById(R.id.binding_mobile);
        binding_wx = findViewById(R.id.binding_wx);

        back.setOnClickListener(this);
        photo_layout.setOnClickListener(this);
        name.setOnClickListener(this);
        modify_pwd.setOnClickListener(this);
        binding_mobile.setOnClickListener(this);
        binding_wx.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the nickname or password screens reloads the
        // profile. Code 1 stores the data and repaints; any other code only shows the server
        // message; errors go to App.showError.
        RetrofitClient.getInstance(this).getApi().getDoctorInfo("1")
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(result -> {
                    if (result.getCode() == 1) {
                        userLoginData = result.getData();
                        setView();
                    } else {
                        ToastUtils.showToast(AccountInfoActivity.this, result.getMessage());
                    }
                }, App::showError);
    }

    /**
     * Requires userLoginData to be non-null; onResume calls it only after assigning a successful
     * result.
     */
    private void setView() {
        // The placeholder shows until the avatar loads, and CircleCrop makes it round.
        Glide.with(this)
                .load(userLoginData.getProfilePhoto())
                .placeholder(R.drawable.error_photo)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(photo);
        name.setText(userLoginData.getNickName());
        // Masks an 11-digit number, e.g. "13812345678" becomes "138****5678": group 1 keeps the
        // first three digits, the middle four become asterisks, and group 2 keeps the last four.
        if (!TextUtils.isEmpty(userLoginData.getMobile()) && userLoginData.getMobile().length() == 11) {
            binding_mobile.setText(userLoginData.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } else {
            binding_mobile.setText("");
        }
        // This line sets the final text: "未绑定" when the mobile is empty, otherwise the same
        // masking. A value that does not match the 3+4+4 digit pattern is shown unchanged.
        binding_mobile.setText(TextUtils.isEmpty(userLoginData.getMobile()) ? "未绑定" : userLoginData.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        // Derives the WeChat label from the server's hasWxOpenId flag. The bind, merge and unbind
        // handlers change that flag locally.
        binding_wx.setText(userLoginData.isHasWxOpenId() ? "已绑定" : "未绑定");
        // The password label follows hasPassword, the same flag that onClick uses to pick the next
        // screen.
        if (userLoginData.isHasPassword()) {
            modify_pwd.setText("去修改");
        } else {
            modify_pwd.setText("未设置");
        }
    }

    @Override
    public void onClick(View v) {
        // Avatar, password and WeChat taps need userLoginData, so they do nothing before the
        // profile arrives. The nickname tap works at once because it only reads the view text.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.photo_layout:
                // The upload's file name needs the profile's id.
                if (userLoginData == null) {
                    break;
                }
                requestPermission();
                break;
            case R.id.name:
                // Passes the text currently shown, which may already reflect an "updateName"
                // broadcast.
                ChangeNickNameActivity.startActivity(v.getContext(), name.getText().toString());
                break;
            case R.id.modify_pwd:
                // Taps are ignored until the profile response has arrived.
                if (userLoginData == null) {
                    break;
                }
                // With an existing password the user changes it; without one they go to the reset
                // screen, matching the "去修改"/"未设置" labels.
                if (userLoginData.isHasPassword()) {
                    Intent intent = new Intent(v.getContext(), ChangePasswordActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(v.getContext(), ForgetPasswordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.binding_wx:
                if (userLoginData == null) {
                    break;
                }
                bindingWeChat();
                break;
            default:
                break;
        }
    }

    /**
     * Acts on the cached binding flag: bound shows an unbind confirmation; unbound starts WeChat
     * authorization, whose result comes back later through WXLoginBroadcastReceiver.
     */
    private void bindingWeChat() {
        if (userLoginData.isHasWxOpenId()) {
            CustomDialog dialog = new CustomDialog(this).builder();
            dialog.setGone().setMsg("解除绑定后，该微信将会从账号中移除，无法登陆当前账号，确定要解除绑定吗？", "#666666").setNegativeButton("取消", R.color.blue_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {//取消
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }).setPositiveButton("解除绑定", R.color.blue_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The unbind request is sent only from the positive button, after the dialog
                    // is dismissed.
                    unBindingWeChat();
                }
            }).show();
        } else {
            //调用微信授权，拿到微信的信息
            WxLogin.loginWx();
        }
    }

    /**
     * 绑定微信
     *
     * @param wxOpenId    微信的openId
     * @param wxNickName  微信的nickName
     * @param headImgUrl  头像url
     */
    private void wxBinding(String wxOpenId, String wxNickName, String headImgUrl) {
        // Request body for binding. The three WeChat values come straight from the broadcast
        // extras and may be null; "type" is sent as the fixed integer 2.
        HashMap<String, Object> map = new HashMap<>();
        map.put("wxOpenId", wxOpenId);
        map.put("wxNickName", wxNickName);
        map.put("headImgUrl", headImgUrl);
        map.put("type", 2);
        RetrofitClient.getInstance(this).getApi().binding(map)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(result -> {
                    // Code 1 means bound: the label and local flag are updated, and the returned
                    // data is persisted only when it is a UserLoginData.
                    if (result.getCode() == 1) {
                        ToastUtils.showToast(this, result.getMessage());
                        binding_wx.setText("已绑定");
                        userLoginData.setHasWxOpenId(true);
                        if (result.getData() instanceof UserLoginData) {
                            UserDataUtils.setUserDataToSp(this, (UserLoginData) result.getData(), false);
                        }
                        // Tells other screens listening for
                        // "com.ralnolix.deepdoc.refresh_mineInfo" to reload the profile.
                        LocalBroadcastManager.getInstance(AccountInfoActivity.this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_mineInfo"));
                    } else if (result.getCode() == 2) {
                        CustomDialog dialog = new CustomDialog(this).builder();
                        dialog.setGone().setMsg("该微信已注册，继续绑定将会合并两个账号，确定要进行绑定吗？", "#666666")
                                .setNegativeButton("取消", R.color.blue_button, view -> {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("确认", R.color.blue_button, view -> {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // The id can arrive as Double, Integer or String. Each is
                                    // narrowed to int: 57.0 becomes 57, and "57.0" is parsed as a
                                    // double and then truncated to 57. Any other type skips the
                                    // merge.
                                    if (result.getData() instanceof Double) {
                                        mergeDoctor(((Double) result.getData()).intValue());
                                    } else if (result.getData() instanceof Integer) {
                                        mergeDoctor((int) result.getData());
                                    } else if (result.getData() instanceof String){
                                        mergeDoctor((int) Double.parseDouble((String) result.getData()));
                                    }
                                }).show();
                    } else {
                        ToastUtils.showToast(this, result.getMessage());
                    }
                }, e -> App.showError(e));
    }

    /**
     * Merges the account with the given id into the current one and toasts the server message
     * whatever the outcome. On code 1 it updates the same state as a plain bind.
     */
    private void mergeDoctor(int doctorId) {
        RetrofitClient.getInstance(this).getApi().mergeDoctor(doctorId)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(result -> {
                    ToastUtils.showToast(this, result.getMessage());
                    if (result.getCode() == 1) {
                        binding_wx.setText("已绑定");
                        userLoginData.setHasWxOpenId(true);
                        if (result.getData() != null) {
                            UserDataUtils.setUserDataToSp(this, result.getData(), false);
                        }
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_mineInfo"));
                    }
                }, App::showError);
    }

    /**
     * 解绑微信
     */
    private void unBindingWeChat() {
        // Sent only after the user confirms in bindingWeChat. On code 1 the label and local flag
        // flip to unbound and other screens are told to refresh.
        RetrofitClient.getInstance(this).getApi().unbindingWeChat()
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(result -> {
                    ToastUtils.showToast(this, result.getMessage());
                    if (result.getCode() == 1) {
                        binding_wx.setText("未绑定");
                        userLoginData.setHasWxOpenId(false);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_mineInfo"));
                    }
                }, App::showError);
    }

    /**
     * Request code for the picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 1001;//定义request_code

    /**
     * Storage and camera permissions, requested together before the picker opens, since it offers
     * a camera button.
     */
    private static String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    private void requestPermission() {
        RxPermissions rxPermission = new RxPermissions(this);
        // Requesting several permissions at once emits a single Boolean that is true only if every
        // one was granted.
        rxPermission.request(PERMISSION_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) {
                            choosePic();
                        } else {
                            // If any permission is refused, the dialog offers the app's system
                            // settings page.
                            CustomDialog dialog = new CustomDialog(AccountInfoActivity.this).builder();
                            dialog.setGone().setTitle("权限设置", "#333333").setMsg("使用拍照或选择照片功能，请前往设置界面确认开启存储以及拍照权限", "#666666").setPositiveButton("确定", v -> {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent();
                                // The settings page is started as a new task with the package URI
                                // "package:<this app>", so it opens this app's detail screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }).setNegativeButton("取消", v -> {
                                // Cancelling here closes the whole account screen, not just the
                                // dialog.
                                finish();
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void choosePic() {
        // Opens a single-select image picker with a camera button, no cropping and the picker's
        // own compression at quality 80. The chosen file comes back to onActivityResult under
        // REQUEST_CODE_CHOOSE.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isWeChatStyle(false)// 是否开启微信图片选择风格
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向，不设置默认使用系统
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(false)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .compressQuality(80)
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Upload file name, shared by the OSS upload and the updateProfilePhoto call so both use the
     * same key.
     */
    private String photoPath;
    /**
     * Progress dialog created lazily and reused across uploads. Every success and failure path of
     * the compress, upload and update chain dismisses it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and cancelled picks.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            // Only the first item is used, since the picker allows exactly one selection.
            if (list != null && list.size() > 0) {
                if (dialog == null) {
                    dialog = new ProgressDialog(AccountInfoActivity.this);
                }
                dialog.setMessage("正在上传......");
                dialog.show();
                // Uses the picker's compressed output as the input to a second compression by
                // Luban.
                File file = new File(list.get(0).getCompressPath());
                // The id and the epoch seconds are joined with no separator. For id 42 and 100
                // seconds this gives "aiaddts_profile_photo_42100.jpg". Reaching this line needs
                // userLoginData, which onClick checks before opening the picker.
                photoPath = "aiaddts_profile_photo_" + userLoginData.getId() + System.currentTimeMillis() / 1000 + ".jpg";
                // Luban leaves files of 100 KB or less uncompressed, writes output to the app
                // images folder, and skips empty paths and GIFs.
                Luban.with(this)
                        //待压缩文件
                        .load(file)
                        .ignoreBy(100)//是否忽略压缩,可定义忽略压缩的阈值，单位为KB
                        //压缩后存放路径
                        .setTargetDir(LocalFileUtils.getImagesPath())
                        //开发者根据文件路径自定义需要压缩的文件样式
                        .filter(path -> !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif"))
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {//回调压缩图片路径
                                //OSS上传
                                OssUploadConfig ossUploadConfig = OssUploadConfig.getInstance(AccountInfoActivity.this);
                                // The OSS object key is "profilePhoto" + RetrofitClient.dir +
                                // photoPath, while the server call below receives only photoPath.
                                ossUploadConfig.initOss().upload("profilePhoto" + RetrofitClient.dir + photoPath,
                                        file.getPath(), new OssUploadConfig.UploadCallback() {
                                            @Override
                                            public void onSuccess(PutObjectResult result) {
                                                // The upload callback's result is handed to the UI
                                                // thread before the server update is started. That
                                                // update uses the same file name and is disposed if
                                                // the activity is destroyed.
                                                runOnUiThread(() -> RetrofitClient.getInstance(AccountInfoActivity.this).getApi().updateProfilePhoto(photoPath)
                                                        .compose(RxScheduler.Flo_io_main())
                                                        .as(bindAutoDispose())
                                                        .subscribe(updateResult -> {
                                                            if (dialog != null && dialog.isShowing()) {
                                                                dialog.dismiss();
                                                            }
                                                            if (updateResult.getCode() == 1) {
                                                                // Shows the local compressed file instead of
                                                                // downloading the uploaded one, then tells the
                                                                // "Mine" screen to refresh its avatar.
                                                                Glide.with(AccountInfoActivity.this)
                                                                        .load(list.get(0).getCompressPath())
                                                                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                                                        .into(photo);
                                                                //刷新我的页面
                                                                LocalBroadcastManager.getInstance(AccountInfoActivity.this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_profilePhoto"));
                                                            }
                                                            // The server message is toasted for any code,
                                                            // success or not.
                                                            ToastUtils.showToast(AccountInfoActivity.this, updateResult.getMessage());
                                                        }, e -> {
                                                            if (dialog != null && dialog.isShowing()) {
                                                                dialog.dismiss();
                                                            }
                                                            App.showError(e);
                                                        }));
                                            }

                                            @Override
                                            public void onFailure() {
                                                // An upload failure only closes the dialog; no
                                                // message is shown and the server is not called.
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onError(Throwable e) {//压缩出现异常时调用
                                // A compression error closes the dialog and toasts the exception
                                // message.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                ToastUtils.showToast(AccountInfoActivity.this, e.getMessage());
                            }
                        }).launch();//启动压缩
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are removed here: the local one through
        // LocalBroadcastManager and the WeChat one through the context.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unregisterReceiver(wxLoginBroadcastReceiver);
    }

    @Override
    public void onError(Throwable e) {
        App.showError(e);
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    /**
     * Carries the WeChat authorization result back into this screen: the openId, nickname and
     * avatar URL extras become the binding request.
     */
    public class WXLoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "WXLoginBroadcastReceiver onReceive");
            // The action is checked again because only this action should start a bind. Missing
            // extras come through as null values in the binding map.
            if (TextUtils.equals(intent.getAction(), "come.ralnolix.deepdoc.wxlogin.action")) {//微信授权
                String wxOpenId = intent.getStringExtra("WX_OPEN_ID");
                String wxNickName = intent.getStringExtra("WX_NICKNAME");
                String img = intent.getStringExtra("headImgUrl");
                wxBinding(wxOpenId, wxNickName, img);
            }
        }
    }

}
