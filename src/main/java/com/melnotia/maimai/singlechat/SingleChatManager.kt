package com.melnotia.maimai.singlechat

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserInfoHelper
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpObserver
import com.melnotia.maimai.core.app.AppContext
import com.melnotia.maimai.event.EventMessages
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.singlechat.activity.SingleChatActivity
import com.melnotia.maimai.singlechat.api.SingleChatRequests
import com.melnotia.maimai.singlechat.appraise.ChatAppraiseDialog
import com.melnotia.maimai.singlechat.bean.ChatUserInfo
import com.melnotia.maimai.singlechat.bean.OrderDetails
import com.melnotia.maimai.singlechat.notify.ChatRequestNotify
import com.melnotia.maimai.singlechat.notify.ChatStateNotify
import com.melnotia.maimai.singlechat.widget.SingleChatFloatWindow
import com.melnotia.maimai.utils.ToastUtils
import com.dallevex.keke.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.SoftReference

/**
 * The one-to-one paid voice chat: holds the current order, makes the order calls (connect, accept,
 * refuse, cancel, close, offline), polls the order over the websocket while it is open, follows the
 * resumed activity for the float window and the chat page, and asks for a rating when an order ends.
 */
class SingleChatManager private constructor() : SingleChatPollingTask.PollingListener {

    /**
     * The activity in front (the last one resumed).
     */
    var activityRef: SoftReference<FragmentActivity>? = null
        private set

    /**
     * The current order; null when there is none.
     */
    var orderDetails: OrderDetails? = null
        private set

    /**
     * Told of every change of the current order (SingleChatActivity).
     */
    var orderListener: OrderListener? = null

    private var pollingTask: SingleChatPollingTask? = null
    private var initialized = false
    private var pendingRating: OrderDetails? = null
    private var floatWindow: SingleChatFloatWindow? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Sets the manager up once: the polling task, the notifies and the activity tracking.
     */
    fun init() {
        if (initialized) return
        initialized = true
        Logger.tag(LOG_TAG).log("init")
        pollingTask = SingleChatPollingTask().also { it.pollingListener = this }
        EventMessages.register(this)
        val app = AppContext.get()?.applicationContext as? Application
        app?.registerActivityLifecycleCallbacks(ActivityTracker())
    }

    /**
     * The current user is the host of the current order.
     */
    fun isHost(): Boolean {
        val host = orderDetails?.host ?: return false
        return host.uid == UserInfoHelper.getUid2()
    }

    /**
     * Calls a host (visitor side): asks the server for an order and opens the chat page.
     */
    fun startChat(context: Context?, uid: Long, nickName: String, price: Long) {
        init()
        Logger.tag(LOG_TAG).log("startChat uid：$uid, name：$nickName, price：$price")
        if (SingleChatFloatWindow.isChatting()) {
            ToastUtils.showToast(R.string.single_chat_busy)
            return
        }
        SingleChatRequests.connectChat(uid).subscribeWith(object : HttpObserver<HttpResponse<OrderDetails>>() {
            override fun onSuccess(response: HttpResponse<OrderDetails>?) {
                val order = response?.data ?: return
                if (order.host == null) {
                    order.host = ChatUserInfo().also {
                        it.uid = uid
                        it.nickname = nickName
                    }
                }
                if (order.price == 0L) order.price = price
                if (order.status == 0) order.status = ChatStateNotify.STATE_ACCEPTING
                updateOrder(order)
                pollingTask?.startPolling(order.orderId)
                SingleChatActivity.Launcher.start(context ?: activityRef?.get() ?: AppContext.get())
            }

            override fun onFailure(e: BaseException?) {
                Logger.tag(LOG_TAG).log("connect failed: ${e?.message}")
                if (e == null || !e.showServerMsg()) ToastUtils.showToast(R.string.failed)
            }
        })
    }

    /**
     * Host side: takes the order that is ringing.
     */
    fun acceptOrder() {
        val order = orderDetails ?: return
        SingleChatRequests.acceptOrder(order.orderId).subscribeWith(object : HttpObserver<HttpResponse<OrderDetails>>() {
            override fun onSuccess(response: HttpResponse<OrderDetails>?) {
                val accepted = response?.data ?: order
                if (accepted.status == 0 || accepted.status == ChatStateNotify.STATE_ACCEPTING) {
                    accepted.status = ChatStateNotify.STATE_CHATTING
                }
                if (accepted.host == null) accepted.host = order.host
                if (accepted.visit == null) accepted.visit = order.visit
                updateOrder(accepted)
                pollingTask?.startPolling(accepted.orderId)
            }

            override fun onFailure(e: BaseException?) {
                if (e == null || !e.showServerMsg()) ToastUtils.showToast(R.string.failed)
            }
        })
    }

    /**
     * Ends the current order the way its state allows: the host refuses a ringing order, the
     * visitor cancels it, and either side closes an order in progress. A host with no order goes
     * offline.
     */
    fun closeChat() {
        val order = orderDetails
        if (order == null) {
            if (AppState.userInfo.get()?.singleChatHost == true) goOffline()
            return
        }
        Logger.tag(LOG_TAG).log("closeChat orderId：${order.orderId}, status：${order.status}")
        if (order.status == ChatStateNotify.STATE_ACCEPTING) {
            if (isHost()) refuseOrder(order) else cancelOrder(order)
        } else {
            SingleChatRequests.closeOrder(order.orderId).subscribeWith(object : HttpObserver<HttpResponse<OrderDetails>>() {
                override fun onSuccess(response: HttpResponse<OrderDetails>?) {
                    val closed = response?.data ?: order
                    if (closed.host == null) closed.host = order.host
                    if (closed.visit == null) closed.visit = order.visit
                    closed.status = ChatStateNotify.STATE_CLOSED
                    onOrderClosed(closed)
                }

                override fun onFailure(e: BaseException?) {
                    if (e == null || !e.showServerMsg()) ToastUtils.showToast(R.string.failed)
                }
            })
        }
    }

    private fun refuseOrder(order: OrderDetails) {
        SingleChatRequests.refuseOrder(order.orderId).subscribeWith(object : HttpObserver<HttpResponse<String>>() {
            override fun onSuccess(response: HttpResponse<String>?) {
                endWithoutRating(order)
            }

            override fun onFailure(e: BaseException?) {
                if (e == null || !e.showServerMsg()) ToastUtils.showToast(R.string.failed)
            }
        })
    }

    private fun cancelOrder(order: OrderDetails) {
        SingleChatRequests.cancelOrder(order.orderId).subscribeWith(object : HttpObserver<HttpResponse<String>>() {
            override fun onSuccess(response: HttpResponse<String>?) {
                endWithoutRating(order)
            }

            override fun onFailure(e: BaseException?) {
                if (e == null || !e.showServerMsg()) ToastUtils.showToast(R.string.failed)
            }
        })
    }

    private fun goOffline() {
        SingleChatRequests.goOffline().subscribeWith(object : HttpObserver<HttpResponse<ChatUserInfo>>() {
            override fun onSuccess(response: HttpResponse<ChatUserInfo>?) {
                Logger.tag(LOG_TAG).log("host offline")
            }

            override fun onFailure(e: BaseException?) {
                Logger.tag(LOG_TAG).log("offline failed: ${e?.message}")
            }
        })
    }

    override fun onPollingData(data: OrderDetails?) {
        val order = orderDetails ?: return
        if (data == null || data.orderId != order.orderId) return
        if (data.host == null) data.host = order.host
        if (data.visit == null) data.visit = order.visit
        if (data.status == ChatStateNotify.STATE_CLOSED) {
            onOrderClosed(data)
        } else {
            updateOrder(data)
        }
    }

    override fun onPollingError() {
        // The server has not answered four polls: the order is taken as ended. Called on the
        // polling thread, so the ending runs on the main thread.
        mainHandler.post {
            val order = orderDetails ?: return@post
            Logger.tag(LOG_TAG).warn("polling lost, orderId：${order.orderId}")
            order.status = ChatStateNotify.STATE_CLOSED
            onOrderClosed(order)
        }
    }

    /**
     * Host side: a visitor calls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatRequest(notify: ChatRequestNotify) {
        if (orderDetails != null) return
        val order = notify.convert()
        val me = AppState.userInfo.get()
        order.host = ChatUserInfo().also {
            it.uid = UserInfoHelper.getUid2()
            it.nickname = me?.sNick
            it.avatar = me?.sAvatar
            it.mmid = (me?.iMMId ?: 0).toLong()
        }
        order.status = ChatStateNotify.STATE_ACCEPTING
        updateOrder(order)
        SingleChatActivity.Launcher.start(activityRef?.get() ?: AppContext.get())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatState(notify: ChatStateNotify) {
        val order = orderDetails ?: return
        if (notify.orderId != order.orderId) return
        val ringing = order.status == ChatStateNotify.STATE_ACCEPTING
        val state = notify.order ?: order
        if (state.host == null) state.host = order.host
        if (state.visit == null) state.visit = order.visit
        state.status = notify.status
        when (notify.status) {
            ChatStateNotify.STATE_CLOSED -> if (ringing) endWithoutRating(state) else onOrderClosed(state)
            ChatStateNotify.STATE_CHATTING -> {
                updateOrder(state)
                pollingTask?.startPolling(state.orderId)
            }
            else -> updateOrder(state)
        }
    }

    private fun updateOrder(order: OrderDetails?) {
        orderDetails = order
        orderListener?.onOrderChanged(order)
    }

    /**
     * An order that was never taken ends without a rating.
     */
    private fun endWithoutRating(order: OrderDetails) {
        pollingTask?.stopPolling()
        order.status = ChatStateNotify.STATE_CLOSED
        updateOrder(null)
        floatWindow?.onActivityPause(activityRef?.get())
    }

    /**
     * An order that was in progress ends: polling stops, the float window goes, and the rating
     * dialog shows on the activity in front.
     */
    private fun onOrderClosed(order: OrderDetails) {
        Logger.tag(LOG_TAG).log("order closed：${order.orderId}, reason：${order.closeReason}")
        pollingTask?.stopPolling()
        updateOrder(null)
        floatWindow?.onActivityPause(activityRef?.get())
        pendingRating = order
        val activity = activityRef?.get()
        if (activity != null && !activity.isFinishing) showRating(activity)
    }

    /**
     * The chat page finishes when its order ends, so the rating then waits for the next activity.
     */
    private fun showRating(activity: FragmentActivity) {
        val order = pendingRating ?: return
        pendingRating = null
        ChatAppraiseDialog.show(activity.supportFragmentManager, order)
    }

    interface OrderListener {
        fun onOrderChanged(order: OrderDetails?)
    }

    /**
     * Keeps activityRef on the activity in front and shows the float window over it.
     */
    private inner class ActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            if (activity is FragmentActivity) {
                activityRef = SoftReference(activity)
                if (activity !is SingleChatActivity) showRating(activity)
            }
            // The window is made when there is first an order to show.
            if (orderDetails != null && floatWindow == null) floatWindow = SingleChatFloatWindow.get()
            floatWindow?.onActivityResume(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            floatWindow?.onActivityPause(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        private const val LOG_TAG = "SingleChatManager"

        val instance: SingleChatManager by lazy { SingleChatManager() }
    }
}
