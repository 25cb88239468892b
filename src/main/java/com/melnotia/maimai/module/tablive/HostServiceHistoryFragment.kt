/*
 * Shows a host's order history for one chosen day as a paged list, with income totals and an
 * average score in a header above it. onViewCreated sets up pull-to-refresh and builds the header
 * and adapter. loadData runs when the fragment becomes visible, on pull-to-refresh and after a
 * date is picked; it restarts at page 1 and also fetches income. loadMoreData then moves forward
 * one page at a time while hasMore holds. Both paths pass orders through addOrders, so selectDate,
 * page and hasMore are state that every request reads and updates.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.HostIncome
import com.melnotia.maimai.net.model.live.HostOrder
import com.melnotia.maimai.module.launch.ActivityLauncher
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.ui.DialogBuilder
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.picker.DatePickerDialog2
import com.melnotia.maimai.utils.DateUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Calendar
import java.util.Date

class HostServiceHistoryFragment : SwipeBackFragment() {

    private var headerView: View? = null
    private var detailTimeView: TextView? = null
    var thisWeekly: TextView? = null
    var lastWeekly: TextView? = null
    var thisMonth: TextView? = null
    var avgScoreLayout: View? = null
    var avgScoreTv: TextView? = null

    /**
     * Day whose orders are requested; each request converts it with DateUtils.toApiDate. It starts
     * as the current time and is replaced only by the date picker.
     */
    internal var selectDate: Date = Date()

    var adapter: Adapter? = null

    /**
     * One-based page index: loadData resets it to 1 and loadMoreData raises it by one per request.
     */
    var page = 1
    val size = 20
    /**
     * True when the last page came back full, for example 20 of size 20; 19 items would end
     * paging.
     */
    var hasMore = true
    var date = 20191121

    private fun loadData() {
        // 重新加载时从第一页开始
        page = 1
        MaiMaiAgent.getHostOrderList(DateUtils.toApiDate(selectDate), page, size)
                .subscribe({
                    // The old rows are cleared before the new first page is added, so a reload
                    // replaces the list instead of appending to it.
                    adapter?.data?.clear()
                    this.addOrders(it.data)
                    hasMore = it.data.size >= size
                    // Stores the current time in seconds after a successful first page.
                    AppState.userTime.set(System.currentTimeMillis() / 1000)

                }, {
                    // On failure the empty placeholder is shown; view!! expects the view to still
                    // exist when the callback arrives.
                    view!!.findViewById<LinearLayout>(R.id.empty).visibility = View.VISIBLE

                })

        // Income is requested independently of the orders; its errors are ignored, so the header
        // keeps whatever values it already had.
        MaiMaiAgent.getHostIncome()
                .subscribe({
                    if (it.isOk && it.data != null) {
                        setupIncome(it.data!!)
                    }

                }, { })
    }

    //加载更多
    private fun loadMoreData() {
        // When hasMore is false the adapter is told paging has ended, so it stops calling this
        // method.
        if (hasMore) {
            page += 1
            MaiMaiAgent.getHostOrderList(DateUtils.toApiDate(selectDate), page, size).subscribe({
                addOrders(it.data)
                hasMore = it.data.size >= size
                adapter?.loadMoreComplete()
            }, {
                // Rolls the page back so a retry asks for the same page again: a failure at page 3
                // returns page to 2, and the next attempt raises it to 3.
                page -= 1
                view!!.findViewById<LinearLayout>(R.id.empty).visibility = View.VISIBLE
                adapter?.loadMoreFail()
            })
        } else {
            adapter?.loadMoreEnd()
        }
    }

    private fun refreshData() {
        loadData()
    }

    private fun initHeader() {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent because the adapter attaches it as a list header.
        headerView = inflater.inflate(R.layout.host_order_header, null)
        thisWeekly = headerView?.findViewById(R.id.host_order_weekly)
        lastWeekly = headerView?.findViewById(R.id.host_order_last_weekly)
        thisMonth = headerView?.findViewById(R.id.host_order_month)
        avgScoreLayout = headerView?.findViewById(R.id.rl_host_order_avgscore)
        avgScoreTv = headerView?.findViewById(R.id.host_order_avgscore)


        headerView?.findViewById<View>(R.id.tv_host_order_details)?.setOnClickListener({
            DialogBuilder.create(activity)
                    .setMessage(ResourceUtils.getString(R.string.host_details_tip))
                    .setPositiveButton(ResourceUtils.getString(R.string.ok),null)
                    .show()
        })

        headerView?.findViewById<View>(R.id.iv_host_order_details)?.setOnClickListener({
            DialogBuilder.create(activity)
                    .setMessage(ResourceUtils.getString(R.string.host_details_tip))
                    .setPositiveButton(ResourceUtils.getString(R.string.ok),null)
                    .show()
        })

        adapter = Adapter()
        // Needs the fragment's view, so this method can only run from onViewCreated or later.
        adapter?.bindToRecyclerView(view!!.findViewById(R.id.recycler_view))
        adapter?.setOnLoadMoreListener({ loadMoreData() })
        // Only taps on an avatar are handled; they open the zone of that order's visitId.
        adapter?.setOnItemChildClickListener( BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as HostOrder
            if (view.id == R.id.host_order_avatar) {
                ActivityLauncher.openUserZone(activity, data.visitId)
            }
        })
        // Removing headers first keeps repeated setup from stacking copies of the header.
        adapter?.removeAllHeaderView()
        adapter?.addHeaderView(headerView)
        detailTimeView = headerView?.findViewById(R.id.detail_time)

        val calendar = Calendar.getInstance()
        calendar.time = selectDate
        selectDate = calendar.time
        detailTimeView?.text = DateUtils.toDisplayDate(selectDate)

        detailTimeView?.setOnClickListener { this.onDateClick() }

    }

    private fun initRefreshLayout() {
        view!!.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout)
                .setOnRefreshListener {
                    loadData()
                    // The refresh indicator stops as soon as the requests are started, without
                    // waiting for their responses.
                    view!!.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout)
                            .finishRefresh()

                }
    }

    fun onDateClick() {
        // Picking a date updates the header label and reloads from page 1 for the new day.
        val pvCustomLunar =  DatePickerDialog2.DatePickerBuilder(context, DatePickerDialog2.OnDateSelectListener { date, v ->
            selectDate = date
            detailTimeView?.text = DateUtils.toDisplayDate(selectDate)
            refreshData()
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("", "", "", "", "", "")
                .isDialog(false)
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(21)
                .setDecorView(null)
                .build()

        // The picker opens on today, not on the currently selected date.
        pvCustomLunar.setDate(Calendar.getInstance())
        pvCustomLunar.show()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRefreshLayout()
        initHeader()
    }

    /**
     * Loads only if the view exists, because the callbacks write into views found through it.
     */
    override fun onLazyLoad() {
        super.setUserVisible()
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

    /**
     * Appends a page to the list and hides the empty placeholder. While the fragment is not
     * user-visible it returns at once, so results arriving then are discarded.
     */
    private fun addOrders(data: List<HostOrder>?) {
        if (!isUserVisible) {
            return
        }
        adapter?.addData(data!!)
        if (data == null) {
            view!!.findViewById<LinearLayout>(R.id.empty).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.empty).visibility = View.GONE
        }

    }

    /**
     * Prefixing with "" turns each number into text. The average-score row is hidden when the
     * score is null or empty.
     */
    private fun setupIncome(hostIncome: HostIncome?) {
        thisWeekly?.text = "" + hostIncome?.thisWeek
        lastWeekly?.text = "" + hostIncome?.lastWeek
        thisMonth?.text = "" + hostIncome?.thisMonth
        if (TextUtils.isEmpty(hostIncome?.avgScore)){
            avgScoreLayout?.visibility = View.GONE
        }else{
            avgScoreLayout?.visibility = View.VISIBLE
            avgScoreTv?.text = hostIncome?.avgScore
        }

    }

    override fun shouldUseStatusBar(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_host_service_history
    }

    inner class Adapter : PTBaseAdapter<HostOrder, BaseViewHolder>(R.layout.host_item_order) {
        override fun convert(holder: BaseViewHolder, item: HostOrder) {
            holder.addOnClickListener(R.id.host_order_avatar)
            ImageLoader2.loadWithPlaceholder(this@HostServiceHistoryFragment.activity, holder.getView(R.id.host_order_avatar),
                    item.avatar, R.drawable.ic_mine_avatar)

            val time: String
            // orderDuration is in seconds; values up to 3600 get an explicit "00:" hour prefix
            // before mm:ss, larger ones use HH:mm:ss. Both are multiplied by 1000 because
            // DateUtils.format takes milliseconds.
            val orderDuration = item.orderDuration.toLong()
            if (orderDuration <= 3600) {
                time = "00:" + DateUtils.format(item.orderDuration * 1000L, "mm:ss")
            } else {
                time = DateUtils.format(item.orderDuration * 1000L, "HH:mm:ss")
            }
            holder.setText(R.id.host_order_duration, getString(R.string.host_take_time) + ": " + time)
            holder.setText(com.mosa.mask.R.id.price_min, "" + item.price + "/" + getString(R.string.host_take_minute))
            holder.setText(R.id.host_order_name, item.nick)
            // startTime is in seconds and is scaled to milliseconds for Date.
            holder.setText(R.id.host_order_time, BaseApplication.getAppString(R.string.host_start) + ": " + DateUtils.formatDate(Date(item.startTime * 1000)))
            // A settlementStatus of 0 shows the in-settlement label in amber; any other value
            // shows the diamond amount in grey.
            if (item.settlementStatus == 0) {
                holder.setText(R.id.host_order_diamond, BaseApplication.getAppString(R.string.host_In_settlement))
                holder.setTextColor(R.id.host_order_diamond, Color.parseColor("#E6AF75"))
            } else {
                holder.setText(R.id.host_order_diamond, item.diamondAmount.toString() + "")
                holder.setTextColor(R.id.host_order_diamond, Color.parseColor("#A2AAB3"))
            }
        }

    }

    companion object {

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): HostServiceHistoryFragment {
            val fragment = HostServiceHistoryFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
