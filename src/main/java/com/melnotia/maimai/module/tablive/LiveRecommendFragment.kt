/*
 * Shows a paged, pull-to-refresh list of recommended live activities and reloads it from the first
 * page on lazy load, on becoming visible, on refresh, and on join or publish events. loadData and
 * loadMoreData share page, size and hasMore. The first replaces the adapter's rows, the second
 * appends the next page, and both pass results through updateActivityItem, which drops them if the
 * fragment is hidden. ActivityItemAdapter binds each item's user, times, requirements and a go
 * button whose look depends on started and joined, and ChildClickListener receives row clicks.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserInfoHelper
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.events.LivePublishEvent
import com.melnotia.maimai.events.RecommendJoinEvent
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.ActivityItem
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.AudioRateView
import com.melnotia.maimai.ui.widget.UserLevelView
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import com.melnotia.maimai.utils.DateUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import java.util.Date

class LiveRecommendFragment : SwipeBackFragment() {
    var pop: ReportPopupWindow? = null

    /**
     * Paging state: page is the last page requested and size is the page length. hasMore stays
     * true only while the last response came back full, so 20 items keeps it true and 13 turns it
     * false.
     */
    var page = 1
    val size = 20
    var hasMore = true

    lateinit var adapter: ActivityItemAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_recommend
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setSmartRefreshLayout()
        setRecyclerView()
    }

    override fun shouldUseStatusBar(): Boolean {
        return false
    }

    /**
     * This and setUserVisible both reload from page 1, but only once the view exists, because the
     * callbacks touch the adapter and views created in onViewCreated.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        if (view != null) {
            loadData()
        }
    }

    override fun setUserVisible() {
        super.setUserVisible()
        if (view != null) {
            loadData()
        }
    }

    private fun loadData() {
        // Reset before the request. Old rows are cleared only on success, so a failed refresh
        // leaves them in place while the empty layout is shown.
        page = 1
        MaiMaiAgent.activityRecommend(page, size)
                .subscribe({
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                    updateActivityItem(it.data)
                    hasMore = it.data.size >= size
                    AppState.userTime.set(System.currentTimeMillis() / 1000)
                }, {
                    view?.findViewById<LinearLayout>(R.id.empty)?.visibility = View.VISIBLE
                })
    }

    private fun loadMoreData() {
        if (hasMore) {
            // The page is advanced before the request and stepped back on failure. If page 3
            // fails, page returns to 2, and the next load-more asks for page 3 again.
            page++
            MaiMaiAgent.activityRecommend(page, size)
                    .subscribe({
                        updateActivityItem(it.data)
                        hasMore = it.data.size >= size
                        adapter.loadMoreComplete()
                        AppState.userTime.set(System.currentTimeMillis() / 1000)
                    }, {
                        page--
                        view?.findViewById<LinearLayout>(R.id.empty)?.visibility = View.VISIBLE
                        adapter.loadMoreFail()
                    })
        } else {
            // With no more pages, loadMoreEnd tells the adapter to stop requesting more.
            adapter.loadMoreEnd()
        }
    }

    private fun setRecyclerView() {
        adapter = ActivityItemAdapter()
        adapter.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.live_recommend_recycler_view))
        adapter.setOnLoadMoreListener {
            loadMoreData()
        }
        // Clicks on the avatar, go and more views registered in convert are delivered to this
        // listener.
        adapter.onItemChildClickListener = ChildClickListener(this)
    }

    private fun setSmartRefreshLayout() {
        view!!.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout).setOnRefreshListener {
            loadData()
            // finishRefresh runs right after loadData starts the request, so the refresh indicator
            // closes without waiting for the response.
            view!!.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout).finishRefresh()
        }
    }

    private fun updateActivityItem(list: List<ActivityItem>?) {
        // Results that arrive while the fragment is hidden or its view is gone are dropped. In
        // loadData the old rows have already been cleared by then.
        if (!isUserVisible || view == null) return
        adapter.addData(list!!)
        // The empty layout follows only this page's size, not the adapter's total count.
        if (list.isEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.empty).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.empty).visibility = View.GONE
        }
    }


    class ActivityItemAdapter : PTBaseAdapter<ActivityItem, BaseViewHolder>(R.layout.activity_item) {

        override fun convert(helper: BaseViewHolder?, item: ActivityItem?) {
            val context = helper?.itemView?.context
            val avatar = helper?.getView<View>(R.id.live_avatar) as ImageView
            ImageLoader2.loadWithPlaceholder(context, avatar, item?.user?.avatar, R.drawable.ic_mine_avatar)

            helper!!.setText(R.id.live_name, item?.user?.nick)
            helper.setText(R.id.live_title, item?.topic)
            // startTime and createTime hold seconds and are multiplied by 1000 for the
            // milliseconds Date takes.
            helper.setText(R.id.live_time, DateUtils.formatDate(Date(item?.startTime?.times(1000L)!!)))
            helper.setText(R.id.live_public_time, BaseApplication.getAppString(R.string.Published_at) +
                    " " + DateUtils.formatDate(Date(item?.createTime!! * 1000L)))
            helper.setText(R.id.live_cat, getRequireText(item))
            helper.setText(R.id.live_note, item?.description)

            // The more view's visibility depends on whether the activity owner's uid equals the
            // logged-in user's uid from getUid2().
            if (item!!.user.uid == UserInfoHelper.getUid2()) {
                helper.setGone(R.id.live_more, false)
            } else {
                helper.setGone(R.id.live_more, true)
            }

            helper.getView<PowerImageView>(com.mosa.mask.R.id.left_sex).apply {
                // 2: boy, 1: girl
                when (item.user.gender.toInt()) {
                    2 -> {
                        setBgColor(Color.parseColor("#FF36BCFF"))
                        setImageResource(R.drawable.boy)
                        visibility = View.VISIBLE
                    }
                    1 -> {
                        setBgColor(Color.parseColor("#FFFF7397"))
                        setImageResource(R.drawable.girl)
                        visibility = View.VISIBLE
                    }
                    else -> {
                        visibility = View.GONE
                    }
                }
            }

            val go = helper.getView<PowerLinearLayout>(R.id.live_go)
            val goText = helper.getView<TextView>(R.id.live_go_text)
            val audioRateView = helper.getView<AudioRateView>(R.id.live_white_gif)

            val level = helper.getView<UserLevelView>(R.id.live_userLevelView)
            item.user.run {
                level.addIcons(aristocracyLevel, aristocracyIcon, richLevel, charmLevel)
            }

            helper.addOnClickListener(R.id.live_avatar)
            helper.addOnClickListener(R.id.live_go)
            helper.addOnClickListener(R.id.live_more)

            // The go button has three states. A started activity shows enter and runs the audio
            // animation. Otherwise the animation is stopped and hidden, since row views are
            // reused, and the label shows Enroll or Enrolled according to joined.
            if (item.started) {
                go.setBgColor(Color.parseColor("#FFF7C300"))
                goText.text = BaseApplication.getAppString(R.string.enter)
                goText.setTextColor(Color.parseColor("#FFFFFFFF"))
                audioRateView.visibility = View.VISIBLE
                audioRateView.start()
            } else {
                audioRateView.visibility = View.GONE
                audioRateView.stop()
                if (!item.joined) {
                    go.setBgColor(Color.parseColor("#FF44D7B6"))
                    goText.text = BaseApplication.getAppString(R.string.Enroll)
                    goText.setTextColor(Color.parseColor("#FFFFFFFF"))
                } else {
                    go.setBgColor(Color.parseColor("#FFC6FCF4"))
                    goText.text = BaseApplication.getAppString(R.string.Enrolled)
                    goText.setTextColor(Color.parseColor("#FF44D7B6"))
                }
            }
        }
    }

    @Subscribe
    fun on(liveJoinEvent: RecommendJoinEvent) {
        loadData()
    }

    @Subscribe
    fun onPublics(livePublishEvent: LivePublishEvent) {
        loadData()
    }

    companion object {

        /**
         * The fragment is given an empty argument Bundle.
         */
        fun newInstance(): LiveRecommendFragment {
            val args = Bundle()
            val fragment = LiveRecommendFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Joins each requirement's require text with slashes and trims the trailing one: [A, B]
         * builds A/B/ and returns A/B. A null item, a null requireList or an empty list gives an
         * empty string.
         */
        fun getRequireText(item: ActivityItem?): String {
            val sb = StringBuilder()
            item?.requireList?.forEach {
                sb.append(it.require)
                sb.append("/")
            }
            return if (sb.isNotEmpty()) {
                sb.substring(0, sb.length - 1)
            } else {
                ""
            }
        }

        private val TAG = "BillingManager"
    }
}
