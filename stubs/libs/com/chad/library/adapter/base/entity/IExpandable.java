// Stand-in for the unserved library BaseRecyclerViewAdapterHelper 2.x (package com.chad.library.adapter.base.entity):
// only the members this app calls, written from its callers.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
