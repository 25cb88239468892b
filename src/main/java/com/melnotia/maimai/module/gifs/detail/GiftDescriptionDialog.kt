/*
 * Shows a lucky gift's description once the activity exists. It fetches the server's lucky-dip
 * config, resolves the gift id from the arguments and every id it gives against the local gift
 * config, and puts a LuckyGiftFragment into the child container. A failed request shows its
 * message, if there is one, and closes the dialog.
 */
package com.melnotia.maimai.module.gifs.detail

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpObserver
import com.melnotia.maimai.gift.GiftUtil
import com.melnotia.maimai.module.gifs.lucky.LuckyGiftFragment
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.Gift
import com.melnotia.maimai.net.model.LuckyGiftBean
import com.melnotia.maimai.utils.ToastUtils

/**
 * The description of a lucky gift: the gift and the gifts it can give, from the server's lucky-dip
 * config (gift id -> ids of the gifts it gives) and the local gift config, shown by
 * LuckyGiftFragment. A gift unknown to the gift config closes the dialog.
 */
class GiftDescriptionDialog : BaseDialogFragment() {
    private var giftId = 0

    override fun bindMessages(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the id stays 0 and is looked up like any other id.
        giftId = arguments?.getInt(KEY_GIFT_ID) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_gift_description, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadLuckyGifts()
    }

    private fun loadLuckyGifts() {
        addObserver(MaiMaiAgent.getAllLuckyDipGift()
                .subscribeWith(object : HttpObserver<HttpResponse<List<Map<String, List<Int>>>>>() {
                    override fun onSuccess(response: HttpResponse<List<Map<String, List<Int>>>>) {
                        // The data may be null, and then the gift is shown with an empty list of
                        // given gifts.
                        showLuckyGift(response.data)
                    }

                    override fun onFailure(exception: BaseException) {
                        // A null or empty message shows no toast, but the dialog closes in both
                        // cases.
                        if (!TextUtils.isEmpty(exception.message)) {
                            ToastUtils.showToast(exception.message)
                        }
                        dismissAllowingStateLoss()
                    }
                }))
    }

    private fun showLuckyGift(configs: List<Map<String, List<Int>>>?) {
        val luckyDipGift = GiftUtil.findGiftById(giftId)
        if (luckyDipGift == null) {
            dismissAllowingStateLoss()
            return
        }
        val gifts = ArrayList<Gift>()
        // Every map in the list that has the gift id as a string key adds its ids in order. For
        // example, with giftId 12, the maps {"12":[5,7]} and {"12":[7,9]} give 5, 7, 9. Ids
        // unknown to the gift config are dropped.
        configs?.forEach { config ->
            config[giftId.toString()]?.forEach { id ->
                val gift = GiftUtil.findGiftById(id)
                // Each gift is added once, at its first appearance.
                if (gift != null && !gifts.contains(gift)) {
                    gifts.add(gift)
                }
            }
        }
        val bean = LuckyGiftBean()
        bean.luckyDipGift = luckyDipGift
        bean.list = gifts
        // The response can arrive after the dialog was removed. A detached fragment has no child
        // fragment manager, so the method returns here.
        if (!isAdded) {
            return
        }
        // replace keeps one description in the container. commitAllowingStateLoss lets a late
        // response commit after the host's state was saved.
        childFragmentManager.beginTransaction()
                .replace(R.id.fl_gift_description, LuckyGiftFragment.newInstance(bean))
                .commitAllowingStateLoss()
    }

    companion object {
        private const val KEY_GIFT_ID = "KEY_GIFT_ID"

        fun show(fm: FragmentManager, gid: Int) {
            val dialog = GiftDescriptionDialog()
            val args = Bundle()
            args.putInt(KEY_GIFT_ID, gid)
            dialog.arguments = args
            dialog.showAllowingStateLoss(fm, "GiftDescriptionDialog")
        }
    }
}
