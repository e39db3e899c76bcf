/*
 * Fetches one page of the news list from the API obtained through RetrofitClient. Page index and
 * page size pass through unchanged, and NewPresenter subscribes to the result.
 */
package com.ralnolix.deepdoc.model;

import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.News;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.contract.NewsContract;

import io.reactivex.Flowable;

public class NewsModel implements NewsContract.Model {
    @Override
    public Flowable<BaseObjectBean<News>> getNewsList(int pageIndex, int pageSize) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi()
                .getNewsList(pageIndex, pageSize);
    }
}
