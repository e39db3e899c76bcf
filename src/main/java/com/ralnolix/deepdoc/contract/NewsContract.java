/*
 * Declares the Model, View and Presenter interfaces for loading one page of news from a page
 * number and page size, as an RxJava Flowable of BaseObjectBean<News>.
 */
package com.ralnolix.deepdoc.contract;

import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.News;

import io.reactivex.Flowable;

public interface NewsContract {

    interface Model {
        Flowable<BaseObjectBean<News>> getNewsList(int page,int pageSize);

    }

    interface View extends BaseView {

        void getNewListSuccess(BaseObjectBean<News> data);
        void getNewListFailure(String msg);
    }


    interface Presenter {
        public abstract void getNewList(int page, int pageSize);
    }
}
