package com.ralnolix.deepdoc.fragment;

import android.view.View;

import com.ralnolix.base.base.BaseFragment;
import com.ralnolix.deepdoc.R;

/**
 * First guide page; the page text lives in the layout. Guide2Fragment and Guide3Fragment only
 * swap the layout.
 */
public class GuideFragment extends BaseFragment {

    public GuideFragment() {
    }

    public GuideFragment(int position) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide;
    }

    @Override
    protected void initView(View view) {
    }
}
