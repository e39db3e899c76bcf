// Stand-in for the unserved library BaseRecyclerViewAdapterHelper 2.x (package com.chad.library.adapter.base):
// only the members this app calls, written from its callers.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over one flat data list (the list passed in is kept, not copied), with an optional
 * empty view (shown alone while the data is empty), a footer row after the data, row and child
 * clicks, and expandable rows whose sub items are inserted into / removed from the flat list.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    private final int layoutResId;
    private List<T> data;
    private FrameLayout emptyLayout;
    private LinearLayout footerLayout;
    private OnItemClickListener onItemClickListener;
    OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (emptyView.getLayoutParams() != null) {
                lp.width = emptyView.getLayoutParams().width;
                lp.height = emptyView.getLayoutParams().height;
            }
            emptyLayout.setLayoutParams(lp);
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public int addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.addView(footer);
        notifyDataSetChanged();
        return footerLayout.getChildCount() - 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    private boolean emptyShown() {
        return emptyLayout != null && emptyLayout.getChildCount() > 0 && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (emptyShown()) {
            return 1;
        }
        return data.size() + (footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (emptyShown()) {
            return EMPTY_VIEW;
        }
        return position < data.size() ? getDefItemViewType(position) : FOOTER_VIEW;
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == EMPTY_VIEW || viewType == FOOTER_VIEW) {
            view = viewType == EMPTY_VIEW ? emptyLayout : footerLayout;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return (K) new BaseViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        if (onItemClickListener != null) {
            view.setOnClickListener(v -> {
                int position = holder.getLayoutPosition();
                if (onItemClickListener != null && position >= 0 && position < data.size()) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type != EMPTY_VIEW && type != FOOTER_VIEW) {
            convert(holder, data.get(position));
        }
    }

    private T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    protected boolean hasSubItems(IExpandable item) {
        return item != null && item.getSubItems() != null && !item.getSubItems().isEmpty();
    }

    /**
     * Shows the sub items of the expandable row at this position right after it (and, below each sub item
     * that is itself expanded, its own visible sub items). Returns the number of rows inserted.
     */
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable)) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        int added = 0;
        if (!expandable.isExpanded() && hasSubItems(expandable)) {
            added = insertSubItems(position + 1, expandable.getSubItems());
        }
        expandable.setExpanded(true);
        notifyItemChanged(position);
        if (added > 0) {
            notifyItemRangeInserted(position + 1, added);
        }
        return added;
    }

    @SuppressWarnings("unchecked")
    private int insertSubItems(int index, List<?> subItems) {
        int added = 0;
        for (Object sub : subItems) {
            data.add(index + added, (T) sub);
            added++;
            if (sub instanceof IExpandable && ((IExpandable) sub).isExpanded() && hasSubItems((IExpandable) sub)) {
                added += insertSubItems(index + added, ((IExpandable) sub).getSubItems());
            }
        }
        return added;
    }

    /**
     * Removes the shown descendants of the expandable row at this position and marks it collapsed. Sub items
     * keep their own expanded flag, so they open again with their parent. Returns the number of rows removed.
     */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable)) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        int removed = removeSubItems(expandable);
        expandable.setExpanded(false);
        notifyItemChanged(position);
        if (removed > 0) {
            notifyItemRangeRemoved(position + 1, removed);
        }
        return removed;
    }

    private int removeSubItems(IExpandable expandable) {
        int removed = 0;
        if (expandable.isExpanded() && expandable.getSubItems() != null) {
            for (Object sub : expandable.getSubItems()) {
                int pos = data.indexOf(sub);
                if (pos < 0) {
                    continue;
                }
                if (sub instanceof IExpandable) {
                    removed += removeSubItems((IExpandable) sub);
                }
                data.remove(pos);
                removed++;
            }
        }
        return removed;
    }

    /**
     * Position of the parent of the row at this position: for an expandable row, the nearest earlier
     * expandable row with a lower level; for any other row, the nearest earlier expandable row; else -1.
     */
    public int getParentPositionInAll(int position) {
        T item = getItem(position);
        int level = item instanceof IExpandable ? ((IExpandable) item).getLevel() : Integer.MAX_VALUE;
        for (int i = position - 1; i >= 0; i--) {
            T t = data.get(i);
            if (t instanceof IExpandable && ((IExpandable) t).getLevel() < level) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the item's parent: -1 if the item is not in the data or has level -1, the item's own
     * position at level 0, else the nearest expandable row at or before it with 0 <= level < its level.
     */
    public int getParentPosition(T item) {
        int position = data.indexOf(item);
        if (position < 0) {
            return -1;
        }
        int level = item instanceof IExpandable ? ((IExpandable) item).getLevel() : Integer.MAX_VALUE;
        if (level == 0) {
            return position;
        }
        if (level == -1) {
            return -1;
        }
        for (int i = position; i >= 0; i--) {
            T t = data.get(i);
            if (t instanceof IExpandable) {
                int l = ((IExpandable) t).getLevel();
                if (l >= 0 && l < level) {
                    return i;
                }
            }
        }
        return -1;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
