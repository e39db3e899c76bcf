package com.ralnolix.deepdoc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolix.deepdoc.R;

import java.util.List;

/**
 * Numbered lines of the result page: type 1 = suggested next checks, 0 = differential diagnoses.
 */
public class NextCheckAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private final int type;

    public NextCheckAdapter(int layoutResId, List<String> data, int type) {
        super(layoutResId, data);
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Checks are numbered; diagnoses get a bullet.
        helper.setText(R.id.next_check_text, (type == 1 ? (helper.getLayoutPosition() + 1) + ". " : "· ") + item);
    }
}
