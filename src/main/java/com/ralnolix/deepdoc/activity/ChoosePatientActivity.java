/*
 * Shows a paged, pull-to-refresh list of patients for one disease and sends each tapped row on to
 * the next screen. The disease arrives as an intent extra, and its id keys every list request made
 * through PatientPresenter. Results come back through getPatientListSuccess, getPatientListFailure
 * or onError. The fields pageNumber and patientNameString are shared state: every reload sets
 * pageNumber to 1, load-more raises it, and the result handlers read it to choose between
 * replacing and appending rows. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, applies a search name or forces a reload, while ending or deleting a
 * course calls the API directly and reloads page one on success.
 */
package com.ralnolix.deepdoc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.AddPatient;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.DiseaseVOListBean;
import com.ralnolix.base.bean.PatientBean;
import com.ralnolix.base.bean.PatientListBean;
import com.ralnolix.base.bean.RdCommitTreatmentInfo;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.common.widget.CustomDialog;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.adapter.ChoosePatientAdapter;
import com.ralnolix.deepdoc.contract.PatientContract;
import com.ralnolix.deepdoc.persenter.PatientPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class ChoosePatientActivity extends BaseMvpActivity<PatientPresenter> implements View.OnClickListener, PatientContract.View {

    /**
     * Puts the disease into the intent under the key diseaseVOListBean, the same key onCreate
     * reads back with getSerializableExtra.
     */
    public static void startActivity(Context context, DiseaseVOListBean diseaseVOListBean) {
        Intent intent = new Intent(context, ChoosePatientActivity.class);
        intent.putExtra("diseaseVOListBean", diseaseVOListBean);
        context.startActivity(intent);
    }

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View errorView;
    private RelativeLayout empty_layout;
    private DiseaseVOListBean diseaseVOListBean;
    /**
     * One-based page to request next; it is reset to 1 by refresh, search, clearing the filter and
     * a successful course change, raised by load-more, and lowered again when a load-more fails.
     */
    private int pageNumber = 1;
    private static final int PAGE_SIZE = 15;
    private ChoosePatientAdapter adapter;
    /**
     * Sent to SearchPatientActivity as the fromType extra when the search bar is tapped.
     */
    public static final int CHOOSE_PATIENT=3;
    private TextView patientName;
    /**
     * Name filter sent with every list request; it is empty until a search broadcast sets it, and
     * the delete button resets it to empty.
     */
    private String patientNameString = "";
    private ImageView delete;
    private SearchPatientReceiver receiver
            ;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_patient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
        // The receiver is registered for the whole life of the activity, not only while it is
        // visible, so a search made on another screen takes effect here; onDestroy must unregister
        // it.
        receiver = new SearchPatientReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralnolix.deepdoc.searchPatient");
        intentFilter.addAction("com.ralnolix.deepdoc.refresh_patient_list");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null if the extra is absent, and most handlers below call getId() or getName()
            // on it without a check, so this screen relies on the extra.
            diseaseVOListBean = (DiseaseVOListBean) intent.getSerializableExtra("diseaseVOListBean");
        }
        mPresenter = new PatientPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initView() {
        TextView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        patientName = findViewById(R.id.patient_name);
        delete = findViewById(R.id.delete);
        LinearLayout search_layout = findViewById(R.id.search_layout);
        TextView right_text = findViewById(R.id.right_text);
        title.setText("选择患者");
        empty_layout = findViewById(R.id.empty_layout);

        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.patient_list);
        back.setOnClickListener(this);
        search_layout.setOnClickListener(this);
        right_text.setOnClickListener(this);
        delete.setOnClickListener(this);
        // The clear-search icon starts hidden and is shown only after a search broadcast sets a
        // name.
        delete.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChoosePatientAdapter(R.layout.patient_list_item, diseaseVOListBean);
        // Ending and deleting a course both ask for confirmation first; only the positive button
        // sends the request, and the negative button just dismisses the dialog.
        adapter.setPatientManageCallBack(new ChoosePatientAdapter.PatientManageCallBack() {
            @Override
            public void endTreatment(int id) {
                CustomDialog customDialog = new CustomDialog(ChoosePatientActivity.this).builder();
                customDialog.setGone()
                        .setTitle("结束疗程", "#333333")
                        .setMsg("确定要结束本次疗程？", "#666666")
                        .setNegativeButton("取消", R.color.blue_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (customDialog.isShowing()) {
                                    customDialog.dismiss();
                                }
                            }
                        })
                        .setPositiveButton("确定", R.color.blue_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                /*
                                 *  	c_app_deepdoc_patientListPro_endCourse_changeState
                                 * （结束疗程“确定”按钮点击时触发
                                 * */
                                TCAgent.onEvent(v.getContext(), "c_app_deepdoc_patientListPro_endCourse_changeState", diseaseVOListBean.getName());
                                finishTreatment(id);
                                if (customDialog.isShowing()) {
                                    customDialog.dismiss();
                                }
                            }
                        }).show();
            }

            @Override
            public void deleteTreatment(int id) {
                CustomDialog customDialog = new CustomDialog(ChoosePatientActivity.this).builder();
                customDialog.setGone()
                        .setTitle("删除疗程", "#333333")
                        .setMsg("确定要删除本次疗程？", "#666666")
                        .setNegativeButton("取消", R.color.blue_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (customDialog.isShowing()) {
                                    customDialog.dismiss();
                                }
                            }
                        })
                        .setPositiveButton("确定", R.color.blue_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                /*
                                 *
                                 * c_app_deepdoc_patientListPro_delCourse_changeState
                                 * （删除疗程“确定”按钮点击时触发
                                 * */
                                TCAgent.onEvent(v.getContext(), "c_app_deepdoc_patientListPro_delCourse_changeState", diseaseVOListBean.getName());
                                deleteTreatmentById(id);
                                if (customDialog.isShowing()) {
                                    customDialog.dismiss();
                                }
                            }
                        }).show();
            }

            @Override
            public void clickItem(PatientBean patientBean, View v) {
                // Status 1 opens MedicalInformationActivity with treatment info prefilled from the
                // patient, the disease id as a string and the patient's longTreatmentId. Any other
                // status opens ChooseActivity with an AddPatient copy of the patient plus the
                // disease.
                if (patientBean.getStatus() == 1) {
                    /*c_app_deepdoc_patientListPro_startTreatment_openPage
                     *（“开始本次诊疗”按钮点击时触发
                     * */
                    TCAgent.onEvent(v.getContext(), "c_app_deepdoc_patientListPro_startTreatment_openPage", diseaseVOListBean.getName());

                    RdCommitTreatmentInfo rdCommitTreatmentInfo = new RdCommitTreatmentInfo();
                    rdCommitTreatmentInfo.setName(patientBean.getName());
                    rdCommitTreatmentInfo.setAge(String.valueOf(patientBean.getAge()));
                    rdCommitTreatmentInfo.setSex(patientBean.getSex());
                    rdCommitTreatmentInfo.setDiseaseId(String.valueOf(diseaseVOListBean.getId()));
                    MedicalInformationActivity.startMedicalInformationActivity(v.getContext(), patientBean.getLongTreatmentId(), rdCommitTreatmentInfo, patientBean.getStatus()==1, false);
                } else {
                    AddPatient addPatient = new AddPatient();
                    addPatient.setAge(patientBean.getAge());
                    addPatient.setName(patientBean.getName());
                    addPatient.setSex(patientBean.getSex());
                    addPatient.setId(patientBean.getId());
                    Intent intent = new Intent(v.getContext(), ChooseActivity.class);
                    intent.putExtra("patientInfo", addPatient);
                    intent.putExtra("diseaseVOListBean", diseaseVOListBean);
                    v.getContext().startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Inflated without attaching it to the list's parent; it appears only after onError
        // installs it as the adapter's empty view, and tapping it reloads page 1 with the current
        // filter.
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(v -> {
            pageNumber = 1;
            mPresenter.getPatientList(String.valueOf(diseaseVOListBean.getId()), patientNameString, pageNumber, PAGE_SIZE);
        });
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Clears any earlier no-more-data state so that load-more works again after a reload.
            refreshLayout.setNoMoreData(false);
            pageNumber = 1;
            mPresenter.getPatientList(String.valueOf(diseaseVOListBean.getId()), patientNameString, pageNumber, PAGE_SIZE);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Raised before the request so that the success handler sees a page above 1 and
            // appends; after page 1 this asks for page 2.
            pageNumber++;
            mPresenter.getPatientList(String.valueOf(diseaseVOListBean.getId()), patientNameString, pageNumber, PAGE_SIZE);
        });
        // Fires the refresh listener above, so the first page loads as soon as the view is set up.
        refreshLayout.autoRefresh();
    }


    /**
     * Ends a course through the API rather than the presenter. A response code of 1 counts as
     * success and reloads page 1 with the current filter, and the server's message is toasted
     * whatever the code. Errors go to App.showError and leave the list as it is.
     */
    private void finishTreatment(int treatment_id) {
        RetrofitClient.getInstance(this)
                .getApi().finishTreatment(treatment_id)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(stringBaseBean -> {
                            if (stringBaseBean.getCode() == 1) {
                                pageNumber = 1;
                                mPresenter.getPatientList(String.valueOf(diseaseVOListBean.getId()), patientNameString, pageNumber, PAGE_SIZE);
                            }
                            ToastUtils.showToast(this, stringBaseBean.getMessage());
                        },
                        throwable -> {
                            App.showError(throwable);
                        }
                );
    }

    /**
     * Same flow as finishTreatment, but it deletes the course.
     */
    private void deleteTreatmentById(int treatment_id) {
        RetrofitClient.getInstance(this)
                .getApi().deleteTreatment(treatment_id)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(stringBaseBean -> {
                            if (stringBaseBean.getCode() == 1) {
                                pageNumber = 1;
                                mPresenter.getPatientList(String.valueOf(diseaseVOListBean.getId()), patientNameString, pageNumber, PAGE_SIZE);
                            }
                            ToastUtils.showToast(this, stringBaseBean.getMessage());
                        },
                        throwable -> {
                            App.showError(throwable);
                        }
                );
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so that the two calls
        // pair up.
        TCAgent.onPageStart(this, "访问科研版-患者列表页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "访问科研版-患者列表页");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_text:
                /*
                 * c_app_deepdoc_patientListPro_addPatient_openPage
                 * “添加患者”点击时触发
                 * */
                TCAgent.onEvent(v.getContext(), "c_app_deepdoc_patientListPro_addPatient_openPage", diseaseVOListBean.getName());
                Intent intent = new Intent(v.getContext(), AddPatientActivity.class);
                intent.putExtra("diseaseVOListBean", diseaseVOListBean);
                startActivity(intent);
                break;
            case R.id.search_layout:
                Intent searchIntent = new Intent(v.getContext(), SearchPatientActivity.class);
                searchIntent.putExtra("fromType",CHOOSE_PATIENT);
                startActivity(searchIntent);
                break;
            // Clears the filter in both the label and the field before reloading, so later refresh
            // and load-more calls also go unfiltered.
            case R.id.delete:
                delete.setVisibility(View.GONE);
                patientName.setText("");
                patientNameString = "";
                pageNumber = 1;
                mPresenter.getPatientList(String.valueOf(diseaseVOListBean.getId()), "", pageNumber, PAGE_SIZE);
                break;
        }
    }

    @Override
    public void addPatientFailure(String message) {

    }

    @Override
    public void addPatientSuccess(BaseObjectBean<AddPatient> addPatientBaseObjectBean) {

    }

    /**
     * Chooses by pageNumber: page 1 replaces the rows and resets the load-more state, and any
     * later page appends. A null or empty list on page 1 swaps the list for empty_layout; on a
     * later page the rows stay and only the footer switches to no more data.
     */
    @Override
    public void getPatientListSuccess(PatientListBean patientListBean) {
        List<PatientBean> patientBeans = patientListBean.getList();
        if (null != patientBeans && !patientBeans.isEmpty()) {
            empty_layout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (pageNumber == 1) {

                adapter.setNewData(patientBeans);
                if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
                // A single page of results disables load-more straight away; a first page with
                // more pages enables it again, whichever reload brought it.
                if (!patientListBean.isHasNextPage()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.setNoMoreData(false);
                }
                adapter.setNewData(patientBeans);
            } else {
                // With no next page, the footer switches to no-more-data so that further pulls
                // stop asking.
                if (patientListBean.isHasNextPage()) {
                    if (refreshLayout.isLoading())
                        refreshLayout.finishLoadMore();
                } else {
                    if (refreshLayout.isLoading())
                        refreshLayout.finishLoadMoreWithNoMoreData();
                }
                adapter.addData(patientBeans);
            }
        } else {
            if (pageNumber == 1) {
                empty_layout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            // Both spinners are stopped here, because either a refresh or a load-more may have
            // produced the empty result.
            if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
            if (refreshLayout.isLoading())
                refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * The list keeps its current rows and the spinners stop; a failed later page is asked for
     * again by the next load-more.
     */
    @Override
    public void getPatientListFailure(String message) {
        if (refreshLayout.isLoading()) {
            // The failed page is asked for again by the next load-more.
            pageNumber--;
            refreshLayout.finishLoadMore();
        }
        if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
    }

    @Override
    public void onError(Throwable e) {
        // Recovers the same way as getPatientListFailure, then sets the error view as the
        // adapter's empty view. For example, a failed load of page 3 drops pageNumber to 2, so the
        // next pull asks for page 3 again.
        if (refreshLayout.isLoading()) {
            pageNumber--;
            refreshLayout.finishLoadMore();
        }
        if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
        App.showError(e);
        adapter.setEmptyView(errorView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public class SearchPatientReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The search action takes the name from the patient_name extra and clears the rows at
            // once, so old results are not shown while the request runs; it then shows the clear
            // icon.
            if (intent != null && intent.getAction().equals("com.ralnolix.deepdoc.searchPatient")) {
                patientName.setText(intent.getStringExtra("patient_name"));
                patientNameString = intent.getStringExtra("patient_name");
                adapter.setNewData(new ArrayList<>());
                pageNumber = 1;
                mPresenter.getPatientList(String.valueOf(diseaseVOListBean.getId()), patientNameString, pageNumber, PAGE_SIZE);
                delete.setVisibility(View.VISIBLE);
            }
            // The refresh action keeps the current name filter and reloads from page 1.
            if (intent != null && intent.getAction().equals("com.ralnolix.deepdoc.refresh_patient_list")) {
                adapter.setNewData(new ArrayList<>());
                pageNumber = 1;
                mPresenter.getPatientList(String.valueOf(diseaseVOListBean.getId()), patientNameString, pageNumber, PAGE_SIZE);
            }
        }
    }
}
