/*
 * Loads paged treatment-history records of two kinds, clinical and research, each filtered by
 * disease and patient name. Both methods forward their arguments to the API from RetrofitClient
 * with the application context and return the Flowable without adding operators.
 */
package com.ralnolix.deepdoc.model;

import com.ralnolix.base.bean.ClinicalHistoryPatientBean;
import com.ralnolix.base.bean.PagerResult;
import com.ralnolix.base.bean.ResearchHistoryPatientBean;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.contract.TreatmentHistoryContract;

import io.reactivex.Flowable;

public class TreatmentHistoryModel implements TreatmentHistoryContract.Model {
    @Override
    public Flowable<PagerResult<ClinicalHistoryPatientBean>> getClinicalRecordList(int pageIndex,String diseaseId,String patientName,String startDate,String endDate) {
        // Clinical records also take a start date and an end date, passed as strings in whatever
        // format the caller uses. Results arrive as a PagerResult with no BaseObjectBean wrapper.
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi()
        .getClinicalRecordList(pageIndex,diseaseId,patientName,startDate,endDate);
    }
    
    /**
     * The research list takes no date range, only a disease and a name filter.
     */
    @Override
    public Flowable<PagerResult<ResearchHistoryPatientBean>> getResearchRecordList(int pageIndex,String diseaseId,String patientName) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().getResearchRecordList(pageIndex,diseaseId,patientName);
    }
    
}
