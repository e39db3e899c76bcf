/*
 * Binds each DoctorBean to one list row. Name, hospital and department text are copied straight
 * from the bean, while the job title goes through the static
 * CertificationInformationActivity.getJobTitle lookup on the bean's title.
 */
package com.ralnolix.deepdoc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolix.base.bean.DoctorBean;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.activity.CertificationInformationActivity;

public class CertifiedDoctorAdapter extends BaseQuickAdapter<DoctorBean, BaseViewHolder> {

    public CertifiedDoctorAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, DoctorBean item) {
        helper.setText(R.id.name, item.getName());
        // The raw title is not shown. The row shows whatever getJobTitle returns for it.
        helper.setText(R.id.job_title, CertificationInformationActivity.getJobTitle(item.getTitle()));
        helper.setText(R.id.hospital, item.getHospitalName());
        helper.setText(R.id.department, item.getDeptName());
    }
}
