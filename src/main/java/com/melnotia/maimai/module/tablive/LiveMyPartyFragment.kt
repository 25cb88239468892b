/*
 * Lists the activity items returned by MaiMaiAgent.activityMy() in a pull-to-refresh RecyclerView,
 * lets the user cancel one through a row swipe menu and a confirm dialog, and opens
 * LivePublishActivity from a button. loadData is the single entry for fetching: it runs on
 * visibility, pull-to-refresh, a LivePublishEvent and after a successful cancel, and hands results
 * to updateActivityItem, which replaces the rows and toggles the empty layout. Load subscriptions
 * live in loadDisposables and are cleared when the view is destroyed. onViewCreated must build the
 * adapter before any result arrives, because updateActivityItem uses the lateinit adapter.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.base.HttpObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.event.EventMessages
import com.melnotia.maimai.events.LivePublishEvent
import com.melnotia.maimai.events.PartyCancelEvent
import com.melnotia.maimai.events.PartyListChangeEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.ActivityItem
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.ui.DialogBuilder
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.RtlUtils
import com.melnotia.maimai.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.Date
import org.greenrobot.eventbus.Subscribe

class LiveMyPartyFragment : SwipeBackFragment() {

    protected override fun getLayoutId(): Int {
        return R.layout.fragment_live_my_party
    }

    /**
     * Assigned in setRecyclerView during onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ActivityItemAdapter

    /**
     * Cleared rather than disposed in onDestroyView, so the same container still accepts new loads
     * once the view is recreated.
     */
    private val loadDisposables = CompositeDisposable()

    override fun shouldUseStatusBar(): Boolean {
        return false
    }

    /**
     * Reloads the list whenever a LivePublishEvent is delivered to this subscriber.
     */
    @Subscribe
    fun onPublics(livePublishEvent: LivePublishEvent) {
        loadData()
    }

    /**
     * The order matters: setRecyclerView creates the adapter, and every step reads view!!, which
     * is only non-null from here on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSmartRefreshLayout()
        setRecyclerView()
        setupView()
    }

    override fun setUserVisible() {
        super.setUserVisible()
        // setUserVisible can run before the view exists, and loadData's error path dereferences
        // view!!, so loading waits for a view.
        if (view != null) {
            loadData()
        }
    }

    private fun loadData() {
        // Success passes the response data on; any error only reveals the empty layout and leaves
        // existing rows as they were.
        loadDisposables.add(MaiMaiAgent.activityMy().subscribe(Consumer<HttpResponse<List<ActivityItem>>> { activityHttpResponse -> updateActivityItem(activityHttpResponse.data) }, Consumer<Throwable> { throwable ->
            val loadEmpty = view!!.findViewById<LinearLayout>(R.id.empty)
            loadEmpty.visibility = View.VISIBLE
        }))
    }

    override fun onDestroyView() {
        // Cancelling pending loads before super prevents callbacks from touching a view that is
        // being torn down.
        loadDisposables.clear()
        super.onDestroyView()
    }


    private fun setRecyclerView() {
        adapter = ActivityItemAdapter()
        adapter.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.live_recommend_recycler_view))
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter2: BaseQuickAdapter<*, *>, view2: View, position2: Int) {
                // The swipe menu's buttons both ask to cancel the party
                if (view2.id == com.facebook.R.id.left || view2.id == com.facebook.R.id.right) {
                    // The item is captured now, so the confirmed cancel sends the activityId of
                    // the row that was tapped.
                    val s = adapter2.getItem(position2) as ActivityItem
                    // The positive button starts the cancel request; the resulting observer is
                    // registered through addObserver.
                    DialogBuilder.create(activity).setMessage(ResourceUtils.getString(R.string.cancel_party)).configDialog(DialogBuilder.DEFAULT_STYLE).setNegativeButton(ResourceUtils.getString(R.string.cancel), null).setPositiveButton(ResourceUtils.getString(R.string.go), View.OnClickListener { addObserver(MaiMaiAgent.activityCancel(s.activityId)
                            .subscribeWith(object : HttpObserver<HttpResponse<String>>() {
                                override fun onFailure(e: BaseException) {
                                    // Shows the server's message when showServerMsg reports it
                                    // did, otherwise a generic failure toast.
                                    if (!e.showServerMsg()) ToastUtils.showToast(R.string.failed)
                                }

                                override fun onSuccess(stringHttpResponse: HttpResponse<String>) {
                                    // A delivered response whose isOk is false is still reported
                                    // as a failure, with no reload.
                                    if (stringHttpResponse.isOk) {
                                        ToastUtils.showToast(R.string.succeed)
                                        // Both events are posted before reloading, so other
                                        // listeners learn of the change even if this list's reload
                                        // fails.
                                        EventMessages.post(PartyCancelEvent())
                                        EventMessages.post(PartyListChangeEvent())
                                        loadData()
                                    } else {
                                        ToastUtils.showToast(R.string.failed)
                                    }
                                }
                            })) }).show()
                }
            }
        })
    }

    class ActivityItemAdapter : PTBaseAdapter<ActivityItem, BaseViewHolder>(R.layout.activity_live_item_my_publish) {
        override fun convert(holder: BaseViewHolder?, item: ActivityItem?) {

            holder?.setText(R.id.live_title, item?.topic)
            // startTime is in seconds and Date needs milliseconds, e.g. 1_600_000_000 becomes
            // 1_600_000_000_000; a null item throws here.
            holder?.setText(R.id.live_time, DateUtils.formatDate(Date(item!!.startTime * 1000)))
            holder?.setText(R.id.live_cat, joinRequires(item))
            holder?.setText(R.id.live_note, item?.description)
            // Renders as the Enrolled string, a colon and the totalJoin count, e.g. "...: 12".
            holder?.setText(R.id.live_count, BaseApplication.getAppString(R.string.Enrolled) + ": " + item?.totalJoin)
            setupSwipe(holder)

        }

        private fun setupSwipe(holder: BaseViewHolder?) {
            // The row layout's root must be an EasySwipeMenuLayout, otherwise this cast throws.
            val itemView = holder?.itemView as EasySwipeMenuLayout
            // The swipe direction follows the layout direction
            if (RtlUtils.isRtl()) {
                itemView.setCanLeftSwipe(false)
                itemView.setCanRightSwipe(true)
            } else {
                itemView.setCanLeftSwipe(true)
                itemView.setCanRightSwipe(false)
            }
            // Registering both buttons routes their clicks to the fragment's onItemChildClick
            // handler.
            holder.addOnClickListener(com.facebook.R.id.right)
            holder.addOnClickListener(com.facebook.R.id.left)

        }
    }

    private fun setSmartRefreshLayout() {
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout)

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData()
                // The refresh indicator is stopped right after the request starts, not when data
                // arrives.
                view!!.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout).finishRefresh()
            }
        })
    }

    private fun setupView() {
        view!!.findViewById<SafeImageView>(R.id.live_new).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                LivePublishActivity.start(activity!!)
            }

        })
    }

    private fun updateActivityItem(it: List<ActivityItem>?) {
        // Results arriving while the fragment is not user-visible are dropped; the next
        // setUserVisible fetches again.
        if(!isUserVisible){
            return
        }
        // Clearing then adding replaces the whole list; null data throws at it!!.
        adapter.data.clear()
        adapter.addData(it!!)
        if(it.isEmpty()){
            val layout = view!!.findViewById<LinearLayout>(R.id.empty)
            layout.visibility = View.VISIBLE
        }else{
            val layout = view!!.findViewById<LinearLayout>(R.id.empty)
            layout.visibility = View.GONE
        }
    }

    companion object {
        private const val TAG = "BillingManager"

        /**
         * Arguments are an empty Bundle; nothing is read from them here.
         */
        fun newInstance(): LiveMyPartyFragment {
            val args = Bundle()
            val fragment = LiveMyPartyFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Joins each require with "/" and drops the trailing slash, e.g. A, B gives "A/B/" then
         * "A/B"; a null item, null list or empty list gives "".
         */
        fun joinRequires(item: ActivityItem?): String {
            val sb = StringBuilder()
            item?.requireList?.forEach {
                sb.append(it.require).append("/")
            }
            if (sb.isNotEmpty()) {
                return sb.substring(0, sb.length - 1)
            } else {
                return ""
            }
        }

    }

}
