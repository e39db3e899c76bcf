/*
 * Lists hospitals through BRVAH, binding only each item's name into the hospital_name view.
 */
package com.ralnolix.deepdoc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolix.base.bean.HospitalList;
import com.ralnolix.deepdoc.R;

public class HospitalListAdapter extends BaseQuickAdapter<HospitalList.HospitalListBean, BaseViewHolder> {

    /**
     * The caller's layout must contain a view with id hospital_name.
     */
    public HospitalListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, HospitalList.HospitalListBean item) {
        helper.setText(R.id.hospital_name, item.getName());
    }
}
