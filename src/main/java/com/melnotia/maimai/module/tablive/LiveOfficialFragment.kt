/*
 * Shows the paged list of official activities with pull-to-refresh and load-more. A pull, becoming
 * visible to the user, or a RecommendJoinEvent or LivePublishEvent each calls loadData, which
 * restarts at page 1 and replaces the list, while loadMoreData appends the next page. Both record
 * the fetch time in AppState.officialTime and pass items through updateActivityItem.
 * ActivityItemAdapter binds each row and its action button, and child clicks go to
 * JoinClickListener.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserInfoHelper
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.events.LivePublishEvent
import com.melnotia.maimai.events.RecommendJoinEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.ActivityItem
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.AudioRateView
import com.melnotia.maimai.ui.widget.UserLevelView
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import com.melnotia.maimai.utils.DateUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_live_recommend.*
import java.util.Date
import org.greenrobot.eventbus.Subscribe

class LiveOfficialFragment : SwipeBackFragment() {
    companion object {
        private const val TAG = "BillingManager"
        /**
         * Arguments are an empty Bundle, so the fragment carries no parameters.
         */
        fun newInstance() = LiveOfficialFragment().apply {
            arguments=Bundle()
        }
        // Joins all requirement texts of the item with "/"
        fun joinRequirements(item: ActivityItem?): String {
            val sb = StringBuilder()
            item?.requireList?.also {
                for (require in it) {
                    sb.append(require.require)
                    sb.append("/")
                }
            }
            // Each text is followed by a slash, so the last character is dropped: texts "A" and
            // "B" build "A/B/" and return "A/B". A null item, null list or empty list yields an
            // empty string.
            return if (sb.isNotEmpty()) sb.substring(0, sb.length - 1) else ""
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_live_recommend
    }

    override fun shouldUseStatusBar(): Boolean {
        return false
    }

    lateinit var adapter: ActivityItemAdapter
    var pop: ReportPopupWindow? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSmartRefreshLayout()
        setRecyclerView()
    }

    private fun setSmartRefreshLayout() {
        live_smart_refresh_layout
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadData()
                    // The refresh indicator closes as soon as the request starts, and the list
                    // updates later from the subscriber.
                    live_smart_refresh_layout.finishRefresh()
                }
            })
    }

    /**
     * Rows are recycled, so each branch below sets a view's state for both cases rather than only
     * changing it in one.
     */
    class ActivityItemAdapter : PTBaseAdapter<ActivityItem, BaseViewHolder>(R.layout.activity_item_official) {

        override fun convert(helper: BaseViewHolder?, item: ActivityItem?) {
            val context = helper?.itemView?.context
            ImageLoader2.loadWithPlaceholder(context, helper?.getView<ImageView>(R.id.live_avatar) as ImageView, item?.user?.avatar, R.drawable.ic_mine_avatar)
            helper?.setText(R.id.live_name, item?.user?.nick)
            helper?.setText(R.id.live_title, item?.topic)
            // Times are in seconds and Date takes milliseconds, so a startTime of 60 becomes
            // Date(60000).
            helper?.setText(R.id.live_time, DateUtils.formatDate(Date(item?.startTime!! * 1000)))
            helper!!.setText(R.id.live_public_time, "${BaseApplication.getAppString(R.string.Published_at)} ${DateUtils.formatDate(Date(item!!.createTime!! * 1000))}")
            helper?.setText(R.id.live_cat, joinRequirements(item))
            helper?.setText(R.id.live_note, item.description)
            ImageLoader2.load(mContext, helper?.getView<ImageView>(R.id.live_image), item.activityImgUrl)
            // The more button is visible only when the item's owner is not the current user and
            // the activity type is not 2.
            helper?.setGone(R.id.live_more, item.user.uid != UserInfoHelper.getUid2() && item.activityType.toInt() != 2)


            var leftSex=helper?.getView<PowerImageView>(com.mosa.mask.R.id.left_sex)
            // Gender 2 gets the boy icon, 1 gets the girl icon, and any other value hides the
            // badge.
            when(item.user.gender){
                2.toShort()->{
                    leftSex!!.setBgColor(android.graphics.Color.parseColor("#FF36BCFF"))
                    leftSex.setImageResource(R.drawable.boy)
                    leftSex.setVisibility(View.VISIBLE)
                }
                1.toShort()->{
                    leftSex!!.setBgColor(android.graphics.Color.parseColor("#FFFF7397"))
                    leftSex.setImageResource(R.drawable.girl)
                    leftSex.setVisibility(View.VISIBLE)
                }
                else->{leftSex!!.setVisibility(View.GONE)}
            }

            var stateView=helper?.getView<PowerLinearLayout>(R.id.live_go)
            var stateTxtView=helper?.getView<TextView>(R.id.live_go_text)
            var whiteGiftView=helper?.getView<AudioRateView>(R.id.live_white_gif)
            var user= helper?.getView<UserLevelView>(R.id.live_userLevelView)
            var userInfo=item.user
            user!!.addIcons(userInfo.aristocracyLevel,userInfo.aristocracyIcon,userInfo.richLevel,userInfo.charmLevel)

                // Clicks on these four views reach the adapter's onItemChildClickListener, which
                // setRecyclerView sets to JoinClickListener.
                helper?.addOnClickListener(R.id.live_avatar)
                helper?.addOnClickListener(R.id.live_go)
                helper?.addOnClickListener(R.id.live_more)
            helper?.addOnClickListener(R.id.live_image)

            // A started activity shows the enter state with its animation running. Otherwise the
            // animation is stopped in case a recycled row last held a started item.
            if(item.started){
                stateView!!.setBgColor(android.graphics.Color.parseColor("#FFF7C300"))
                stateTxtView!!.setText(BaseApplication.getAppString(R.string.enter))
                stateTxtView.setTextColor(android.graphics.Color.parseColor("#FFFFFFFF"))
                whiteGiftView!!.setVisibility(View.VISIBLE)
                whiteGiftView.start()
            }else{
                whiteGiftView!!.setVisibility(View.GONE)
                whiteGiftView.stop()
                if(!item!!.joined){
                    stateView!!.setBgColor(android.graphics.Color.parseColor("#FF44D7B6"))
                    stateTxtView!!.setText(BaseApplication.getAppString(R.string.Enroll))
                    stateTxtView.setTextColor(android.graphics.Color.parseColor("#FFFFFFFF"))
                }else{
                    stateView!!.setBgColor(android.graphics.Color.parseColor("#FFC6FCF4"))
                    stateTxtView!!.setText(BaseApplication.getAppString(R.string.Enrolled))
                    stateTxtView.setTextColor(android.graphics.Color.parseColor("#FF44D7B6"))
                }
            }

            // A uid of 0 hides the action button whatever state was set above.
            if(item!!.user.uid==0L){
                stateView!!.setVisibility(View.GONE)
            }else{
                stateView!!.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Shared by both loaders: page is the last page requested, and hasMore turns false once a page
     * returns fewer than size items.
     */
    var hasMore = true
    var page = 1
    // Page size of the official activity list
    val size = 20
    private fun setRecyclerView() {
        adapter = ActivityItemAdapter()
        adapter.bindToRecyclerView(live_recommend_recycler_view)
        adapter.setOnLoadMoreListener({
            loadMoreData()
        })
        adapter.onItemChildClickListener= JoinClickListener(this)
    }

    private fun loadData() {
        // A full reload restarts at page 1. The old items are cleared only when the response
        // arrives, so they stay visible while waiting.
        page = 1
        MaiMaiAgent.activityOfficialList(page, size)
            .subscribe({ response: HttpResponse<List<ActivityItem>> ->
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                updateActivityItem(response.data)
                // A full page means there may be more: 20 items keep hasMore true, while 13 set it
                // false.
                hasMore = response.data.size >= size
                AppState.officialTime.set(System.currentTimeMillis()/1000L)
            },{
                // On error the current items stay and the empty view is shown.
                empty.visibility=View.VISIBLE
            })
    }

    private fun loadMoreData() {
        if (hasMore) {
            // The counter advances before the request, and the error branch rolls it back so the
            // next load-more asks for the same page.
            page++
            MaiMaiAgent.activityOfficialList(page,size)
                .subscribe({ response: HttpResponse<List<ActivityItem>> ->
                    updateActivityItem(response.data)
                    hasMore = response.data.size >= size
                    adapter.loadMoreComplete()
                    AppState.officialTime.set(System.currentTimeMillis()/1000L)
                },{
                    page--
                    empty.visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
                    adapter.loadMoreFail()
                })
        } else {
            adapter.loadMoreEnd()
        }
    }

    private fun updateActivityItem(data: List<ActivityItem>?) {
        // Ignored while the fragment is not shown to the user
        if (!isUserVisible) return
        if (data == null) throw NullPointerException()
        adapter.addData(data)
        // The empty view depends on the whole list held by the adapter.
        empty.visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
    }


    /**
     * Joining or leaving an activity posts this event, so the list is reloaded from page 1 to show
     * the new enrollment.
     */
    @Subscribe
    fun on(liveJoinEvent: RecommendJoinEvent) {
        loadData()
    }

    @Subscribe
    fun onPublics(livePublishEvent: LivePublishEvent) {
        loadData()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun setUserVisible() {
        super.setUserVisible()
        // Posting to the current thread's Handler delays the load until this call returns. The
        // view check skips it before onViewCreated has set up the adapter and list views.
        Handler().post(object : Runnable {
            override fun run() {
                if (view != null) {
                    loadData()
                }
            }
        })
    }
}
