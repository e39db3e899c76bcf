/*
 * Gives the certification screen two server calls: one doctor's details by id, and one page of
 * doctors not yet authenticated. Each method gets the API from RetrofitClient with the application
 * context and returns its Flowable with no operators added. CertificationPresenter adds
 * scheduling, lifecycle binding and the result-code check.
 */
package com.ralnolix.deepdoc.model;

import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.DoctorBean;
import com.ralnolix.base.bean.PagerResult;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.contract.CertificationContract;

import io.reactivex.Flowable;

public class CertificationModel implements CertificationContract.Model {
    
    @Override
    public Flowable<BaseObjectBean<UserLoginData>> getDoctor(String doctorId) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().getDoctorInfo(doctorId);
    }
    
    @Override
    public Flowable<BaseObjectBean<PagerResult<DoctorBean>>> getListUnAuthDoctor(int pageIndex) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().getListUnAuthDoctor(pageIndex);
    }
    
}
