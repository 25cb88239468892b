/*
 * Shows a failure toast when creating the short dynamic link fails; the exception is not
 * inspected.
 */
package com.melnotia.kito.share

import com.google.android.gms.tasks.OnFailureListener
import com.melnotia.maimai.utils.ToastUtils

object ShortLinkFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
        ToastUtils.showToast(R.string.failed)
    }
}
