/*
 * Shows a cancel toast when the short dynamic link task is cancelled.
 */
package com.melnotia.kito.share

import com.google.android.gms.tasks.OnCanceledListener
import com.melnotia.maimai.utils.ToastUtils

object ShortLinkCancelListener : OnCanceledListener {
    override fun onCanceled() {
        ToastUtils.showToast(R.string.cancel)
    }
}
