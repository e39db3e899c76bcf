package com.ralnolix.deepdoc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolix.base.bean.ClinicalHistoryPatientBean;
import com.ralnolix.common.util.TimeUtil;
import com.ralnolix.deepdoc.R;

/**
 * A past clinical record: patient, disease and date.
 */
public class TreatmentHistoryAdapter extends BaseQuickAdapter<ClinicalHistoryPatientBean, BaseViewHolder> {

    public TreatmentHistoryAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClinicalHistoryPatientBean item) {
        helper.setText(R.id.history_name, item.getName())
                .setText(R.id.history_info, ("1".equals(item.getSex()) ? "男" : "女") + "  " + item.getAge() + "岁")
                .setText(R.id.history_disease, item.getDiseaseName())
                .setText(R.id.history_time, TimeUtil.getDateTimeString(item.getCreateTime(), "yyyy-MM-dd"));
    }
}
