/*
 * Shows one patient's treatment records for one disease in an expandable list. The static starter
 * puts both ids into the intent, initView reads them back and builds the adapter, and initData
 * fetches the records and hands the list to the adapter. A progress dialog covers the request and
 * is dismissed on both success and failure. Group and child taps are only logged as analytics
 * events before the list's default handling runs.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.adapter.MedicalRecordExpandableAdapter;
import com.tendcloud.tenddata.TCAgent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public class MedicalRecordsActivity extends BaseActivity implements BaseView {
    private ExpandableListView expandableListView;
    private MedicalRecordExpandableAdapter adapter;
    private int patientId;
    private int diseaseId;

    /**
     * Callers should open this screen through this method, since initView reads exactly these two
     * extra keys.
     */
    public static void startActivity(Context context, int patientId, int diseaseId) {
        Intent intent = new Intent(context, MedicalRecordsActivity.class);
        intent.putExtra("patientId", patientId);
        intent.putExtra("diseaseId", diseaseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_medical_records;
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            // -1 is the fallback when an extra is missing, and it is passed to the request
            // unchanged.
            patientId = getIntent().getIntExtra("patientId", -1);
            diseaseId = getIntent().getIntExtra("diseaseId", -1);
        }
        TextView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        expandableListView = findViewById(R.id.expandable_list);
        title.setText("诊疗记录");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter = new MedicalRecordExpandableAdapter();
        expandableListView.setAdapter(adapter);
        // Runs after setAdapter so the response always has an adapter to fill.
        initData();

        expandableListView.setOnGroupClickListener((viewGroup, view, groupPosition, id) -> {
            //展开时统计
            if (!viewGroup.isGroupExpanded(groupPosition)) {
                TCAgent.onEvent(view.getContext(),
                        "c_app_deepdoc_treatmentHistoryPro_treatmentList_showInfo");
            }
            return false;
        });

        expandableListView.setOnChildClickListener((viewParent, view, groupPosition,
                                                    childPosition, id) -> {
            TCAgent.onEvent(view.getContext(),
                    "c_app_deepdoc_treatmentHistoryPro_treatmentList_openPage");
            // Returning false leaves the click unconsumed.
            return false;
        });
    }

    private void initData() {
        showNormalProgressDialog("加载中...");
        RetrofitClient.getInstance(this).getApi().getMedicalRecord(patientId, diseaseId)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(bean -> {
                    // The adapter receives the whole list in one call, and the dialog closes only
                    // after the list is set.
                    adapter.setRecordList(bean.getList());
                    dismissNormalProgressDialog();
                }, e -> {
                    App.showError(e);
                    dismissNormalProgressDialog();
                });

    }

    @Override
    public void onError(Throwable e) {
        dismissNormalProgressDialog();
        App.showError(e);
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }
}
