/*
 * Search box with a stored search history, serving three callers told apart by the integer
 * "fromType" extra: ChoosePatientActivity.CHOOSE_PATIENT,
 * TreatmentHistoryActivity.CLINICAL_HISTORY and TreatmentHistoryActivity.RESEARCH_HISTORY. Each
 * type reads its history as a Gson JSON string list from its own SharedPreferences key in initView
 * and writes it back to that same key in onPause, so any edit persists when the screen is left.
 * Pressing enter or tapping a history entry submits the text: for patient choosing it goes out as
 * the local broadcast "com.ralnolix.deepdoc.searchPatient" with "patient_name", for the two
 * history types it comes back as RESULT_OK with "name". Any other fromType, including the -1
 * default, keeps history only in memory and submitting does not close the screen.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.adapter.SearchHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchPatientActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEdit;
    private SearchHistoryAdapter adapter;
    /**
     * Newest entry first, with no duplicates added by this screen.
     */
    private List<String> list = new ArrayList<>();//搜索历史
    /**
     * -1 when the intent has no "fromType" extra.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化状态栏,浅色字体
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("fromType", -1);

            // Each branch reads the key that onPause writes for the same fromType.
            if (fromType == ChoosePatientActivity.CHOOSE_PATIENT) {
                //获取之前保存的搜索历史
                String patientList = SharedPreferencesUtil.getString(this, "search_history", "");
                if (!TextUtils.isEmpty(patientList)) {
                    // Gson replaces the list with one parsed from the stored JSON, which must be
                    // an array of strings.
                    list = new Gson().fromJson(patientList, new TypeToken<List<String>>() {
                    }.getType());
                    //恢复未保存之前的状态
                    if (adapter != null) {
                        setData();
                    }
                }
            }

            // Clinical searches keep their own history, separate from patient searches.
            if(fromType == TreatmentHistoryActivity.CLINICAL_HISTORY){
                //获取之前保存的搜索历史
                String searchClinical = SharedPreferencesUtil.getString(this, "search_clinical_history", "");
                if (!TextUtils.isEmpty(searchClinical)) {
                    list = new Gson().fromJson(searchClinical, new TypeToken<List<String>>() {
                    }.getType());
                    //恢复未保存之前的状态
                    if (adapter != null) {
                        setData();
                    }
                }
            }

            // Research searches use a third, separate key.
            if(fromType == TreatmentHistoryActivity.RESEARCH_HISTORY){
                String searchResearch = SharedPreferencesUtil.getString(this, "search_research_history", "");
                if (!TextUtils.isEmpty(searchResearch)) {
                    list = new Gson().fromJson(searchResearch, new TypeToken<List<String>>() {
                    }.getType());
                    //恢复未保存之前的状态
                    if (adapter != null) {
                        setData();
                    }
                }
            }

        }
        searchEdit = findViewById(R.id.search_edit);
        TextView cancel = findViewById(R.id.cancel);
        ImageView deleteEdit = findViewById(R.id.delete_edit);
        ImageView deleteAllHistory = findViewById(R.id.delete_all_history);
        cancel.setOnClickListener(this);
        deleteEdit.setOnClickListener(this);
        deleteAllHistory.setOnClickListener(this);


        RecyclerView searchHistoryList = findViewById(R.id.search_history_list);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press of enter submits once instead of also
                // on key release.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Blank or whitespace-only text submits nothing, though enter is still
                    // consumed below.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        // A repeated term is neither added again nor moved to the top: with [b,
                        // a], searching "a" leaves [b, a], while a new "c" gives [c, b, a].
                        if (!list.contains(searchEdit.getText().toString().trim())) {
                            list.add(0, searchEdit.getText().toString().trim());
                            setData();
                        }

                        if (fromType == ChoosePatientActivity.CHOOSE_PATIENT) {
                            // Receivers must register for this action through
                            // LocalBroadcastManager to get the name.
                            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent("com.ralnolix.deepdoc.searchPatient").putExtra("patient_name", searchEdit.getText().toString().trim()));
                            finish();
                        }
                        // The two history callers get the name back through onActivityResult
                        // instead of a broadcast.
                        if (fromType == TreatmentHistoryActivity.CLINICAL_HISTORY || fromType == TreatmentHistoryActivity.RESEARCH_HISTORY) {
                            Intent i = new Intent();
                            i.putExtra("name",searchEdit.getText().toString().trim());
                            setResult(RESULT_OK,i);
                            finish();
                        }
                    }
                    // Consuming enter keeps the EditText from handling the key itself.
                    return true;
                }
                // Every other key falls through to normal EditText handling.
                return false;
            }

        });
        searchHistoryList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchHistoryAdapter(R.layout.search_history_item);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Puts the chosen entry in the box with the cursor at its end; the entry keeps its
                // place in the history.
                searchEdit.setText(list.get(position));
                searchEdit.setSelection(list.get(position).length());
                if (fromType == ChoosePatientActivity.CHOOSE_PATIENT) {
                    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent("com.ralnolix.deepdoc.searchPatient").putExtra("patient_name", searchEdit.getText().toString().trim()));
                    finish();
                }

                if (fromType == TreatmentHistoryActivity.CLINICAL_HISTORY || fromType == TreatmentHistoryActivity.RESEARCH_HISTORY) {
                    Intent i = new Intent();
                    i.putExtra("name",searchEdit.getText().toString().trim());
                    setResult(RESULT_OK,i);
                    finish();
                }

            }
        });
        // Fires for the item's child views registered by the adapter and removes that entry;
        // list.remove with the string drops its first match, which is that entry since duplicates
        // are not added.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                list.remove(list.get(position));
                setData();
            }
        });
        searchHistoryList.setAdapter(adapter);

        // Shows the history loaded at the top of initView.
        setData();

    }

    private void setData() {
        adapter.setNewData(list);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(fromType == ChoosePatientActivity.CHOOSE_PATIENT){
            SharedPreferencesUtil.putString(this, "search_history", new Gson().toJson(list));
        }

        if(fromType == TreatmentHistoryActivity.CLINICAL_HISTORY){
            SharedPreferencesUtil.putString(this, "search_clinical_history", new Gson().toJson(list));
        }
        if(fromType == TreatmentHistoryActivity.RESEARCH_HISTORY){
            SharedPreferencesUtil.putString(this, "search_research_history", new Gson().toJson(list));
        }


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_patient;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Leaves without a result or broadcast; onPause still saves the history.
                finish();
                break;
            case R.id.delete_edit:
                searchEdit.setText("");
                break;
            case R.id.delete_all_history://删除全部搜索历史
                // A fresh empty list, which onPause stores as "[]" so the next visit also starts
                // empty.
                list = new ArrayList<>();
                setData();
                break;
        }
    }
}
