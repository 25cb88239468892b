/*
 * Confirmation dialog that HostServiceFragment shows before turning on order taking. An image
 * toggle records a choice in the companion flag pkOnlyRoomSelected. Either button closes the
 * dialog, which lets the fragment send its switch request. OK also clears
 * AppState.showHostSwitchTip when the toggle is selected, so the fragment stops showing this
 * dialog. Cancel changes no setting.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog

class HostSwithDialog : BaseDialog() {


    companion object {
        fun newInstance(): HostSwithDialog = HostSwithDialog().apply {
            arguments = Bundle()
        }

        /**
         * Lives in the companion object, so it is shared by all instances; onViewCreated resets it
         * so each showing starts unselected.
         */
        var pkOnlyRoomSelected = false
    }


    override fun getLayoutId() = R.layout.dialog_host_switch

    override fun bindMessages(): Boolean {
        return false
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pkOnlyRoomSelected = false

        view!!.findViewById<ImageView>(R.id.select_pk_only_room).setOnClickListener {

            // Each tap flips the flag and swaps the image between select_arrow and unselect_arrow
            // to match it.
            if (! pkOnlyRoomSelected){

                pkOnlyRoomSelected = true

                view!!.findViewById<ImageView>(R.id.select_pk_only_room)
                    .setImageResource(R.drawable.select_arrow)

            }else{

                pkOnlyRoomSelected = false

                view!!.findViewById<ImageView>(R.id.select_pk_only_room)
                    .setImageResource(R.drawable.unselect_arrow)
            }

        }

        view!!.findViewById<TextView>(R.id.host_switch_cancel).setOnClickListener {

            dismissAllowingStateLoss()

        }

        view!!.findViewById<TextView>(R.id.host_switch_ok).setOnClickListener {

            dismissAllowingStateLoss()
            // The flag is read only here, so a selection followed by cancel leaves the tip setting
            // unchanged.
            if (pkOnlyRoomSelected){

                AppState.showHostSwitchTip.set(false)

            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
