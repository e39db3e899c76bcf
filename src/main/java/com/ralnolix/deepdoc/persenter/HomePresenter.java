/*
 * Drives the home screen's four requests through HomeModel and delivers the results to the
 * attached view. Each method returns without a request when no view is attached, then applies the
 * RxScheduler transformer and the view's bindAutoDispose before subscribing; errors go to onError.
 * Only the banner call checks the result code. The other three pass the whole response on for the
 * view to judge.
 */
package com.ralnolix.deepdoc.persenter;

import com.ralnolix.base.base.BasePresenter;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.deepdoc.contract.HomeContract;
import com.ralnolix.deepdoc.model.HomeModel;

public class HomePresenter extends BasePresenter<HomeContract.View>
        implements HomeContract.Presenter{
    
    private HomeContract.Model model=new HomeModel();
    
    @Override
    public void getBanner(String type ) {
        if (!isViewAttached()) {
            return;
        }
        
        model.banner(type)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean-> {
                    if(bean.getCode() == 1){
                        mView.getBannerSuccess(bean);
                    } else {
                        // The failure callback receives the whole bean, not only its message.
                        mView.getBannerFailure(bean);
                    }} ,(Throwable e)-> mView.onError(e));
    
    }
    
    @Override
    public void getHomeData() {
        if (!isViewAttached()) {
            return;
        }
    
        // Home data has no result code, so any response that arrives counts as success.
        model.data()
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(data-> mView.getHomeDataSuccess(data) ,(Throwable e)-> mView.onError(e));
    }
    
    @Override
    public void isCheckInfoUpdate() {
        if (!isViewAttached()) {
            return;
        }
    
        model.isCheckInfoUpdate()
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean-> mView.isCheckInfoUpdate(bean) ,(Throwable e)-> mView.onError(e));
    }
    
    @Override
    public void isNeedUpdate(String version,int type) {
        if (!isViewAttached()) {
            return;
        }
    
        model.isUpdate(version,type)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean-> mView.needUpdate(bean), (Throwable e)->mView.onError(e));
    }

}
