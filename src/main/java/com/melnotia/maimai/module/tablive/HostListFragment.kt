/*
 * Shows a paged, pull-to-refresh list of hosts from MaiMaiAgent.getSingleHostList, where each row
 * can start a single chat, open the user's zone, browse photos or play a voice intro. loadData
 * restarts at page 1 and loadMoreData asks for the next page; both pass results to
 * updateActivityItem, which appends rows only while the fragment is user-visible. Playback state
 * is shared across the fragment: currentVoiceUrl, lastSVGAImageView and lastDurationView pick the
 * row whose SVGA wave follows the AudioPlayer, and AudioHandler turns the player's messages into
 * starting or resetting that wave. HostAdapter restores the wave when a recycled row for the
 * playing voice is attached again.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevex.keke.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.component.ComponentLauncher
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow
import com.melnotia.maimai.floatwindow.RoomFloatMessages
import com.melnotia.maimai.module.launch.ActivityLauncher
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.UsrPhoto
import com.melnotia.maimai.net.model.live.HostItem
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.ui.DialogBuilder
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import com.melnotia.maimai.utils.RtlUtils
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.sahooz.library.Country
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.shuyu.waveview.AudioPlayer
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_host_list.*
import java.util.Date

class HostListFragment : SwipeBackFragment() {

    /**
     * Created on the first playVoice call together with a fresh AudioHandler, and stopped in
     * onDestroy.
     */
    private var mAudioPlayer: AudioPlayer? = null
    lateinit var adapter: HostAdapter
    /**
     * Decoded asynchronously in onActivityCreated and null until then; onError does nothing, so
     * after a failed decode it stays null and voice taps are ignored.
     */
    var svgaVideoEntity: SVGAVideoEntity? = null
    var svgaParser: SVGAParser? = null
    /**
     * The wave view that AudioHandler animates or resets; it is replaced on each voice tap and
     * when a row for currentVoiceUrl is attached again.
     */
    var lastSVGAImageView: SVGAImageView? = null
    /**
     * Set together with lastSVGAImageView; message 4 starts the wave only when both are non-null.
     */
    var lastDurationView: TextView? = null
    private var photoAdapter: PhotoAdapter? = null
    private var mAudioHandler: AudioHandler? = null
    /**
     * Sent as arg1 of message 4, where AudioHandler stores it as playPosition.
     */
    private var mCurPlayPosition: Int = 0
    /**
     * Voice started last; playVoice compares against it to choose pause or play, and messages 0
     * and -28 clear it.
     */
    private var currentVoiceUrl: String? = null

    /**
     * Page numbers start at 1 and each request asks for size rows; hasMore turns false once a page
     * returns fewer, e.g. 13 rows of 20.
     */
    var page: Int = 1
    val size: Int = 20
    var hasMore: Boolean = true

    companion object {

        fun newInstance(): HostListFragment {
            val fragment = HostListFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_host_list

    override fun shouldUseStatusBar(): Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The parser needs a Context, so nothing is decoded while the fragment has no activity.
        if (activity != null) {
            svgaParser = SVGAParser(activity!!)
            svgaParser?.decodeFromAssets("svga/host_voice.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    svgaVideoEntity = videoItem
                }

                override fun onError(e: Throwable) {

                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mAudioPlayer?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSmartRefreshLayout()
        setRecyclerView()
    }

    /**
     * loadData writes to the adapter and the empty view, so it runs only once the view exists.
     */
    override fun onLazyLoad() {
        super.setUserVisible()
        if (view != null) {
            loadData()
        }
    }

    private fun setSmartRefreshLayout() {
        live_smart_refresh_layout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // The refresh indicator is closed right away rather than when the response
                // arrives.
                loadData()
                live_smart_refresh_layout.finishRefresh()
            }
        })
    }

    private fun setRecyclerView() {
        adapter = HostAdapter()
        // The adapter is bound before its listeners are set, so load-more triggers come from this
        // RecyclerView.
        adapter.bindToRecyclerView(live_recommend_recycler_view)
        adapter.setOnLoadMoreListener {
            loadMoreData()
        }

        // One listener handles all three child views registered in convert; view.id selects the
        // action.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val hostItem = adapter.getItem(position) as HostItem
            when (view.id) {
                R.id.host_connect -> {
                    ComponentLauncher.callSingleChat(mActivity, hostItem.uid, hostItem.nick, hostItem.price)
                }
                R.id.host_voice_container -> {
                    // Taps do nothing when the host has no voice or the wave animation has not
                    // been decoded.
                    if (!TextUtils.isEmpty(hostItem.voiceUrl) && svgaVideoEntity != null) {
                        // The previous row's wave is stopped and reset to its first frame before
                        // another voice is handled.
                        if (lastSVGAImageView != null) {
                            lastSVGAImageView?.stopAnimation(true)
                            lastSVGAImageView?.setImageResource(R.drawable.voice_wave_00000)
                        }
                        // When a room or single chat is active, a dialog appears instead and its
                        // exit button plays the voice later.
                        if (!showExitRoomDialog(hostItem.voiceUrl)) {
                            playVoice(hostItem.voiceUrl)
                        }
                        // These run after playVoice, but message 4 is only queued by sendMessage
                        // and handled after this click callback returns, so the handler animates
                        // the tapped row.
                        lastSVGAImageView = view.findViewById(R.id.host_voice)
                        lastDurationView = view.findViewById(R.id.voice_duration)
                    }
                }
                R.id.live_avatar -> {
                    ActivityLauncher.openUserZone(activity, hostItem.uid)
                }
            }

        }
    }

    /**
     * Only the page counter is reset here; the old rows are cleared when the response arrives.
     */
    private fun loadData() {
        page = 1
        MaiMaiAgent.getSingleHostList(page, size)
                .subscribe(Consumer<HttpResponse<List<HostItem>>> {
                    // Rows are cleared only while the fragment is visible, so a response that
                    // lands while it is hidden keeps the rows shown before.
                    if (isUserVisible) {
                        adapter.data.clear()
                        adapter.notifyDataSetChanged()
                    }
                    updateActivityItem(it.data)
                    hasMore = it.data.size >= size
                    //更新时间（客户端刷新）
                    AppState.userTime.set(System.currentTimeMillis() / 1000)
                }, Consumer<Throwable> {
                    // On failure the empty view is shown only if no rows are left from before.
                    if (adapter.data.isEmpty()) {
                        empty.visibility = View.VISIBLE
                    } else {
                        empty.visibility = View.GONE
                    }
                })
    }

    private fun loadMoreData() {
        if (hasMore) {
            // The counter moves forward before the request and goes back on failure, so after a
            // failed page 3 the counter is 2 and the next load-more asks for 3 again.
            page++
            MaiMaiAgent.getSingleHostList(page, size)
                    .subscribe(Consumer<HttpResponse<List<HostItem>>> {
                        updateActivityItem(it.data)
                        hasMore = it.data.size >= size
                        adapter.loadMoreComplete()
                    }, Consumer<Throwable> {
                        page--
                        empty.visibility = View.VISIBLE
                        adapter.loadMoreFail()
                    })
        } else {
            // No request is made once a short page has been seen; the adapter shows its end state.
            adapter.loadMoreEnd()
        }
    }

    private fun updateActivityItem(data: List<HostItem>?) {
        // While hidden the rows are dropped, though the caller still updates hasMore from the
        // response.
        if (!isUserVisible) {
            return
        }
        // A null list throws here.
        adapter.addData(data!!)
        if (data.isEmpty()) {
            empty.visibility = View.VISIBLE
        } else {
            empty.visibility = View.GONE
        }
    }


    inner class HostAdapter : PTBaseAdapter<HostItem, BaseViewHolder>(R.layout.host_item) {

        /**
         * A row that leaves the screen always falls back to the static first frame, whatever is
         * playing.
         */
        override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
            super.onViewDetachedFromWindow(holder)
            val svgaImageView: SVGAImageView? = holder.getView(R.id.host_voice)
            svgaImageView?.stopAnimation()
            svgaImageView?.setImageResource(R.drawable.voice_wave_00000)
        }

        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)
            // adapterPosition can be NO_POSITION, so a null item is skipped.
            val hostItem = getItem(holder.adapterPosition)
            if (hostItem != null) {
                val svgaImageView: SVGAImageView? = holder.getView(R.id.host_voice)
                val voiceDurationView: TextView? = holder.getView(R.id.voice_duration)
                // A recycled row showing the current voice becomes the tracked row, so later
                // handler messages reach the view that is actually on screen.
                if (currentVoiceUrl != null && hostItem.voiceUrl == currentVoiceUrl) {
                    lastDurationView = voiceDurationView
                    lastSVGAImageView = svgaImageView
                    svgaImageView?.stopAnimation()
                    // MAX_VALUE loops keep the wave running until a handler message or detach
                    // stops it.
                    svgaImageView?.setLoops(Integer.MAX_VALUE)
                    try {
                        svgaImageView?.setVideoItem(svgaVideoEntity)
                        svgaImageView?.startAnimation()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    svgaImageView?.stopAnimation()
                    svgaImageView?.setImageResource(R.drawable.voice_wave_00000)
                }
            }
        }

        /**
         * Binds one host row: click targets, avatar, photo strip, sex and age badge, wave layout,
         * price, name, score, flag and voice length.
         */
        override fun convert(helper: BaseViewHolder?, item: HostItem?) {
            helper?.addOnClickListener(R.id.host_connect)
            helper?.addOnClickListener(R.id.live_avatar)
            helper?.addOnClickListener(R.id.host_voice_container)
            val context = helper?.itemView?.context
            ImageLoader2.loadWithPlaceholder(context, helper?.getView<ImageView>(R.id.live_avatar), item?.avatar, R.drawable.ic_mine_avatar)
            val recyclerView = helper?.getView<RecyclerView>(com.mosa.mask.R.id.recycler_view)!!
            // A null photo list throws here.
            setupPhotoView(recyclerView, item?.photos!!)
            setupSexAge(helper, item)

            val svgaImageView: SVGAImageView? = helper?.getView(R.id.host_voice)
            // The wave view has to sit inside a FrameLayout, or this cast throws.
            val params = svgaImageView?.layoutParams as FrameLayout.LayoutParams
            val margin = ResourceUtils.dp2px(12f)
            val inVisibleMarginLeft = ResourceUtils.dp2px(24f)


            // In RTL the wave is placed at the end, turned 180 degrees and moved 24dp; in LTR it
            // gets a 12dp start margin.
            if (RtlUtils.isRtl()) {
                params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                svgaImageView?.setRotation(180f)
                svgaImageView?.setTranslationX(-inVisibleMarginLeft.toFloat())
            } else {
                params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                params.setMargins(margin, 0, 0, 0)
            }

            helper?.setText(com.mosa.mask.R.id.price_min, ResourceUtils.getFormattedString(R.string.x_per_minute, "${item?.price}"))
            helper?.setText(R.id.live_name, "${item.nick}")
            val hostName: TextView? = helper.getView(R.id.live_name)
            val avgScoreLayout = helper.getView<android.view.View>(R.id.ll_host_item_average_score)

            // The name is capped at 130dp when there is no score and 95dp when the score badge
            // takes space.
            if (TextUtils.isEmpty(item.avgScore)) {
                avgScoreLayout.visibility = android.view.View.GONE
                hostName?.setMaxWidth(ResourceUtils.dp2px(mActivity, 130F))
            } else {
                avgScoreLayout.visibility = android.view.View.VISIBLE
                helper?.setText(R.id.tv_host_item_average_score, item.avgScore)
                hostName?.setMaxWidth(ResourceUtils.dp2px(mActivity, 95F))
            }

            val countryEntity = Country.find(mActivity, item.country)
            val resId = Country.getFlagResId(mActivity, countryEntity)
            val locationImg: ImageView? = helper?.getView(R.id.host_location)
            // A resource id of 0 means no flag was found, so the icon is hidden.
            if (resId != 0) {
                locationImg?.visibility = View.VISIBLE
                locationImg?.setImageResource(resId)
            } else {
                locationImg?.visibility = View.GONE
            }

            // Seconds are shown with a trailing double quote, e.g. 15 becomes 15", and a duration
            // of 0 shows nothing.
            helper?.setText(R.id.voice_duration, if (item.voiceDuration != 0) "${item.voiceDuration}\"" else "")
        }
    }

    /**
     * Toggles playback: tapping the voice that is playing pauses it, and any other tap starts the
     * URL from the beginning.
     */
    private fun playVoice(url: String) {
        if (url == null || TextUtils.isEmpty(url)) {
            return
        }

        // The player and its handler are created together; messages still queued on an older
        // handler are removed first.
        if (mAudioPlayer == null) {
            if (mAudioHandler != null) {
                mAudioHandler!!.removeCallbacksAndMessages(null)
            }
            mAudioHandler = AudioHandler()
            mAudioPlayer = AudioPlayer(mActivity, mAudioHandler)
        }


        //是否直接播放新声音
        var startPlayVoice = false
        // Example: tap A plays A, a second tap on A pauses, a third tap on A calls playUrl again,
        // and tapping B switches to B.
        if (url == currentVoiceUrl) {
            if (mAudioPlayer?.isPlaying()!!) {
                mAudioPlayer?.pause()
            } else {
                startPlayVoice = true
            }
        } else {
            startPlayVoice = true
        }
        if (startPlayVoice) {
            // The URL is passed through the waveview Manager proxy before it reaches the player.
            val dataSource = com.shuyu.waveview.Manager.newInstance().getProxy(mActivity)
                    .getProxyUrl(url)
            mAudioPlayer!!.playUrl(dataSource)
            // Set before message 4 is queued, so a row attached before the message is handled
            // already matches the new voice.
            currentVoiceUrl = url
            if (null != mAudioHandler) {
                val message = Message.obtain()
                // 4 makes AudioHandler start the wave animation
                message.what = 4
                message.arg1 = mCurPlayPosition
                mAudioHandler!!.sendMessage(message)
            }
        }
    }

    /**
     * The url parameter is not used; whatever is playing is paused.
     */
    private fun pauseVoice(url: String) {
        mAudioPlayer?.pause()
    }

    /**
     * Returns true when the dialog is shown so the caller does not play; the exit button leaves
     * the floating room or closes the single chat and then plays url.
     */
    private fun showExitRoomDialog(url: String): Boolean {
        if (QuitRoomFloatWindow.isShowing() || ComponentLauncher.isSingleChatting()) {
            DialogBuilder.create(activity)
                    .setMessage(ResourceUtils.getString(R.string.exit_room_can_use_function))
                    .configDialog(DialogBuilder.DEFAULT_STYLE)
                    .setNegativeButton(ResourceUtils.getString(R.string.cancel), null)
                    .setPositiveButton(ResourceUtils.getString(R.string.exit), View.OnClickListener {
                        if (QuitRoomFloatWindow.isShowing()) {
                            val roomInfo = RoomManagerUtils.getCurrentRoom()
                            if (null != roomInfo && 0L != roomInfo.lUid) {
                                // The room owner's id is sent before the exit message when the
                                // room has a non-zero uid.
                                sendMessage(RoomFloatMessages.UserIdMessage(roomInfo.lUid))
                            }
                            sendMessage(RoomFloatMessages.RoomExitMessage())
                        } else if (ComponentLauncher.isSingleChatting()) {
                            ComponentLauncher.closeSingleChat()
                        }
                        playVoice(url)
                    })
                    .show()
            return true
        }
        return false
    }

    /**
     * Fills the sex and age badge; genders other than 1 and 2 hide it.
     */
    private fun setupSexAge(helper: BaseViewHolder?, item: HostItem) {
        var sexAgeLayout: PowerLinearLayout? = helper?.getView(R.id.sexage)
        val sex: ImageView? = helper?.getView(R.id.sex)
        var age: TextView? = helper?.getView(R.id.age)

        var birthday = "${item.birthday}"
        // A four-character birthday is read as a year only and padded with 0000 before parsing.
        if (birthday.length == 4) {
            //出生年份
            birthday += "0000"
        }

        // Both years use the same base, so the difference counts calendar years and ignores month
        // and day: born any time in 1995 gives 29 throughout 2024.
        val currentYear = Date().year
        val birthDate = DateUtils.parse(birthday).year
        //计算年龄
        val age1 = currentYear - birthDate
        // Gender 1 gets the pink badge and girl icon, 2 the blue badge and boy icon, each with the
        // computed age.
        when (item.gender) {
            1.toShort() -> {
                sexAgeLayout?.setBgColor(Color.parseColor("#FFFF7397"))
                sex?.setImageResource(R.drawable.girl)
                age?.text = "$age1"
                sexAgeLayout?.visibility = View.VISIBLE
            }

            2.toShort() -> {
                sexAgeLayout?.setBgColor(Color.parseColor("#FF36BCFF"))
                sex?.setImageResource(R.drawable.boy)
                age?.text = "$age1"
                sexAgeLayout?.visibility = View.VISIBLE
            }


            else -> {
                sexAgeLayout?.visibility = View.GONE

            }
        }


    }

    private fun setupPhotoView(photosView: RecyclerView, userdata: List<UsrPhoto>) {
        // An empty list hides the strip; no PhotoAdapter is created for that row.
        if (userdata == null || userdata.isEmpty()) {
            photosView.visibility = View.GONE
        } else {
            photosView.visibility = View.VISIBLE
            photosView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // A new adapter is made for each bind and kept in photoAdapter, so the listener below
            // goes on the one just created.
            photoAdapter = PhotoAdapter()
            photosView.adapter = photoAdapter
            photoAdapter?.addData(userdata)
        }
        photoAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.photo -> {
                    // Opens the full list of this row's photos at the tapped index.
                    ActivityLauncher.openPhotoList(activity, adapter.data as MutableList<UsrPhoto>, position)
                }

            }
        }
    }

    inner class PhotoAdapter : PTBaseAdapter<UsrPhoto, BaseViewHolder>(R.layout.host_item_photo) {

        /**
         * Loads each thumbnail with 2dp rounded corners and registers the photo as a click target.
         */
        override fun convert(holder: BaseViewHolder, item: UsrPhoto) {
            val imageView = holder.getView<ImageView>(R.id.photo)
            ImageLoader2.loadRoundImage(holder.itemView.context, imageView,
                    item.thumbnail, SizeUtils.dp2px(2F))
            holder.addOnClickListener(R.id.photo)
        }
    }

    /**
     * Created in playVoice on the main thread, so its messages reach the views on that thread; it
     * is handed to AudioPlayer as the target for playback events.
     */
    private inner class AudioHandler : Handler() {

        private var totalDuration: Int = 0

        private var playPosition: Int = 0

        private var seekPosition: Int = 0

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // Message 4 carries the play position in arg1.
            if (msg.what == 4) {
                playPosition = msg.arg1
            }

            when (msg.what) {
                // -28 and 0: stop the wave and forget the current voice
                -28 -> {
                    // The view is reset and currentVoiceUrl cleared only while a row is tracked;
                    // with none tracked the message has no effect.
                    if (lastSVGAImageView != null) {
                        lastSVGAImageView?.stopAnimation()
                        lastSVGAImageView?.setImageResource(R.drawable.voice_wave_00000)
                        lastSVGAImageView = null
                        currentVoiceUrl = null
                    }
                    return
                }
                0 -> {
                    if (lastSVGAImageView != null) {
                        lastSVGAImageView?.stopAnimation()
                        lastSVGAImageView?.setImageResource(R.drawable.voice_wave_00000)
                        lastSVGAImageView = null
                        currentVoiceUrl = null
                    }
                    return
                }
                // 4: start the wave animation
                4 -> {

                    // The wave starts only when a row is tracked; a failure to set the video is
                    // printed and ignored.
                    if (lastSVGAImageView != null && lastDurationView != null) {
                        try {
                            lastSVGAImageView?.setLoops(Integer.MAX_VALUE)
                            lastSVGAImageView?.setVideoItem(svgaVideoEntity)
                            lastSVGAImageView?.startAnimation()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return
                        }
                    }

                    return
                }
                // 3: stop the wave but keep the current voice
                3 -> {

                    // Unlike 0 and -28, the tracked row and currentVoiceUrl are kept, so the same
                    // voice can be resumed and animated again.
                    if (lastSVGAImageView != null) {
                        lastSVGAImageView?.stopAnimation()
                        lastSVGAImageView?.setImageResource(R.drawable.voice_wave_00000)
                    }
                    return
                }
                2 -> {
                    // The player sends these values in msg.obj as Int; any other type makes the
                    // cast throw.
                    totalDuration = msg.obj as Int
                    return
                }
                1 -> {
                    seekPosition = msg.obj as Int
                    return
                }

            }
        }


    }
}
