/*
 * Lets the user publish an activity: pick one topic and up to three requirements from
 * server-supplied lists, choose a start date and time, type text, then send it. onCreate sets up
 * the shared companion calendar and the views, binds both adapters, and loadData fills them from
 * activityConfig. Tapping a chip edits the topics or reqs selection lists, which each adapter's
 * convert reads to colour its rows. A date dialog then a time dialog write into the calendar, and
 * onSetDatetime refreshes the label. publish sends the topic id, start seconds, text and
 * requirement ids, and on success closes the screen and posts two events.
 */
package com.melnotia.maimai.module.tablive

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.TimePicker
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.TakePhotoActivity
import com.melnotia.maimai.event.EventMessages
import com.melnotia.maimai.events.PartyListChangeEvent
import com.melnotia.maimai.events.LivePublishEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.ActivityPublish
import com.melnotia.maimai.net.model.live.ActivityRequire
import com.melnotia.maimai.net.model.live.ActivityTopic
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.ToastUtils
import java.util.ArrayList
import java.util.Calendar

class LivePublishActivity : TakePhotoActivity() {

    /**
     * Created in setupRecyclerView, which runs before loadData, so the response always finds both
     * adapters in place.
     */
    private var topicAdapter: TopicAdapter? = null
    var reqAdapter: ReqAdapter? = null

    /**
     * Selected topics; the click handler keeps at most one entry, and publish sends the first.
     */
    val topics = ArrayList<ActivityTopic>()
    /**
     * Selected requirements, capped at three by the click handler; publish sends their requireIds.
     */
    val reqs = ArrayList<ActivityRequire>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // calendar lives in the companion object, so a fresh launch starts it again from now plus
        // 30 minutes before initView shows the date; a recreated screen keeps the chosen time.
        if (savedInstanceState == null) {
            calendar.timeInMillis = System.currentTimeMillis()
            calendar.add(Calendar.MINUTE, 30)
        }
        // initView reads the calendar here, so the reset above must come first.
        initData()
        initView()
        setupRecyclerView()
        loadData()
    }

    private fun initData() {

    }

    private fun initView() {

        findViewById<FrameLayout>(R.id.datetime).setOnClickListener {
            showDatePickerDialog()
        }

        // The label shows the start time from onCreate; onSetDatetime rewrites it after the
        // pickers.
        findViewById<TextView>(R.id.live_datetime).setText(DateUtils.formatDate(calendar.time))

        findViewById<EditText>(R.id.report_ed).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // The counter shows the current length over 100, e.g. 12 typed characters give
                // "12/100".
                findViewById<TextView>(R.id.report_count).text = "${editable.toString().length}/100"
            }
        })

        findViewById<PowerTextView>(R.id.report_btn).setOnClickListener {
            publish()
        }
    }

    private fun loadData() {
        addDisposable(MaiMaiAgent
            .activityConfig()
            .subscribeWith(object : HttpObserver<HttpResponse<ActivityPublish>>() {
                override fun onSuccess(response: HttpResponse<ActivityPublish>?) {
                    // Clearing first keeps a repeated load from duplicating rows; the selections
                    // in topics and reqs are not cleared, and a missing list throws inside
                    // onSuccess.
                    topicAdapter?.data?.clear()
                    reqAdapter?.data?.clear()

                    topicAdapter?.addData(response?.data?.topicList
                                    ?: throw NullPointerException())
                    reqAdapter?.addData(response?.data?.requireList
                                ?: throw NullPointerException())
                }

                override fun onFailure(e: BaseException?) {

                }
            })
        )
    }

    private fun publish() {

        // A topic is required, while requirements may be empty, which sends an empty id list.
        if(topics.size < 1) {
            ToastUtils.showToast(R.string.please_choose_topic)
            return
        }

        // Ids keep the order in which the requirements were tapped.
        val _reqs = ArrayList<Int>()
        for (req in reqs) {
            _reqs.add(req.requireId)
        }
        // The topic click handler keeps at most one entry, so index 0 is the chosen topic.
        val topicId = topics[0].topicId
        // start time in seconds
        val time = calendar.timeInMillis/1000
        val content = findViewById<EditText>(R.id.report_ed).text.toString()

        addDisposable(MaiMaiAgent.activityPublish(topicId, time, content, _reqs)
            .subscribeWith(object : HttpObserver<HttpResponse<String>>() {
                override fun onFailure(e: BaseException?) {
                    // When showServerMsg returns false, a generic failure toast is shown instead;
                    // a null exception throws.
                    if(!(e?.showServerMsg()?:throw NullPointerException()))
                        ToastUtils.showToast(R.string.failed)
                }

                override fun onSuccess(response: HttpResponse<String>?) {
                    ToastUtils.showToast(R.string.succeed)
                    // The screen finishes first, then both events are posted so other listeners
                    // can react to the new activity.
                    this@LivePublishActivity.finish()

                    EventMessages.post(LivePublishEvent())
                    EventMessages.post(PartyListChangeEvent())
                }

            }))
    }

    private fun setupRecyclerView() {
        topicAdapter = TopicAdapter()
        reqAdapter = ReqAdapter()
        topicAdapter?.bindToRecyclerView(findViewById<RecyclerView>(R.id.topic_recycler_view))
        reqAdapter?.bindToRecyclerView(findViewById<RecyclerView>(R.id.req_recycler_view))

        // Single selection: tapping the selected topic leaves none chosen, and tapping another
        // replaces it. The full redraw clears the old highlight.
        topicAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val topic = adapter.getItem(position) as ActivityTopic
            if(topics.contains(topic)) {
                topics.remove(topic)
            }else {
                topics.clear()
                topics.add(topic)
            }

            adapter.notifyDataSetChanged()
        }

        // Toggles membership. With three selected, tapping a fourth only shows a toast and
        // returns, leaving reqs at three and skipping the redraw.
        reqAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val req = adapter.getItem(position) as ActivityRequire
            if(reqs.contains(req)) {
                reqs.remove(req)
            }else {
                if(reqs.size>=3) {
                    ToastUtils.showToast("must <= 3")
                    return@setOnItemChildClickListener
                }

                reqs.add(req)
            }

            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Called by TimePickerFragment once the calendar holds both the picked date and the picked
     * time.
     */
    fun onSetDatetime() {
        findViewById<TextView>(R.id.live_datetime).text = DateUtils.formatDate(LivePublishActivity.getCalendar().time)
    }

    /**
     * Starts the date-then-time chain: the date dialog's onDateSet opens the time dialog.
     */
    fun showDatePickerDialog() {
        val newFragment = DatePickerFragment()
        newFragment.show(supportFragmentManager, "datePicker")
    }

    fun showTimePickerDialog() {
        val newFragment = TimePickerFragment()
        newFragment.show(supportFragmentManager, "timePicker")
    }

    override fun setupStatusBar(): Boolean {
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.app_fg_status))
        StatusBarUtils.setLightStatusBar(this, false)
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_live_publish
    }

    companion object {
        /**
         * Holds the chosen start time; the static picker fragments have no activity fields to use
         * and reach it through getCalendar. One instance exists per process.
         */
        private val calendar: Calendar = Calendar.getInstance()

        fun getCalendar() = LivePublishActivity.calendar

        /**
         * With a null context, nothing is launched because of the safe call.
         */
        fun start(context: Context?) {
            val starter = Intent(context, LivePublishActivity::class.java)
            context?.startActivity(starter)
        }
    }

    /**
     * An inner class, so convert can read the outer topics list; selected rows get the first
     * colour pair and others the second.
     */
    inner class TopicAdapter : PTBaseAdapter<ActivityTopic, BaseViewHolder>(R.layout.activity_item_public) {
        override fun convert(helper: BaseViewHolder?, item: ActivityTopic?) {
            helper?.setText(R.id.live_item_publish, item?.topic)
            helper?.addOnClickListener(R.id.live_item_publish)

            val v = helper?.getView<PowerTextView>(R.id.live_item_publish)
            if(topics.contains(item)) {
                v?.setBgColor(Color.parseColor("#FF04DEC8"))
                v?.setTextColor(Color.parseColor("#FFFFFFFF"))
            }else {
                v?.setBgColor(Color.parseColor("#FFF5F5F5"))
                v?.setTextColor(Color.parseColor("#FF6C7887"))
            }
        }

    }

    /**
     * Same layout and colour rule as TopicAdapter, keyed on membership in reqs.
     */
    inner class ReqAdapter : PTBaseAdapter<ActivityRequire, BaseViewHolder>(R.layout.activity_item_public) {
        override fun convert(helper: BaseViewHolder?, item: ActivityRequire?) {
            helper?.setText(R.id.live_item_publish, item?.require)
            helper?.addOnClickListener(R.id.live_item_publish)

            val v = helper?.getView<PowerTextView>(R.id.live_item_publish)
            if(reqs.contains(item)) {
                v?.setBgColor(Color.parseColor("#FF04DEC8"))
                v?.setTextColor(Color.parseColor("#FFFFFFFF"))
            }else {
                v?.setBgColor(Color.parseColor("#FFF5F5F5"))
                v?.setTextColor(Color.parseColor("#FF6C7887"))
            }
        }

    }

    /**
     * A nested class with no outer reference; it reads and writes the companion calendar and casts
     * its host to LivePublishActivity. The dialog opens on the calendar's current date.
     */
    class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val year = getCalendar().get(Calendar.YEAR)
            val month = getCalendar().get(Calendar.MONTH)
            val day = getCalendar().get(Calendar.DAY_OF_MONTH)

            return DatePickerDialog(this.activity?:throw NullPointerException(), this, year, month, day)
        }

        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            (activity as LivePublishActivity).showTimePickerDialog()
            // Only year, month and day change, and hour and minute stay as they were; month is
            // zero-based, as DatePicker gives it.
            getCalendar().set(year, month, dayOfMonth)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

    class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Opens at the calendar's current hour and minute; the 12 or 24 hour display follows
            // the device setting.
            val hour = getCalendar().get(Calendar.HOUR_OF_DAY)
            val minute = getCalendar().get(Calendar.MINUTE)

            return TimePickerDialog(activity?:throw NullPointerException(), this, hour, minute,
                    DateFormat.is24HourFormat(activity))
        }

        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
            // Seconds and milliseconds are left over from when the calendar was set in onCreate.
            // publish divides by 1000, which drops the milliseconds, but a launch at 10:15:42
            // still sends a start with 42 seconds.
            getCalendar().set(Calendar.HOUR_OF_DAY, hourOfDay)
            getCalendar().set(Calendar.MINUTE, minute)

            (activity as LivePublishActivity).onSetDatetime()
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

}
