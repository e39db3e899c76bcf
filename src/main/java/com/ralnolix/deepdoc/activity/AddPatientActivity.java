/*
 * Lets the user add a patient under the disease passed in the intent, then opens the next step
 * with the created record. A background thread reads a bundled province/city JSON asset into
 * parallel name and code lists, and a volatile flag tells the UI thread when the lists are ready
 * for the two-level picker. The picker callback fills the address text and the province and city
 * codes. Submitting checks the fields, sends them through PatientPresenter, and on success
 * broadcasts a list refresh and moves to ChooseActivity.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.AddPatient;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.DiseaseVOListBean;
import com.ralnolix.base.bean.PatientListBean;
import com.ralnolix.common.util.LocalFileUtils;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.bean.JsonBean;
import com.ralnolix.deepdoc.contract.PatientContract;
import com.ralnolix.deepdoc.persenter.PatientPresenter;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as both the click handler and the presenter's view, so PatientPresenter reports results
 * back through the callbacks below.
 */
public class AddPatientActivity extends BaseMvpActivity<PatientPresenter> implements View.OnClickListener, PatientContract.View {
    private static final String TAG = "AddPatientActivity";
    private TextView name;
    private TextView id_card;
    private TextView mobile;
    private TextView text_address;
    //省级数据
    private List<JsonBean> options1Items = new ArrayList<>();
    //市级数据
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    //所属疾病
    private DiseaseVOListBean diseaseVOListBean;
    //省份code
    private String provinceCode;
    //城市code
    private String cityCode;

    /**
     * Written last by the loader thread. Because it is volatile, a UI-thread read that sees true
     * also sees the finished province and city lists.
     */
    private volatile boolean isLoad;
    //市级数据code
    private ArrayList<ArrayList<String>> options2ItemsCode = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
        // The presenter is created and attached here, before any click can reach addPatient.
        mPresenter = new PatientPresenter();
        mPresenter.attachView(this);
        Intent intent = getIntent();
        if (intent != null) {
            diseaseVOListBean = (DiseaseVOListBean) intent.getSerializableExtra("diseaseVOListBean");
        }
        // Asset reading and parsing run off the main thread, and onClick refuses to open the
        // picker until isLoad is set.
        new Thread(() -> initJsonData()).start();
    }

    @Override
    public void initView() {
        TextView back = findViewById(R.id.back);
        TextView textView = findViewById(R.id.title);
        textView.setText("新增患者");
        name = findViewById(R.id.name);
        id_card = findViewById(R.id.id_card);
        mobile = findViewById(R.id.mobile);
        text_address = findViewById(R.id.text_address);
        TextView complete = findViewById(R.id.complete);
        back.setOnClickListener(this);
        text_address.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_patient;
    }

    /**
     * 初始化数据
     */
    private void initJsonData() {
        // The two loops below build two lists in step with the provinces. For province i,
        // options2Items.get(i) holds its city names and options2ItemsCode.get(i) holds the
        // matching city ids in the same order, so one pair of picker indexes selects both a name
        // and a code.
        String province = LocalFileUtils.getStringFromAsset(this, "province.json");//获取assets目录下的json文件数据
        options1Items = parseData(province);
        for (int i = 0; i < options1Items.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<String> cityCodeList = new ArrayList<>();
            for (int c = 0; c < options1Items.get(i).getChild().size(); c++) {
                String cityName = options1Items.get(i).getChild().get(c).getValue();
                String code = options1Items.get(i).getChild().get(c).getId();
                cityList.add(cityName);
                cityCodeList.add(code);
            }
            options2Items.add(cityList);
            options2ItemsCode.add(cityCodeList);
        }
        Log.d(TAG, "initJsonData: SUCCESS");
        // This must stay the final step so the flag is never seen before all lists are filled.
        isLoad = true;
    }

    /**
     * Turns each array element into a JsonBean. Parsing of malformed or empty input fails inside
     * the try block and is caught, so the caller gets the elements parsed so far, or an empty
     * list, and never an exception.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * A new picker is built on each tap. Its callback gets the selected province and city indexes
     * and looks up names and codes in the parallel lists filled by initJsonData.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是各级别的选中位置
                String tx = (options1Items.size() > 0 ?
                        options1Items.get(options1).getPickerViewText() : "")
                        + (options2Items.size() > 0 && options2Items.get
                        (options1).size() > 0 ?
                        options2Items.get(options1).get(option2) : "");
                // For example, indexes (0, 2) give the id of province 0 and the id of its third
                // city. The size checks fall back to "" when a list is empty.
                provinceCode = options1Items.size() > 0 ? options1Items.get(options1).getId() : "";
                cityCode = (options2ItemsCode.size() > 0 && options2ItemsCode.get
                        (options1).size() > 0 ?
                        options2ItemsCode.get(options1).get(option2) : "");
                text_address.setText(tx);
            }
        })
                .setTitleBgColor(0xff22b3fa)
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleText("城市选择")//标题文字
                .setTitleColor(Color.WHITE)//标题文字颜色
                .setDividerColor(Color.GRAY)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build();
        // The second list is indexed by province, which makes the city column follow the chosen
        // province.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page-start event here is paired with the page-end event in onPause.
        TCAgent.onPageStart(this, "访问科研版-添加患者页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "访问科研版-添加患者页");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.text_address:
                // A tap before loading finishes only shows a wait message.
                if (isLoad) {
                    showPickerView();
                } else {
                    ToastUtils.showToast(v.getContext(), "数据初始化中，请稍后");
                }
                break;
            case R.id.complete:
                // The checks run in form order and stop at the first empty field, so only one
                // message is shown. They test the untrimmed text, and the map below stores trimmed
                // values.
                if (TextUtils.isEmpty(name.getText().toString())) {
                    ToastUtils.showToast(v.getContext(), "请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(id_card.getText().toString())) {
                    ToastUtils.showToast(v.getContext(), "请输入身份证号");
                    return;
                }
                if (TextUtils.isEmpty(mobile.getText().toString())) {
                    ToastUtils.showToast(v.getContext(), "请输入手机号码");
                    return;
                }
                // Only the picker callback sets this text, and it sets provinceCode and cityCode
                // in the same step.
                if (TextUtils.isEmpty(text_address.getText().toString())) {
                    ToastUtils.showToast(v.getContext(), "请输入居住地");
                    return;
                }
                TCAgent.onEvent(v.getContext(), "c_app_deepdoc_patientListPro_addPatient_submitInfo", diseaseVOListBean.getName());
                HashMap<String, String> map = new HashMap<>();
                map.put("name", name.getText().toString().trim());
                map.put("mobile", mobile.getText().toString().trim());
                map.put("idCardNumber", id_card.getText().toString().trim());
                map.put("provinceCode", provinceCode);
                map.put("cityCode", cityCode);
                // The disease id is passed as a string, apart from the field map. The outcome
                // arrives in addPatientSuccess or addPatientFailure.
                mPresenter.addPatient(String.valueOf(diseaseVOListBean.getId()), map);
                break;
            default:
                break;
        }
    }

    /**
     * The two patient-list callbacks are part of the shared view contract, and this screen ignores
     * them.
     */
    @Override
    public void getPatientListSuccess(PatientListBean bean) {

    }

    @Override
    public void getPatientListFailure(String message) {

    }

    @Override
    public void addPatientSuccess(BaseObjectBean<AddPatient> bean) {
        //发送刷新列表的广播
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_patient_list"));
        // Passes on the disease and the new patient data, then finishes so Back does not return to
        // the filled form.
        Intent intent = new Intent(this, ChooseActivity.class);
        intent.putExtra("diseaseVOListBean", diseaseVOListBean);
        intent.putExtra("patientInfo", bean.getData());
        startActivity(intent);
        finish();
    }

    @Override
    public void addPatientFailure(String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    public void onError(Throwable e) {
        App.showError(e);
    }

}
