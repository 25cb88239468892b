/*
 * Shows a rating dialog after a one-to-one chat order ends: the host sees a summary with the stars
 * hidden, and the other user must light stars and submit a rating. show() packs the OrderDetails
 * into the arguments and onCreate reads them back. onActivityCreated then sets up the window,
 * binds the views and fills the text, in that order, because initData writes to views that
 * initView looks up. The OK button either just closes the dialog for the host or sends
 * evaluateOrder. The dialog closes when that request finishes.
 */
package com.melnotia.maimai.singlechat.appraise

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.melnotia.kito.singlechat.R
import com.melnotia.log.Logger
import com.melnotia.maimai.UserInfoHelper
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpObserver
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.singlechat.api.SingleChatRequests
import com.melnotia.maimai.singlechat.bean.OrderDetails
import com.melnotia.maimai.ui.widget.FiveStarLayout
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.ToastUtils

class ChatAppraiseDialog : BaseDialogFragment() {
    private var contentTv: TextView? = null
    private var starLayout: FiveStarLayout? = null
    private var starTipTv: TextView? = null
    private var orderDetails: OrderDetails? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments?.containsKey(ORDER_DETAILS_KEY) == true) {
            // The key is only present when show() got non-null details, so orderDetails otherwise
            // stays null and later reads fall back through safe calls.
            orderDetails = arguments?.get(ORDER_DETAILS_KEY) as OrderDetails
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog's window is set up here, before the views are bound and filled.
        initWindow()
        initView()
        initData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.dialog_singlechat_appraise, container, false)

    private fun initView() {
        contentTv = findViewById(R.id.tv_singlechat_appraise_desc) as TextView?
        starLayout = findViewById(R.id.fivestar_singlechat_appraise) as FiveStarLayout?
        starTipTv = findViewById(R.id.tv_singlechat_appraise_tip) as TextView?
        findViewById<View>(R.id.btn_singlechat_appraise_ok).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // For the host the button only closes the dialog; no rating is sent.
                        if (orderDetails?.host?.uid == UserInfoHelper.getUid2()) {
                            Logger.tag(LOG_TAG).log("host click close appraise dialog")
                            dismissAllowingStateLoss()
                            return
                        }
                        // Elvis binds tighter than <=, so this reads (enableCount ?: 0) <= 0, and
                        // a missing star layout counts as zero stars and blocks the request.
                        if (starLayout?.enableCount ?: 0 <= 0) {
                            //评价楼主需要点亮星星
                            Logger.tag(LOG_TAG).log("star cannot be 0")
                            ToastUtils.showToast(R.string.please_appraise)
                            return
                        }

                        //评价接口
                        Logger.tag(LOG_TAG).log("chat appraise request")
                        // The rating sent is the number of lit stars, so three lit stars sends 3;
                        // a missing order id falls back to 0L.
                        addObserver(SingleChatRequests.evaluateOrder(orderDetails?.orderId?:0L, starLayout?.enableCount?:0)
                                .subscribeWith((object : HttpObserver<HttpResponse<String>>() {
                                    // onFinish closes the dialog on both success and failure, so a
                                    // failed rating cannot be retried from this dialog.
                                    override fun onFinish() {
                                        super.onFinish()
                                        dismissAllowingStateLoss()
                                    }

                                    override fun onSuccess(data: HttpResponse<String>?) {
                                        Logger.tag(LOG_TAG).log("chat appraise request success")
                                        ToastUtils.showToast(R.string.succeed)
                                    }

                                    override fun onFailure(e: BaseException?) {
                                        Logger.tag(LOG_TAG).log("chat appraise request failed: ${e?.message}")
                                        // Toasts the exception text only when showServerMsg()
                                        // returns false.
                                        if (e != null && !e.showServerMsg()) {
                                            ToastUtils.showToast(e.message)
                                        }
                                    }
                                })))
                    }
                })
    }

    private fun initData() {
        // ok is true only when a host exists and its uid matches the current user; the click
        // handler does not check host for null.
        var ok = false
        var contentStr = StringBuilder()
        if (orderDetails?.host != null && orderDetails?.host?.uid == UserInfoHelper.getUid2()) {
            ok = true
        }
        // Each side sees the other's nickname: the host gets the visitor's and everyone else gets
        // the host's.
        var nickname = if (ok) {
            orderDetails?.visit?.nickname?:""
        } else {
            orderDetails?.host?.nickname?:""
        }

        if (ok) {
            starLayout?.visibility = View.GONE
            starTipTv?.visibility = View.GONE
            if (TextUtils.isEmpty(orderDetails?.dialog?.body)) {
                // The end message is chosen from closeReason, and the mapping is swapped between
                // the two branches: reasons 2 and 4 give the_chat_end here but other_chat_end for
                // the non-host.
                when (orderDetails?.closeReason) {
                    2, 4 -> contentStr.append(ResourceUtils.getString(R.string.the_chat_end))
                    else -> contentStr.append(ResourceUtils.getString(R.string.other_chat_end))
                }
                contentStr.append("\n")
            }
        } else {
            // The non-host cannot dismiss by back or an outside tap, so the OK button with at
            // least one star is the only way out.
            setCancelable(false)
            starLayout?.visibility = View.VISIBLE
            starTipTv?.visibility = View.VISIBLE
            // The listener only logs; the rating itself is read from enableCount at submit time.
            starLayout?.setOnItemClickListener(StarClickListener)

            if (TextUtils.isEmpty(orderDetails?.dialog?.body)) {
                when (orderDetails?.closeReason) {
                    2, 4 -> contentStr.append(ResourceUtils.getString(R.string.other_chat_end))
                    else -> contentStr.append(ResourceUtils.getString(R.string.the_chat_end))
                }
                contentStr.append("\n")
            }
        }

        // A non-empty dialog body replaces all generated text; otherwise the nickname line and the
        // chat duration follow the end message.
        if (TextUtils.isEmpty(orderDetails?.dialog?.body)) {
            val chatTimeStr = ResourceUtils.getFormattedString(R.string.your_chat_time_with_who_is, nickname)
            contentStr.append(chatTimeStr).append("\n")
            contentStr.append(
                    if ((orderDetails?.durationSeconds?:0L) > 60 * 60) {
                        DateUtils.format((orderDetails?.durationSeconds?:0L) * 1000, "HH:mm:ss")
                    } else {
                        DateUtils.format((orderDetails?.durationSeconds?:0L) * 1000, "mm:ss")
                    })
        } else {
            contentStr = StringBuilder(orderDetails?.dialog?.body)
        }
        contentTv?.text = contentStr.toString()
    }

    private fun initWindow() {
        dialog.window?.apply {
            // A transparent background lets the layout's own background show.
            setBackgroundDrawable(ColorDrawable(0))
            val lp = attributes
            lp?.dimAmount = 0.5f
            lp?.gravity = Gravity.CENTER
            // Fixed width of 270 dp, converted to pixels for the current context; height wraps the
            // content.
            lp?.width = ResourceUtils.dp2px(this@ChatAppraiseDialog.context, 270f)
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = lp
        }
    }

    companion object {
        private const val LOG_TAG = "SingleChatManager-ChatAppraiseDialog"

        private const val ORDER_DETAILS_KEY = "OrderDetails"

        fun show(manager: FragmentManager?, orderDetails: OrderDetails?) {
            // With no manager nothing is shown, and with null details no arguments are set.
            manager ?: return
            val dialog = ChatAppraiseDialog()
            if (orderDetails != null) {
                val args = Bundle()
                args.putSerializable(ChatAppraiseDialog.ORDER_DETAILS_KEY, orderDetails)
                dialog.arguments = args
            }
            dialog.showAllowingStateLoss(manager, "ChatAppraiseDialog")
        }
    }

    private object StarClickListener : FiveStarLayout.OnStarClickListener {
        override fun onStarClick(starView: View?, starNum: Int) {
            Logger.tag(LOG_TAG).log("click star：$starNum")
        }
    }
}
