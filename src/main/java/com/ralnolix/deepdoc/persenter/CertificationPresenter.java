/*
 * Runs the certification screen's two requests through CertificationModel and reports each outcome
 * to the attached view. Every method returns at once if no view is attached. Otherwise it applies
 * the shared RxScheduler transformer and ties the subscription to the view through
 * bindAutoDispose. Code 1 then goes to a success callback, any other code sends its message to a
 * failure callback, and stream errors go to onError.
 */
package com.ralnolix.deepdoc.persenter;

import com.ralnolix.base.base.BasePresenter;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.deepdoc.contract.CertificationContract;
import com.ralnolix.deepdoc.model.CertificationModel;

public class CertificationPresenter extends BasePresenter<CertificationContract.View>
        implements CertificationContract.Presenter {

    private CertificationContract.Model model = new CertificationModel();
    
    @Override
    public void getDoctor(String doctorId,boolean isMine) {
        if (!isViewAttached()) {
            return;
        }
        model.getDoctor(doctorId)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean -> {
                    if(bean.getCode() == 1) {
                        // isMine never reaches the server. It comes back unchanged with the
                        // response so the view can tell which case it asked for.
                        mView.getDoctorInfoSuccess(bean,isMine);
                    } else {
                        mView.getDoctorInfoFailure(bean.getMessage());
                    }
                },(Throwable e)-> mView.onError(e));
    }
    
    @Override
    public void getListUnAuthDoctor(int pageIndex) {
        if (!isViewAttached()) {
            return;
        }
        model.getListUnAuthDoctor(pageIndex)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean -> {
                    if(bean.getCode() == 1) {
                        mView.getListUnAuthDoctorSuccess(bean);
                    } else {
                        mView.getListUnAuthDoctorFailure(bean.getMessage());
                    }
                },(Throwable e)-> mView.onError(e));
    }
}
