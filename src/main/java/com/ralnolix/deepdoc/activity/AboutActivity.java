/*
 * A screen showing the app's version text below a back control; the layout comes from getLayoutId
 * and the views are wired in initView.
 */
package com.ralnolix.deepdoc.activity;

import android.widget.TextView;

import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.common.util.AppUtils;
import com.ralnolix.deepdoc.R;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        TextView version = findViewById(R.id.about_version);
        version.setText("版本 " + AppUtils.getVersionName(this));
    }
}
