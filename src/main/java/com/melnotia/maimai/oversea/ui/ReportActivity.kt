/*
 * Lets the user report another user: choose reasons from a fixed list, type a note, attach photos
 * in a grid, and switch whether that user is blacklisted. onCreate reads the intent extras first,
 * because reportUid and type feed every later request; it then builds the views and both lists and
 * finally fetches the target's profile to set the blacklist switch. Selected reasons live in
 * selectViews as row views, and photos live in the photo adapter's own list, where an item of type
 * 1099 is the add tile. report() reads both to send one accusation request.
 */
package com.melnotia.maimai.oversea.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melnotia.maimai.UserInfoHelper
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpObserver
import com.melnotia.maimai.base.TakePhotoActivity
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.ReportPhoto
import com.melnotia.maimai.net.model.ReportReason
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeRsp
import com.melnotia.maimai.net.model.jce.EditRelaListRsp
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.ui.DialogBuilder
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.HeadView
import com.melnotia.maimai.ui.widget.SettingItemView
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.UserInfoHolder

import io.reactivex.functions.Consumer

import tv.master.module.im.R

class ReportActivity : TakePhotoActivity() {
    private var reportBtn: TextView? = null
    private var reportEd: EditText? = null
    private var reportCount: TextView? = null
    private var headView: HeadView? = null
    private var recyclerView: RecyclerView? = null
    private var reasonAdapter: ReportActivity.ReasonAdapter? = null
    private var reasonPhotoAdapter: ReportActivity.PhotoAdapter? = null
    private var reportItem: SettingItemView? = null
    /**
     * Id of the user being reported, read from the intent; used by the report, the profile fetch
     * and the blacklist update.
     */
    private var reportUid: Long = 0
    private var activityId: Long = 0
    /**
     * Mirrors the blacklist switch; a tap while false asks for confirmation before blocking, while
     * true unblocks at once.
     */
    private var isBlack: Boolean = false
    /**
     * Report type from the intent, passed unchanged to the report request; only 2 and 3 set the
     * title.
     */
    private var type: Int = 0
    var userdata: GetUsrCardRsp? = null
    /**
     * Row views of the currently selected reasons, in tap order; the view object itself is the
     * selection key.
     */
    private val selectViews = ArrayList<View>(5)
    /**
     * Photo URLs for the request, cleared and rebuilt from the photo adapter on every submit.
     */
    private val photos = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_im_report
    }

    /**
     * Joins the text of each selected reason, read back from the tag ReasonAdapter puts on the
     * icon, each followed by a semicolon, so picking Spam then Porn gives "Spam;Porn;" in tap
     * order; an empty selection gives an empty string.
     */
    private fun getReason(): String {
        val builder = StringBuilder()
        val iterator = this.selectViews.iterator()

        while (iterator.hasNext()) {
            val view = iterator.next()
            val img = view.findViewById<ImageView>(R.id.reason_selected)
            val reason = img.tag as ReportReason
            builder.append(reason.text)
            builder.append(";")
        }

        return builder.toString()
    }


    /**
     * Missing extras leave type, reportUid and activityId at 0, the same defaults start() writes
     * for activityId.
     */
    private fun readIntentExtras() {
        if (this.intent != null) {
            this.type = this.intent.getIntExtra("type", 0)
            this.reportUid = this.intent.getLongExtra("reportUid", 0L)
            this.activityId = this.intent.getLongExtra("activityId", 0L)
        }

    }

    private fun initView() {
        headView = findViewById(R.id.report_head)
        recyclerView = findViewById(R.id.recycler_view)
        reportBtn = findViewById(R.id.report_btn)
        reportEd = findViewById(R.id.report_ed)
        reportCount = findViewById(R.id.report_count)
        reportItem = findViewById(R.id.report_black)
        reportEd!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            // Shows the current length against 100, e.g. twelve typed characters display "12/100".
            override fun afterTextChanged(editable: Editable) {
                reportCount!!.text = editable.toString().length.toString() + "/100"
            }
        })
        if (this.type == 3) {
            this.headView!!.setTitleText(this.getString(R.string.report))
        } else if (this.type == 2) {
            this.headView!!.setTitleText(this.getString(R.string.report))
        }

        // isBlack still holds its initial false here, because loadData runs after initView; the
        // switch is set again when the profile arrives.
        if (this.isBlack) {
            this.reportItem!!.setSwitch(true)
        } else {
            this.reportItem!!.setSwitch(false)
        }

        // Replaced in onCreate by the block/unblock handler, which is registered after initView.
        this.reportItem!!.setSwitchListener(View.OnClickListener { })
        this.reportBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@ReportActivity.report()
            }
        })
    }

    /**
     * Fetches the target's profile for the current user; on success it sets isBlack and the
     * switch, and a failure leaves both unchanged.
     */
    private fun loadData() {
        this.addDisposable(
            MaiMaiAgent.userProfile(UserInfoHelper.getUid2(), this.reportUid)
                .subscribeWith(object : HttpObserver<HttpResponse<GetUsrCardRsp>>() {
                    override fun onSuccess(rsp: HttpResponse<GetUsrCardRsp>) {
                        if (rsp.success) {
                            this@ReportActivity.userdata = rsp.data
                            this@ReportActivity.userdata?.let { Integer.valueOf(it.eRela) }
                            // A relation value of exactly 1 is read as blacklisted; a null profile
                            // counts as not blacklisted.
                            this@ReportActivity.isBlack =
                                this@ReportActivity.userdata != null && this@ReportActivity.userdata!!.eRela == 1
                            this@ReportActivity.findViewById<SettingItemView>(R.id.report_black).switchButton.setChecked(
                                this@ReportActivity.isBlack
                            )
                        }

                    }

                    override fun onFailure(e: BaseException) {}
                })
        )
    }

    /**
     * Photos are collected before the reason check, so a rejected submit still leaves photos
     * rebuilt but sends nothing.
     */
    private fun report() {
        this.photos.clear()
        if (this.reasonPhotoAdapter!!.data != null) {
            val iterator = this.reasonPhotoAdapter!!.data.iterator()

            while (iterator.hasNext()) {
                val photo = iterator.next()
                // Skips the add tile so only real photo URLs are sent.
                if (photo.type != 1099) {
                    this.photos.add(photo.url)
                }
            }
        }

        // At least one reason must be selected; the note and photos may be empty.
        if (this.selectViews.size < 1) {
            ToastUtils.showToast(R.string.select_reason)
            return
        }

        this.addDisposable(
            MaiMaiAgent.supportAccusationAccuse(
                this.reportUid,
                this.type,
                this.getReason(),
                this.reportEd!!.text.toString(),
                this.photos,
                this.activityId
            )
                .subscribe(
                    Consumer<HttpResponse<ChangeRoomTypeRsp>> {
                        if (it.success) {
                            ToastUtils.showToast(R.string.succeed)
                            this.finish()
                        } else if (it.code == 400) {
                            ToastUtils.showToast(it.message)
                        }
                    }, ReportFailureConsumer
                )
        )
    }

    private fun setupPhotoRecyclerView() {
        // Four columns, so a full list of four items fills one row.
        val layoutManager = GridLayoutManager(this.getContext(), 4)
        (this.findViewById<View>(R.id.recycler_view_photos) as RecyclerView).layoutManager =
            layoutManager
        this.reasonPhotoAdapter = PhotoAdapter()
        (this.findViewById<View>(R.id.recycler_view_photos) as RecyclerView).adapter =
            this.reasonPhotoAdapter
        // an item of type 1099 is the "add photo" placeholder
        val photo = ReportPhoto()
        photo.type = 1099
        this.reasonPhotoAdapter!!.addData(photo)
        this.reasonPhotoAdapter!!.setOnItemChildClickListener(object :
            BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.report_del) {
                    // A full list (4 photos) shows no add tile, so after removing one a
                    // placeholder is appended to bring it back.
                    if (this@ReportActivity.reasonPhotoAdapter!!.data.size == 4
                        && this@ReportActivity.reasonPhotoAdapter!!.data[3].type != 1099) {

                        this@ReportActivity.reasonPhotoAdapter!!.data.removeAt(position)
                        val photo = ReportPhoto()
                        photo.type = 1099
                        this@ReportActivity.reasonPhotoAdapter!!.data.add(photo)
                    } else {
                        // Otherwise the add tile is already present, e.g. [p1, p2, add] with p1
                        // deleted becomes [p2, add].
                        this@ReportActivity.reasonPhotoAdapter!!.data.removeAt(position)
                    }

                    this@ReportActivity.reasonPhotoAdapter!!.notifyDataSetChanged()
                } else if (view.id == R.id.report_photo_add) {
                    this@ReportActivity.openPicker(1007)
                }

            }
        })
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this.getContext())
        this.recyclerView!!.layoutManager = layoutManager
        this.reasonAdapter = ReasonAdapter(this.reasonList)
        this.recyclerView!!.adapter = this.reasonAdapter
        this.reasonAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Toggles the tapped row: the loop scans selectViews for this exact view; a match
                // is unmarked and removed, and reaching the end without one adds the view and
                // marks it selected. Either way the loop runs once to completion and then breaks.
                var find = false

                val selectIter = this@ReportActivity.selectViews.iterator()

                while (true) {
                    if (selectIter.hasNext()) {
                        val v = selectIter.next()
                        if (v !== view) {
                            continue
                        }

                        val imageView = view.findViewById<View>(R.id.reason_selected) as ImageView
                        imageView.setImageResource(R.drawable.reason_unselected)
                        selectIter.remove()
                        find = true
                    }

                    if (!find) {
                        this@ReportActivity.selectViews.add(view)
                        val imageViewx =
                            view.findViewById<View>(R.id.reason_selected) as ImageView
                        imageViewx.setImageResource(R.drawable.reason_select)
                    }
                    break
                }
            }
        })
    }

    /**
     * Builds a new list of the four reason strings on every access.
     */
    val reasonList: List<ReportReason>
        get() {
            val list = ArrayList<ReportReason>()
            list.add(ReportReason(BaseApplication.getAppString(R.string.Porn)))
            list.add(ReportReason(BaseApplication.getAppString(R.string.Illegal)))
            list.add(ReportReason(BaseApplication.getAppString(R.string.Violence)))
            list.add(ReportReason(BaseApplication.getAppString(R.string.Spam)))
            return list
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before loadData and the switch handler, which both use reportUid.
        this.readIntentExtras()
        initView()
        setupRecyclerView()
        setupPhotoRecyclerView()
        loadData()
        this.findViewById<SettingItemView>(R.id.report_black)
            .setSwitchListener(View.OnClickListener {
                // Blocking needs a confirm in the dialog, while unblocking goes straight to the
                // request; cancel changes nothing.
                if (!this@ReportActivity.isBlack) {
                    DialogBuilder.create(this@ReportActivity)
                        .setMessage(ResourceUtils.getString(R.string.after_block_you_will_cannot))
                        .setPositiveButton(this@ReportActivity.getString(R.string.blackened), object :
                            View.OnClickListener {
                            override fun onClick(view: View) {
                                this@ReportActivity.updateBlackList(true)
                            }
                        }).setNegativeButton(this@ReportActivity.getString(R.string.cancel), null)
                        .configDialog(DialogBuilder.DEFAULT_STYLE).show()
                } else {
                    this@ReportActivity.updateBlackList(false)

                }
            })

        this.setTakePhotoListener(object : TakePhotoActivity.TakePhotoListener {
            override fun onFailure(requestCode: Int, message: String?) {
                // Both outcomes hide the spinner that onStart showed.
                this@ReportActivity.hideLoading()
            }

            override fun onProgress(requestCode: Int) {}

            override fun onSuccess(requestCode: Int, message: String?, path: String?) {
                this@ReportActivity.hideLoading()
                // A size of 4 with the add tile last means three photos: the tile is dropped and
                // the new photo takes index 3, e.g. [p1, p2, p3, add] becomes [p1, p2, p3, p4]
                // with no add tile.
                if (this@ReportActivity.reasonPhotoAdapter!!.data.size == 4) {

                    if (this@ReportActivity.reasonPhotoAdapter!!.data[3].type == 1099) {
                        this@ReportActivity.reasonPhotoAdapter!!.data.removeAt(3)
                    }

                    val photo = ReportPhoto()
                    photo.url = path
                    this@ReportActivity.reasonPhotoAdapter!!.data.add(3, photo)
                    this@ReportActivity.reasonPhotoAdapter!!.notifyDataSetChanged()
                } else {
                    val photo = ReportPhoto()
                    photo.url = path
                    // Inserts just before the add tile at the end, e.g. [p1, add] becomes [p1, p2,
                    // add].
                    this@ReportActivity.reasonPhotoAdapter!!.data.add(
                        this@ReportActivity.reasonPhotoAdapter!!.data.size - 1,
                        photo
                    )
                    this@ReportActivity.reasonPhotoAdapter!!.notifyDataSetChanged()
                }

            }

            override fun onStart(requestCode: Int, message: String?) {
                this@ReportActivity.showLoading()
            }
        })
    }

    /**
     * Sends reportUid in exactly one of the two lists, blacks when blocking and unblacks when
     * unblocking, with the other list null.
     */
    private fun updateBlackList(black: Boolean) {
        var unblacks: ArrayList<Long>? = null
        var blacks: ArrayList<Long>? = null
        if (black) {
            blacks = ArrayList()
            blacks.add(this.reportUid)
        } else {
            unblacks = ArrayList()
            unblacks.add(this.reportUid)
        }

        this.showLoading()
        this.addDisposable(
            MaiMaiAgent.userRelationUpdate(UserInfoHolder.getUserId().lUid, 1, blacks, unblacks).subscribeWith(object :
                HttpObserver<HttpResponse<EditRelaListRsp>>() {
                override fun onFailure(e: BaseException) {
                    e.printStackTrace()
                    this@ReportActivity.hideLoading()
                    // The generic failure toast appears only when the exception has not already
                    // shown the server's message.
                    if (!e.showServerMsg()) {
                        ToastUtils.showToast(R.string.failed)
                    }

                }

                override fun onSuccess(rsp: HttpResponse<EditRelaListRsp>) {
                    this@ReportActivity.hideLoading()
                    if (rsp.success) {
                        ToastUtils.showToast(R.string.succeed)
                        // The switch and isBlack change only after the server confirms, so a
                        // failed request leaves the old state.
                        this@ReportActivity.findViewById<SettingItemView>(R.id.report_black)
                            .setSwitch(black)
                        this@ReportActivity.isBlack = black
                    }

                }
            })
        )
    }

    companion object {
        /**
         * Generates a Java overload without activityId, which then defaults to 0.
         */
        @JvmOverloads
        fun start(
            context: Context, type: Int, reportUid: Long,
            activityId: Long = 0L
        ) = context.startActivity(Intent(context, ReportActivity::class.java).apply {
            putExtra("type", type)
            putExtra("reportUid", reportUid)
            putExtra("activityId", activityId)
        })
    }

    /**
     * Draws each grid cell either as the add tile (type 1099) or as a photo with a delete button;
     * the child clicks registered here reach the listener set in setupPhotoRecyclerView.
     */
    inner class PhotoAdapter : BaseQuickAdapter<ReportPhoto, BaseViewHolder>(R.layout.report_photo) {

        override fun convert(helper: BaseViewHolder, item: ReportPhoto) {

            val photoView = helper.getView<View>(R.id.report_photo) as ImageView
            val reportPhotoDel = helper.getView<View>(R.id.report_del) as ImageView
            val reportAdd = helper.getView<View>(R.id.report_photo_add) as FrameLayout
            // The add tile hides the photo and delete views and listens only for taps on the add
            // area.
            if (item.type == 1099) {
                photoView.visibility = View.INVISIBLE
                reportPhotoDel.visibility = View.INVISIBLE
                reportAdd.visibility = View.VISIBLE
                helper.addOnClickListener(R.id.report_photo_add)
            } else {
                photoView.visibility = View.VISIBLE
                reportPhotoDel.visibility = View.VISIBLE
                reportAdd.visibility = View.INVISIBLE
                ImageLoader2.loadRoundImage(this@ReportActivity, photoView, item.url, 5)
                helper.addOnClickListener(R.id.report_del)
                helper.addOnClickListener(R.id.report_photo_add)
            }

        }
    }

    /**
     * Draws each reason with its text and a selected or unselected icon.
     */
    inner class ReasonAdapter(list: List<ReportReason>) :
        BaseQuickAdapter<ReportReason, BaseViewHolder>(R.layout.report_reason, list) {
        override fun convert(helper: BaseViewHolder, item: ReportReason) {
            helper.setText(R.id.text_reason, item.text)
            val imageView = helper.getView<ImageView>(R.id.reason_selected)
            // The tag carries the reason so getReason can recover it from the selected row view.
            imageView.tag = item
            if (item.selected) {
                imageView.setImageResource(R.drawable.reason_select)
            } else {
                imageView.setImageResource(R.drawable.reason_unselected)
            }

        }
    }
}
