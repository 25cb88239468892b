/*
 * Shows a host's per-minute price and order-taking switch, and sends changes to either one to the
 * server. loadData fetches a HostPriceConfig, and setupDataForUI stores it in hostPriceConfigData,
 * fills the views and attaches the click and toggle listeners. Turning the switch on can first
 * show HostSwithDialog; doSwitchReq then sends the new state, keeps it on success and restores the
 * old one on failure. A chosen price arrives through onSelectPrice, which sends it only when it
 * differs from the loaded one and reloads everything on success.
 */
package com.melnotia.maimai.module.tablive

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpObserver
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.HostPriceConfig
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.ui.widget.SwitchButton

class HostServiceFragment: SwipeBackFragment() {

    /**
     * Holds the price dialog last shown, so that opening another one or toggling the switch can
     * dismiss it first.
     */
    private var hostPriceConfig:HostPriceDialog?=null

    var hostSwithDialog:HostSwithDialog? = null

    var hostTipsDialog: HostTipsDialog? = null

    /**
     * Stays null until the first successful load; onSelectPrice compares the chosen price against
     * it.
     */
    var hostPriceConfigData: HostPriceConfig? = null

    companion object {
        fun newInstance(): HostServiceFragment = HostServiceFragment().apply {
            arguments = Bundle()
        }
    }

    override fun getLayoutId() = R.layout.fragment_host_service

    override fun shouldUseStatusBar(): Boolean {
        return false
    }

    /**
     * Data loads only once the view exists, because setupDataForUI looks up views with
     * view!! and would throw before that.
     */
    override fun onLazyLoad() {
        super.setUserVisible()
        if (view != null) {
            loadData()
        }
    }

    /**
     * Unlike onLazyLoad this calls loadData with no view check; the check inside onSuccess still
     * keeps setupDataForUI from running without a view.
     */
    override fun setUserVisible() {
        super.setUserVisible()
        loadData()
    }


    fun loadData() {
        MaiMaiAgent.getHostPriceConfig().subscribeWith(object: HttpObserver<HttpResponse<HostPriceConfig>>(){
            override fun onSuccess(t: HttpResponse<HostPriceConfig>?) {
                t?.let {
                    it.data?.let {
                        // The response can arrive after the view is gone, hence the check;
                        // onFailure does nothing, so the views keep their previous values.
                        if (view != null) setupDataForUI(it)
                    }
                }
            }

            override fun onFailure(e: BaseException?) {

            }

        })
    }

    private fun setupDataForUI(priceConfig: HostPriceConfig){

        hostPriceConfigData = priceConfig

        // canUpdatePrice only shows or hides the arrow; the click listener on price_container
        // below is attached either way.
        if (priceConfig.canUpdatePrice!!){
            view!!.findViewById<ImageView>(R.id.price_arrow).visibility = View.VISIBLE
        }else{
            view!!.findViewById<ImageView>(R.id.price_arrow).visibility = View.GONE
        }

        // For example, a price of 30 fills the x_per_minute string with "30".
        view!!.findViewById<TextView>(R.id.price_min).text = ResourceUtils.getFormattedString(
            R.string.x_per_minute,priceConfig.price.toString()
        )
        view!!.findViewById<SwitchButton>(R.id.setting_switch)
            .setCheckedImmediatelyNoEvent(priceConfig.orderSwitch)

        view!!.findViewById<RelativeLayout>(R.id.price_container).setOnClickListener {
            showPriceSelcetDialog(priceConfig)
        }

        // Each load sets this listener again and replaces the previous one, so repeated reloads do
        // not stack handlers.
        view!!.findViewById<SwitchButton>(R.id.setting_switch).setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                hostPriceConfig?.dismissAllowingStateLoss()
                // A new dialog is created on every toggle, but it is shown only when the tip flag
                // is set and the switch is being turned on; every other case sends the request at
                // once.
                hostSwithDialog = HostSwithDialog.newInstance()
                if (AppState.showHostSwitchTip.get() && isChecked){

                    hostSwithDialog?.show(this@HostServiceFragment.childFragmentManager, "HostSwithDialog")
                    // The request is sent from the dismiss listener, so it goes out only after the
                    // dialog closes, with the isChecked captured at toggle time.
                    hostSwithDialog?.setOnDismissListener(DialogInterface.OnDismissListener {

                        doSwitchReq(isChecked, priceConfig)

                    })

                }else{
                    doSwitchReq(isChecked, priceConfig)
                }

            }

        })

    }


    private fun showPriceSelcetDialog(priceConfig: HostPriceConfig?){

        if (priceConfig != null){

            // Dismissing the old dialog first keeps at most one price dialog held in
            // hostPriceConfig.
            hostPriceConfig?.dismiss()
            hostPriceConfig = HostPriceDialog.newInstance(priceConfig)
            hostPriceConfig?.show(childFragmentManager, "HostPriceDialog")
        }

    }

    private fun doSwitchReq(isChecked: Boolean, priceConfig: HostPriceConfig?){

        MaiMaiAgent.updateOrderSwitch(isChecked).subscribeWith(
            object: HttpObserver<HttpResponse<String>>(){
                override fun onSuccess(t: HttpResponse<String>?) {
                    // When called from setupDataForUI this is the same object as
                    // hostPriceConfigData, so the stored config matches the switch.
                    priceConfig.let {

                        it?.orderSwitch = isChecked

                    }
                    view!!.findViewById<SwitchButton>(R.id.setting_switch)
                        .setCheckedImmediatelyNoEvent(isChecked)
                }

                override fun onFailure(e: BaseException?) {
                    // Codes 12009 and 12010: show the server's message in a tips dialog
                    if (e?.getmErrCode() == 12009) {
                        hostTipsDialog?.dismissAllowingStateLoss()
                        hostTipsDialog = HostTipsDialog.newInstance(12009, e.message!!)
                        hostTipsDialog?.showAllowingStateLoss(childFragmentManager, "HostTipsDialog")

                    } else if (e?.getmErrCode() == 12010) {
                        hostTipsDialog?.dismissAllowingStateLoss()
                        hostTipsDialog = HostTipsDialog.newInstance(12010, e.message!!)
                        hostTipsDialog?.showAllowingStateLoss(childFragmentManager, "HostTipsDialog")

                    } else {
                        e?.showServerMsg()!!
                    }
                    // Both the model and the switch go back to the state before the toggle: a
                    // failed attempt to turn it on leaves orderSwitch false and the switch shown
                    // off.
                    priceConfig?.let {
                        it.orderSwitch = !isChecked
                    }
                    view!!.findViewById<SwitchButton>(R.id.setting_switch)
                        .setCheckedImmediatelyNoEvent(!isChecked)
                }
            })
    }


    fun onSelectPrice(price: Long){

        // Nothing is sent when no config is loaded yet or the price is unchanged; for example,
        // choosing 30 while the price is 30 returns here.
        hostPriceConfigData.let {

            if (it == null || it.price == price){

                return
            }

        }

        MaiMaiAgent.updatePrice(price).subscribeWith(object: HttpObserver<HttpResponse<String>>(){

            override fun onSuccess(t: HttpResponse<String>?) {

                // Reloading from the server, rather than patching locally, refreshes the price
                // text and the arrow from the saved config.
                loadData()

            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()!!

            }

        })
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }



}
