/*
 * Shows a centered, wrap-content tips dialog. Its message and confirm action come from a code and
 * message that newInstance stores in the arguments Bundle. onCreate reads them back into the
 * fields, and onViewCreated binds the text and both buttons. Cancel only dismisses. Confirm
 * dismisses and then, for 12009, switches a HomePageActivity host to tab index 2, or for 12010
 * opens user info; any other code just dismisses. The companion keeps a process-wide showing flag
 * that callers set and query; nothing in this class changes it.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.module.launch.ActivityLauncher
import com.melnotia.maimai.module.main.HomePageActivity

class HostTipsDialog : BaseDialog() {
    /**
     * Placeholder until onCreate overwrites it from the arguments.
     */
    var code = 12009
    var message = ""

    companion object {

        private var sShowing: Boolean = false

        fun setShowing(showing: Boolean) {
            sShowing = showing
        }

        fun isShowing(): Boolean {
            return sShowing
        }

        fun newInstance(code: Int, message: String): HostTipsDialog {
            val args = Bundle()
            val fragment = HostTipsDialog()
            args.putInt("code", code)
            args.putString("message", message)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the dialog was built without newInstance; a Bundle lacking "code"
        // yields 0, which matches neither confirm branch.
        code = arguments!!.getInt("code")
        message = arguments!!.getString("message")!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val messageText = view!!.findViewById<TextView>(R.id.host_message)
        messageText.text = message
        view!!.findViewById<TextView>(R.id.host_switch_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        view!!.findViewById<TextView>(R.id.host_switch_ok).setOnClickListener {
            dismissAllowingStateLoss()
            if (code == 12009) {
                if (activity is HomePageActivity) {
                    (activity as HomePageActivity).selectTab(2)
                }
            } else if (code == 12010) {
                ActivityLauncher.openUserInfoType(activity, 0, null)
            }
        }
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_host_tips
    }

    override fun bindMessages(): Boolean {
        return false
    }
}
