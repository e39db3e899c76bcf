/*
 * Shows a dialog with a progress bar and a percentage label, built in the same chained way as the
 * other dialogs: builder() inflates the layout and creates the Dialog used by the other methods.
 * setProgress hands both view updates to the bar's message queue, so download code can report
 * progress from a worker thread.
 */
package com.ralnolix.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnolix.deepdoc.R;

/**
 * Download progress: a bar and a percentage. setProgress may be called from any thread.
 */
public class CustomProgressDialog {

    private final Context context;
    private Dialog dialog;
    private ProgressBar bar;
    private TextView text;

    public CustomProgressDialog(Context context) {
        this.context = context;
    }

    public CustomProgressDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_progress_dialog, null);
        bar = view.findViewById(R.id.widget_progress_bar);
        text = view.findViewById(R.id.widget_progress_text);
        dialog = new Dialog(context, R.style.WidgetDialogStyle);
        // The width is 80% of the screen width; for example, 720 px becomes 576 px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public CustomProgressDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /** Progress in percent (0-100); the views are updated on the main thread. */
    public void setProgress(int progress) {
        // View.post runs the update on the UI thread. The label is the raw value followed by "%",
        // so 42 shows as 42%.
        bar.post(() -> {
            bar.setProgress(progress);
            text.setText(progress + "%");
        });
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
