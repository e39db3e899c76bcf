/*
 * Lets the user record a patient's onset date, visit date and onset style before a treatment
 * record is created for a disease. onCreate reads the disease and patient from the intent, fetches
 * that disease's treatment attributes, and setView reveals only the input sections those
 * attributes name. Each picker callback stores its choice in map under the request parameter name
 * and moves a shared static Calendar bound, so the onset date cannot fall after the visit date.
 * The next button checks the visible sections and sends the choices through TreatmentPresenter. On
 * success it broadcasts a patient-list refresh and opens MedicalInformationActivity with the new
 * treatment id.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.AddPatient;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.DiseaseVOListBean;
import com.ralnolix.base.bean.RdCommitTreatmentInfo;
import com.ralnolix.base.bean.TreatmentAttributes;
import com.ralnolix.base.bean.TreatmentInfo;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.contract.TreatmentContract;
import com.ralnolix.deepdoc.persenter.TreatmentPresenter;
import com.tendcloud.tenddata.TCAgent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseActivity extends BaseMvpActivity<TreatmentPresenter> implements View.OnClickListener, TreatmentContract.View {
    /**
     * Starts empty and is replaced by the response data only when the attribute request returns
     * code 1.
     */
    List<TreatmentAttributes> attributesList = new ArrayList<>();
    private DiseaseVOListBean diseaseVOListBean;
    private LinearLayout start_layout, visit_doctor_layout, way_of_onset_layout;
    private TextView start_time, text_time, text_way;
    private AddPatient patientInfo;

    /**
     * These are static, so every instance of this activity shares them, and onCreate resets them
     * each time. startTimeEndDate is the onset picker's upper bound, which moves to the chosen
     * visit date. startDate is the visit picker's lower bound, which moves to the chosen onset
     * date. endDate is the visit picker's upper bound and stays at the moment onCreate ran.
     */
    private static Calendar startTimeEndDate;
    private static Calendar startDate;
    private static Calendar endDate;

    /**
     * Parallel lists filled by setWayList: the same index gives the label shown in the picker and
     * the value sent as onsetStyle.
     */
    private ArrayList<String> wayKeyList = new ArrayList<>();
    private ArrayList<String> wayValueList = new ArrayList<>();

    /**
     * Holds the chosen values under the keys onsetDate, treatmentDate and onsetStyle. A key is
     * absent until its picker is confirmed. startMedicalTreatment and createTreatmentSuccess both
     * read from this map.
     */
    private Map<String,String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
        mPresenter = new TreatmentPresenter();
        mPresenter.attachView(this);
        startTimeEndDate = Calendar.getInstance();
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        // Calendar months count from zero, so month index 1 here is February, not January.
        startDate.set(2000, 1, 1);
        Intent intent = getIntent();
        if (intent != null) {
            diseaseVOListBean = (DiseaseVOListBean) intent.getSerializableExtra("diseaseVOListBean");
            patientInfo = intent.getParcelableExtra("patientInfo");
            // The subscription is bound to ON_DESTROY through bindAutoDispose, so setView is not
            // called after the activity is destroyed. A response code other than 1 leaves every
            // section as the layout defines it, and errors go to App.showError.
            RetrofitClient.getInstance(this).getApi().getTreatmentAttributes(diseaseVOListBean.getCode())
                    .compose(RxScheduler.Flo_io_main()).as(bindAutoDispose())
                    .subscribe(result -> {
                        if (result.getCode() == 1) {
                            attributesList = result.getData();
                            setView();
                        }
                    }, App::showError);
        }
    }


    private void setView() {
        for (TreatmentAttributes attributes : attributesList) {
            // Titles are matched exactly against the three Chinese labels. A matching title makes
            // its section visible; any other title is ignored.
            if (attributes.getTitle().equals("发病日期")) {
                start_layout.setVisibility(View.VISIBLE);
            } else if (attributes.getTitle().equals("就诊日期")) {
                visit_doctor_layout.setVisibility(View.VISIBLE);
            } else if (attributes.getTitle().equals("起病方式")) {
                way_of_onset_layout.setVisibility(View.VISIBLE);
                setWayList(attributes.getOptions());
            }
        }
    }

    private void setWayList(String wayOptions) {
        // Expects entries of the form label:value joined by "|". An entry without a colon makes
        // key_value[1] throw ArrayIndexOutOfBoundsException. Each call appends to the lists rather
        // than replacing them.
        String[] split = wayOptions.split("\\|");
        for(String optionsString:split){
            String[] key_value = optionsString.split(":");
            wayKeyList.add(key_value[0]);
            wayValueList.add(key_value[1]);
        }
    }

    @Override
    public void initView() {
        TextView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("选择");
        start_layout = findViewById(R.id.start_layout);
        visit_doctor_layout = findViewById(R.id.visit_doctor_layout);
        way_of_onset_layout = findViewById(R.id.way_of_onset_layout);
        text_time = findViewById(R.id.text_time);
        start_time = findViewById(R.id.start_time);
        text_way = findViewById(R.id.text_way);
        TextView next = findViewById(R.id.next);
        back.setOnClickListener(this);
        text_time.setOnClickListener(this);
        start_time.setOnClickListener(this);
        text_way.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page time covers only the span the
        // activity is in the foreground.
        TCAgent.onPageStart(this, "访问科研版-发起诊疗页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "访问科研版-发起诊疗页");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.start_time:
                // The onset lower bound is rebuilt on every click. It uses the same zero-based
                // month index 1 as startDate in onCreate.
                Calendar startTime = Calendar.getInstance();
                startTime.set(2000, 1, 1);
                //时间选择器
                TimePickerView pvTime = new TimePickerBuilder(ChooseActivity.this, (date, v1) -> {//选中事件回调
                    start_time.setText(getTime(date));
                    map.put("onsetDate",getTime(date));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    int month= calendar.get(Calendar.MONTH);
                    int day= calendar.get(Calendar.DAY_OF_MONTH);
                    // The chosen onset date becomes the visit picker's lower bound, so a visit
                    // date earlier than the onset cannot be picked afterwards.
                    startDate.set(year,month,day);

                })
                        .setRangDate(startTime, startTimeEndDate)
                        .setDate(startTimeEndDate)
                        .setTitleBgColor(0xFF22B3FA)//标题背景颜色
                        .setSubmitColor(0xFFFFFFFF)
                        .setCancelColor(0xFFFFFFFF)
                        .build();
                pvTime.show();
                break;
            case R.id.text_time:
                // The visit picker can only open after an onset date is chosen, because its lower
                // bound startDate is meant to hold that date.
                if(TextUtils.isEmpty(start_time.getText().toString().trim())){
                    ToastUtils.showToast(this,"请选择发病日期");
                    return;
                }
                //时间选择器
                TimePickerView pvTreatmentTime = new TimePickerBuilder(ChooseActivity.this, (date, v1) -> {//选中事件回调
                    text_time.setText(getTime(date));
                    map.put("treatmentDate",getTime(date));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    int month= calendar.get(Calendar.MONTH);
                    int day= calendar.get(Calendar.DAY_OF_MONTH);
                    // The chosen visit date becomes the onset picker's upper bound; until one is
                    // chosen, that bound is the moment onCreate ran.
                    startTimeEndDate.set(year,month,day);
                })
                        .setRangDate(startDate, endDate)
                        .setDate(endDate)
                        .setTitleBgColor(0xFF22B3FA)//标题背景颜色
                        .setSubmitColor(0xFFFFFFFF)
                        .setCancelColor(0xFFFFFFFF)
                        .build();
                pvTreatmentTime.show();
                break;
            case R.id.text_way:
                //条件选择器
                OptionsPickerView pvOptions = new OptionsPickerBuilder(ChooseActivity.this, (options1, options2, options3, v12) -> {
                    // options1 indexes both lists, so the label shown and the value stored stay
                    // paired.
                    String way = wayKeyList.get(options1);
                    text_way.setText(way);
                    map.put("onsetStyle",wayValueList.get(options1));
                })
                        .setTitleBgColor(0xFF22B3FA)//标题背景颜色
                        .setSubmitColor(0xFFFFFFFF)
                        .setCancelColor(0xFFFFFFFF)
                        .build();
                pvOptions.setPicker(wayKeyList);
                pvOptions.show();
                break;
            case R.id.next:
                // Only visible sections are required. They are checked in the order onset, visit,
                // style, and the first empty one shows its toast and stops the submit.
                if(start_layout.getVisibility()==View.VISIBLE&&TextUtils.isEmpty(start_time.getText().toString().trim())){
                    ToastUtils.showToast(this,"请选择发病日期");
                    return;
                }else if (visit_doctor_layout.getVisibility()==View.VISIBLE&&TextUtils.isEmpty(text_time.getText().toString().trim())){
                    ToastUtils.showToast(this,"请选择就诊日期");
                    return;
                }else if (way_of_onset_layout.getVisibility()==View.VISIBLE&&TextUtils.isEmpty(text_way.getText().toString().trim())){
                    ToastUtils.showToast(this,"请选择起病方式");
                    return;
                }
                startMedicalTreatment();
                break;
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose;
    }

    private void startMedicalTreatment() {
        TCAgent.onEvent(this, "c_app_deepdoc_patientListPro_addCourse_submitInfo", diseaseVOListBean.getName());
        HashMap<String, String> params = new HashMap<>();
        params.put("diseaseId", String.valueOf(diseaseVOListBean.getId()));
        params.put("patientId", String.valueOf(patientInfo.getId()));
        // String.valueOf on a key missing from map gives the four-letter text "null". For example,
        // a hidden style section sends onsetStyle as "null".
        params.put("onsetDate",String.valueOf(map.get("onsetDate")));
        params.put("onsetStyle",String.valueOf(map.get("onsetStyle")));
        params.put("treatmentDate",String.valueOf(map.get("treatmentDate")));
        mPresenter.createTreatment(params);
    }

    private String getTime(Date date) {//可根据需要自行截取数据显示
        // Produces a zero-padded year-month-day string. The same text is shown in the TextView and
        // stored in map.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void onError(Throwable e) {
        App.showError(e);
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        // Disposes subscriptions built with this converter when the activity reaches ON_DESTROY.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    @Override
    public void createTreatmentSuccess(BaseObjectBean<TreatmentInfo> baseObjectBean) {
        // Local broadcast meant to make the patient list reload, so it shows the new treatment.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_patient_list"));
        RdCommitTreatmentInfo rdCommitTreatmentInfo = new RdCommitTreatmentInfo();
        rdCommitTreatmentInfo.setName(patientInfo.getName());
        rdCommitTreatmentInfo.setAge(String.valueOf(patientInfo.getAge()));
        rdCommitTreatmentInfo.setSex(patientInfo.getSex());
        rdCommitTreatmentInfo.setDiseaseId(String.valueOf(diseaseVOListBean.getId()));
        // Here the raw map values are passed, so a choice that was never made arrives as null, not
        // as the text "null" sent in the request.
        rdCommitTreatmentInfo.setOnsetDate(map.get("onsetDate"));
        rdCommitTreatmentInfo.setOnsetStyle(map.get("onsetStyle"));
        rdCommitTreatmentInfo.setTreatmentDate(map.get("treatmentDate"));
        MedicalInformationActivity.startMedicalInformationActivity(this,
                baseObjectBean.getData().getId(), rdCommitTreatmentInfo,false,false);
        // Closing this screen after opening the next one means pressing back from
        // MedicalInformationActivity does not return to these pickers.
        finish();
    }

    @Override
    public void createTreatmentFailure(String msg) {

    }
}
