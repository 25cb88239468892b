/*
 * Observes the result of cancelling enrollment in an activity: on success it clears the item's
 * joined flag, redraws the shared adapter, shows a success toast and posts RecommendJoinEvent so
 * screens that listen for it can reload.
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

class CancelEnrollCallback(private val item: ActivityItem, private val adapter: BaseQuickAdapter<*,*>) : HttpObserver<HttpResponse<String>>() {

    override fun onFailure(e: BaseException?) {
        // The generic failure toast appears only when showServerMsg() returns false.
        if (!e?.showServerMsg()!!) {
            ToastUtils.showToast(R.string.failed)
        }
    }

    override fun onSuccess(response: HttpResponse<String>?) {
        item.joined = false
        adapter.notifyDataSetChanged()
        ToastUtils.showToast(R.string.succeed)
        EventMessages.post(RecommendJoinEvent())
    }
}
