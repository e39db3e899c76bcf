/*
 * Presenter that loads two paged record lists, clinical and research, for its view. Each request
 * first checks that the view is attached, then asks the shared model for the data, applies
 * RxScheduler.Flo_io_main(), ties the subscription to the view through bindAutoDispose(), and
 * hands the result or the error back to the view.
 */
package com.ralnolix.deepdoc.persenter;

import com.ralnolix.base.base.BasePresenter;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.deepdoc.contract.TreatmentHistoryContract;
import com.ralnolix.deepdoc.model.TreatmentHistoryModel;

public class TreatmentHistoryPresenter extends BasePresenter<TreatmentHistoryContract.View> implements TreatmentHistoryContract.Presenter {

    /**
     * One model instance is created with the presenter and used by both requests.
     */
    private TreatmentHistoryContract.Model model = new TreatmentHistoryModel();


    @Override
    public void getClinicalRecordList(int page, String diseaseId, String patientName, String diagDateStart, String diagDateEnd) {
        // With no attached view there is nobody to report to, so the call returns without sending
        // a request.
        if (!isViewAttached()) return;
        // The result goes to the view unchanged; unlike TreatmentPresenter, no response code is
        // checked here.
        model.getClinicalRecordList(page, diseaseId, patientName, diagDateStart, diagDateEnd)
                .compose(RxScheduler.Flo_io_main()).as((mView).bindAutoDispose())
                .subscribe(result -> mView.getClinicalRecordListSuccess(result),
                        e -> mView.onError(e));

    }

    @Override
    public void getResearchRecordList(int page, String diseaseId, String patientName) {
        if (!isViewAttached()) return;
        model.getResearchRecordList(page, diseaseId, patientName)
                .compose(RxScheduler.Flo_io_main()).as((mView).bindAutoDispose())
                .subscribe(result -> mView.getResearchRecordListSuccess(result),
                        e -> mView.onError(e));
    }
}
