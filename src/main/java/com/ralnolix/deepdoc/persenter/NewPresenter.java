/*
 * Fetches a page of news through NewsModel and reports it to the attached view. It uses anonymous
 * Consumer classes where the other presenters use lambdas, with the same effect. A missing view
 * stops the call before any request. Code 1 calls getNewListSuccess with the full bean, any other
 * code passes the message to getNewListFailure, and errors go to onError.
 */
package com.ralnolix.deepdoc.persenter;

import com.ralnolix.base.base.BasePresenter;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.News;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.deepdoc.contract.NewsContract;
import com.ralnolix.deepdoc.model.NewsModel;

import io.reactivex.functions.Consumer;

public class NewPresenter extends BasePresenter<NewsContract.View>
        implements NewsContract.Presenter{
    
    private NewsContract.Model model=new NewsModel();
    
    @Override
    public void getNewList(int pageIndex, int pageSize) {
        if (!isViewAttached()) {
            return;
        }
        model.getNewsList(pageIndex, pageSize)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(new Consumer<BaseObjectBean<News>>() {
                    @Override
                    public void accept(BaseObjectBean<News> bean) throws Exception {
                        // The brace-less else covers only the failure call.
                        if(bean.getCode() == 1){
                            mView.getNewListSuccess(bean );
                        }else mView.getNewListFailure(bean.getMessage());
                    } } ,
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e)  {
                                mView.onError(e);
                            }
                        });
    }
    
    
}
