/*
 * Shows the generic failure toast when the report request ends in an error.
 */
package com.melnotia.maimai.oversea.ui

import com.melnotia.maimai.utils.ToastUtils
import io.reactivex.functions.Consumer
import tv.master.module.im.R

internal object ReportFailureConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

        ToastUtils.showToast(R.string.failed)
    }
}
