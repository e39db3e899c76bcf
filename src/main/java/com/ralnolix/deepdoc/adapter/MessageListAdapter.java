/*
 * Backs a RecyclerView of messages held in one list that setData replaces, addAll extends and
 * remove shrinks, each with the matching change notification. Each row's Holder records where a
 * touch went down, then passes the adapter position, the bean and, for long presses, that x
 * coordinate to the screen's ItemClick callback. When remove empties the list, the callback's
 * notifyRefresh is called.
 */
package com.ralnolix.deepdoc.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolix.base.bean.MessageBean;
import com.ralnolix.common.util.TimeUtil;
import com.ralnolix.deepdoc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Message rows: title, first line of the content, time and an unread dot. A tap opens, a long
 * press (with the touch x) asks to delete; removing the last row asks the screen to reload.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.Holder> {
    private List<MessageBean> data = new ArrayList<>();
    private ItemClick itemClick;

    public interface ItemClick {
        void notifyRefresh();

        void itemOnClick(int position, MessageBean bean);

        void itemOnLongClick(int position, MessageBean bean, View view, int x);
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setData(List<MessageBean> list) {
        // Keeps a copy, so later changes to the caller's list are not seen here, and addAll and
        // remove never change the caller's list.
        data = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void addAll(List<MessageBean> list) {
        int start = data.size();
        data.addAll(list);
        // Announces only the appended range, starting at the old size; 10 rows plus 5 new ones
        // gives an insert at 10 with a count of 5.
        notifyItemRangeInserted(start, list.size());
    }

    public void remove(int position) {
        // Out-of-range positions, including NO_POSITION (-1), are ignored.
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(position);
        // Fires only when a removal leaves the list empty; setData with an empty list does not
        // trigger it.
        if (data.isEmpty() && itemClick != null) {
            itemClick.notifyRefresh();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MessageBean bean = data.get(position);
        holder.title.setText(bean.getTitle());
        holder.content.setText(bean.getContent());
        holder.time.setText(TimeUtil.getTime(bean.getCreateTime(), TimeUtil.DEFAULT_DATE_FORMAT));
        // isRead 0 shows the dot. Any other value hides it with INVISIBLE, which keeps its space
        // so the row layout does not shift.
        holder.unread.setVisibility(bean.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView title, content, time;
        final View unread;
        /**
         * The x of the last ACTION_DOWN, in the row's own coordinates; the long-click handler
         * reads it.
         */
        int touchX;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.message_title);
            content = view.findViewById(R.id.message_content);
            time = view.findViewById(R.id.message_time);
            unread = view.findViewById(R.id.message_unread);
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getX();
                }
                // Returning false lets the touch continue on to the click and long-click handling.
                return false;
            });
            view.setOnClickListener(v -> {
                // The position is read at tap time because bound positions go stale after inserts
                // and removals; NO_POSITION, while a change is pending, is skipped.
                int position = getAdapterPosition();
                if (itemClick != null && position != RecyclerView.NO_POSITION) {
                    itemClick.itemOnClick(position, data.get(position));
                }
            });
            view.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if (itemClick != null && position != RecyclerView.NO_POSITION) {
                    itemClick.itemOnLongClick(position, data.get(position), v, touchX);
                }
                // Consumes the long press even when there is no callback, so a long press never
                // also fires the click.
                return true;
            });
        }
    }
}
