/*
 * Loads the enrolled activities from activityMyRegistered into an ActivityItemAdapter borrowed
 * from LiveRecommendFragment, with ChildClickListener handling the row buttons. Loads start from
 * three places, visibility, pull-to-refresh and RecommendJoinEvent, and each is skipped while the
 * fragment has no view. A successful reply replaces the whole list; a failed one only shows the
 * empty view, leaving earlier rows in place.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.dallevex.keke.R
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.events.RecommendJoinEvent
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.ActivityItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe

/**
 * The activities the user has enrolled in (PartyFragment's "My Join" page), with the same rows
 * and clicks as the recommended list. Reloaded when it becomes visible, on pull-to-refresh and
 * whenever an enrollment changes.
 */
class LiveMyJoinFragment : SwipeBackFragment() {

    /**
     * Assigned in onViewCreated; every path that reaches it first checks that the view exists.
     */
    lateinit var adapter: LiveRecommendFragment.ActivityItemAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_recommend
    }

    override fun shouldUseStatusBar(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh starts a reload and then closes the refresh indicator at once, without
        // waiting for the reply.
        view.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout).setOnRefreshListener {
            loadData()
            view.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout).finishRefresh()
        }
        // Same adapter class as the recommended list, so both lists draw their rows the same way.
        adapter = LiveRecommendFragment.ActivityItemAdapter()
        adapter.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.live_recommend_recycler_view))
        // ChildClickListener takes the fragment to get its hosting activity when a button is
        // tapped.
        adapter.setOnItemChildClickListener(ChildClickListener(this))
    }

    override fun setUserVisible() {
        super.setUserVisible()
        // A visibility change before the view exists is skipped; onViewCreated starts no load
        // itself, so the first load waits for a later visibility change, refresh or event.
        if (view != null) {
            loadData()
        }
    }

    private fun loadData() {
        MaiMaiAgent.activityMyRegistered()
                .subscribe({
                    // data may be null; updateActivityItem treats that as an empty list.
                    updateActivityItem(it.data)
                }, {
                    // On failure only the empty view is shown; rows from an earlier load stay in
                    // the adapter.
                    view?.findViewById<LinearLayout>(R.id.empty)?.visibility = View.VISIBLE
                })
    }

    private fun updateActivityItem(list: List<ActivityItem>?) {
        // A reply that lands after the view is gone is dropped.
        val root = view ?: return
        // setNewData replaces every row; null becomes an empty list so the adapter never holds
        // null.
        adapter.setNewData(list ?: emptyList())
        // An empty or null reply shows the empty view, e.g. zero enrollments → VISIBLE; one or
        // more → GONE.
        root.findViewById<LinearLayout>(R.id.empty).visibility =
                if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * An enrollment made or cancelled anywhere changes this list.
     */
    @Subscribe
    fun on(liveJoinEvent: RecommendJoinEvent) {
        // An event while the view is gone is ignored; the list catches up on the next load.
        if (view != null) {
            loadData()
        }
    }

    companion object {
        /**
         * The bundle is empty; it is set so arguments is never null.
         */
        fun newInstance(): LiveMyJoinFragment {
            val args = Bundle()
            val fragment = LiveMyJoinFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
