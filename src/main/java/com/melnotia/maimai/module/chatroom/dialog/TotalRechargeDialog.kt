/*
 * Shows a dialog of cumulative recharge tiers loaded from the server, each row with progress, a
 * status button and a grid of rewards. Views and the outer adapter are wired in onViewCreated.
 * Data is loaded on each onResume and on pull-to-refresh, and the result replaces the adapter's
 * rows. Each row's bind builds its own reward grid. Tapping a row's status does nothing if the
 * tier is claimed, claims it and reloads if it can be claimed, and otherwise opens the recharge
 * screen.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.module.launch.ActivityLauncher
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.net.model.room.TotalRecharge
import com.melnotia.maimai.net.model.room.UserCumulateRechargeDetail
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.dialog_total_rechange.*

/**
 * 累计充值dialog
 */
class TotalRechargeDialog : BaseDialog() {

    // Looked up by id in setupView rather than through the synthetic import, so it stays null
    // until then; the refresh callback checks for that.
    var totalSmartRefreshLayout: SmartRefreshLayout? = null

    companion object {
        fun newInstance() = TotalRechargeDialog()
    }

    override fun getLayoutId() = R.layout.dialog_total_rechange

    override fun bindMessages() = false

    override fun canceledOnTouchOutside() = true


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupRecyclerView()
    }

    // Reloading here, not only at creation, means returning from the recharge screen shows updated
    // progress.
    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun setupView() {
        totalSmartRefreshLayout = rootView.findViewById<SmartRefreshLayout>(R.id.total_SmartRefreshLayout)
        // Appends to the text already set in the layout, so the arrow follows the existing label.
        goto_recharge.append(">")
        // Assigning flags replaces every existing paint flag with underline alone, which is why
        // anti-aliasing is switched back on next.
        goto_recharge.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        goto_recharge.paint.isAntiAlias = true //抗锯齿
        goto_recharge.setOnClickListener {
            // The fragment may already be detached when the click arrives, and opening the
            // recharge screen needs the activity.
            if (activity == null) {
                return@setOnClickListener
            }
            ActivityLauncher.openRecharge(activity, null)
        }

        totalSmartRefreshLayout?.setOnRefreshListener {
            loadData()
        }

        header_name.typeface = Typeface.createFromAsset(context?.assets, "fonts/home_rank.ttf")//设置字体
    }


    /**
     * 设置普通recyclerView
     */
    private fun setupRecyclerView() {
        // Assigned before onResume triggers loadData, so setDataForUI finds a bound adapter.
        adapter = Adapter()
        adapter?.bindToRecyclerView(recycler_view)
        // Only the status view is registered for child clicks in convert, so position always
        // refers to a tier row.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val detail = adapter.getItem(position) as UserCumulateRechargeDetail
            if (detail.hasDraw)
                return@setOnItemChildClickListener
            if (detail.canDraw) {
                // Claims the tier by its configId; on success the list is reloaded so hasDraw
                // flips and the button shows the claimed style.
                MaiMaiAgent.getRechargeDraw(detail.configId).subscribeWith(object : HttpObserver<HttpResponse<String>>() {
                    override fun onFailure(e: BaseException?) {
                        ToastUtils.showToast(R.string.failed)
                    }

                    override fun onSuccess(data: HttpResponse<String>?) {
                        if (activity == null) {
                            return
                        }
                        ToastUtils.showToast(R.string.succeed)
                        this@TotalRechargeDialog.loadData()
                    }
                })
            } else {
                ActivityLauncher.openRecharge(activity, null)
            }
        }
    }

    // Fetches the whole tier list; failures are silently ignored and the old rows stay.
    private fun loadData() {
        MaiMaiAgent.getRechargeList().subscribeWith(object : HttpObserver<HttpResponse<TotalRecharge>>() {
            override fun onSuccess(data: HttpResponse<TotalRecharge>?) {
                // Skips UI work if the dialog was detached while the request was in flight.
                if (activity == null) {
                    return
                }
                setDataForUI(data?.data)
            }

            override fun onFailure(e: BaseException?) {
            }

            // Ends the pull-to-refresh animation; guarded because the layout is null before
            // setupView and the dialog may be gone.
            override fun onFinish() {
                super.onFinish()
                if (totalSmartRefreshLayout != null && activity != null)
                    totalSmartRefreshLayout?.finishRefresh()
            }
        })
    }


    var adapter: Adapter? = null

    private fun setDataForUI(data: TotalRecharge?) {
        // Requires a non-null list, since !! throws otherwise; setNewData replaces all rows rather
        // than appending.
        adapter?.setNewData(data?.list!!)
    }

    // Inner, so each row can reach setSubRecyclerView on the dialog.
    inner class Adapter : PTBaseAdapter<UserCumulateRechargeDetail, BaseViewHolder>(R.layout.totol_recharge_item) {

        /**
         * Rows are recycled, so the default look (12sp, kedj background, orange text) is applied
         * first and then overridden, keeping a reused claimed row from leaking white text into an
         * unclaimed one.
         */
        override fun convert(helper: BaseViewHolder?, item: UserCumulateRechargeDetail?) {
            helper?.setText(R.id.getAmount, "${item?.alreadyAmount}/${item?.amount}")
            val tvStatus = helper?.getView<TextView>(R.id.status)
            tvStatus?.textSize = 12f
            tvStatus?.typeface = Typeface.createFromAsset(mContext.assets, "fonts/home_rank.ttf")
            tvStatus?.setBackgroundResource(R.drawable.kedj)
            tvStatus?.setTextColor(Color.parseColor("#ffbd4500"))
            var status = ResourceUtils.getString(R.string.recharge)
            // hasDraw is checked before canDraw: a tier with both true shows tasks_got with the
            // bukedj background, and a tier with neither keeps the recharge label at 12sp.
            if (item?.hasDraw!!) {
                status = ResourceUtils.getString(R.string.tasks_got)
                tvStatus?.textSize = 15f
                tvStatus?.setBackgroundResource(R.drawable.bukedj)
                tvStatus?.setTextColor(Color.parseColor("#ffffffff"))
            } else if (item?.canDraw!!) {
                status = ResourceUtils.getString(R.string.tasks_get)
                tvStatus?.textSize = 15f
            }
            helper?.setText(R.id.getAmount, "${item.alreadyAmount}/${item.amount}")
            helper?.setText(R.id.status, status)
            // Feeds the child-click handler set in setupRecyclerView.
            helper?.addOnClickListener(R.id.status)
            setSubRecyclerView(helper?.getView(R.id.item_recycler_view) ?:null, item)
        }

    }

    // Builds a fresh grid adapter with three columns on every bind, so addData starts from an
    // empty list and rewards never accumulate across recycled rows.
    private fun setSubRecyclerView(view: RecyclerView?, cumulateRecharge: UserCumulateRechargeDetail?) {
        var adapter = Adapter1()
        view?.layoutManager = GridLayoutManager(view?.context, 3)
        adapter.bindToRecyclerView(view!!)
        adapter.addData(cumulateRecharge?.rewardList!!)
    }

    inner class Adapter1 : PTBaseAdapter<Reward, BaseViewHolder>(R.layout.totol_recharge_item1) {

        override fun convert(helper: BaseViewHolder?, item: Reward?) {
            // Loads the reward image with the dialog's activity as the context.
            ImageLoader2.load(
                    this@TotalRechargeDialog.activity,
                    helper?.getView<ImageView>(R.id.recharge_gift),
                    item?.img)
            helper?.setText(R.id.recharge_gold, item?.amount.toString())
            if (item != null) {
                val typeIcon = helper?.getView<ImageView>(R.id.type_icon)
                // Only types 1, 2, 4 and 10 get a corner icon; any other type hides it, which also
                // clears an icon left by a recycled cell.
                when (item.rewardType) {
                    1 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.liwu)
                    }
                    2 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.toushi)
                    }
                    4 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.zuoqi)
                    }
                    10 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.qipao)
                    }
                    else -> typeIcon?.visibility = View.GONE
                }
            }
            val tvDay = helper?.getView<TextView>(R.id.day)
            // num must be non-null here, since !! throws otherwise.
            val rewardNum = item?.num!!
            // Example: num 3 with type 1 shows "X 3", with type 2 shows "3" followed by the days
            // string, and with type 8 hides the label; num 0 hides it for every type.
            if (rewardNum > 0) {
                when (item.rewardType) {
                    1, 3, 5, 6, 7 -> {
                        tvDay?.visibility = View.VISIBLE
                        tvDay?.text = "X $rewardNum"
                    }
                    2, 4, 9, 10, 11, 12 -> {
                        tvDay?.visibility = View.VISIBLE
                        tvDay?.text = "$rewardNum ${this@TotalRechargeDialog.getString(R.string.days)}"
                    }
                    else -> tvDay?.visibility = View.GONE
                }
            } else
                tvDay?.visibility = View.GONE
        }
    }

}
