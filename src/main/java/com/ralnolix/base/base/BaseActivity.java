/*
 * Gives every screen a fixed start-up order and one shared blocking progress dialog: onCreate sets
 * the layout named by getLayoutId and only then calls initView.
 */
package com.ralnolix.base.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // initView runs after setContentView, so the views of the layout can already be looked up
        // here.
        initView();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public void showNormalProgressDialog(String msg) {
        // The dialog is created once, cannot be cancelled by the user, and is reused; later calls
        // only change its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissNormalProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
