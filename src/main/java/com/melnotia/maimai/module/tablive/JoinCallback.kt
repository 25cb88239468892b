/*
 * Handles the result of a join request for one activity item. On success it posts a
 * RecommendJoinEvent, marks the item joined, redraws the whole list and toasts success. On failure
 * it shows the generic failed toast unless the exception has already shown the server's own
 * message.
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

class JoinCallback(private val item: ActivityItem, private val adapter: BaseQuickAdapter<*, *>):HttpObserver<HttpResponse<String>>(){
        override fun onFailure(e: BaseException?) {
                if (!e!!.showServerMsg())ToastUtils.showToast(R.string.failed)
        }

        override fun onSuccess(t: HttpResponse<String>?) {
            EventMessages.post(RecommendJoinEvent())
            item.joined = true
            adapter.notifyDataSetChanged()
            ToastUtils.showToast(R.string.succeed)
        }
}
