/*
 * Searches hospitals within the city code passed as the "code" extra, querying the server on each
 * non-empty text change and loading further pages from the list's load-more footer. pageIndex is
 * shared by the text watcher, the load-more listener and getHospitalList: a new query resets it to
 * 1, load-more raises it, and a failed later page lowers it again. Choosing a hospital sends it as
 * a local broadcast and returns RESULT_OK with "is_finish" true; cancel also returns RESULT_OK but
 * with "is_finish" false, so callers must read that flag. Requests are tied to the activity's
 * ON_DESTROY through bindAutoDispose.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.HospitalList;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.adapter.HospitalListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.List;

public class SearchHospitalActivity extends BaseActivity implements BaseView {
    private EditText searchEdit;
    private HospitalListAdapter hospitalListAdapter;
    /**
     * One-based number of the page most recently requested.
     */
    private int pageIndex = 1;
    /**
     * The list from the first page's response; item clicks index into it by adapter position.
     */
    private List<HospitalList.HospitalListBean> hospitalListBeanList;
    private SmartRefreshLayout refreshLayout;
    /**
     * Stays null when the intent has no "code" extra.
     */
    private String currentCityCode;

    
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
        if (getIntent() != null) {
            currentCityCode = getIntent().getStringExtra("code");
        }

        searchEdit = findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box, including by the delete button, sends no query, so the
                // previous results stay on screen.
                if (!TextUtils.isEmpty(editable.toString())) {
                    // Clears a no-more-data state left by an earlier query so the new one can page
                    // again.
                    refreshLayout.setNoMoreData(false);
                    pageIndex = 1;
                    getHospitalList(pageIndex);
                }
            }
        });

        ImageView deleteEdit = findViewById(R.id.delete_edit);
        deleteEdit.setOnClickListener(view -> searchEdit.setText(""));

        TextView cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(view -> {
            Intent intent = new Intent();
            // Cancel and selection both report RESULT_OK; only "is_finish" tells them apart.
            intent.putExtra("is_finish", false);
            setResult(RESULT_OK, intent);
            finish();
        });

        refreshLayout = findViewById(R.id.refresh_layout);
        RecyclerView hospitalList = findViewById(R.id.hospital_list);
        hospitalList.setLayoutManager(new LinearLayoutManager(this));
        hospitalListAdapter = new HospitalListAdapter(R.layout.hospital_list_item);
        hospitalList.setAdapter(hospitalListAdapter);
        hospitalListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Receivers must register for "hospital_name_action" through
                // LocalBroadcastManager.
                Intent intent = new Intent("hospital_name_action");
                // The bean travels inside the Intent, so HospitalListBean has to be Serializable
                // or Parcelable.
                intent.putExtra("hospital_info", hospitalListBeanList.get(position));
                LocalBroadcastManager.getInstance(SearchHospitalActivity.this).sendBroadcast(intent);
                Intent i = new Intent();
                i.putExtra("is_finish", true);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        // Only the load-more footer triggers requests; pull-down refresh is off.
        refreshLayout.setEnableRefresh(false);//关闭下拉刷新
        refreshLayout.setOnLoadMoreListener(refresh -> {
            // Raised before the request; getHospitalList lowers it back if that page fails.
            pageIndex++;
            getHospitalList(pageIndex);
        });

    }


    /**
     * The parameter shadows the field: pageIndex is the page this call asked for, this.pageIndex
     * the shared counter. Typing "a" and then loading more twice requests pages 1, 2 and 3 for the
     * same text.
     */
    private void getHospitalList(int pageIndex) {
        // Sends city code, current text and page; AutoDispose disposes the subscription at
        // ON_DESTROY, so neither callback runs after the activity is destroyed.
        RetrofitClient.getInstance(this).getApi().getHospital(currentCityCode, searchEdit.getText().toString(), pageIndex).compose(RxScheduler.Flo_io_main()).as(bindAutoDispose()).subscribe((dataBeanBaseObjectBean -> {
            // A code of 1 means success; any other code shows the server's message as a toast.
            if (dataBeanBaseObjectBean.getCode() == 1) {
                if (pageIndex == 1) {
                    // Page 1 replaces the adapter's contents instead of appending.
                    hospitalListAdapter.setNewData(dataBeanBaseObjectBean.getData().getHospitalList());
                    hospitalListBeanList = dataBeanBaseObjectBean.getData().getHospitalList();
                    // On the last page the footer shows no more data and stops asking until a new
                    // query resets it.
                    if (dataBeanBaseObjectBean.getData().isIsLastPage()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    hospitalListAdapter.addData(dataBeanBaseObjectBean.getData().getHospitalList());
                    // The footer is finished only while it is loading, since page 1 requests come
                    // from typing rather than the footer.
                    if (refreshLayout.isLoading())
                        refreshLayout.finishLoadMore();
                    if (dataBeanBaseObjectBean.getData().isIsLastPage()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                ToastUtils.showToast(this, dataBeanBaseObjectBean.getMessage());
                // A failed first page leaves the counter at 1 and the old list untouched.
                if (pageIndex > 1) {
                    // A failed load-more ends the footer, and the next one asks for this page again.
                    this.pageIndex--;
                    refreshLayout.finishLoadMore();
                }
            }
        }), throwable -> {
            // Network or parsing errors roll back the same way: if page 3 fails, the field drops
            // to 2 and the next load-more asks for page 3 again.
            App.showError(throwable);
            if (pageIndex > 1) {
                this.pageIndex--;
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Part of BaseView; getHospitalList reports its own errors through its handler above.
     */
    @Override
    public void onError(Throwable e) {
        App.showError(e);
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        // The returned converter disposes any bound stream when the activity reaches ON_DESTROY.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_hospital;
    }
}
