/*
 * Routes patient-list and add-patient requests through PatientModel to the attached view. Both
 * methods stop when no view is attached, apply the RxScheduler transformer and bindAutoDispose
 * before subscribing, and send stream errors to onError.
 */
package com.ralnolix.deepdoc.persenter;

import com.ralnolix.base.base.BasePresenter;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.deepdoc.contract.PatientContract;
import com.ralnolix.deepdoc.model.PatientModel;

import java.util.HashMap;

public class PatientPresenter extends BasePresenter<PatientContract.View>
        implements PatientContract.Presenter {
                        
    private PatientContract.Model model = new PatientModel();
    @Override
    public void getPatientList(String diseaseId,String keyword ,int pageIndex,int pageSize) {
        if (!isViewAttached()) {
            return;
        }
        // The list response has no result code to check, so whatever arrives goes straight to
        // getPatientListSuccess.
        model.getPatientList(diseaseId,keyword,pageIndex, pageSize)
            .compose(RxScheduler.Flo_io_main())
            .as(mView.bindAutoDispose())
            .subscribe(bean -> mView.getPatientListSuccess(bean),(Throwable e)-> mView.onError(e));
    }
    
    @Override
    public void addPatient(String diseaseId, HashMap<String, String> params) {
        if (!isViewAttached()) {
            return;
        }
        model.addPatient(diseaseId,params)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean-> {
                            // Adding a patient does check the code: 1 hands the full bean to
                            // addPatientSuccess, and any other code sends only its message to
                            // addPatientFailure.
                            if(bean.getCode()==1){
                                mView.addPatientSuccess(bean );
                            } else {
                                mView.addPatientFailure(bean.getMessage());
                            }} ,(Throwable e)-> mView.onError(e));
    }
}
