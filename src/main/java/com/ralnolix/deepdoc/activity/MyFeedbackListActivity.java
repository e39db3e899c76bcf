/*
 * Shows the user's submitted feedback as a paged list with pull-to-refresh. Refresh and the error
 * view reset pageIndex to 1, pull-up increments it, and each change calls initData to request
 * PAGE_SIZE items. initData either replaces the adapter data on page 1 or appends it on later
 * pages. The response also sets the refresh layout's finish states and whether more pages can
 * load. Failed later pages roll pageIndex back, and FeedbackAdapter binds each item's type, date,
 * content, optional image and optional reply.
 */
package com.ralnolix.deepdoc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.bean.FeedBackListBean;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.TimeUtil;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.List;

public class MyFeedbackListActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recycler_view;
    private FeedbackAdapter adapter;
    private RelativeLayout empty_layout;
    /**
     * 1-based number of the page most recently requested; the refresh, load-more and error-view
     * callbacks all change it.
     */
    private int pageIndex = 1;
    private static final int PAGE_SIZE = 15;
    /**
     * Set as the adapter's empty view after any failed request; tapping it reloads from page 1.
     */
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void initView() {
        TextView backView = findViewById(R.id.back);
        TextView titleView = findViewById(R.id.title);
        backView.setOnClickListener(v -> finish());
        titleView.setText("我的反馈");

        refreshLayout = findViewById(R.id.refresh_layout);
        recycler_view = findViewById(R.id.recycler_view);
        empty_layout = findViewById(R.id.empty_layout);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedbackAdapter(R.layout.feedback_list_new_item);
        recycler_view.setAdapter(adapter);

        // Inflated against the list's parent for layout params but left unattached, so the adapter
        // can place it as its empty view.
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recycler_view.getParent(), false);
        errorView.setOnClickListener(v -> {
            pageIndex = 1;
            initData();
        });

        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Clears the no-more-data state left by an earlier last page, so pull-up works again
            // after a refresh.
            refreshLayout.setNoMoreData(false);
            pageIndex = 1;
            initData();
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            pageIndex++;
            initData();
        });
        // Fires the refresh listener, which makes the first page-1 request.
        refreshLayout.autoRefresh();

    }

    private void initData() {
        RetrofitClient.getInstance(this).getApi().
                        getSuggestList(pageIndex, PAGE_SIZE)
                .compose(RxScheduler.Flo_io_main())
                .as(
                        AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    if (bean.getCode() == 1) {
                        List<FeedBackListBean> listBeans = bean.getData().getList();
                        // An empty or missing list on page 1 swaps the list for the empty layout.
                        // On a later page it only ends loading and marks that no more data is
                        // left.
                        if (listBeans == null || listBeans.isEmpty()) {
                            if (pageIndex == 1) {
                                empty_layout.setVisibility(View.VISIBLE);
                                recycler_view.setVisibility(View.GONE);
                            }
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.finishRefresh();
                            }
                            if (refreshLayout.isLoading()) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            empty_layout.setVisibility(View.GONE);
                            recycler_view.setVisibility(View.VISIBLE);
                            // Page 1 replaces the data. Example: 15 items with hasNextPage false
                            // show the list and block pull-up at once.
                            if (pageIndex == 1) {
                                adapter.setNewData(listBeans);
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.finishRefresh();
                                }
                                if (!bean.getData().isHasNextPage()) {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                                adapter.setNewData(listBeans);
                            } else {
                                // A later page ends the load-more state, either normally or as the
                                // last page, then appends its items. Example: page 3 returning 7
                                // items with hasNextPage false appends them and stops further
                                // loads.
                                if (bean.getData().isHasNextPage()) {
                                    if (refreshLayout.isLoading()) {
                                        refreshLayout.finishLoadMore();
                                    }
                                } else {
                                    if (refreshLayout.isLoading()) {
                                        refreshLayout.finishLoadMoreWithNoMoreData();
                                    }
                                }
                                adapter.addData(listBeans);
                            }
                        }
                    } else {
                        // A non-success code shows the server message only when one is given.
                        if (!TextUtils.isEmpty(bean.getMessage())) {
                            ToastUtils.showToast(this, bean.getMessage());
                        }

                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }
                        // A failed later page is asked for again by the next pull-up.
                        if (refreshLayout.isLoading()) {
                            refreshLayout.finishLoadMore();
                            pageIndex--;
                        }
                        adapter.setEmptyView(errorView);
                    }
                }, throwable -> {
                    // Network or parse failures get the same cleanup as a non-success code, plus
                    // the app-wide error display.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                        pageIndex--;
                    }
                    App.showError(throwable);
                    adapter.setEmptyView(errorView);
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_feedback_list;
    }

    /**
     * Binds one FeedBackListBean per row. convert runs again for recycled rows, so each branch
     * sets both visibility and content and no values carry over from an earlier item.
     */
    public class FeedbackAdapter extends BaseQuickAdapter<FeedBackListBean, BaseViewHolder> {

        public FeedbackAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, FeedBackListBean item) {

            helper.setText(R.id.feedback_type, "反馈类型：" + item.getSuggestTypeStr());
            // createTime is shown as a year-month-day date.
            helper.setText(R.id.commit_time, "提交时间：" + TimeUtil.getDateTimeString(item.getCreateTime(), "yyyy-MM-dd"));

            helper.setText(R.id.content, item.getSuggestContent());
            // setGone(id, true) shows the view and false hides it. When there is an image URL, the
            // image loads with a placeholder, and tapping it opens the URL in PhotoViewActivity.
            if (item.getExtraImgUrl() != null) {
                helper.setGone(R.id.image, true);
                ImageView imageView = helper.getView(R.id.image);
                Glide.with(helper.itemView.getContext()).load(item.getExtraImgUrl()).
                        placeholder(R.drawable.error_photo).into(imageView);
                imageView.setOnClickListener(v -> PhotoViewActivity.startActivity(v.getContext(), item.getExtraImgUrl()));
            } else {
                helper.setGone(R.id.image, false);
            }
            // Without a reply the reply layout is hidden, but its text is still set so a recycled
            // row keeps no earlier reply.
            if (item.getReContent() != null) {
                helper.setGone(R.id.recontent_layout, true);
                helper.setText(R.id.re_content, item.getReContent());
            } else {
                helper.setGone(R.id.recontent_layout, false);
                helper.setText(R.id.re_content, "待回复");
            }
        }
    }
}
