/*
 * Polls the server over the websocket for one order's details and reports replies or repeated
 * timeouts to a listener. startPolling stores the order id, clears error state and runs
 * pollingTask on a fresh single-thread executor every ten seconds. Each run sends a request under
 * a new message id, records that id and posts a delayed timeout message to a HandlerThread.
 * Event-bus replies on the main thread clear their id and the error count before the data is
 * handed on. Timeouts for ids still pending count as errors, and the fourth without an intervening
 * reply stops polling and signals onPollingError.
 */
package com.melnotia.maimai.singlechat

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.melnotia.log.Logger
import com.melnotia.maimai.net.websocket.BaseNotifyObject
import com.melnotia.maimai.net.websocket.im.WebSocketUtils
import com.melnotia.maimai.singlechat.bean.OrderDetails
import com.melnotia.maimai.typecache.TypeRegistry
import com.melnotia.maimai.utils.ParameterizedTypeImpl
import com.melnotia.maimai.event.EventMessages
import io.agora.openacall.OpenCallManager
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class SingleChatPollingTask {

    private var pollingService : ScheduledExecutorService?= null
    private var pollingDelayHandler : Handler ?= null
    private var pollingDelayHandleThread : HandlerThread?=null
    private val pollingErrorCount = AtomicInteger(0)
    /**
     * Synchronized because the executor thread adds to it, the handler thread removes from it and
     * the main thread removes from it.
     */
    private val pollingMessageIdList: MutableList<Int> = Collections.synchronizedList(ArrayList())
    private var messageId = 1
    private var orderId :Long?=null

    var pollingListener : PollingListener?=null

    init {
        // Pairs POLLING_COMMAND with the type BaseNotifyObject<OrderDetails>, the parameter type
        // of onChatPollingNotify.
        TypeRegistry.register(POLLING_COMMAND, ParameterizedTypeImpl(BaseNotifyObject::class.java, OrderDetails::class.java))
        // Registers this object so that its @Subscribe method onChatPollingNotify can receive
        // replies.
        EventMessages.register(this)
        initHandlerThread()
    }


    private fun initHandlerThread(){
        pollingDelayHandleThread = HandlerThread(LOG_TAG)
        pollingDelayHandleThread?.start()

        // A polling message still pending when its timeout fires counts as one error
        pollingDelayHandler = object : Handler(pollingDelayHandleThread?.looper) {
            override fun handleMessage(msgdata: Message?) {
                super.handleMessage(msgdata)
                if (msgdata == null) return

                when (msgdata.what) {
                    POLLING_TIMEOUT_WHAT -> {
                        val msgtag = msgdata.arg1
                        // An id that is no longer listed was already answered or was cleared by
                        // startPolling, so its timeout is ignored.
                        if (pollingMessageIdList.contains(msgtag)) {
                            Logger.tag(LOG_TAG).warn("Polling Timeout, messageId：$msgtag, orderId：$orderId")
                            pollingMessageIdList.remove(msgtag)
                            pollingErrorCount.incrementAndGet()

                            // With MAX_ERROR_COUNT 4, four timeouts in a row stop polling, while a
                            // single reply in between resets the count to 0.
                            if (pollingErrorCount.get() >= MAX_ERROR_COUNT) {
                                Logger.tag(LOG_TAG).warn("Polling timeout count over limit times, Error!!!")
                                stopPolling()
                                pollingListener?.onPollingError()
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatPollingNotify(pollingNotify: BaseNotifyObject<OrderDetails>) {
        if (pollingNotify.command != POLLING_COMMAND) return

        Logger.tag(LOG_TAG).info("onChatPollingNotify：$pollingNotify")
        pollingMessageIdList.remove(pollingNotify.messageId)
        pollingErrorCount.set(0)
        // After stopPolling, late replies still clear the pending id and the error count but are
        // not passed to the listener.
        if (pollingService?.isShutdown == true) return

        pollingListener?.onPollingData(pollingNotify.data)
    }


    private val pollingTask = object : Runnable {
        override fun run() {
            // Ids wrap: the increment that reaches Integer.MAX_VALUE - 1 resets messageId to 1.
            messageId++
            if (messageId == Integer.MAX_VALUE - 1) messageId = 1
            Logger.tag(LOG_TAG).info("send polling messageId：$messageId, orderId：$orderId")
            val object1 = JSONObject()
            object1.put("command", POLLING_COMMAND)
            object1.put("orderId", orderId)
            // Sends 0 when txQuality is 4 or lower and 1 otherwise.
            object1.put("networkStatus", if (OpenCallManager.getInstance().txQuality <= 4) 0 else 1)
            WebSocketUtils.singleChatPolling(object1.toString(), messageId)
            pollingMessageIdList.add(messageId)
            val msg = Message.obtain()
            msg.what = POLLING_TIMEOUT_WHAT
            msg.arg1 = messageId
            // The 15 s timeout is longer than the 10 s delay between runs, so up to two requests
            // can be pending at once.
            pollingDelayHandler?.sendMessageDelayed(msg, POLLING_DELAY_MS)
        }
    }

    fun stopPolling() {
        if (pollingService?.isShutdown == false) Logger.tag(LOG_TAG).info("stopPolling")

        pollingService?.shutdownNow()
        // Drops queued timeouts so that they cannot add errors after the stop, but leaves their
        // ids in the list until the next startPolling.
        pollingDelayHandler?.removeCallbacksAndMessages(null)
    }

    fun startPolling(orderId: Long) {
        Logger.tag(LOG_TAG).info("startPolling, orderId：$orderId")
        this.orderId = orderId
        if (pollingService?.isShutdown == false) pollingService?.shutdownNow()

        pollingErrorCount.set(0)
        pollingMessageIdList.clear()
        pollingDelayHandler?.removeCallbacksAndMessages(null)

        // A new executor is created on every start because a shut-down executor cannot be reused,
        // and the initial delay of 0 sends the first request immediately.
        pollingService = Executors.newSingleThreadScheduledExecutor()
        pollingService?.scheduleWithFixedDelay(pollingTask, 0, POLLING_INTERVAL_MS, TimeUnit.MILLISECONDS)
    }


    /**
     * onPollingData is called on the main thread, and onPollingError is called on the handler
     * thread.
     */
    interface PollingListener{
        fun onPollingData(data: OrderDetails?)
        fun onPollingError()
    }

    companion object {
        private const val LOG_TAG = "SingleChatManager-SingleChatPollingTask"
        private const val POLLING_TIMEOUT_WHAT = 110
        private const val POLLING_DELAY_MS: Long = 15000
        private const val MAX_ERROR_COUNT = 4
        private const val POLLING_INTERVAL_MS: Long = 10000
        private const val POLLING_COMMAND: Long = 120004
    }
}
