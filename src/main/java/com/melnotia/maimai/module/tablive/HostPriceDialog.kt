/*
 * Edits the host's per-minute price: newInstance puts the current price into the fragment
 * arguments, onCreate reads it back into price, and onViewCreated shows it in the input and wires
 * the two buttons. OK parses the trimmed text as a Long, closes the dialog, and only a positive
 * result reaches the parent fragment.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.net.model.live.HostPriceConfig

/**
 * The host's price per minute, opened from HostServiceFragment's price row. OK hands a positive
 * price to HostServiceFragment.onSelectPrice, which saves it; an empty or zero entry only closes.
 */
class HostPriceDialog : BaseDialog() {

    /**
     * Starting value for the input; 0 means none, and only a positive value is written into the
     * field.
     */
    var price = 0L

    companion object {
        fun newInstance(priceConfig: HostPriceConfig): HostPriceDialog {
            val args = Bundle()
            // Going through the arguments bundle lets the value survive the dialog being
            // re-created by the FragmentManager.
            args.putLong("price", priceConfig.price)
            val fragment = HostPriceDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No arguments, or no "price" key, both give 0.
        price = arguments?.getLong("price") ?: 0L
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<EditText>(R.id.host_price_input)
        // Zero or negative leaves the field blank rather than showing "0".
        if (price > 0) input.setText(price.toString())
        view.findViewById<TextView>(R.id.host_price_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.host_price_ok).setOnClickListener {
            // toLongOrNull gives null for non-digits or a number beyond Long's range, which
            // becomes 0: "abc" → 0, " 30 " → 30.
            val selected = input.text.toString().trim().toLongOrNull() ?: 0L
            // The dialog closes before the price is handed on; dismissAllowingStateLoss avoids the
            // exception plain dismiss throws after the host's state is saved.
            dismissAllowingStateLoss()
            // If the dialog was not shown as a child of HostServiceFragment, the cast yields null
            // and the price goes nowhere.
            if (selected > 0) {
                (parentFragment as? HostServiceFragment)?.onSelectPrice(selected)
            }
        }
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_host_price
    }

    override fun bindMessages(): Boolean {
        return false
    }
}
