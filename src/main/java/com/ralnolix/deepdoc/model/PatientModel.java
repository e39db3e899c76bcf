/*
 * Supplies patient calls scoped to a disease: a paged, keyword-filtered patient list, and adding a
 * patient. Both methods forward their arguments to the API from RetrofitClient and return its
 * Flowable for PatientPresenter.
 */
package com.ralnolix.deepdoc.model;

import com.ralnolix.base.bean.AddPatient;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.PatientListBean;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.contract.PatientContract;

import io.reactivex.Flowable;

import java.util.HashMap;

public class PatientModel implements PatientContract.Model {
    @Override
    public Flowable<PatientListBean> getPatientList(String diseaseId,String keyword,int pageIndex,int pageSize) {
        // The list comes back as a bare PatientListBean, not wrapped in BaseObjectBean.
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().getPatientListByDiseaseId(diseaseId,keyword,pageIndex,pageSize);
    }
    
    @Override
    public Flowable<BaseObjectBean<AddPatient>> addPatient(String diseaseId, HashMap<String, String> params) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().addPatient(diseaseId,params);
    }
}
