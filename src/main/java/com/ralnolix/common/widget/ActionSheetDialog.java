/*
 * Builds a full-width dialog pinned to the bottom of the screen, holding a vertical list of
 * tappable text rows above a cancel control. builder() must run first, because it inflates the
 * layout and creates the Dialog that setCancelable, setCanceledOnTouchOutside, addSheetItem and
 * show all use. Each addSheetItem call appends a divider (except before the first row) and then a
 * row. The row's reported index is worked out from how many children the list already holds.
 */
package com.ralnolix.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralnolix.deepdoc.R;

/**
 * Bottom sheet with a list of choices and a cancel button. Choosing an item closes the sheet and
 * reports the item's index (0 for the first added).
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout items;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // Inflated with a null parent, so the root's own layout params are dropped; the content
        // width is set to the full screen width in pixels further down.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_action_sheet, null);
        items = view.findViewById(R.id.widget_sheet_items);
        dialog = new Dialog(context, R.style.WidgetDialogStyle);
        view.findViewById(R.id.widget_sheet_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        // START | BOTTOM anchors the window to the bottom edge, and since the content spans the
        // screen width it fills the bottom of the screen.
        dialog.getWindow().setGravity(Gravity.START | Gravity.BOTTOM);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rows and dividers alternate, so after n rows there are 2n-1 children and (2n-1+1)/2 = n
        // is the new row's index. With two rows (3 children) the next row gets (3+1)/2 = 2; with
        // none, (0+1)/2 = 0 and no divider is added.
        int which = (items.getChildCount() + 1) / 2; // items are separated by lines
        if (which > 0) {
            View line = new View(context);
            line.setBackgroundColor(ContextCompat.getColor(context, R.color.widget_line));
            // The divider is half a density-independent pixel tall, truncated but never below 1
            // px: density 3.0 gives 1.5, which truncates to 1 px, and density 4.0 gives 2 px.
            items.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density))));
        }
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(17);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(ContextCompat.getColor(context, R.color.blue_button));
        // The listener gets the index captured when the row was added, and it runs before the
        // sheet is dismissed.
        item.setOnClickListener(v -> {
            listener.onClick(which);
            dialog.dismiss();
        });
        // Each row is 50 dp tall, converted by multiplying by density and truncating.
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
