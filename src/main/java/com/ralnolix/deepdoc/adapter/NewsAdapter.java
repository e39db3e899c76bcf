/*
 * Backs a RecyclerView of news entries: setData replaces a private copy of the list, and addAll
 * appends to it with a range notification. Rows show the title, the creation date formatted as
 * yyyy-MM-dd and a picture Glide loads from the entry's URL. A tap starts WebViewActivity with
 * type 4, the link and the title.
 */
package com.ralnolix.deepdoc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralnolix.base.bean.News;
import com.ralnolix.common.util.TimeUtil;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows: picture, title and date. A tap opens the article (WebViewActivity type 4).
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.Holder> {
    private List<News.NewBean> data = new ArrayList<>();

    public void setData(List<News.NewBean> list) {
        // Keeps a copy, so later changes to the caller's list do not put the adapter out of step
        // with its notifications.
        data = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void addAll(List<News.NewBean> list) {
        int start = data.size();
        data.addAll(list);
        // Announces only the new rows, starting at the previous size; 20 rows plus 10 gives an
        // insert at 20 with a count of 10.
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        News.NewBean bean = data.get(position);
        holder.title.setText(bean.getTitle());
        holder.time.setText(TimeUtil.getDateTimeString(bean.getCreateTime(), "yyyy-MM-dd"));
        // Glide.with ties the load to the row context's lifecycle, and loading into a recycled
        // ImageView replaces the request made for its previous row.
        Glide.with(holder.itemView.getContext()).load(bean.getPictureUrl()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, time;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.news_image);
            title = view.findViewById(R.id.news_title);
            time = view.findViewById(R.id.news_time);
            view.setOnClickListener(v -> {
                // The position is read at tap time; NO_POSITION during a pending layout change
                // skips the tap.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    News.NewBean bean = data.get(position);
                    WebViewActivity.startActivity(v.getContext(), 4, bean.getLinkUrl(), bean.getTitle());
                }
            });
        }
    }
}
