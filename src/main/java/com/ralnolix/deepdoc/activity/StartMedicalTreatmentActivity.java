/*
 * Collects a patient's name, age and sex, plus an onset date, a visit date and an onset style when
 * the server's attributes for the disease ask for them, then checks the input and passes it to
 * MedicalInformationActivity. onCreate fetches the attribute list for the disease code, and
 * setView shows only the optional rows that match. The onset-style row's option string is parsed
 * into parallel display and value lists. Picker callbacks write chosen values into a shared map,
 * and the two date pickers bound each other through static Calendars. The next button copies the
 * map into an RdCommitTreatmentInfo, and startMedicalTreatment checks it before navigating.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.RdCommitTreatmentInfo;
import com.ralnolix.base.bean.TreatmentAttributes;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.fragment.HomeFragment;
import com.tendcloud.tenddata.TCAgent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartMedicalTreatmentActivity extends BaseActivity implements View.OnClickListener, BaseView {

    private static final String TAG = StartMedicalTreatmentActivity.class.getSimpleName();
    /**
     * Lower bound of the visit-date picker. It starts at 1 February 2000 (Calendar months are
     * zero-based) and moves to the chosen onset date, so a visit cannot be picked before onset.
     * Because it is static, a pick persists until the next onCreate resets it.
     */
    private static Calendar startDate;
    /**
     * Set to the moment of onCreate; it is both the upper bound and the initial selection of the
     * visit-date picker.
     */
    private static Calendar endDate;
    /**
     * Upper bound and initial selection of the onset-date picker; it starts at onCreate time and
     * moves to the chosen visit date.
     */
    private static Calendar startTimeEndDate;

    private EditText name;
    private EditText age;
    private TextView text_sex;
    private TextView text_time;
    private TextView start_time;
    private TextView text_way;
    private LinearLayout start_layout;
    private LinearLayout visit_doctor_layout;
    private LinearLayout way_of_onset_layout;
    private String diseaseId;

    /**
     * Parallel lists filled by setWayList: the key at an index is shown in the picker, and the
     * value at the same index is what gets submitted as onsetStyle.
     */
    private ArrayList<String> wayKeyList = new ArrayList<>();
    private ArrayList<String> wayValueList = new ArrayList<>();

    List<TreatmentAttributes> attributesList = new ArrayList<>();
    /**
     * Holds picked values under sex, onsetDate, treatmentDate and onsetStyle, plus name and age
     * added on submit; a key never set reads as null.
     */
    private Map<String, String> map = new HashMap<>();

    private static final String[] SEX_LIST = {"男", "女"};

    /**
     * Static launcher: diseaseCode selects which attributes are fetched, and diseaseId is carried
     * into the submitted info.
     */
    public static void startMedicalTreatmentActivity(Context context, String diseaseCode, String diseaseId) {
        Intent intent = new Intent(context, StartMedicalTreatmentActivity.class);
        intent.putExtra("diseaseCode", diseaseCode);
        intent.putExtra("diseaseId", diseaseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        // All three bounds are reset here so that picks from an earlier instance of this activity
        // do not carry over through the static fields.
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        startTimeEndDate = Calendar.getInstance();
        startDate.set(2000, 1, 1);

        Intent intent = getIntent();
        if (null != intent) {
            String diseaseCode = intent.getStringExtra("diseaseCode");
            diseaseId = intent.getStringExtra("diseaseId");
            // Only a response with code 1 replaces attributesList and reveals rows; any other code
            // leaves the optional rows unchanged, and failures go to onError. setView uses the
            // layout fields assigned in initView.
            RetrofitClient.getInstance(this).getApi()
                    .getTreatmentAttributes(diseaseCode)
                    .compose(RxScheduler.Flo_io_main())
                    .as(bindAutoDispose())
                    .subscribe(bean -> {
                        if (bean.getCode() == 1) {
                            attributesList = bean.getData();
                            setView();
                        }
                    }, this::onError);
        }
    }

    @Override
    public void initView() {
        TextView title = findViewById(R.id.title);
        title.setText("发起诊疗");

        TextView back = findViewById(R.id.back);
        start_layout = findViewById(R.id.start_layout);
        visit_doctor_layout = findViewById(R.id.visit_doctor_layout);
        way_of_onset_layout = findViewById(R.id.way_of_onset_layout);

        name = findViewById(R.id.name);
        age = findViewById(R.id.age);
        text_sex = findViewById(R.id.text_sex);
        text_time = findViewById(R.id.text_time);
        start_time = findViewById(R.id.start_time);
        text_way = findViewById(R.id.text_way);
        TextView next = findViewById(R.id.next);

        back.setOnClickListener(this);
        text_sex.setOnClickListener(this);
        text_time.setOnClickListener(this);
        start_time.setOnClickListener(this);
        text_way.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    /**
     * Matches each attribute by its exact title and makes the onset-date, visit-date or
     * onset-style row visible. Row visibility later decides which fields startMedicalTreatment
     * requires.
     */
    private void setView() {
        for (TreatmentAttributes treatmentAttributes : attributesList) {
            if (treatmentAttributes.getTitle().equals("发病日期")) {
                start_layout.setVisibility(View.VISIBLE);
            } else if (treatmentAttributes.getTitle().equals("就诊日期")) {
                visit_doctor_layout.setVisibility(View.VISIBLE);
            } else if (treatmentAttributes.getTitle().equals("起病方式")) {
                way_of_onset_layout.setVisibility(View.VISIBLE);
                setWayList(treatmentAttributes.getOptions());
            }
        }
    }

    /**
     * Splits an options string of the form key:value|key:value; for example "A:1|B:2" gives keys
     * [A, B] and values [1, 2]. The pipe is escaped because split takes a regex.
     */
    private void setWayList(String options) {
        String[] arr_pairs = options.split("\\|");
        for (String arr_pair : arr_pairs) {
            String[] pair = arr_pair.split(":");
            wayKeyList.add(pair[0]);
            wayValueList.add(pair[1]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the analytics visit covers
        // the time the page is in the foreground.
        TCAgent.onPageStart(this, "访问临床版-发起诊疗页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "访问临床版-发起诊疗页");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.text_sex: {
                // The picker reports the selected index in options1, which indexes SEX_LIST; the
                // displayed text itself is what gets stored as sex.
                OptionsPickerView optionsPickerView = new OptionsPickerBuilder(this, (options1, option2, options3, v1) -> {
                    //返回的分别是三个级别的选中位置
                    String tx = SEX_LIST[options1];
                    text_sex.setText(tx);
                    map.put("sex", tx);
                }).setTitleBgColor(0xFF22B3FA).setSubmitColor(0xFFFFFFFF).setCancelColor(0xFFFFFFFF).build();

                optionsPickerView.setPicker(Arrays.asList(SEX_LIST));
                optionsPickerView.show();
                break;
            }
            case R.id.text_time: {
                // When the onset row is shown, the onset date must be picked first, because it
                // sets startDate, the lower bound of this picker.
                if (start_layout.getVisibility()==View.VISIBLE && TextUtils.isEmpty(start_time.getText().toString().trim())) {
                    ToastUtils.showToast(this, "请选择发病日期");
                    return;
                }
                TimePickerView pvTime = new TimePickerBuilder(this, (date, v1) -> {
                    text_time.setText(getTime(date));
                    map.put("treatmentDate", getTime(date));
                    Calendar dCal = Calendar.getInstance();
                    dCal.setTime(date);
                    // Narrows the onset picker's upper bound to the chosen visit day, which keeps
                    // the onset on or before the visit.
                    startTimeEndDate.set(dCal.get(Calendar.YEAR), dCal.get(Calendar.MONTH), dCal.get(Calendar.DATE));
                }).setRangDate(startDate, endDate).setDate(endDate).setTitleBgColor(0xFF22B3FA).setSubmitColor(0xFFFFFFFF).setCancelColor(0xFFFFFFFF).build();
                pvTime.show();
                break;
            }
            case R.id.text_way: {
                OptionsPickerView optionsPickerView = new OptionsPickerBuilder(this, (options1, option2, options3, v1) -> {
                    //返回的分别是三个级别的选中位置
                    String tx = wayKeyList.get(options1);
                    text_way.setText(tx);
                    // Displays the key but stores the value at the same index; for example,
                    // picking A from "A:1|B:2" stores onsetStyle 1.
                    map.put("onsetStyle", wayValueList.get(options1));
                }).setTitleBgColor(0xFF22B3FA).setSubmitColor(0xFFFFFFFF).setCancelColor(0xFFFFFFFF).build();

                optionsPickerView.setPicker(wayKeyList);
                optionsPickerView.show();
                break;
            }
            case R.id.start_time: {
                Calendar startTime = Calendar.getInstance();
                // Fixed lower bound for the onset picker. It is kept separate from startDate,
                // which this picker's own callback overwrites.
                startTime.set(2000, 1, 1);
                TimePickerView pvTime = new TimePickerBuilder(this, (date, v1) -> {
                    start_time.setText(getTime(date));
                    map.put("onsetDate", getTime(date));
                    Calendar dCal = Calendar.getInstance();
                    dCal.setTime(date);
                    // Raises the visit picker's lower bound to the chosen onset day.
                    startDate.set(dCal.get(Calendar.YEAR), dCal.get(Calendar.MONTH), dCal.get(Calendar.DATE));
                }).setRangDate(startTime, startTimeEndDate).setDate(startTimeEndDate).setTitleBgColor(0xFF22B3FA).setSubmitColor(0xFFFFFFFF).setCancelColor(0xFFFFFFFF).build();
                pvTime.show();
                break;
            }
            case R.id.next: {
                // Text fields are read only at this point, while picker values were already stored
                // by their callbacks. An unpicked field is therefore passed as null and is
                // rejected later only if its row is visible.
                map.put("name", name.getText().toString().trim());
                map.put("age", age.getText().toString().trim());
                RdCommitTreatmentInfo treatmentInfo = new RdCommitTreatmentInfo();
                treatmentInfo.setName(map.get("name"));
                treatmentInfo.setAge(map.get("age"));
                treatmentInfo.setSex(map.get("sex"));
                treatmentInfo.setDiseaseId(diseaseId);
                treatmentInfo.setOnsetDate(map.get("onsetDate"));
                treatmentInfo.setOnsetStyle(map.get("onsetStyle"));
                treatmentInfo.setTreatmentDate(map.get("treatmentDate"));
                Log.d("--StartMedical--", map.toString());
                startMedicalTreatment(treatmentInfo);
                break;
            }
            default:
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure with a toast, so each tap shows one
     * message. The order is name, age present, age from 1 to 180 (0 and 181 are rejected, 180 is
     * accepted), sex, and then each date or style row only if it is visible.
     */
    private void startMedicalTreatment(RdCommitTreatmentInfo treatmentInfo) {
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入患者姓名");
            return;
        }
        if (TextUtils.isEmpty(age.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入患者年龄");
            return;
        }
        if (Integer.valueOf(age.getText().toString().trim()) <= 0 || Integer.valueOf(age.getText().toString().trim()) > 180) {
            ToastUtils.showToast(this, "请输入合理的年龄");
            return;
        }
        if (TextUtils.isEmpty(text_sex.getText().toString().trim())) {
            ToastUtils.showToast(this, "请选择患者性别");
            return;
        }
        if (start_layout.getVisibility()==View.VISIBLE && TextUtils.isEmpty(start_time.getText().toString().trim())) {
            ToastUtils.showToast(this, "请选择发病日期");
            return;
        }
        if (visit_doctor_layout.getVisibility()==View.VISIBLE && TextUtils.isEmpty(text_time.getText().toString().trim())) {
            ToastUtils.showToast(this, "请选择就诊日期");
            return;
        }
        if (way_of_onset_layout.getVisibility()==View.VISIBLE && TextUtils.isEmpty(text_way.getText().toString().trim())) {
            ToastUtils.showToast(this, "请选择起病方式");
            return;
        }
        // Any analytics failure, including diseaseId not parsing as an integer, is reported to
        // TCAgent and does not block navigation.
        try {
            TCAgent.onEvent(this, "c_app_deepdoc_startClinical_create_submitInfo", HomeFragment.getDiseaseName(Integer.valueOf(diseaseId)));
        } catch (Exception e) {
            TCAgent.onError(this, e);
        }
        Log.d(TAG, "startMedicalTreatment: diseaseId = " + diseaseId);
        MedicalInformationActivity.startMedicalInformationActivity(this, -1, treatmentInfo, false, false);
    }

    /**
     * Formats a date as year-month-day, so 1 February 2000 becomes 2000-02-01; this string is both
     * displayed and submitted.
     */
    private String getTime(Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_start_medical_treatment;
    }

    @Override
    public void onError(Throwable e) {
        App.showError(e);
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        // Subscriptions bound with this converter are disposed at ON_DESTROY, so a late attribute
        // response never reaches the views of a destroyed activity.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

}
