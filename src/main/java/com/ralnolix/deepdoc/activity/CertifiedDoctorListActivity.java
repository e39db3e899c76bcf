/*
 * Shows a paged, pull-to-refresh list of doctors awaiting verification, loaded through
 * CertificationPresenter. A refresh, or a tap on the error view, resets to page 1, and load-more
 * asks for the next page. getListUnAuthDoctorSuccess then decides whether to show the empty
 * layout, replace the rows or append them, and it sets the footer from hasNextPage. The failure
 * callbacks stop the refresh or load animation and step the page counter back after a failed
 * load-more. They then set the retry view as the list's empty view. Tapping a row opens
 * CertifiedDoctorActivity for that doctor.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.DoctorBean;
import com.ralnolix.base.bean.PagerResult;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.adapter.CertifiedDoctorAdapter;
import com.ralnolix.deepdoc.contract.CertificationContract;
import com.ralnolix.deepdoc.persenter.CertificationPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CertifiedDoctorListActivity extends BaseMvpActivity<CertificationPresenter> implements CertificationContract.View {
    private RecyclerView doctorList;
    private CertifiedDoctorAdapter adapter;
    /**
     * 1-based number of the last page requested. Load-more raises it before asking, refresh and
     * retry reset it to 1, and a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Running copy of every row loaded so far. A refresh replaces it with a new empty list.
     */
    private List<DoctorBean> doctorBeanList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout empty_layout;
    private View errorView;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CertifiedDoctorListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }


    @Override
    public void initView() {
        // The presenter is created and attached here, before any listener that calls it is
        // registered.
        mPresenter = new CertificationPresenter();
        mPresenter.attachView(this);
        TextView back = findViewById(R.id.back);
        back.setOnClickListener(view -> finish());
        TextView title = findViewById(R.id.title);
        title.setText("待认证列表");
        refreshLayout = findViewById(R.id.refresh_layout);
        doctorList = findViewById(R.id.doctor_list);
        empty_layout = findViewById(R.id.empty_layout);
        doctorList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CertifiedDoctorAdapter(R.layout.certified_doctor_item);

        /**
         * 请求错误 失败重试视图
         */
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) doctorList.getParent(), false);
        // Retry reloads page 1 directly, without showing the refresh animation.
        errorView.setOnClickListener(view -> {
            pageIndex = 1;
            doctorBeanList = new ArrayList<>();
            mPresenter.getListUnAuthDoctor(pageIndex);
        });
        adapter.setOnItemClickListener((adapter, view, position) ->
                CertifiedDoctorActivity.startActivity(view.getContext(), ((DoctorBean) adapter.getData().get(position)).getUserCode()));
        doctorList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Clears the no-more-data footer so load-more works again after a refresh.
            refreshLayout.setNoMoreData(false);
            pageIndex = 1;
            doctorBeanList = new ArrayList<>();
            mPresenter.getListUnAuthDoctor(pageIndex);
        });
        // Pre-increment, so the request asks for the next page: after page 1 has loaded, load-more
        // asks for page 2.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> mPresenter.getListUnAuthDoctor(++pageIndex));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 after a 100 ms delay each time the screen comes back, for example
        // from the detail screen after a doctor has been reviewed.
        refreshLayout.autoRefresh(100);
    }

    @Override
    public void getDoctorInfoFailure(String e) {

    }



    @Override
    public void getDoctorInfoSuccess(BaseObjectBean<UserLoginData> s, boolean refreshUi) {

    }


    @Override
    public void getListUnAuthDoctorSuccess(BaseObjectBean<PagerResult<DoctorBean>> pagerResultBaseObjectBean) {
        List<DoctorBean> list = pagerResultBaseObjectBean.getData().getList();
        // An empty first page shows the empty layout. An empty later page only ends loading and
        // marks the footer as having no more data.
        if (list == null || list.isEmpty()) {
            if (pageIndex == 1) {
                empty_layout.setVisibility(View.VISIBLE);
                doctorList.setVisibility(View.GONE);
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            return;
        }
        empty_layout.setVisibility(View.GONE);
        doctorList.setVisibility(View.VISIBLE);
        // Page 1 replaces the adapter's rows. If the server reports no next page, the footer is
        // marked as having no more data straight away, so no load-more is offered.
        if (pageIndex == 1) {
            adapter.setNewData(list);
            doctorBeanList.addAll(list);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            if (!pagerResultBaseObjectBean.getData().isHasNextPage()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            // Later pages are appended. hasNextPage decides whether the footer stays open or is
            // marked as having no more data.
            if (pagerResultBaseObjectBean.getData().isHasNextPage()) {
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMore();
                }
            } else {
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
            adapter.addData(list);
            doctorBeanList.addAll(list);
        }
    }

    @Override
    public void getListUnAuthDoctorFailure(String e) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        // The counter is stepped back only when a load-more failed. For example, if page 3 fails,
        // the counter goes back to 2, and the next load-more's ++ asks for page 3 again.
        if (refreshLayout.isLoading()) {
            pageIndex--;
            refreshLayout.finishLoadMore();
        }
        ToastUtils.showToast(this, e);
        // The retry view shows only while the adapter holds no rows, so a failed load-more leaves
        // the rows already loaded on screen.
        adapter.setEmptyView(errorView);
    }

    @Override
    public void onError(Throwable throwable) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        // Thrown errors get the same rollback of a failed load-more as server failures.
        if (refreshLayout.isLoading()) {
            pageIndex--;
            refreshLayout.finishLoadMore();
        }
        App.showError(throwable);
        adapter.setEmptyView(errorView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_certified_doctor_list;
    }
}
