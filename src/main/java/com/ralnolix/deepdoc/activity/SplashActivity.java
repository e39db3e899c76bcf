/*
 * Launch screen that opens the guide screen while the "is_show_guide" preference is true,
 * defaulting to true when never set, and the home screen otherwise.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.R;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化状态栏,浅色字体
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void initView() {
        // Navigates 300 ms later, posted to the main thread so the splash is drawn meanwhile.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // A missing flag counts as true, so a first launch goes to the guide.
            if (SharedPreferencesUtil.getBoolean(this, "is_show_guide", true)) {
                startActivity(new Intent(this, GuideActivity.class));
                // Both branches finish the splash so back does not return to it.
                finish();
            } else {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        }, 300);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }
}
