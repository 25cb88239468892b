package com.melnotia.maimai.mine

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialogFragment

/**
 * The rating prompt of the Me tab. "Rate now" opens the app's page on Google Play and marks the
 * prompt as showing, so that MineFragment grants the reward when the user comes back while it is
 * still up; "Don't ask again" stops the prompt for good; "Later" only closes it.
 */
class ScoreDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_score, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.score_rate)?.setOnClickListener {
            isShowing = true
            openStorePage()
        }
        view.findViewById<View>(R.id.score_later)?.setOnClickListener {
            isShowing = false
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.score_no_more)?.setOnClickListener {
            isShowing = false
            AppState.scoreNoMore.set(true)
            dismissAllowingStateLoss()
        }
    }

    /**
     * The Play Store app when there is one, else its web page.
     */
    private fun openStorePage() {
        val context = activity ?: return
        val packageName = context.packageName
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            } catch (ignored: ActivityNotFoundException) {
                isShowing = false
            }
        }
    }

    companion object {
        /**
         * True from the tap on "Rate now" until MineFragment has granted the reward or the dialog
         * was closed.
         */
        var isShowing = false

        fun newInstance(): ScoreDialog {
            val dialog = ScoreDialog()
            dialog.arguments = Bundle()
            return dialog
        }
    }
}
