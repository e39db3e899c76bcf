/*
 * Presenter that submits a new treatment from a map of form parameters and tells its view whether
 * it succeeded.
 */
package com.ralnolix.deepdoc.persenter;

import com.ralnolix.base.base.BasePresenter;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.deepdoc.contract.TreatmentContract;
import com.ralnolix.deepdoc.model.TreatmentModel;

import java.util.HashMap;

public class TreatmentPresenter extends BasePresenter<TreatmentContract.View> implements TreatmentContract.Presenter {

    private TreatmentContract.Model model = new TreatmentModel();

    @Override
    public void createTreatment(HashMap<String, String> params) {
        // With no view attached, nothing is sent.
        if (!isViewAttached()) return;
        model.createTreatment(params)
                .compose(RxScheduler.Flo_io_main()).as(mView.bindAutoDispose())
                .subscribe(data -> {
                    // Only a code of exactly 1 counts as success; any other code, for example 0,
                    // passes the server message to createTreatmentFailure.
                    if (data.getCode() == 1) {
                        mView.createTreatmentSuccess(data);
                    } else {
                        mView.createTreatmentFailure(data.getMessage());
                    }
                }, e -> {
                    // A stream error reaches the view twice, first through onError and then
                    // through createTreatmentFailure with the exception message, which may be
                    // null.
                    mView.onError(e);
                    mView.createTreatmentFailure(e.getMessage());
                });
    }

}
