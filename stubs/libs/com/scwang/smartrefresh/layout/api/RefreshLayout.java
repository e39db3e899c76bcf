// Stand-in for the unserved library SmartRefreshLayout 1.x (package com.scwang.smartrefresh.layout.api): only the members this app calls,
// written from its callers.
package com.scwang.smartrefresh.layout.api;

/** What the refresh and load-more listeners get: the layout that fired them. */
public interface RefreshLayout {
    RefreshLayout setNoMoreData(boolean noMoreData);

    boolean isRefreshing();

    RefreshLayout finishRefresh();
}
