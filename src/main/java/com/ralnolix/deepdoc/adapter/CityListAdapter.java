/*
 * Draws a city list in which entries with an empty code act as section headers. Headers are
 * indented, 50-pixel gray rows with view1, view2 and the divider hidden. Coded entries are
 * 100-pixel white rows with those views shown.
 */
package com.ralnolix.deepdoc.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolix.base.bean.City;
import com.ralnolix.deepdoc.R;

public class CityListAdapter extends BaseQuickAdapter<City.CityListBean, BaseViewHolder> {
    public CityListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, City.CityListBean item) {

        // TextUtils.isEmpty counts both null and "" as empty, so a null code also yields a header.
        // Each branch sets text, height, background and every visibility, so a holder recycled
        // from the other kind is fully restyled.
        if (TextUtils.isEmpty(item.getCode())){
            helper.setText(R.id.city_name, "     " + item.getName());
            helper.setGone(R.id.view1, false);
            helper.setGone(R.id.view2, false);
            TextView tv = helper.getView(R.id.city_name);
            ViewGroup.LayoutParams lps = tv.getLayoutParams();
            // LayoutParams heights are raw pixels, not density-scaled. setLayoutParams is called
            // after the change so the view lays out again.
            lps.height=50;
            tv.setLayoutParams(lps);
            tv.setBackgroundColor(Color.parseColor("#dddddd"));
            helper.getView(R.id.line).setVisibility(View.GONE);
        }else {
            helper.setText(R.id.city_name, item.getName());
            helper.setGone(R.id.view1, true);
            helper.setGone(R.id.view2, true);
            TextView tv = helper.getView(R.id.city_name);
            ViewGroup.LayoutParams lps = tv.getLayoutParams();
            lps.height=100;
            tv.setLayoutParams(lps);
            tv.setBackgroundColor(Color.parseColor("#ffffff"));
            helper.getView(R.id.line).setVisibility(View.VISIBLE);

        }
    }
}
