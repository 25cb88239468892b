/*
 * Shows a debug-mode toggle only in debug builds and, after the user confirms, stores the new mode
 * and relaunches the app. Tapping the view flips the switch at once. A non-cancelable dialog then
 * either commits that state or flips the switch back.
 */
package com.melnotia.maimai.login.fragment

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.core.app.ActivityNavigator
import com.melnotia.maimai.login.R
import com.melnotia.maimai.ui.DialogBuilder
import com.melnotia.maimai.ui.widget.SwitchButton
import com.melnotia.maimai.utils.ThreadUtils2

class DebugFragment : SwipeBackFragment(){

    override fun getLayoutId(): Int {
        return R.layout.fragment_debug
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // In other builds the method returns before making the view visible or attaching any click
        // handler, so the toggle stays inert.
        if (!ActivityNavigator.isDebugBuild())
            return
        view?.visibility = View.VISIBLE
        val switchButton = findViewById<SwitchButton>(R.id.sb_login_main_debug)
        switchButton.isChecked = ActivityNavigator.isDebugMode()
        view?.setOnClickListener {
            switchButton.isChecked = !switchButton.isChecked
            DialogBuilder.create(activity)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("准备重启！")
                    .setPositiveButton("确定") {
                        AppState.debugMode.set(switchButton.isChecked)
                        // The relaunch is posted to run 500 ms later rather than inside the button
                        // handler, after debugMode has already been set.
                        ThreadUtils2.postDelayed({ AppUtils.relaunchApp(true) }, 500)
                    }.configDialog(DialogBuilder.DEFAULT_STYLE)
                    .setNegativeButton("取消") { switchButton.isChecked = !switchButton.isChecked }
                    .show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
