package com.ralnolix.deepdoc.fragment;

import com.ralnolix.deepdoc.R;

/**
 * Guide page 2.
 */
public class Guide2Fragment extends GuideFragment {

    public Guide2Fragment() {
    }

    public Guide2Fragment(int position) {
        super(position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide2;
    }
}
