/*
 * Keeps a chat message list following its newest item unless the user has scrolled away, and shows
 * a tip view while they are away. The flag scrollToEnd is set at startup, by a tip click, by a
 * null message, or when the list comes to rest on its last item. It is cleared when the user
 * drags. addDataAndScroll appends a message, then either scrolls to the bottom or shows the tip.
 * Every scroll is posted to the RecyclerView and runs later.
 */
package com.melnotia.maimai.module.chatroom

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.View
import com.dallevex.keke.chatui.adapter.ChatAdapter
import com.dallevex.keke.chatui.enity.MessageInfo
import com.melnotia.log.Logger

/**
 * 弹幕列表滑动相关
 */
class BarrageScrollHelper(private var recyclerView: RecyclerView?, private var adapter: ChatAdapter?, private var tipView: View?) {

    // 是否自动滚动到底部
    private var scrollToEnd = false

    init {
        // 列表滚动监听
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logger.tag(TAG).log("onScrollStateChanged newState：$newState")
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // A smooth scroll is skipped while the list is moving, so coming to rest
                        // retries it and catches messages added during the motion.
                        if (scrollToEnd) {
                            // 滚动到底部
                            scrollToBottomIfSmooth(true)
                        } else {
                            // Requires a LinearLayoutManager; the cast fails for any other layout
                            // manager.
                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                            // 检测当前滚动位置
                            adapter?.apply {
                                // For example, with 20 items and item 19 last visible, following
                                // resumes and the tip hides.
                                if (layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
                                    scrollToEnd = true
                                    showTipView(false)
                                }
                            }
                        }
                    }
                    // A touch drag stops following, so later messages show the tip instead of
                    // pulling the list down.
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        // 关闭自动滚动
                        scrollToEnd  = false
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        // do nothing

                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Logger.tag(TAG).log("onScrolled dx：$dx , dy：$dy")
            }
        })
        tipView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clicking the tip resumes following and jumps to the bottom without animation.
                scrollToEnd = true
                showTipView(false)
                // 滚动到底部
                scrollToBottomIfSmooth(false)
            }
        })

        // Following starts on, so the first messages scroll into view.
        scrollToEnd = true
    }

    fun addDataAndScroll(messageInfo: MessageInfo?, needScrollAnim: Boolean) {
        // A null message adds nothing and only turns following back on.
        if (messageInfo == null) { // 没有数据时恢复自动滚动
            scrollToEnd = true
        } else {
            // 更新数据列表
            adapter?.addData(messageInfo)
        }

        if (scrollToEnd) {
            // 滚动到底部
            scrollToBottomIfSmooth(needScrollAnim)
        } else {
            // 有新消息，显示提示
            showTipView(true)
        }
    }

    private fun showTipView(show: Boolean) {
        tipView?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    private fun scrollToBottomIfSmooth(isSmooth: Boolean) {
        // Runs on the view's message queue, so it executes after the current call returns.
        recyclerView?.post(Runnable {
            val itemCount = adapter?.itemCount ?: 0
            // Does nothing when there is no adapter or the list is empty.
            if (adapter == null || itemCount <= 0) {
                return@Runnable
            }

            if (isSmooth) {
                recyclerView?.let {
                    // This is retried by the idle branch of the scroll listener.
                    if (it.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                        return@Runnable
                    }
                    val position = adapter!!.itemCount - 1
                    val offset = position - (it.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

                    // For example, with 50 items and item 30 last visible, the offset is 19, so
                    // the list jumps to item 40 and then animates to item 49.
                    if (offset > 10) { // 如果目标位置距离列表当前位置超过10，直接定位到指定位置，再平滑滚动
                        it.scrollToPosition(adapter!!.itemCount - 10)
                    }

                    val smoothScroller = object : LinearSmoothScroller(it.context) {
                        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                            // Sets the time per pixel to 100 divided by densityDpi, which is about
                            // 0.21 at 480 dpi.
                            return 100f / displayMetrics.densityDpi
                        }
                    }
                    smoothScroller.targetPosition = adapter!!.itemCount - 1
                    it.layoutManager?.startSmoothScroll(smoothScroller)
                }

            } else {
                // A direct jump to the last item, with no check of the scroll state.
                recyclerView?.scrollToPosition(adapter!!.itemCount - 1)
            }
        })
    }

    companion object {
        private const val TAG = "BarrageScrollHelper"
    }
}
