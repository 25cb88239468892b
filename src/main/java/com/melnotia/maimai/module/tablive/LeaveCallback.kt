/*
 * Handles the result of leaving an activity. On success it clears the item's joined flag, redraws
 * the list, toasts success and then posts RecommendJoinEvent, which LiveOfficialFragment answers
 * by reloading from page 1. On failure it shows the generic failed toast unless the server message
 * was shown.
 */
package com.melnotia.maimai.module.tablive

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpObserver
import com.melnotia.maimai.event.EventMessages
import com.melnotia.maimai.events.RecommendJoinEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.model.live.ActivityItem
import com.melnotia.maimai.utils.ToastUtils

class LeaveCallback(private val item: ActivityItem, private val adapter: BaseQuickAdapter<*, *>) : HttpObserver<HttpResponse<String>>() {

    override fun onFailure(e: BaseException?) {
        if (!e!!.showServerMsg()) ToastUtils.showToast(R.string.failed)
    }

    override fun onSuccess(t: HttpResponse<String>?) {
        item.joined = false
        adapter.notifyDataSetChanged()
        ToastUtils.showToast(R.string.succeed)
        EventMessages.post(RecommendJoinEvent())
    }
}
