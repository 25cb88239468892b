package com.melnotia.maimai.module.tablive

import android.support.v4.app.Fragment
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallevex.keke.R
import com.melnotia.maimai.module.chatroom.EnterRoomHelper
import com.melnotia.maimai.module.launch.ActivityLauncher
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.ActivityItem

/**
 * Row clicks of the recommended activities: the avatar opens the publisher's profile, the action
 * button enters a started activity's room or enrolls / cancels the enrollment, and "more" opens
 * the report pop. Used by the recommended list and by the "My Join" list.
 */
class ChildClickListener(private val fragment: Fragment) : BaseQuickAdapter.OnItemChildClickListener {

    private var pop: ReportPopupWindow? = null

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val item = adapter?.getItem(position) as? ActivityItem ?: return
        val activity = fragment.activity ?: return
        when (view?.id) {
            R.id.live_avatar -> ActivityLauncher.openUserZone(activity, item.user.uid)
            R.id.live_go -> {
                if (item.started) {
                    EnterRoomHelper.confirmEnterRoom(activity, item.roomId)
                } else if (!item.joined) {
                    MaiMaiAgent.activityReg(item.activityId).subscribeWith(EnrollCallback(item, adapter))
                } else {
                    MaiMaiAgent.activityCancelReg(item.activityId).subscribeWith(CancelEnrollCallback(item, adapter))
                }
            }
            R.id.live_more -> {
                pop?.dismiss()
                pop = ReportPopupWindow(activity, item).also { it.showAnchoredAt(view) }
            }
        }
    }
}
