/*
 * Declares the Model, View and Presenter interfaces for creating a treatment from a
 * String-to-String parameter map; the Model emits a Flowable of BaseObjectBean<TreatmentInfo>, the
 * type the View's success callback takes.
 */
package com.ralnolix.deepdoc.contract;

import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.TreatmentInfo;

import io.reactivex.Flowable;

import java.util.HashMap;

public interface TreatmentContract {

    interface Model {
        Flowable<BaseObjectBean<TreatmentInfo>> createTreatment(HashMap<String, String> params);

    }

    interface View extends BaseView {

        void createTreatmentSuccess(BaseObjectBean<TreatmentInfo> data);

        void createTreatmentFailure(String msg);
    }


    interface Presenter {
        public abstract void createTreatment(HashMap<String, String> params);

    }
}
