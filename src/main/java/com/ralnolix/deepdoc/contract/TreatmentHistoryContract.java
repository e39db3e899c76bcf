/*
 * Declares the Model, View and Presenter interfaces for two paged patient lists of visit records,
 * one clinical and one research. Both Model calls return a bare PagerResult stream rather than a
 * BaseObjectBean wrapper, and each has its own success and failure callback.
 */
package com.ralnolix.deepdoc.contract;

import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.ClinicalHistoryPatientBean;
import com.ralnolix.base.bean.PagerResult;
import com.ralnolix.base.bean.ResearchHistoryPatientBean;

import io.reactivex.Flowable;

//就诊记录
public interface TreatmentHistoryContract {
    interface Model {
        //临床就诊记录患者
        Flowable<PagerResult<ClinicalHistoryPatientBean>> getClinicalRecordList(int page, String diseaseId, String patientName, String startTime,
                                                                                String endTime);
        //科研就诊记录患者
        Flowable<PagerResult<ResearchHistoryPatientBean>> getResearchRecordList(int page, String diseaseId, String patientName);
    }

    interface View extends BaseView {
        void getClinicalRecordListSuccess(PagerResult<ClinicalHistoryPatientBean> data);

        void getClinicalRecordListFailure(String msg);

        void getResearchRecordListSuccess(PagerResult<ResearchHistoryPatientBean> data);

        void getResearchRecordListFailure(String msg);
    }


    interface Presenter {
        /**
         * Only the clinical query takes startTime and endTime, as strings whose format these types
         * do not fix; the research query has no date range.
         */
        public abstract void getClinicalRecordList(int page, String diseaseId, String patientName, String startTime, String endTime);

        public abstract void getResearchRecordList(int page, String diseaseId, String patientName);
    }
}
