/*
 * Shows one featured lucky-dip gift (name, image and formatted money) above a three-column grid of
 * further gifts, all taken from a LuckyGiftBean passed in through the fragment arguments.
 * newInstance stores the bean, onCreate reads it back, and onActivityCreated looks up the views
 * before update fills them. update reads the view fields, so initView must run first.
 */
package com.melnotia.maimai.module.gifs.lucky

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.net.model.Gift
import com.melnotia.maimai.net.model.LuckyGiftBean
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.utils.CountFormatter

class LuckyGiftFragment : SwipeBackFragment() {
    private var luckyGiftBean: LuckyGiftBean? = null
    private var luckyGiftAdapter: LuckyGiftAdapter? = null
    private var luckyGiftImage: ImageView? = null
    private var luckyGiftName: TextView? = null
    private var luckyGiftMoney: TextView? = null
    private var luckyGiftRecyclerView: RecyclerView? = null

    private fun update() {
        luckyGiftName?.apply {
            // The text becomes null when the bean or its luckyDipGift is missing, so the view
            // shows nothing.
            text = luckyGiftBean?.run { if (luckyDipGift != null) luckyDipGift.giftName else null }
        }
        ImageLoader2.load(context, luckyGiftImage, luckyGiftBean?.run { if (luckyDipGift != null) luckyDipGift.gUrl else null })
        luckyGiftMoney?.apply {
            // money is widened to Long before CountFormatter formats it.
            text = luckyGiftBean?.run { if (luckyDipGift != null) CountFormatter.format(luckyDipGift.money.toLong()) else null }
        }
        // 设置列表
        val manager = GridLayoutManager(context, 3)
        luckyGiftRecyclerView?.apply {
            layoutManager = manager
        }
        // Each call to update creates and binds a new adapter, replacing any earlier one.
        luckyGiftAdapter = LuckyGiftAdapter()
        luckyGiftAdapter?.bindToRecyclerView(luckyGiftRecyclerView)

        luckyGiftAdapter?.setNewData(luckyGiftBean?.list)
    }

    /**
     * Safe calls in update turn any view not found here into a no-op.
     */
    private fun initView() {
        luckyGiftRecyclerView = findViewById(R.id.rcv_luckygift_gifts)

        luckyGiftName = findViewById(R.id.tv_lucky_dip_name)
        luckyGiftImage = findViewById(R.id.iv_lucky_dip_image)
        luckyGiftMoney = findViewById(R.id.tv_lucky_dip_money)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        update()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bean stays null when there are no arguments or the key is absent, and update then
        // leaves every field empty.
        if (arguments != null && arguments!!.containsKey(KEY_DATA)) {
            // The nullable cast turns a stored null into null instead of throwing.
            luckyGiftBean = arguments?.getSerializable(KEY_DATA) as LuckyGiftBean?
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_luckygift
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val KEY_DATA = "LuckyGiftData"

        /**
         * The arguments Bundle keeps the bean when the fragment is recreated, so onCreate can
         * restore it.
         */
        fun newInstance(luckyGiftBean: LuckyGiftBean): LuckyGiftFragment {
            val fragment = LuckyGiftFragment()
            val args = Bundle()
            args.putSerializable(KEY_DATA, luckyGiftBean)
            fragment.arguments = args
            return fragment
        }

        /** 适配器 */
        private class LuckyGiftAdapter : PTBaseAdapter<Gift, BaseViewHolder>(R.layout.item_fragment_luckygift) {

            /**
             * Binds one Gift row, and a null item leaves the money text null.
             */
            override fun convert(helper: BaseViewHolder?, item: Gift?) {
                val imageView: ImageView? = helper?.getView(R.id.iv_lucky_item_image)
                ImageLoader2.load(mContext, imageView, item?.gUrl)
                helper?.setText(R.id.tv_lucky_item_name, item?.giftName)
                helper?.setText(R.id.tv_lucky_item_money, if (item != null) CountFormatter.format(item.money.toLong()) else null)
            }
        }
    }
}
