package com.ralnolix.deepdoc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolix.base.bean.ResearchHistoryPatientBean;
import com.ralnolix.common.util.TimeUtil;
import com.ralnolix.deepdoc.R;

/**
 * A research patient with records: patient, disease and latest visit date.
 */
public class ResearchTreatmentHistoryAdapter extends BaseQuickAdapter<ResearchHistoryPatientBean, BaseViewHolder> {

    public ResearchTreatmentHistoryAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResearchHistoryPatientBean item) {
        helper.setText(R.id.history_name, item.getName())
                .setText(R.id.history_info, ("1".equals(item.getSex()) ? "男" : "女") + "  " + item.getAge() + "岁")
                .setText(R.id.history_disease, item.getDiseaseName())
                .setText(R.id.history_time, "最近就诊 " + TimeUtil.getDateTimeString(item.getCreateTime(), "yyyy-MM-dd"));
    }
}
