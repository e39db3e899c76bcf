/*
 * Shows a doctor's certification details from the UserLoginData passed in by startActivity. It
 * renders them into read-only fields, turning numeric codes into labels and masking the phone
 * number. Taps open re-certification, view the certificate photo, or close the screen. The
 * presenter contract callbacks are left empty.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.DoctorBean;
import com.ralnolix.base.bean.PagerResult;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.contract.CertificationContract;
import com.ralnolix.deepdoc.persenter.CertificationPresenter;
import com.tendcloud.tenddata.TCAgent;

/**
 * The presenter-view callbacks are empty here, so the displayed data comes only from the intent
 * extra.
 */
public class CertificationInformationActivity extends BaseMvpActivity<CertificationPresenter> implements View.OnClickListener, CertificationContract.View {

    private TextView back;
    private TextView right_text;
    private TextView name;
    private TextView sex;
    private TextView mobile_phone_num;
    private TextView hospital;
    private TextView department;
    private TextView job_title;
    private LinearLayout work_certificate_layout;
    private TextView certificate_status;
    private UserLoginData userLoginData;

    /**
     * Entry point that puts the doctor data under the "userLoginData" key, which initView reads
     * back.
     */
    public static void startActivity(Context context, UserLoginData userLoginData) {
        Intent intent = new Intent(context, CertificationInformationActivity.class);
        intent.putExtra("userLoginData", userLoginData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void initView() {
        // setView reads this object without a null check, so callers need to start the screen
        // through startActivity with the extra set.
        if (getIntent() != null) {
            userLoginData = getIntent().getParcelableExtra("userLoginData");
        }

        // This order matters: initListener and setView use fields that findView assigns.
        findView();
        initListener();
        setView();
    }

    private void setView() {
        name.setText(TextUtils.isEmpty(userLoginData.getName()) ? "暂无姓名" : userLoginData.getName());
        // An empty value shows a placeholder. Otherwise "1" maps to male and any other value maps
        // to female.
        sex.setText(TextUtils.isEmpty(userLoginData.getSex()) ? "暂无" : userLoginData.getSex().equals("1") ? "男" : "女");
        // 手机号中间四位打码
        mobile_phone_num.setText(!TextUtils.isEmpty(userLoginData.getMobile()) ? userLoginData.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : "暂无");
        hospital.setText(TextUtils.isEmpty(userLoginData.getHospitalName()) ? "暂无医院" : userLoginData.getHospitalName());
        department.setText(TextUtils.isEmpty(userLoginData.getDeptName()) ? "暂无科室" : userLoginData.getDeptName());
        job_title.setText(getJobTitle(userLoginData.getTitle()));
        // Maps the review state: -1 rejected, 0 in review, 1 certified, 2 not certified. Any other
        // value leaves the field blank.
        switch (userLoginData.getState()) {
            case -1:
                certificate_status.setText("已驳回");
                break;
            case 0:
                certificate_status.setText("认证中");
                break;
            case 1:
                certificate_status.setText("已认证");
                break;
            case 2:
                certificate_status.setText("未认证");
                break;
            default:
                certificate_status.setText("");
        }
    }

    private void initListener() {
        work_certificate_layout.setOnClickListener(this);
        back.setOnClickListener(this);
        right_text.setOnClickListener(this);
    }

    private void findView() {
        TextView title = findViewById(R.id.title);
        title.setText("认证信息");
        back = findViewById(R.id.back);
        right_text = findViewById(R.id.right_text);
        right_text.setText("重新认证");
        name = findViewById(R.id.name);
        sex = findViewById(R.id.sex);
        mobile_phone_num = findViewById(R.id.mobile_phone_num);
        hospital = findViewById(R.id.hospital);
        department = findViewById(R.id.department);
        job_title = findViewById(R.id.job_title);
        work_certificate_layout = findViewById(R.id.work_certificate_layout);
        certificate_status = findViewById(R.id.certificate_status);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_certification_information;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_text:
                // Logs the re-certify tap before opening the certification flow. This screen stays
                // open underneath.
                TCAgent.onEvent(v.getContext(), "c_app_deepdoc_personalCenter_authInfo_authAgain");
                StartCertificationActivity.startStartCertificationActivity(v.getContext());
                break;
            case R.id.work_certificate_layout:
                // Opens the certificate image from userLoginData's getPhote value.
                PhotoViewActivity.startActivity(v.getContext(), userLoginData.getPhote());
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "访问认证信息页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "访问认证信息页");
    }

    @Override
    public void onError(Throwable e) {
        App.showError(e);
    }

    /**
     * The list and doctor-info callbacks come from CertificationContract.View, and this screen
     * does not use them.
     */
    @Override
    public void getListUnAuthDoctorSuccess(BaseObjectBean<PagerResult<DoctorBean>> bean) {

    }

    @Override
    public void getListUnAuthDoctorFailure(String message) {

    }

    @Override
    public void getDoctorInfoSuccess(BaseObjectBean<UserLoginData> bean, boolean isLogin) {

    }

    @Override
    public void getDoctorInfoFailure(String message) {

    }

    /**
     * Public and static, so other screens can reuse the mapping. Codes 1 to 5 map to the chief,
     * associate chief, attending, resident and other titles, and any other code, such as 0, gives
     * "无".
     */
    public static String getJobTitle(int title) {
        String jobTitle;
        switch (title) {
            case 1:
                jobTitle = "主任医师";
                break;
            case 2:
                jobTitle = "副主任医师";
                break;
            case 3:
                jobTitle = "主治医师";
                break;
            case 4:
                jobTitle = "住院医师";
                break;
            case 5:
                jobTitle = "其他";
                break;
            default:
                jobTitle = "无";
                break;
        }
        return jobTitle;
    }
}
