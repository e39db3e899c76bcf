package com.ralnolix.deepdoc.utils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * A small list popup next to an anchor view. The item click listener may be set after show().
 */
public class PopupWindowList {
    private final Context context;
    private final ListPopupWindow popup;
    private AdapterView.OnItemClickListener itemClickListener;

    public PopupWindowList(Context context) {
        this.context = context;
        popup = new ListPopupWindow(context);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

    public void setAnchorView(View anchor) {
        popup.setAnchorView(anchor);
    }

    public void setItemData(List<String> data) {
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, data));
    }

    public void setModal(boolean modal) {
        popup.setModal(modal);
    }

    public void show() {
        popup.show();
    }

    public void hide() {
        popup.dismiss();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
