/*
 * Runs a feedback form where the user picks one feedback type, writes at least 10 characters, and
 * can add an email address and one photo. The feedback types are fetched from the server during
 * initView and shown in a three-column grid. Single selection is tracked through itemChoose and
 * feedbackType. On submit, submitFeedBack builds a parameter map from the form and device details.
 * When a photo was picked, it compresses and uploads the photo on worker threads first, then hands
 * the map to submit, which posts it on the UI thread. One shared ProgressDialog stays visible
 * across these steps and is dismissed on every success or failure path.
 */
package com.ralnolix.deepdoc.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.FeedbackType;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.AppUtils;
import com.ralnolix.common.util.NetUtils;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.common.widget.CustomDialog;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.utils.CompressUtils;
import com.ralnolix.deepdoc.utils.GlideEngine;
import com.ralnolix.deepdoc.utils.OssUploadConfig;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tendcloud.tenddata.TCAgent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements BaseView {
    private TextView text_count;
    private EditText edit_text, email;
    private RecyclerView check_item_list;
    private ItemCheckAdapter adapter;
    /**
     * One selection flag per grid cell, indexed by adapter position. The adapter's convert reads
     * these flags to colour the cells. After any tap, at most one flag is true.
     */
    private Boolean[] itemChoose = {false, false, false};
    private ImageView add_photo,delete_suggest_photo;
    /**
     * Request code passed to the picker in choosePic and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private static final String TAG = "FeedbackActivity";

    /**
     * All three permissions are requested together, and RxPermissions emits true only when every
     * one of them is granted.
     */
    private static String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light status-bar text, plus keyboardEnable so the soft keyboard does not cover the input
        // fields.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .keyboardEnable(true)
                .init();
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            // The login data is kept for its id, which submitFeedBack puts into the uploaded
            // photo's name.
            userLoginData = getIntent().getParcelableExtra("userLoginData");
        }
        TextView back = findViewById(R.id.back);
        back.setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.title);
        TextView right_text = findViewById(R.id.right_text);
        title.setText("意见反馈");
        right_text.setText("我的反馈");
        // The right-hand header text opens the list of feedback the user has already sent.
        right_text.setOnClickListener(v -> {
            //我的反馈
            Intent intent = new Intent(v.getContext(), MyFeedbackListActivity.class);
            startActivity(intent);
        });
        edit_text = findViewById(R.id.edit_text);
        email = findViewById(R.id.email);
        text_count = findViewById(R.id.text_count);
        add_photo = findViewById(R.id.add_photo);
        delete_suggest_photo = findViewById(R.id.delete_suggest_photo);
        TextView complete = findViewById(R.id.complete);
        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw, untrimmed length, so typing 15 characters shows "15/200".
                // submitFeedBack measures the trimmed text instead.
                text_count.setText(s.toString().length() + "/200");
            }
        });
        add_photo.setOnClickListener(v -> {
            // A drawable on add_photo means a photo is already attached, so a tap previews it.
            // With no drawable, the tap starts the permission request and then the picker.
            if (add_photo.getDrawable()!=null){
                PhotoViewActivity.startActivity(v.getContext(),uploadUrl);
            }else {
                requestPermission();
            }

        });
        check_item_list = findViewById(R.id.check_item_list);
        check_item_list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ItemCheckAdapter(R.layout.feedback_item);
        // Example: with nothing selected, tapping cell 1 sets feedbackType to type 1, flips flag 1
        // to true and clears the other flags. Tapping cell 1 again flips it back to false and
        // nulls feedbackType. The loop then clears nothing.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            feedbackType = feedbackTypeList.get(position);
            itemChoose[position] = !itemChoose[position];
            if (!itemChoose[position]){
                feedbackType = null;
            }
            for (int i = 0; i < itemChoose.length; i++) {
                if (itemChoose[position] && position != i) {
                    itemChoose[i] = false;
                }
                // Every cell is refreshed, not only the tapped one, so a previously selected cell
                // loses its highlight.
                adapter.notifyItemChanged(i);
            }
        });
        check_item_list.setAdapter(adapter);
        // Loading starts only after the adapter is attached, so the list arriving from the server
        // can be shown at once.
        initData();
        complete.setOnClickListener(v -> {
            //提交
            submitFeedBack();
        });
        delete_suggest_photo.setOnClickListener(v -> {
            // Hiding the delete button and clearing the drawable makes the next tap on add_photo
            // open the picker again. The empty uploadUrl makes submitFeedBack skip the upload.
            delete_suggest_photo.setVisibility(View.GONE);
            add_photo.setImageDrawable(null);
            uploadUrl = "";
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    /**
     * Filled by initData. Taps index it by grid position to resolve the chosen type.
     */
    private List<FeedbackType> feedbackTypeList;

    /**
     * The currently selected type, or null when no cell is selected. Submission is refused while
     * it is null.
     */
    private FeedbackType feedbackType;

    /**
     * Renders each type's name. A cell whose itemChoose flag is set gets the blue background with
     * white text, and the others get the plain style.
     */
    public class ItemCheckAdapter extends BaseQuickAdapter<FeedbackType, BaseViewHolder> {

        public ItemCheckAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, FeedbackType item) {
            baseViewHolder.setText(R.id.item, item.getName());
            if (itemChoose[baseViewHolder.getAdapterPosition()]) {
                baseViewHolder.setBackgroundRes(R.id.item, R.drawable.treatment_name_shape_47a1fd);
                baseViewHolder.setTextColor(R.id.item, getResources().getColor(R.color.white));
            } else {
                baseViewHolder.setBackgroundRes(R.id.item, R.drawable.certificate_status_shape);
                baseViewHolder.setTextColor(R.id.item, getResources().getColor(R.color.color394259));
            }
        }
    }

    /**
     * Fetches the feedback types. Response code 1 means success and fills the grid; any other code
     * shows the server's message. The subscription is disposed at ON_DESTROY.
     */
    private void initData() {
        RetrofitClient.getInstance(this).getApi().getSuggestType()
                .compose(RxScheduler.Flo_io_main())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    if (bean.getCode() == 1) {
                        feedbackTypeList = bean.getData();
                        adapter.setNewData(feedbackTypeList);
                    } else {
                        ToastUtils.showToast(FeedbackActivity.this, bean.getMessage());
                    }
                }, App::showError);
    }

    private void submitFeedBack() {
        if (feedbackType == null) {
            ToastUtils.showToast(FeedbackActivity.this, "请选择反馈类型");
            return;
        }
        // Both checks use the trimmed text, so ten spaces plus "ok" fails. The length test alone
        // already rejects empty text.
        if (TextUtils.isEmpty(edit_text.getText().toString().trim()) || edit_text.getText().toString().trim().length() < 10) {
            ToastUtils.showToast(FeedbackActivity.this, "请至少填写10字反馈");
            return;
        }
        // Created once and reused on later submits, so every callback dismisses the same dialog.
        if (dialog == null) {
            dialog = new ProgressDialog(FeedbackActivity.this);
        }
        // Logs an analytics event tagged with the chosen type's value before the request goes out.
        TCAgent.onEvent(FeedbackActivity.this,"c_app_deepdoc_personalCenter_feedback_submitInfo",feedbackType.getValue());
        dialog.setMessage("正在提交......");
        dialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("content", edit_text.getText().toString().trim());
        map.put("email", email.getText().toString().trim());
        map.put("type", feedbackType.getValue());
        // Translates the status code from NetUtils into a label, with 0 to 5 each mapped. Any
        // other code leaves networkType out of the map.
        switch (NetUtils.getNetworkState(this)) {
            case 5:
                map.put("networkType", "手机流量");
                break;
            case 0:
                map.put("networkType", "没有网络连接");
                break;
            case 1:
                map.put("networkType", "wifi");
                break;
            case 2:
                map.put("networkType", "2G");
                break;
            case 3:
                map.put("networkType", "3G");
                break;
            case 4:
                map.put("networkType", "4G");
                break;
        }
        map.put("mobileModel", Build.MODEL);
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("appVersion", AppUtils.getVersionName(this));
        // The user id and epoch seconds are joined with no separator. For example, id 42 at second
        // 1000 gives aiaddts_suggestion_photo_421000.jpg.
        photoPath = "aiaddts_suggestion_photo_"+userLoginData.getId() + System.currentTimeMillis() / 1000L + ".jpg";
        // isEmpty also covers the null uploadUrl present before any photo is picked.
        if (!TextUtils.isEmpty(uploadUrl)) {
            // Compression starts on its own thread. The upload then runs on another new thread, so
            // submit may be called off the UI thread.
            new Thread(() ->
                    CompressUtils.compress(FeedbackActivity.this, new File(uploadUrl), new CompressUtils.CompressCallback() {
                        @Override
                        public void onSuccess(File file) {
                            new Thread(() -> {
                                // The object is stored under the suggestion prefix plus
                                // RetrofitClient.dir plus photoPath. The form itself sends only
                                // photoPath, as picName.
                                OssUploadConfig.getInstance(FeedbackActivity.this).initOss().upload("suggestion"+ RetrofitClient.dir + photoPath, file.getPath(), new OssUploadConfig.UploadCallback() {
                                    @Override
                                    public void onSuccess(PutObjectResult result) {
                                        // picName is added only after the upload succeeds, so the
                                        // server never gets a name for a photo that failed to
                                        // upload.
                                        map.put("picName", photoPath);
                                        submit(map);
                                    }

                                    @Override
                                    public void onFailure() {
                                        // An upload failure ends the flow here. The feedback text
                                        // is not submitted, and the user must tap submit again.
                                        ToastUtils.showToast(FeedbackActivity.this, "图片上传服务器失败");
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }, "FeedbackOssUploadConfigThread").start();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression failure also ends the flow without submitting
                            // anything.
                            ToastUtils.showToast(FeedbackActivity.this,e.getMessage());
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }), "feedbackCompressThread").start();
        } else {
            submit(map);
        }
    }

    /**
     * Switches to the UI thread because it can be called from the upload thread. The request is
     * bound to the activity's lifecycle through bindAutoDispose.
     */
    final void submit(HashMap<String, String> map) {
        runOnUiThread(() ->
                RetrofitClient.getInstance(FeedbackActivity.this).getApi().suggestAdd(map)
                        .compose(RxScheduler.Flo_io_main())
                        .as(bindAutoDispose())
                        .subscribe(bean -> {
                            // The dialog is dismissed before the toast whatever the response code.
                            // Only code 1 closes the screen.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            ToastUtils.showToast(this, bean.getMessage());
                            if (bean.getCode() == 1) {
                                finish();
                            }
                        }, throwable -> {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            App.showError(throwable);

                        }));
    }

    /**
     * Opens the picker when all permissions are granted. Otherwise it shows a dialog that points
     * the user to this app's system settings page.
     */
    private void requestPermission() {
        final RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(PERMISSION_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean hasPermissions) {
                        if (hasPermissions) {
                            // Do if all permission is granted
                            choosePic();
                            Log.d(TAG, "onCreate: Permissions is granted");
                        } else {
                            // At least one permission is denied: point the user to the app settings

                            CustomDialog dialog = new CustomDialog(FeedbackActivity.this).builder();
                            // setGone is called on the built dialog before any title, message or
                            // buttons are set on it.
                            dialog.setGone()
                                    .setTitle("权限设置", "#333333")
                                    .setMsg("使用拍照或选择照片功能，请前往设置界面确认开启存储以及拍照权限", "#666666")
                                    .setPositiveButton("确定", view -> {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Intent intent = new Intent();
                                        // NEW_TASK opens the settings screen as its own task. The
                                        // package: URI selects this app's details page.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    })
                                    .setNegativeButton("取消", v -> {
                                        // Cancelling leaves the whole feedback screen, not just
                                        // the dialog.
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

    /**
     * Allows exactly one image, from the gallery or the camera, in portrait. The picker compresses
     * it at quality 80, and the result returns through onActivityResult with REQUEST_CODE_CHOOSE.
     */
    private void choosePic() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .loadImageEngine(GlideEngine.createGlideEngine())
                .isWeChatStyle(false)
                .maxSelectNum(1)
                .minSelectNum(1)
                .isReturnEmpty(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(false)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(true)
                .compressQuality(80)
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * The single progress dialog shared by submitFeedBack, the upload callbacks, submit and
     * onError.
     */
    ProgressDialog dialog;
    /**
     * Local path of the picked photo. It is null before any pick and empty after the delete button
     * is used.
     */
    private String uploadUrl;
    private UserLoginData userLoginData;
    /**
     * Object name built on each submit and reused inside the upload callback.
     */
    String photoPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                delete_suggest_photo.setVisibility(View.VISIBLE);
                // The compressed path is used because choosePic enables compression. Only the
                // first item is read, since selection is single.
                uploadUrl = selectList.get(0).getCompressPath();
                Glide.with(FeedbackActivity.this).load(uploadUrl).into(add_photo);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ToastUtils.showToast(this,e.getMessage());
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }
}
