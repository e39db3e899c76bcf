package com.ralnolix.deepdoc.fragment;

import com.ralnolix.deepdoc.R;

/**
 * Guide page 3.
 */
public class Guide3Fragment extends GuideFragment {

    public Guide3Fragment() {
    }

    public Guide3Fragment(int position) {
        super(position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide3;
    }
}
