/*
 * Backs the home screen with four server calls: banners by type, home data, an update check by
 * version and type, and a verification-state check. Every method passes its arguments straight to
 * the API from RetrofitClient and returns the Flowable. HomePresenter decides threading and how
 * each response is read.
 */
package com.ralnolix.deepdoc.model;

import com.ralnolix.base.bean.BannerBean;
import com.ralnolix.base.bean.BaseArrayBean;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.HomeData;
import com.ralnolix.base.bean.UpdateInfo;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.contract.HomeContract;

import io.reactivex.Flowable;

public class HomeModel implements HomeContract.Model {
    public HomeModel() {
    }

    @Override
    public Flowable<BaseArrayBean<BannerBean>> banner(String type) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().getBanner(type);
    }
    
    @Override
    public Flowable<HomeData> data() {
        // Unlike the other three calls, home data comes back as a bare HomeData with no
        // BaseObjectBean wrapper, so a presenter has no result code to check.
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().getHomeData();
    }

    /**
     * version and type are forwarded exactly as the caller passes them.
     */
    @Override
    public Flowable<BaseObjectBean<UpdateInfo>> isUpdate(String version,int type) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().isUpdate(version,type);
    }
    
    @Override
    public Flowable<BaseObjectBean<Object>> isCheckInfoUpdate() {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().checkVerify();
    }
}
