/*
 * Declares the Model, View and Presenter interfaces for fetching one doctor's details and a paged
 * list of doctors awaiting review. Model calls return RxJava Flowable streams, and each View
 * success callback takes the same wrapped type as its Model call.
 */
package com.ralnolix.deepdoc.contract;

import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.DoctorBean;
import com.ralnolix.base.bean.PagerResult;
import com.ralnolix.base.bean.UserLoginData;

import io.reactivex.Flowable;

public interface CertificationContract {

    interface Model {
        //获取认证医生信息
        Flowable<BaseObjectBean<UserLoginData>> getDoctor(String doctorId);
        //获取待审核医生列表
        Flowable<BaseObjectBean<PagerResult<DoctorBean>>> getListUnAuthDoctor(int page);

    }

    interface View extends BaseView {

        /**
         * updateDoctor is a Presenter argument that Model.getDoctor does not take, so this flag
         * comes back here beside the response rather than from the request.
         */
        void getDoctorInfoSuccess(BaseObjectBean<UserLoginData> data, boolean updateDoctor);
        void getDoctorInfoFailure(String msg);

        void getListUnAuthDoctorSuccess(BaseObjectBean<PagerResult<DoctorBean>> data);
        void getListUnAuthDoctorFailure(String msg);

    }


    interface Presenter {
        //获取认证医生信息
        public abstract void getDoctor(String doctorId, boolean updateDoctor);
        //获取待审核医生列表
        public abstract void getListUnAuthDoctor(int page);
    }
}
