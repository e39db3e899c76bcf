/*
 * Wraps an Android Dialog in a chained builder for a centred alert whose title, message and up to
 * two buttons are TextViews in one inflated layout. builder() must come first, because it looks up
 * all the views and creates the Dialog that every other method touches. setGone() hides the four
 * text parts, and each setter reveals the part it fills through the shared show(TextView, ..)
 * helper. show() then sets the divider visibility from whichever buttons ended up visible, so
 * setters called after show() leave the dividers as they were.
 */
package com.ralnolix.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.ralnolix.deepdoc.R;

/**
 * Centred alert: optional title and message, one or two buttons. Built as
 * {@code new CustomDialog(ctx).builder().setGone().setTitle(..)...show()}. Buttons only run the
 * caller's listener; callers dismiss.
 */
public class CustomDialog {

    private final Context context;
    private Dialog dialog;
    private TextView title, msg, negative, positive;
    private View line, buttonLine;

    public CustomDialog(Context context) {
        this.context = context;
    }

    public CustomDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_custom_dialog, null);
        title = view.findViewById(R.id.widget_dialog_title);
        msg = view.findViewById(R.id.widget_dialog_msg);
        line = view.findViewById(R.id.widget_dialog_line);
        negative = view.findViewById(R.id.widget_dialog_negative);
        buttonLine = view.findViewById(R.id.widget_dialog_button_line);
        positive = view.findViewById(R.id.widget_dialog_positive);
        dialog = new Dialog(context, R.style.WidgetDialogStyle);
        // The content width is 80% of the screen width, truncated; for example, 1080 px gives 864
        // px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /** Hides every part; each setter below shows the part it fills. */
    public CustomDialog setGone() {
        title.setVisibility(View.GONE);
        msg.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        return this;
    }

    public CustomDialog setTitle(String text, String color) {
        // Color.parseColor accepts strings such as "#333333" and throws IllegalArgumentException
        // for text it cannot parse.
        show(title, text, Color.parseColor(color));
        return this;
    }

    public CustomDialog setMsg(String text, String color) {
        show(msg, text, Color.parseColor(color));
        return this;
    }

    /**
     * The gravity is applied before the text and colour, and the two-argument setMsg does not
     * reset it, so it stays on this dialog.
     */
    public CustomDialog setMsg(String text, int gravity, String color) {
        msg.setGravity(gravity);
        return setMsg(text, color);
    }

    public CustomDialog setPositiveButton(String text, View.OnClickListener listener) {
        // Reuses the button's current text colour, so the colour from the layout, or from an
        // earlier call, stays in place.
        return button(positive, text, positive.getCurrentTextColor(), listener);
    }

    public CustomDialog setPositiveButton(String text, @ColorRes int color, View.OnClickListener listener) {
        return button(positive, text, ContextCompat.getColor(context, color), listener);
    }

    public CustomDialog setNegativeButton(String text, View.OnClickListener listener) {
        return button(negative, text, negative.getCurrentTextColor(), listener);
    }

    public CustomDialog setNegativeButton(String text, @ColorRes int color, View.OnClickListener listener) {
        return button(negative, text, ContextCompat.getColor(context, color), listener);
    }

    /**
     * Shared by all four button setters. The listener replaces any earlier one and does not
     * dismiss the dialog by itself.
     */
    private CustomDialog button(TextView button, String text, int color, View.OnClickListener listener) {
        show(button, text, color);
        button.setOnClickListener(listener);
        return this;
    }

    private void show(TextView view, String text, int color) {
        view.setText(text);
        view.setTextColor(color);
        view.setVisibility(View.VISIBLE);
    }

    public CustomDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        // The dividers follow the buttons: the line above them shows if either button is visible,
        // and the one between them only if both are. With a positive button only, line is VISIBLE
        // and buttonLine is GONE.
        boolean pos = positive.getVisibility() == View.VISIBLE, neg = negative.getVisibility() == View.VISIBLE;
        line.setVisibility(pos || neg ? View.VISIBLE : View.GONE);
        buttonLine.setVisibility(pos && neg ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public boolean isShowing() {
        // The null check lets this be asked before builder() has created the dialog.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
