package com.ralnolix.deepdoc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnolix.base.base.BaseMvpFragment;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.News;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.adapter.NewsAdapter;
import com.ralnolix.deepdoc.contract.NewsContract;
import com.ralnolix.deepdoc.persenter.NewPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * News list tab. It loads pages of PAGE_SIZE (15) items, and pageNumber is 1-based.
 */
public class NewsFragment extends BaseMvpFragment<NewPresenter> implements NewsContract.View {

    private RecyclerView newsList;
    private SmartRefreshLayout refreshLayout;
    /**
     * Pull-to-refresh and the error-view retry reset this to 1, and each load-more increments it
     * before requesting. It therefore always names the page last requested; after two load-mores
     * it is 3.
     */
    private int pageNumber = 1;
    private static final int PAGE_SIZE = 15;
    private NewsAdapter adapter;
    private RelativeLayout empty_layout;
    private View error_view;

    public NewsFragment() {
        // Required empty public constructor
    }

    public static NewsFragment newInstance(String param1, String param2) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new NewPresenter();
        mPresenter.attachView(this);
    }

    /**
     * The analytics page view starts when the tab becomes visible and ends in onPause.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            TCAgent.onPageStart(getContext(), "访问资讯列表页");
        }
    }

    @Override
    protected void initView(View v) {
        refreshLayout = v.findViewById(R.id.refresh_layout);
        newsList = v.findViewById(R.id.news_list);
        empty_layout = v.findViewById(R.id.empty_layout);
        error_view = v.findViewById(R.id.error_layout);

        // Retry always restarts from page 1.
        error_view.setOnClickListener(v1 -> {
            error_view.setVisibility(View.GONE);
            pageNumber = 1;
            mPresenter.getNewList(pageNumber, PAGE_SIZE);
        });


        newsList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NewsAdapter();
        newsList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshLayout.setNoMoreData(false);
            pageNumber = 1;
            mPresenter.getNewList(pageNumber, PAGE_SIZE);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            pageNumber++;
            mPresenter.getNewList(pageNumber, PAGE_SIZE);
        });
        // The first page is loaded through the refresh listener after 200 ms.
        refreshLayout.autoRefresh(200);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void getNewListSuccess(BaseObjectBean<News> news) {
        List<News.NewBean> mDatas = news.getData().getList();
        // An empty page shows the empty view only on page 1. In every case the spinner is stopped
        // and load-more is closed.
        if (mDatas == null || mDatas.isEmpty()) {
            if (pageNumber == 1) {
                empty_layout.setVisibility(View.VISIBLE);
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            empty_layout.setVisibility(View.GONE);
            newsList.setVisibility(View.VISIBLE);
            if (pageNumber == 1) {
                adapter.setData(mDatas);
                if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
                // A first page with no next page disables load-more straight away. Pull-to-refresh
                // re-enables it through setNoMoreData(false).
                if (!news.getData().isHasNextPage()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                if (news.getData().isHasNextPage()) {
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                adapter.addAll(mDatas);
            }
        }

    }

    @Override
    public void getNewListFailure(String message) {
        // A failure on a later page leaves the shown items in place and closes load-more until the
        // next pull-to-refresh.
        if (pageNumber == 1) {
            empty_layout.setVisibility(View.VISIBLE);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        App.showError(throwable);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        // Only a page-1 error swaps the list for the retry view. Later pages keep the list.
        if (pageNumber == 1) {
            newsList.setVisibility(View.GONE);
            error_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), "访问资讯列表页");
    }
}
