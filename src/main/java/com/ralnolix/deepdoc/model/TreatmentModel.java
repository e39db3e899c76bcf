/*
 * Creates a treatment by sending the caller's string map to the API from RetrofitClient. It
 * returns the Flowable of the created TreatmentInfo and adds no scheduling or checks.
 */
package com.ralnolix.deepdoc.model;

import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.TreatmentInfo;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.contract.TreatmentContract;

import io.reactivex.Flowable;

import java.util.HashMap;

public class TreatmentModel implements TreatmentContract.Model {
    @Override
    public Flowable<BaseObjectBean<TreatmentInfo>> createTreatment(HashMap<String,String> json) {
        return  RetrofitClient.getInstance(App.getAppLicationContext()).getApi().createTreatment(json);
    }
}
