/*
 * Declares the Model, View and Presenter interfaces for the home screen: home data, a banner list
 * for a group id, an app update check from a version string and an int, and an info-update check.
 * Model calls return RxJava Flowable streams, and the View callbacks take the matching payload
 * types.
 */
package com.ralnolix.deepdoc.contract;

import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.BannerBean;
import com.ralnolix.base.bean.BaseArrayBean;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.HomeData;
import com.ralnolix.base.bean.UpdateInfo;

import io.reactivex.Flowable;

public interface HomeContract {

    interface Model {
        Flowable<HomeData> data();
        Flowable<BaseArrayBean<BannerBean>> banner(String groupId);
        Flowable<BaseObjectBean<UpdateInfo>>isUpdate(String version,int local);
        Flowable<BaseObjectBean<Object>> isCheckInfoUpdate();

    }

    interface View extends BaseView {

        void getHomeDataSuccess(HomeData data);
        void getHomeDataFailure(String msg);

        void getBannerSuccess(BaseArrayBean<BannerBean> data);
        /**
         * Unlike the other failure callbacks in these contracts, this one takes the banner
         * response itself rather than a message string.
         */
        void getBannerFailure(BaseArrayBean<BannerBean> data);

        void needUpdate(BaseObjectBean<UpdateInfo> data);

        void isCheckInfoUpdate(BaseObjectBean<Object> data);
    }


    interface Presenter {
        public abstract void getHomeData();
        public abstract void getBanner(String group);
        public abstract void isNeedUpdate(String version,int local);
        public abstract void isCheckInfoUpdate();

    }
}
