/*
 * Shows disease entries in a RecyclerView, each with its name and an image chosen from its code.
 * setData rebuilds a list of images that lines up index by index with the items, then refreshes
 * the view. Taps are sent to the listener given to setOnItemClickListener, along with the position
 * and the bean.
 */
package com.ralnolix.deepdoc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolix.base.bean.DiseaseVOListBean;
import com.ralnolix.deepdoc.R;

import java.util.ArrayList;
import java.util.List;

public class HomeDiseaseListAdapter extends RecyclerView.Adapter<HomeDiseaseListAdapter.ViewHolder> {

    private List<DiseaseVOListBean> listBeans = new ArrayList<>();
    /**
     * Entry i is the image for listBeans entry i; setData keeps both lists the same length.
     */
    private List<Integer> cliImageList = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;

    public interface OnItemClickListener {
        void onClick(int position, DiseaseVOListBean diseaseVOListBean);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_disease_item, null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Indexes cliImageList by the same position as listBeans, so the two lists must stay the
        // same length.
        holder.image.setImageResource(cliImageList.get(position));
        holder.text.setText(listBeans.get(position).getName());
        holder.itemView.setOnClickListener(v -> {
            // Sends the position this row was bound with and the bean at that position. The
            // listener has to be set before any tap.
            onItemClickListener.onClick(position, listBeans.get(position));
        });
    }

    @Override
    public int getItemCount() {
        return listBeans == null ? 0 : listBeans.size();
    }

    //定义内部类ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView image;

        public ViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.text);
            image = view.findViewById(R.id.image);
        }
    }

    public void setData(List<DiseaseVOListBean> listBeans) {
        // images must stay aligned with the new list
        cliImageList.clear();
        // Each item adds exactly one image: its code's, or none (0) for any other code.
        for (DiseaseVOListBean item : listBeans) {
            switch (item.getCode()) {
                case "NMY2":
                    cliImageList.add(R.drawable.clinical_meningitis);
                    break;
                case "XY2":
                    cliImageList.add(R.drawable.clinical_version_of_vertigo);
                    break;
                case "headache":
                    cliImageList.add(R.drawable.clinical_headache);
                    break;
                case "NXGB":
                    cliImageList.add(R.drawable.clinical_version_of_cerebrovascular_disease);
                    break;
                case "NMY":
                    cliImageList.add(R.drawable.scientific_research_meningitis);
                    break;
                case "XY":
                    cliImageList.add(R.drawable.scientific_version_of_vertigo);
                    break;
                default:
                    cliImageList.add(0);
                    break;
            }
        }
        // The caller's list is kept as given. Later changes to it do not update cliImageList until
        // setData is called again.
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }

}
