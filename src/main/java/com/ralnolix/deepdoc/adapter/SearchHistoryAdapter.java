package com.ralnolix.deepdoc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolix.deepdoc.R;

/**
 * A past search term with a delete mark (reported as an item child click).
 */
public class SearchHistoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SearchHistoryAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.search_history_text, item)
                .addOnClickListener(R.id.search_history_delete);
    }
}
