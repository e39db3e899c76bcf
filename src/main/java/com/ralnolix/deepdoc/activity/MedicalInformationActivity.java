/*
 * Builds a tabbed form of diagnostic check types for one disease, prefills it, and then either
 * submits what the user entered or keeps it as a local draft. The check-type definitions for the
 * disease come from diagnostic.txt or, when that file is empty, from the server, and each
 * definition becomes one TreatmentInfoFragment page. Pages are prefilled from a local draft, the
 * previous research visit or the history records, chosen in initData. Research mode applies when
 * longTreatmentId is not -1, and clinical mode applies otherwise. Completing sends a send_info
 * broadcast and pausing sends save_info. Page reports arrive through process and saveCurrentInfo,
 * which collect them in itemSuccessList and the static beanList until there is one report per
 * page.
 */
package com.ralnolix.deepdoc.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.ClinicalHistoryBean;
import com.ralnolix.base.bean.MedicalInformation;
import com.ralnolix.base.bean.RdCheckItemListBean;
import com.ralnolix.base.bean.RdCheckTypeListBean;
import com.ralnolix.base.bean.RdCommitTreatmentInfo;
import com.ralnolix.base.bean.RdLastCommitTreatmentInfo;
import com.ralnolix.base.bean.RdParamListBean;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.LocalFileUtils;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.common.widget.tablayout.SlidingTabLayout;
import com.ralnolix.common.widget.tablayout.listener.OnTabSelectListener;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.fragment.HomeFragment;
import com.ralnolix.deepdoc.fragment.TreatmentInfoFragment;
import com.ralnolix.deepdoc.utils.OkHttpUtils;
import com.ralnolix.deepdoc.utils.UserDataUtils;
import com.tendcloud.tenddata.TCAgent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诊疗信息输入界面
 */
public class MedicalInformationActivity extends BaseActivity implements View.OnClickListener, BaseView, TreatmentInfoFragment.FragmentListener {
    /**
     * Log tag for the submitted-payload debug line and the draft-save failure line.
     */
    private static final String TAG = MedicalInformationActivity.class.getSimpleName();
    /**
     * The Complete button, relabelled in history mode to open the result screen instead of
     * submitting.
     */
    private TextView complete;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Loading dialog shown in onCreate. It stays up until setView builds the pages or an error
     * path dismisses it.
     */
    private ProgressDialog dialog;

    /**
     * Check-type definitions for diseaseId, parsed in initData. Its size is the tab count and also
     * the number of page reports that process and saveCurrentInfo wait for.
     */
    private List<MedicalInformation> medicalInformationList;

    /**
     * Patient data passed in by the caller. Its name, age, sex, onset and treatment fields are
     * copied into every clinical payload and draft, and its disease id selects the array in the
     * diagnostic JSON.
     */
    private RdCommitTreatmentInfo commitTreatmentInfo;
    private String diseaseId;

    /**
     * 长期就诊的每次提交信息的组装
     */
    private List<Boolean> itemSuccessList = new ArrayList<>();
    /**
     * This list is static, so it is shared by every instance of this screen. onDestroy, Complete,
     * the start of each background save and each finished save or submit replace it with an empty
     * list, so no stale reports carry over.
     */
    private static List<RdCheckTypeListBean> beanList = new ArrayList<>();
    /**
     * Text of diagnostic.txt or of the server response. It must hold a "data" object keyed by
     * disease id, each key mapping to an array of check types.
     */
    String diagnosticString;
    private boolean isResearch; //判断是否是科研版
    /**
     * Set to -1 when the extra is absent. Any other value switches on research mode, the research
     * submit endpoint and the Research-<id>.txt draft file.
     */
    private int longTreatmentId; //科研版id
    /**
     * Set to -1 when the extra is absent. In history mode it chooses between the clinical history
     * request and the research check-info request.
     */
    private int patientId; //临床版id
    private boolean getLastTreatmentInfo; //访问科研版再次就诊是否获取之前诊疗信息
    private boolean isHistory = false; //是否查看历史信息
    /**
     * Data of the previous research visit, set by getCurrentTreatment on a successful response.
     */
    private RdLastCommitTreatmentInfo info;
    /**
     * Created and registered in onCreate and unregistered in onDestroy. The same instance is
     * needed for both calls.
     */
    private MyReceive receive;
    private boolean isSaveInfo = true; //用于判断当前界面点击home键中断数据保存，如果点击完成按钮，数据不需要保存请求

    /**
     * initView reads these same extra keys. patientId is not put here, so a launch through this
     * method reads it as -1.
     */
    public static void startMedicalInformationActivity(Context context, int longTreatmentId, RdCommitTreatmentInfo commitTreatmentInfo, boolean getLastTreatmentInfo, boolean isHistory) {
        Intent intent = new Intent(context, MedicalInformationActivity.class);
        intent.putExtra("commitTreatmentInfo", commitTreatmentInfo);
        intent.putExtra("longTreatmentId", longTreatmentId);
        intent.putExtra("getLastTreatmentInfo", getLastTreatmentInfo);
        intent.putExtra("isHistory", isHistory);
        context.startActivity(intent);
    }

    /**
     * The dialog is shown before any data exists. setView, onError and the request error handlers
     * are what close it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialog == null) {
            dialog = new ProgressDialog(MedicalInformationActivity.this);
        }
        dialog.setMessage("正在加载......");
        dialog.show();
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .keyboardEnable(true)
                .fitsSystemWindows(false)
                .init();
        //注册广播，用于目录定位到指定位置
        receive = new MyReceive();
        // The scrollToPosition action lets another component switch the visible page through
        // MyReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(receive, new IntentFilter("scrollToPosition"));
    }

    /**
     * Undoes what onCreate set up and clears the static report list, so a later instance starts
     * empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receive);
        if (dialog != null && dialog.isShowing()) {
            // Dismissing a dialog that is still showing avoids leaking its window when the
            // activity goes away.
            dialog.dismiss();
        }
        beanList = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_medical_information;
    }

    /**
     * Reads the launch extras with defaults of -1 or false, wires the two buttons, and then loads
     * the diagnostic text on a new thread so the file read stays off the main thread. initData
     * runs once the text is available, either from the file or from the server.
     */
    @Override
    public void initView() {
        Intent intent = getIntent();
        if (null != intent) {
            commitTreatmentInfo = (RdCommitTreatmentInfo) intent.getSerializableExtra("commitTreatmentInfo");
            longTreatmentId = intent.getIntExtra("longTreatmentId", -1);
            patientId = intent.getIntExtra("patientId", -1);
            getLastTreatmentInfo = intent.getBooleanExtra("getLastTreatmentInfo", false);
            isHistory = intent.getBooleanExtra("isHistory", false);
            if (commitTreatmentInfo != null) {
                // Without commitTreatmentInfo, diseaseId stays null.
                diseaseId = commitTreatmentInfo.getDiseaseId();
            }
        }
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_Pager);
        complete = findViewById(R.id.complete);
        TextView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("诊疗信息");
        back.setOnClickListener(this);
        complete.setOnClickListener(this);
        new Thread(() -> {
            diagnosticString = LocalFileUtils.readTextFile("diagnostic.txt");
            // An empty cached file means no usable local copy, so the full check-info list is
            // fetched from the server.
            if (TextUtils.isEmpty(diagnosticString)) {
                runOnUiThread(() ->
                        OkHttpUtils.get(RetrofitClient.baseUrl + "mobile/disease/all/checkInfo", new OkHttpUtils.ResultCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                diagnosticString = response;
                                // The response is parsed once here only to read its code. Only
                                // code 1 is written to diagnostic.txt, so a failed response is not
                                // reused on the next start.
                                BaseObjectBean baseObjectBean = new Gson().fromJson(response, BaseObjectBean.class);
                                if (baseObjectBean.getCode() == 1) {
                                    LocalFileUtils.saveToSDCard(MedicalInformationActivity.this, "diagnostic.txt", response, new LocalFileUtils.SaveCallBack() {
                                        @Override
                                        public void saveSuccess() {
                                            // treatment_info_is_load records whether the local
                                            // copy was written.
                                            SharedPreferencesUtil.putBoolean(MedicalInformationActivity.this, "treatment_info_is_load", true);
                                        }

                                        @Override
                                        public void saveFailure() {
                                            SharedPreferencesUtil.putBoolean(MedicalInformationActivity.this, "treatment_info_is_load", false);
                                        }
                                    });
                                }
                                // Called whatever the code was. initData parses the text itself,
                                // and a response without the expected data object or disease key
                                // ends in onError through its catch block.
                                initData();
                            }

                            @Override
                            public void onFailure(Exception e) {
                                onError(e);
                            }
                        }));
            } else {
                // Here initData runs on the background thread started above.
                initData();
            }
        }).start();

    }

    /**
     * This can run on the background thread started in initView, so every view update and request
     * it leads to goes through runOnUiThread. A text without "data" or its diseaseId key throws
     * JSONException, which closes the loading dialog and shows the error.
     */
    final void initData() {
        try {
            // Example: with diseaseId "3", this reads {"data":{"3":[...]}}, takes the array under
            // key "3" and turns each element into a MedicalInformation.
            JSONObject jsonObject = new JSONObject(diagnosticString);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray datas = data.getJSONArray(diseaseId);
            medicalInformationList = new Gson().fromJson(datas.toString(), new TypeToken<List<MedicalInformation>>() {
            }.getType());
            // Research mode is decided before the branches below, and it also drives onResume,
            // onPause, onClick and process.
            if (longTreatmentId != -1) {
                isResearch = true;
            }
            //先判断是否是科研版是否获取上次信息，如果获取上次信息，判断有无缓存，如果无缓存请请求后台数据
            if (longTreatmentId != -1 && !isHistory) {
                // Only the existence of the file is checked here. The hasMedicalInfoCache flag is
                // used only on the clinical path. Example: id 7 looks for Research-7.txt in
                // LocalFileUtils.dir.
                File cacheFile = new File(LocalFileUtils.dir + "/" + "Research-" + longTreatmentId + ".txt");
                if (cacheFile.exists()) {
                    getCacheInfo();
                } else if (getLastTreatmentInfo) {
                    getCurrentTreatment(longTreatmentId);
                } else {
                    setView(null);
                }
            } else {
                // History mode takes priority over a draft. A clinical draft is reloaded only
                // while the flag saved by saveCurrentInfo is true.
                boolean hasCache = SharedPreferencesUtil.getBoolean(MedicalInformationActivity.this, "hasMedicalInfoCache", false);
                if (isHistory) {
                    getHistoryInfo();
                } else if (hasCache) {
                    getCacheInfo();
                } else {
                    setView(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(() -> onError(e));
        }
    }

    /**
     * Prefills the form with the check types of the previous research visit. An empty or missing
     * old list, or a code other than 1, gives a blank form. A request error only closes the dialog
     * and shows the error, so no pages are built.
     */
    private void getCurrentTreatment(int treatmentId) {
        // The request is started on the UI thread because initData may be running on a background
        // thread. The subscription is disposed at ON_DESTROY.
        runOnUiThread(() -> RetrofitClient.getInstance(this).getApi().getCurrentTreatments(treatmentId).compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose()).subscribe(rdLastCommitTreatmentInfoBaseObjectBean -> {
                    if (rdLastCommitTreatmentInfoBaseObjectBean.getCode() == 1) {
                        info = rdLastCommitTreatmentInfoBaseObjectBean.getData();
                        if (info.getOldRdCheckTypeList() != null && !info.getOldRdCheckTypeList().isEmpty()) {
                            RdCommitTreatmentInfo commitTreatmentInfo = new RdCommitTreatmentInfo();
                            // Only the old check types are carried over, wrapped in a new
                            // RdCommitTreatmentInfo so setView can match them by code.
                            commitTreatmentInfo.setRdCheckTypeList(info.getOldRdCheckTypeList());
                            setView(commitTreatmentInfo);
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            setView(null);
                        }
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        setView(null);
                    }
                }, throwable -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    App.showError(throwable);
                }));
    }

    /**
     * Loads one past record for read-only viewing. With a patientId it asks for the clinical
     * history and converts it. Otherwise it asks for the research check info of longTreatmentId,
     * which is already in RdCheckTypeListBean form.
     */
    private void getHistoryInfo() {
        runOnUiThread(() -> {
            if (patientId != -1) {
                RetrofitClient.getInstance(this).getApi().getClinicalHistory(patientId)
                        .compose(RxScheduler.Flo_io_main())
                        .as(bindAutoDispose()).subscribe(clinicalHistoryBeanBaseArrayBean -> {
                            if (clinicalHistoryBeanBaseArrayBean.getCode() == 1) {
                                RdCommitTreatmentInfo treatmentInfo = new RdCommitTreatmentInfo();
                                List<RdCheckTypeListBean> rdCheckTypeListBeans = new ArrayList<>();
                                // Copies the three-level history tree (check type, check item,
                                // parameter) into the submit bean types that the fragments take.
                                // Numeric ids become strings, so checkTypeId 3 becomes "3".
                                for (int i = 0; i < clinicalHistoryBeanBaseArrayBean.getData().size(); i++) {
                                    ClinicalHistoryBean clinicalHistoryBean = clinicalHistoryBeanBaseArrayBean.getData().get(i);
                                    RdCheckTypeListBean rdCheckTypeListBean = new RdCheckTypeListBean();
                                    rdCheckTypeListBean.setName(clinicalHistoryBean.getName());
                                    rdCheckTypeListBean.setCode(clinicalHistoryBean.getCode());
                                    rdCheckTypeListBean.setChecktypeId(String.valueOf(clinicalHistoryBean.getCheckTypeId()));
                                    rdCheckTypeListBean.setName(clinicalHistoryBean.getName());
                                    List<ClinicalHistoryBean.GuestRdCheckItemListBean> guestRdCheckItemList = clinicalHistoryBean.getGuestRdCheckItemList();
                                    List<RdCheckItemListBean> rdCheckItemListBeans = new ArrayList<>();
                                    for (int j = 0; j < guestRdCheckItemList.size(); j++) {
                                        RdCheckItemListBean rdCheckItemListBean = new RdCheckItemListBean();
                                        ClinicalHistoryBean.GuestRdCheckItemListBean historyItemListBean = guestRdCheckItemList.get(j);
                                        rdCheckItemListBean.setName(historyItemListBean.getName());
                                        rdCheckItemListBean.setCode(historyItemListBean.getCode());
                                        rdCheckItemListBean.setCheckitemId(String.valueOf(historyItemListBean.getCheckItemId()));
                                        List<ClinicalHistoryBean.GuestRdCheckItemListBean.GuestRdParamListBean> guestRdParamList = historyItemListBean.getGuestRdParamList();
                                        List<RdParamListBean> rdParamListBeans = new ArrayList<>();
                                        // Each parameter keeps its code, id, specFlag and value,
                                        // which are what a page needs to show the recorded answer.
                                        for (int k = 0; k < guestRdParamList.size(); k++) {
                                            RdParamListBean rdParamListBean = new RdParamListBean();
                                            ClinicalHistoryBean.GuestRdCheckItemListBean.GuestRdParamListBean guestRdParamListBean = guestRdParamList.get(k);
                                            rdParamListBean.setCode(guestRdParamListBean.getCode());
                                            rdParamListBean.setParamId(String.valueOf(guestRdParamListBean.getParamId()));
                                            rdParamListBean.setSpecFlag(guestRdParamListBean.getSpecFlag());
                                            rdParamListBean.setValue(guestRdParamListBean.getValue());
                                            rdParamListBeans.add(rdParamListBean);
                                        }
                                        rdCheckItemListBean.setRdParamList(rdParamListBeans);
                                        rdCheckItemListBeans.add(rdCheckItemListBean);
                                    }
                                    rdCheckTypeListBean.setRdCheckItemList(rdCheckItemListBeans);
                                    rdCheckTypeListBeans.add(rdCheckTypeListBean);
                                }
                                treatmentInfo.setRdCheckTypeList(rdCheckTypeListBeans);
                                setView(treatmentInfo);
                            } else {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // On a code other than 1 only the server message is shown, and
                                // setView is not called, so no pages appear.
                                ToastUtils.showToast(MedicalInformationActivity.this, clinicalHistoryBeanBaseArrayBean.getMessage());
                            }
                        }, throwable -> {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            App.showError(throwable);
                        });
            } else {
                RetrofitClient.getInstance(this).getApi().getRdcheckInfo(longTreatmentId)
                        .compose(RxScheduler.Flo_io_main())
                        .as(bindAutoDispose()).subscribe(rdCheckInfoBean -> {
                            if (rdCheckInfoBean.getCode() == 1) {
                                RdCommitTreatmentInfo treatmentInfo = new RdCommitTreatmentInfo();
                                treatmentInfo.setRdCheckTypeList(rdCheckInfoBean.getData());
                                setView(treatmentInfo);
                            } else {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // Unlike the clinical branch, the research branch falls back to a
                                // blank form both on a bad code and on a request error.
                                setView(null);
                            }

                        }, throwable -> {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            setView(null);
                        });
            }
        });
    }


    /**
     * Reads the draft that saveCurrentInfo wrote for the current mode and rebuilds it with Gson.
     * This runs on the calling thread, and setView moves the view work to the UI thread. Gson
     * returns null for null or empty text, and setView treats null as no prefill.
     */
    private void getCacheInfo() {
        RdCommitTreatmentInfo treatmentInfo;
        if (longTreatmentId != -1) {
            String cacheInfo = LocalFileUtils.readTextFile("Research-" + longTreatmentId + ".txt");
            treatmentInfo = new Gson().fromJson(cacheInfo, RdCommitTreatmentInfo.class);
        } else {
            String cacheInfo = LocalFileUtils.readTextFile("cacheInfo.txt");
            treatmentInfo = new Gson().fromJson(cacheInfo, RdCommitTreatmentInfo.class);
        }
        setView(treatmentInfo);
    }

    /**
     * Builds one tab and one fragment per check-type definition, in definition order. Each
     * fragment gets the saved bean whose code matches that definition's code, or null. Everything
     * runs on the UI thread because callers may be on a background thread or inside request
     * callbacks.
     */
    private void setView(RdCommitTreatmentInfo treatmentInfo) {
        runOnUiThread(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (isHistory) {
                complete.setText("查看结果");
            }
            // Keyed by check-type code. If codes repeat in the saved list, the later bean replaces
            // the earlier one.
            Map<String, RdCheckTypeListBean> beanMap = new HashMap<>();
            if (treatmentInfo != null) {
                List<RdCheckTypeListBean> rdCheckTypeList = treatmentInfo.getRdCheckTypeList();
                for (RdCheckTypeListBean rdCheckTypeListBean : rdCheckTypeList) {
                    beanMap.put(rdCheckTypeListBean.getCode(), rdCheckTypeListBean);
                }
            }
            List<String> tabList = new ArrayList<>();

            ArrayList<Fragment> fragments = new ArrayList<>();
            // start always equals i, so each fragment receives its own tab index.
            int start = 0;
            for (int i = 0; i < medicalInformationList.size(); i++) {
                MedicalInformation medicalInformation = medicalInformationList.get(i);
                tabList.add(medicalInformation.getName());
                if (treatmentInfo == null) {
                    fragments.add(TreatmentInfoFragment.newInstance(medicalInformation, start, isHistory, null));
                } else {
                    if (beanMap.containsKey(medicalInformationList.get(i).getCode())) {
                        RdCheckTypeListBean checkTypeListBean = beanMap.get(medicalInformationList.get(i).getCode());
                        fragments.add(TreatmentInfoFragment.newInstance(medicalInformation, start, isHistory, checkTypeListBean));
                    } else {
                        fragments.add(TreatmentInfoFragment.newInstance(medicalInformation, start, isHistory, null));
                    }
                }
                start += 1;
            }
            // With a single check type the tab strip is hidden and only the page shows.
            if (tabList.size() == 1) {
                tabLayout.setVisibility(View.GONE);
            }
            // ViewPager keeps this many pages on each side of the current one. With the full
            // count, no page is torn down for being far from the visible one, which matters
            // because process and saveCurrentInfo wait for one report per definition.
            viewPager.setOffscreenPageLimit(medicalInformationList.size());

            tabLayout.setViewPager(viewPager, tabList.toArray(new String[0]), MedicalInformationActivity.this, fragments);
            // Both tab callbacks are deliberately empty. Switching pages is left to the tab layout
            // and the ViewPager.
            tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                }

                @Override
                public void onTabReselect(int position) {

                }
            });
        });
    }


    /**
     * Page-visit analytics are skipped in history mode. The research and clinical pages are
     * counted under separate names, matching the end events sent in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isHistory) {
            if (isResearch) {
                TCAgent.onPageStart(this, "访问科研版-诊疗信息页");
            } else {
                TCAgent.onPageStart(this, "访问临床版-诊疗信息页");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isHistory) {
            if (isResearch) {
                TCAgent.onPageEnd(this, "访问科研版-诊疗信息页");
            } else {
                TCAgent.onPageEnd(this, "访问临床版-诊疗信息页");
            }
        }
        //用于执行切换到后台发送广播自动保存数据
        if (isSaveInfo && !isHistory) {
            // Reports left by a blocked or refused submit are dropped, so only this save counts.
            itemSuccessList = new ArrayList<>();
            beanList = new ArrayList<>();
            // The broadcast is sent from a separate named thread. LocalBroadcastManager still
            // delivers it to receivers on the main thread.
            new Thread(() -> LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("save_info")),
                    "save_info_Thread").start();
        }
    }

    /**
     * Back only calls finish. That still passes through onPause, which starts the draft save while
     * isSaveInfo is true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.complete:
                // In history mode Complete opens the result screen for the record being viewed.
                // The research id or patientId is sent as medicalOrderId, with type 1 for research
                // and 0 for clinical.
                if (isHistory) {
                    Intent intent = new Intent(this, TreatmentResultActivity.class);
                    if (isResearch) {
                        intent.putExtra("medicalOrderId", longTreatmentId);
                    } else {
                        intent.putExtra("medicalOrderId", patientId);
                    }
                    intent.putExtra("type", isResearch ? 1 : 0);
                    intent.putExtra("isHistory", isHistory);
                    startActivityForResult(intent, 10002);
                } else {
                    // The static flag is set to true before the broadcast, and each report records
                    // its value at that moment. process submits only if none of the recorded
                    // values is false.
                    TreatmentInfoFragment.isContinue = true;
                    itemSuccessList = new ArrayList<>();
                    beanList = new ArrayList<>();
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("send_info"));
                }
                break;
        }
    }

    /**
     * 接受fragment传过来的数据
     *
     * @param rdCheckTypeListBean
     */
    @Override
    public void process(RdCheckTypeListBean rdCheckTypeListBean) {
        itemSuccessList.add(TreatmentInfoFragment.isContinue);
        beanList.add(rdCheckTypeListBean);
        if (itemSuccessList.size() >= medicalInformationList.size() && !itemSuccessList.contains(false)) {
            RdCommitTreatmentInfo treatmentInfo = new RdCommitTreatmentInfo();
            // Patient fields come from the launch data, so commitTreatmentInfo must be present by
            // the time reports arrive.
            treatmentInfo.setName(commitTreatmentInfo.getName());
            treatmentInfo.setAge(commitTreatmentInfo.getAge());
            treatmentInfo.setDiseaseId(commitTreatmentInfo.getDiseaseId());
            treatmentInfo.setOnsetDate(commitTreatmentInfo.getOnsetDate());
            treatmentInfo.setOnsetStyle(commitTreatmentInfo.getOnsetStyle());
            treatmentInfo.setSex(commitTreatmentInfo.getSex());
            treatmentInfo.setTreatmentDate(commitTreatmentInfo.getTreatmentDate());
            // Reports arrive in no fixed order, so they are sorted numerically by check-type id.
            // Ids "10" and "2" come out as 2 then 10, not in text order.
            Collections.sort(beanList, (o1, o2) ->
                    Integer.compare(Integer.valueOf(o1.getChecktypeId()), Integer.valueOf(o2.getChecktypeId())));
            treatmentInfo.setRdCheckTypeList(beanList);
            if (beanList.size() < medicalInformationList.size()) {
                return;
            }
            //判断是否是科研版，进行不同的处理
            if (isResearch) {
                commitResearchTreatmentInfo(treatmentInfo);
            } else {
                commitClinicalInfo(treatmentInfo);
            }
            // Logs the payload once the request has been started, not after it completes.
            Log.d(TAG, "process: " + new Gson().toJson(treatmentInfo));
        }
    }

    /**
     * Sends a clinical record, tagged with the logged-in user's code, to the guest endpoint. On
     * code 1 it clears the drafts, opens the result screen for the returned medicalOrderId and
     * closes this screen. Otherwise it shows the server message and keeps the form open.
     */
    private void commitClinicalInfo(RdCommitTreatmentInfo treatmentInfo) {
        showNormalProgressDialog("");
        treatmentInfo.setUserCode(String.valueOf(UserDataUtils.getUserLoginDataBySp(this).getUserCode()));
        RetrofitClient.getInstance(this).getApi().saveGuestCheckInfo(treatmentInfo)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(baseObjectBean -> {
                    dismissNormalProgressDialog();
                    if (baseObjectBean.getCode() == 1) {
                        // finish below triggers onPause. Setting this to false stops that pause
                        // from saving the form again right after the draft was deleted.
                        isSaveInfo = false;
                        itemSuccessList = new ArrayList<>();
                        beanList = new ArrayList<>();
                        // Clearing the flag (and deleteCacheFile removing cacheInfo.txt) makes the
                        // clinical path in initData open a blank form next time.
                        SharedPreferencesUtil.putBoolean(this, "hasMedicalInfoCache", false);
                        deleteCacheFile();
                        Intent intent = new Intent(this, TreatmentResultActivity.class);
                        intent.putExtra("medicalOrderId", baseObjectBean.getData().getMedicalOrderId());
                        intent.putExtra("type", 0);
                        startActivityForResult(intent, 10002);
                        Map<String, Object> map = new HashMap<>();
                        map.put("result", baseObjectBean.getData().getResultList());
                        // Sends the result list from the response as analytics data under the
                        // disease name. diseaseId must be a numeric string for Integer.valueOf.
                        TCAgent.onEvent(this, "c_app_deepdoc_treatmentInfo_finish_submitInfo",
                                HomeFragment.getDiseaseName(Integer.valueOf(diseaseId)), map);
                        finish();
                    } else {
                        ToastUtils.showToast(MedicalInformationActivity.this, baseObjectBean.getMessage());
                    }
                }, throwable -> {
                    dismissNormalProgressDialog();
                    App.showError(throwable);
                });
    }

    /**
     * Research submit sends only the sorted check-type list under longTreatmentId. The patient
     * fields built in process are not part of this request.
     */
    private void commitResearchTreatmentInfo(RdCommitTreatmentInfo treatmentInfo) {
        showNormalProgressDialog("");
        RetrofitClient.getInstance(this).getApi().saveCheckInfo(longTreatmentId, treatmentInfo.getRdCheckTypeList())
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(baseObjectBean -> {
                    dismissNormalProgressDialog();
                    if (baseObjectBean.getCode() == 1) {
                        // Same reason as in commitClinicalInfo: without it, the pause caused by
                        // finish would write the submitted form back as a draft.
                        isSaveInfo = false;
                        itemSuccessList = new ArrayList<>();
                        beanList = new ArrayList<>();
                        SharedPreferencesUtil.putBoolean(MedicalInformationActivity.this, "hasMedicalInfoCache", false);
                        deleteCacheFile();
                        Intent intent = new Intent(this, TreatmentResultActivity.class);
                        intent.putExtra("medicalOrderId", baseObjectBean.getData().getMedicalOrderId());
                        // type 1 tells the result screen that the order id belongs to a research
                        // record.
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, 10002);
                        Map<String, Object> map = new HashMap<>();
                        map.put("result", baseObjectBean.getData().getResultList());
                        TCAgent.onEvent(this, "c_app_deepdoc_treatmentInfoPro_finish_submitInfo",
                                HomeFragment.getDiseaseName(Integer.valueOf(diseaseId)), map);
                        finish();
                    } else {
                        ToastUtils.showToast(MedicalInformationActivity.this, baseObjectBean.getMessage());
                    }
                }, throwable -> {
                    dismissNormalProgressDialog();
                    App.showError(throwable);
                });
    }

    /**
     * 用于删除缓存文件
     */
    private void deleteCacheFile() {
        // cacheInfo.txt is removed in both modes, so a later research save (which sets the shared
        // hasMedicalInfoCache flag) cannot bring a submitted clinical draft back. The research
        // file is removed in research mode.
        if (longTreatmentId != -1) {
            File file = new File(LocalFileUtils.dir + "/" + "Research-" + longTreatmentId + ".txt");
            if (file.exists()) {
                file.delete();
            }
        }
        File oldFile = new File(LocalFileUtils.dir + "/" + "cacheInfo.txt");
        if (oldFile.exists()) {
            oldFile.delete();
        }

    }

    @Override
    public void saveCurrentInfo(RdCheckTypeListBean rdCheckTypeListBean) {
        itemSuccessList.add(TreatmentInfoFragment.isContinue);
        beanList.add(rdCheckTypeListBean);
        // Returning early leaves the lists as they are. onPause resets them before each new save,
        // so a partial set from an earlier pause is not mixed in.
        if (itemSuccessList.size() < medicalInformationList.size()) { //防止进入后台切换
            return;
        }
        RdCommitTreatmentInfo treatmentInfo = new RdCommitTreatmentInfo();
        treatmentInfo.setName(commitTreatmentInfo.getName());
        treatmentInfo.setAge(commitTreatmentInfo.getAge());
        treatmentInfo.setDiseaseId(commitTreatmentInfo.getDiseaseId());
        treatmentInfo.setOnsetDate(commitTreatmentInfo.getOnsetDate());
        treatmentInfo.setOnsetStyle(commitTreatmentInfo.getOnsetStyle());
        treatmentInfo.setSex(commitTreatmentInfo.getSex());
        treatmentInfo.setTreatmentDate(commitTreatmentInfo.getTreatmentDate());
        // The same numeric check-type-id order as process, so a draft reloads with the same layout
        // it would have been submitted with.
        Collections.sort(beanList, (o1, o2) ->
                Integer.compare(Integer.valueOf(o1.getChecktypeId()), Integer.valueOf(o2.getChecktypeId())));
        treatmentInfo.setRdCheckTypeList(beanList);
        if (beanList.size() < medicalInformationList.size()) {
            return;
        }
        LocalFileUtils.saveToSDCard(this, longTreatmentId != -1 ? "Research-" + longTreatmentId + ".txt" : "cacheInfo.txt", new Gson().toJson(treatmentInfo), new LocalFileUtils.SaveCallBack() {
            @Override
            public void saveSuccess() {
                // The true flag is what makes initData reload cacheInfo.txt on the clinical path.
                // longTreatmentId is stored alongside it, as -1 for clinical drafts.
                SharedPreferencesUtil.putBoolean(MedicalInformationActivity.this, "hasMedicalInfoCache", true);
                SharedPreferencesUtil.putInt(MedicalInformationActivity.this, "longTreatmentId", longTreatmentId);
                itemSuccessList = new ArrayList<>();
                beanList = new ArrayList<>();
            }

            @Override
            public void saveFailure() {
                // On failure the flag is cleared, so the clinical path opens a blank form rather
                // than reading a file that was not written.
                SharedPreferencesUtil.putBoolean(MedicalInformationActivity.this, "hasMedicalInfoCache", false);
                SharedPreferencesUtil.putInt(MedicalInformationActivity.this, "longTreatmentId", longTreatmentId);
                Log.e(TAG, "saveCurrentInfo: failure");
                itemSuccessList = new ArrayList<>();
                beanList = new ArrayList<>();
            }
        });

    }

    /**
     * Called by MyReceive. The position comes from the broadcast, defaulting to 0.
     */
    private void setCurrentPosition(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onError(Throwable throwable) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        App.showError(throwable);
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10002 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            boolean isFinish = data.getBooleanExtra("finish", false);
            if (isFinish) {
                finish();
            }
        }
    }

    /**
     * An inner class so it can call setCurrentPosition on this activity. It acts only on the
     * scrollToPosition action and ignores intents without an action.
     */
    public class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("scrollToPosition")) {
                int position = intent.getIntExtra("position", 0);
                setCurrentPosition(position);
            }
        }
    }
}
