/*
 * Handles the finished short-link task for a room share. On success it opens the share dialog with
 * the short link as the URL; otherwise it shows a failure toast.
 */
package com.melnotia.kito.share

import android.support.v4.app.FragmentActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.melnotia.maimai.analytics.AnalyticsTracker
import com.melnotia.maimai.utils.ToastUtils

class ShortLinkCompleteListener(private val activity: FragmentActivity?) : OnCompleteListener<ShortDynamicLink> {
    override fun onComplete(task: Task<ShortDynamicLink>) {
        // Success is checked before result is read, because reading the result of a failed task
        // throws.
        if (task.isSuccessful && task.result?.shortLink != null) {
            val shortLink = task.result?.shortLink.toString()
            val info = ShareInfo()
            info.url = shortLink
            ShareUtils.share(activity, info, RoomShareListener())
        } else {
            ToastUtils.showToast(R.string.failed)
        }
    }

    /**
     * Turns room share outcomes into toasts; only a success is also logged as an analytics event.
     */
    class RoomShareListener : ShareListener {
        override fun onCancel() {
            ToastUtils.showToast(R.string.cancel)
        }

        override fun onError(e: Exception?) {
            ToastUtils.showToast(R.string.failed)
        }

        override fun onSuccess() {
            ToastUtils.showToast(R.string.succeed)
            AnalyticsTracker.getInstance().logEvent2("share_room_click_success")
        }
    }
}
