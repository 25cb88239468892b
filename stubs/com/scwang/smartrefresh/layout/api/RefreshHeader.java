// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh 1.x): the RefreshHeader interface.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

/** The view shown above the content while a refresh runs. */
public interface RefreshHeader {

    @NonNull
    View getView();
}
