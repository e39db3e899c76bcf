/*
 * Puts each plain string in the list straight into its row's hospital_name text view, unformatted.
 */
package com.ralnolix.deepdoc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolix.deepdoc.R;

public class CitySectionsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public CitySectionsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.hospital_name, item);
    }
}
