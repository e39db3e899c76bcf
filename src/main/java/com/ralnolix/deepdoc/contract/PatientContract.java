/*
 * Declares the Model, View and Presenter interfaces for a paged patient list filtered by disease
 * id and keyword, and for adding a patient under a disease id from a String-to-String map.
 */
package com.ralnolix.deepdoc.contract;

import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.AddPatient;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.PatientListBean;

import io.reactivex.Flowable;

import java.util.HashMap;

public interface PatientContract {

    interface Model {
        /**
         * This list stream is not wrapped in BaseObjectBean, unlike addPatient's, so the View
         * receives PatientListBean directly.
         */
        Flowable<PatientListBean> getPatientList(String diseaseId, String keyword, int page, int pageSize);

        Flowable<BaseObjectBean<AddPatient>> addPatient(String diseaseId, HashMap<String, String> params);

    }

    interface View extends BaseView {
        void getPatientListSuccess(PatientListBean data);

        void getPatientListFailure(String msg);

        void addPatientSuccess(BaseObjectBean<AddPatient> data);
        void addPatientFailure(String msg);
    }


    interface Presenter {
        public abstract void getPatientList(String diseaseId, String keyword, int page, int pageSize);
        public abstract void addPatient(String diseaseId, HashMap<String, String> params);
    }
}
