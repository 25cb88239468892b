// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh 1.x): the RefreshLayout interface.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** A pull-to-refresh container as its listeners and callers see it. */
public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Ends the running refresh. */
    RefreshLayout finishRefresh();

    /** Starts a refresh as if the user had pulled; false when refresh is off or one runs already. */
    boolean autoRefresh();
}
