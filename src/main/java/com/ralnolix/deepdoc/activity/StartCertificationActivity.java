/*
 * Shows a doctor's certification form (name, sex, hospital, department, job title and a work-ID
 * photo), fills it from the server's auth info or the cached login data, and submits it. Hospital,
 * department and job title are chosen in other activities, which send local broadcasts back;
 * DataReceiver catches them and updates both the shown text and the id fields that get submitted.
 * Submitting checks the fields, then on a worker thread saves and compresses the photo, uploads it
 * to OSS under photoPath, and then on the UI thread calls one of two server paths chosen by the
 * user's state. The dialog, imageFile and photoPath fields are shared across those async steps,
 * and each ending path dismisses the dialog.
 */
package com.ralnolix.deepdoc.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.Department;
import com.ralnolix.base.bean.HospitalList;
import com.ralnolix.base.bean.JobTitle;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.LocalFileUtils;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.common.widget.CustomDialog;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.utils.CompressUtils;
import com.ralnolix.deepdoc.utils.GlideEngine;
import com.ralnolix.deepdoc.utils.OssUploadConfig;
import com.ralnolix.deepdoc.utils.UserDataUtils;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StartCertificationActivity extends BaseActivity implements View.OnClickListener , BaseView {

    private static final String TAG = StartCertificationActivity.class.getSimpleName();
    /**
     * Form views: setView, the sex picker and DataReceiver write them, and submitInfo reads them
     * back for validation.
     */
    private TextView hospital, department, job_title, text_sex;
    private ImageView upload;
    private EditText name;
    /**
     * uploadUrl holds either the server photo URL set by setView or the local compressed path from
     * the picker, and submitInfo turns it into a file; rejectMsg is a comma-separated list of
     * rejected field keys.
     */
    private String uploadUrl, rejectMsg;
    /**
     * Comes from the auth-info response or, failing that, the cached login data; submit reads id,
     * state, userCode and mobile from it.
     */
    private UserLoginData userLoginData;
    /**
     * Index 0 and 1 are the picker positions; submission maps "男" to "1" and any other text to
     * "0".
     */
    private static final String[] SEX_LIST = {"男", "女"};
    private DataReceiver receiver;
    /**
     * Ids sent with the submission. They are loaded from the profile and replaced whenever a pick
     * arrives through DataReceiver; the text views only show names.
     */
    private int departmentId, hospitalId, jobTitleId;
    private static final int REQUEST_CODE_CHOOSE = 23;
    /**
     * Filled by getDepartmentList and passed to the department picker; stays null until a load
     * succeeds.
     */
    private List<Department> departmentList;
    /**
     * Remote file name built anew on each submit, used both in the OSS object key and as the photo
     * value sent to the server.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .keyboardEnable(true)
                .init();
        // Registered here and unregistered in onDestroy; the three actions are the ones onReceive
        // checks.
        receiver = new DataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hospital_name_action");
        intentFilter.addAction("department_name_action");
        intentFilter.addAction("job_title_name_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Plain launcher with no extras; everything the screen shows is loaded from the server or the
     * cache.
     */
    public static void startStartCertificationActivity(Context context){
        Intent intent = new Intent(context, StartCertificationActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        TextView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = findViewById(R.id.title);
        title.setText("个人信息");
        name = findViewById(R.id.name);
        text_sex = findViewById(R.id.text_sex);
        hospital = findViewById(R.id.hospital);
        department = findViewById(R.id.department);
        job_title = findViewById(R.id.job_title);
        upload = findViewById(R.id.upload);
        TextView complete = findViewById(R.id.complete);
        text_sex.setOnClickListener(this);
        hospital.setOnClickListener(this);
        department.setOnClickListener(this);
        job_title.setOnClickListener(this);
        upload.setOnClickListener(this);
        complete.setOnClickListener(this);
        // Runs after the views are bound, because its callbacks call setView, which writes into
        // them.
        getAuthInfoWithAuditResults();

    }
    /**
     * Loads the current auth info together with any rejection reasons. The result is delivered on
     * the main thread and disposed at ON_DESTROY, so the callbacks can touch views directly.
     */
    private void getAuthInfoWithAuditResults() {
        RetrofitClient.getInstance(this)
                .getApi()
                .getAuthInfoWithAuditResults()
                .compose(RxScheduler.Flo_io_main())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        authInfoResultsBaseBean -> {
                            // When the code is not 1 or there is no doctor info, setView is not
                            // called and the form stays empty; the submit then takes who is sending
                            // it from the cached login data.
                            if (authInfoResultsBaseBean.getCode() == 1) {
                                rejectMsg = authInfoResultsBaseBean.getData().getRejectMsg();
                                userLoginData = authInfoResultsBaseBean.getData().getDoctorInfo();
                                if (userLoginData != null) {
                                    hospitalId = userLoginData.getHospitalId();
                                    departmentId = userLoginData.getDeptId();
                                    jobTitleId = userLoginData.getTitle();

                                    // Loads the departments of the saved hospital, so the
                                    // department picker has options without first picking a
                                    // hospital again.
                                    getDepartmentList(hospitalId);

                                    setView();
                                }
                            }
                            // On this path hospitalId, departmentId and jobTitleId keep whatever
                            // they held before, 0 at first, until a pick arrives through
                            // DataReceiver.
                            if (userLoginData == null) {
                                userLoginData = UserDataUtils.getUserLoginDataBySp(this);
                            }
                        },
                        throwable -> {
                            // On failure the form is filled from the cached login data, and the ids
                            // sent with it too. departmentList is not set on this path.
                            userLoginData = UserDataUtils.getUserLoginDataBySp(this);
                            // These ids must be set here as well, because submission sends the
                            // fields and not the shown text.
                            hospitalId = userLoginData.getHospitalId();
                            departmentId = userLoginData.getDeptId();
                            jobTitleId = userLoginData.getTitle();
                            setView();
                            App.showError(throwable);
                        }
                );
    }

    /**
     * Dereferences userLoginData at once, so callers set it first. Rejection tips are shown before
     * the values are filled in.
     */
    private void setView(){

        if (!TextUtils.isEmpty(rejectMsg)) {
            // Keys are matched exactly as split, with no trimming: "name,phote" shows name_tip and
            // phote_tip, but "name, sex" leaves " sex" unmatched.
            List<String> rejectedKeys = Arrays.asList(rejectMsg.split(","));
            if (rejectedKeys.contains("name")) {
                findViewById(R.id.name_tip).setVisibility(View.VISIBLE);
            }
            if (rejectedKeys.contains("sex")) {
                findViewById(R.id.sex_tip).setVisibility(View.VISIBLE);
            }
            if (rejectedKeys.contains("hospitalName")) {
                findViewById(R.id.hospital_tip).setVisibility(View.VISIBLE);
            }
            if (rejectedKeys.contains("deptName")) {
                findViewById(R.id.dept_tip).setVisibility(View.VISIBLE);
            }
            if (rejectedKeys.contains("title")) {
                findViewById(R.id.title_tip).setVisibility(View.VISIBLE);
            }

            if (rejectedKeys.contains("phote")) {
                findViewById(R.id.phote_tip).setVisibility(View.VISIBLE);
            }
        }
        name.setText(userLoginData.getName());
        // Moves the cursor to the end of the name (a missing name shows as empty).
        name.setSelection(name.getText().length());
        // "1" shows 男 and any other non-empty value shows 女; an empty sex leaves the view blank,
        // so submitInfo will ask for it.
        if (!TextUtils.isEmpty(userLoginData.getSex())) {
            text_sex.setText(userLoginData.getSex().equals("1") ? "男" : "女");
        }
        hospital.setText(userLoginData.getHospitalName());
        department.setText(userLoginData.getDeptName());
        // The shown text is looked up from the numeric title, while jobTitleId keeps the number
        // that gets submitted.
        job_title.setText(CertificationInformationActivity.getJobTitle(userLoginData.getTitle()));
        // Set even when there is no photo, so the required-photo check in submitInfo depends on
        // what the server returned here.
        uploadUrl = userLoginData.getPhote();
        // Without a photo the image view keeps its layout drawable, and a failed load falls back
        // to the same upload drawable.
        if(userLoginData.isHasPhote()){
            Glide.with(this).load(uploadUrl).error(R.drawable.upload).placeholder(R.drawable.upload).into(upload);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.text_sex:
                // A new picker is built on every tap; the callback's options1 is the row index, so
                // 0 gives "男" and 1 gives "女".
                OptionsPickerView sexPickerView = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
                    //返回的分别是三个级别的选中位置
                    String sex = SEX_LIST[options1];
                    text_sex.setText(sex);
                })
                        .setTitleBgColor(0xff22b3fa)
                        .setSubmitColor(0xffffffff)
                        .setCancelColor(0xffffffff)
                        .build();
                sexPickerView.setPicker(Arrays.asList(SEX_LIST));
                sexPickerView.show();
                break;
            case R.id.hospital:
                ChooseHospitalActivity.startActivity(view.getContext());
                break;
            case R.id.department:
                // May pass null if the department load has not returned yet or has failed.
                DepartmentListActivity.startActivity(view.getContext(), departmentList);
                break;
            case R.id.job_title:
                // Fixed ids 1 to 4; the chosen one comes back through the job_title_name_action
                // broadcast and sets jobTitleId.
                List<JobTitle> jobList = new ArrayList<>();
                jobList.add(new JobTitle(1, "主任医师"));
                jobList.add(new JobTitle(2, "副主任医师"));
                jobList.add(new JobTitle(3, "主治医师"));
                jobList.add(new JobTitle(4, "住院医师"));
                JobTitleListActivity.startActivity(view.getContext(), jobList);
                break;
            case R.id.complete:
                try {
                    // An IOException here is only printed; submitInfo catches its own I/O errors
                    // on the worker thread.
                    submitInfo();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.upload:
                // Opening the picker waits for the storage and camera permissions.
                requestPermission();
                break;
            default:
                break;
        }
    }
    /**
     * The dialog is created on the first submit and reused. imageFile is written on the worker
     * thread and read by the later callbacks, which delete it.
     */
    ProgressDialog dialog;
    File imageFile;
    /**
     * Checks run in a fixed order, and the first empty field shows a toast and stops. Only the
     * name is trimmed; the other views hold picker text.
     */
    private void submitInfo() throws IOException {
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            ToastUtils.showToast(this, "请填写姓名");
            return;
        }
        if (TextUtils.isEmpty(text_sex.getText().toString())) {
            ToastUtils.showToast(this, "请选择性别");
            return;
        }
        if (TextUtils.isEmpty(hospital.getText().toString())) {
            ToastUtils.showToast(this, "请选择所在医院");
            return;
        }
        if (TextUtils.isEmpty(department.getText().toString())) {
            ToastUtils.showToast(this, "请选择所在科室");
            return;
        }
        if (TextUtils.isEmpty(job_title.getText().toString())) {
            ToastUtils.showToast(this, "请选择职称");
            return;
        }
        // Filled either by setView from the server or by onActivityResult after a new pick.
        if (TextUtils.isEmpty(uploadUrl)) {
            ToastUtils.showToast(this, "请上传工作证件");
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        // State 2 is logged as a first certification and any other state as a re-certification;
        // the same test picks the server path in getUpload.
        if(userLoginData.getState() == 2){
            TCAgent.onEvent(this, "c_app_deepdoc_personalCenter_authInfo_submitInfo", "初次认证");
        }else {
            TCAgent.onEvent(this, "c_app_deepdoc_personalCenter_authInfo_submitInfo", "重新认证");
        }
        dialog.setMessage("正在提交...");
        dialog.show();
        // For user id 57 and 1000 epoch seconds this gives "aiaddts_doctor_photo_571000.jpg"; the
        // id and the seconds are joined with no separator.
        photoPath = "aiaddts_doctor_photo_" + userLoginData.getId() + System.currentTimeMillis() / 1000 + ".jpg";
        // Loading the bitmap, saving and compressing run off the UI thread; the dialog stays up
        // until one of the ending callbacks dismisses it.
        new Thread(() -> {
            // Reset on every submit, so a file left from an earlier attempt is not the one the new
            // callbacks delete.
            imageFile = null;
            try {
                imageFile = LocalFileUtils
                        .saveFile(LocalFileUtils.urlToBitmap(StartCertificationActivity.this, uploadUrl), System.currentTimeMillis()+ ".jpg");

            } catch (IOException e) {
                e.printStackTrace();
            }

            // The compressed result is uploaded, while the file cleaned up later is imageFile, the
            // saved copy from before compression.
            CompressUtils.compress(StartCertificationActivity.this, imageFile, new CompressUtils.CompressCallback() {

                @Override
                public void onSuccess(File file) {
                    getUpload(file);
                }

                @Override
                public void onError(Throwable e) {
                    // A compression error ends the submit: close the dialog, remove the saved copy
                    // and show the error message.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (imageFile != null) {
                        LocalFileUtils.delete(imageFile.getPath());
                    }
                    ToastUtils.showToast(StartCertificationActivity.this, e.getMessage());
                }
            });
        }).start();
    }

    /**
     * Uploads the compressed file under "aiaddts" + RetrofitClient.dir + photoPath, then sends the
     * form once the upload succeeds.
     */
    final void getUpload(File file) {
        OssUploadConfig.getInstance(StartCertificationActivity.this)
                .initOss()
                .upload("aiaddts"+RetrofitClient.dir+photoPath, file.getPath(), new OssUploadConfig.UploadCallback() {
                    @Override
                    public void onSuccess(PutObjectResult result) {
                        // Moves to the UI thread, because the next steps read the form views, show
                        // toasts and start activities.
                        runOnUiThread(() -> {
                            // State 2 sends the form without the photo through modifyDoctorInfo,
                            // which then registers the photo in a second call; other states send
                            // everything, photo included, in one reviewDoctorInfo call.
                            if (userLoginData.getState() == 2) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("userCode", String.valueOf(userLoginData.getUserCode()));
                                params.put("name", name.getText().toString().trim());
                                params.put("mobile", userLoginData.getMobile());
                                // Matches the picker text: "男" becomes "1", and anything else
                                // becomes "0".
                                params.put("sex", text_sex.getText().toString().equals("男") ? "1" : "0");
                                params.put("hospitalId", String.valueOf(hospitalId));
                                params.put("deptId", String.valueOf(departmentId));
                                params.put("title", String.valueOf(jobTitleId));
                                modifyDoctorInfo(params);
                            }else {
                                HashMap<String, String> params = new HashMap<>();
                                // Only the file name goes to the server; the bucket prefix and dir
                                // are added only to the OSS key.
                                params.put("phote", photoPath);
                                params.put("userCode", String.valueOf(userLoginData.getUserCode()));
                                params.put("mobile", userLoginData.getMobile());
                                params.put("name", name.getText().toString().trim());
                                params.put("sex", text_sex.getText().toString().equals("男") ? "1" : "0");
                                params.put("hospitalId", String.valueOf(hospitalId));
                                params.put("deptId", String.valueOf(departmentId));
                                params.put("title", String.valueOf(jobTitleId));
                                RetrofitClient.getInstance(StartCertificationActivity.this)
                                        .getApi()
                                        .reviewDoctorInfo(params)
                                        .compose(RxScheduler.Flo_io_main())
                                        .as(bindAutoDispose())
                                        .subscribe(baseObjectBean -> {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            if (baseObjectBean.getCode() == 1) {
                                                ToastUtils.showToast(StartCertificationActivity.this, "信息提交成功，请等待认证。");
                                                if (imageFile != null) {
                                                    LocalFileUtils.delete(imageFile.getPath());
                                                }
                                                // Asks listeners to refresh the profile info, then
                                                // opens HomeActivity set to show its mine tab. This
                                                // activity is not finished here.
                                                LocalBroadcastManager.getInstance(StartCertificationActivity.this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_mineInfo"));
                                                Intent intent = new Intent(StartCertificationActivity.this, HomeActivity.class);
                                                intent.putExtra("jumpToMineFragment", true);
                                                startActivity(intent);
                                            } else {
                                                // The saved copy is removed even on rejection, so a
                                                // retry builds it again from uploadUrl.
                                                if (imageFile != null) {
                                                    LocalFileUtils.delete(imageFile.getPath());
                                                }
                                                ToastUtils.showToast(StartCertificationActivity.this,  baseObjectBean.getMessage());
                                            }
                                        }, throwable -> {
                                            if (imageFile != null) {
                                                LocalFileUtils.delete(imageFile.getPath());
                                            }
                                            App.showError(throwable);
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (imageFile != null) {
                            LocalFileUtils.delete(imageFile.getPath());
                        }
                        ToastUtils.showToast(StartCertificationActivity.this,"图片上传服务器失败");
                    }
                });
    }

    /**
     * Two steps in a row: the form is saved first, and uploadWorkPhoto runs only when that returns
     * code 1. The dialog stays up until the second step ends or either step fails.
     */
    private void modifyDoctorInfo(HashMap<String,String> params){
        RetrofitClient.getInstance(this).getApi()
                .modifyDoctorInfo(params)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(baseObjectBean -> {
                    if (baseObjectBean.getCode() == 1) {
                        // Sends just the remote file name; the file itself is already on OSS by
                        // this point.
                        RetrofitClient.getInstance(this).getApi().uploadWorkPhoto(photoPath)
                                .compose(RxScheduler.Flo_io_main())
                                .as(bindAutoDispose())
                                .subscribe(uploadBean -> {
                                    if (uploadBean.getCode() == 1) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        ToastUtils.showToast(this, "信息提交成功，请等待认证。");
                                        if (imageFile != null) {
                                            LocalFileUtils.delete(imageFile.getPath());
                                        }
                                        Intent intent = new Intent(this, HomeActivity.class);
                                        intent.putExtra("jumpToMineFragment", true);
                                        startActivity(intent);
                                        // The profile refresh broadcast goes out after
                                        // HomeActivity has been started.
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_mineInfo"));
                                    } else {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        ToastUtils.showToast(this, uploadBean.getMessage());
                                    }
                                }, throwable -> {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    App.showError(throwable);
                                });
                    } else {
                        // A rejected form stops the chain before the photo step, and the server's
                        // message is shown.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtils.showToast(this, baseObjectBean.getMessage());
                    }
                }, throwable -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    App.showError(throwable);
                });
    }

    /**
     * RxPermissions' request emits one Boolean for the whole set, true only when all three are
     * granted.
     */
    private static String[] PERMISSION_STORAGE = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };

    /**
     * On grant it opens the picker; on denial it offers the app's system settings page or closes
     * this screen.
     */
    private void requestPermission() {
        RxPermissions rxPermissions = new RxPermissions(StartCertificationActivity.this);
        rxPermissions.request(PERMISSION_STORAGE).subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    choosePic();
                    Log.d(TAG, "onCreate: Permissions is granted");
                } else {
                    // Shadows the progress-dialog field; this CustomDialog belongs only to the
                    // denial prompt.
                    CustomDialog dialog = new CustomDialog(StartCertificationActivity.this).builder();
                    dialog.setGone().setTitle("权限设置", "#333333")
                            .setMsg("使用拍照或选择照片功能，请前往设置界面确认开启存储以及拍照权限", "#666666")
                            .setPositiveButton("确定", v -> {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                // Points the app-details settings page at this app's own package,
                                // so the user can grant the permissions there.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }).setNegativeButton("取消", v -> {
                        // Cancelling leaves the whole certification screen, not just the dialog.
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
     * Single image from the gallery or camera, no crop, compressed at quality 80; the result comes
     * back in onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private void choosePic() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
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
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks leave uploadUrl and the preview unchanged.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Only logs the paths the picker returned; nothing in the loop changes state.
            for (LocalMedia media : selectList) {
                Log.i(TAG, "压缩::" + media.getCompressPath());
                Log.i(TAG, "原图::" + media.getPath());
                Log.i(TAG, "裁剪::" + media.getCutPath());
                Log.i(TAG, "是否开启原图::" + media.isOriginal());
                Log.i(TAG, "原图路径::" + media.getOriginalPath());
                Log.i(TAG, "Android Q 特有Path::" + media.getAndroidQToPath());
            }
            if (selectList.size() > 0) {
                // Uses the compressed path because the picker was set to compress. This replaces
                // any server URL, so the next submit uploads the new image.
                uploadUrl = selectList.get(0).getCompressPath();
                Glide.with(this)
                        .load(uploadUrl)
                        .placeholder(R.drawable.error_photo)
                        .into(upload);
            }
        }
    }

    /**
     * Replaces departmentList only on code 1; on any other code the previous list is kept and the
     * server's message is shown.
     */
    private void getDepartmentList(int hospitalId) {
        RetrofitClient.getInstance(this)
                .getApi()
                .getDepartmentList(hospitalId)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(departmentListBaseArrayBean -> {
                    if (departmentListBaseArrayBean.getCode() == 1) {
                        departmentList = departmentListBaseArrayBean.getData();
                    } else {
                        ToastUtils.showToast(this, departmentListBaseArrayBean.getMessage());
                    }
                }, throwable -> App.showError(throwable));
    }

    /**
     * Inner class, so it writes straight into the activity's views and id fields; local broadcasts
     * are delivered on the main thread.
     */
    public class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("hospital_name_action")) {
                HospitalList.HospitalListBean bean = intent.getParcelableExtra("hospital_info");
                if (bean != null) {
                    hospital.setText(bean.getName());
                    // The hospital id changes along with its name; the department text is then
                    // cleared and the list reloaded for the new hospital.
                    hospitalId = bean.getId();
                    // With the text cleared, submitInfo asks for a department again, so one is
                    // picked from the new list.
                    department.setText("");
                    getDepartmentList(bean.getId());
                }
            }
            if (intent.getAction().equals("department_name_action")) {
                Department departmentBean = intent.getParcelableExtra("department_info");
                if (departmentBean != null) {
                    department.setText(departmentBean.getDeptName());
                    // Sets the id that submission sends; the text only shows the name.
                    departmentId = departmentBean.getId();
                }
            }

            if (intent.getAction().equals("job_title_name_action")) {
                JobTitle title = intent.getParcelableExtra("job_title_info");
                if (title != null) {
                    job_title.setText(title.getName());
                    // The id comes from the fixed list built in onClick, 1 to 4.
                    jobTitleId = title.getId();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same page name in onPause, so the analytics tool can
        // time the visit.
        TCAgent.onPageStart(this, "访问上传工作证页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "访问上传工作证页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the receiver no longer updates views of a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_start_certification;
    }

    @Override
    public void onError(Throwable throwable) {
        App.showError(throwable);
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

}
