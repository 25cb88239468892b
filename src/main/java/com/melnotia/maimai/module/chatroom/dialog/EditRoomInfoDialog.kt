/*
 * A dialog for renaming the current room, choosing its room type from a row of tags, and choosing
 * a background: either the type's default or a custom cover image. The confirm button sends the
 * choices through EnterRoomHelper.changeRoomType. onViewCreated reads the type list from AppState
 * and the room from the passed-in RoomInfo or the current room, then builds tags, default
 * selection and listeners in that order. Tag highlighting is driven by tagsSelect, selectType
 * holds the type to submit, and selectView records which background option is chosen. Two
 * @Subscribe handlers apply a newly picked image and react to the result of the edit request.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.common.utils.Event
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.module.chatroom.ChatRoomEvents
import com.melnotia.maimai.module.chatroom.EnterRoomHelper
import com.melnotia.maimai.module.launch.ActivityLauncher
import com.melnotia.maimai.module.opencall.BaseChatActivity
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeReq
import com.melnotia.maimai.net.model.jce.RoomInfo
import com.melnotia.maimai.net.model.jce.RoomTypeInfo
import com.melnotia.maimai.ui.DialogBuilder
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.AristocracyUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.UserInfoHolder
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.utils.roomManager.RoomPermissions
import com.melnotia.log.Logger
import kotlinx.android.synthetic.main.dialog_edit_room_info.*
import org.greenrobot.eventbus.Subscribe
import java.io.File
import com.melnotia.maimai.ui.KeyboardUtils2

class EditRoomInfoDialog : BaseDialog() {

    /**
     * Used for the "n/20" counter label and to clamp the initial cursor position.
     */
    private val cMaxTxtCount = 20
    private var tagDatas: List<RoomTypeInfo>? = null
    /**
     * Names of highlighted tags; TagAdapter.convert colours a row as selected when its name is in
     * this list, and a tag click leaves exactly one entry.
     */
    val tagsSelect = mutableListOf<String>()
    private var tagAdapter: TagAdapter? = null
    /**
     * Starts as an empty RoomTypeInfo, not null, so the ok handler decides by its typeId,
     * rejecting -1.
     */
    var selectType: RoomTypeInfo? = RoomTypeInfo()
    /**
     * The room's present type, resolved from its eType; its name is matched against tagDatas to
     * preselect a tag.
     */
    var currentTypeInfo: RoomTypeInfo? = null
    /**
     * Last custom image picked in this dialog; when set and the custom option is chosen, its url
     * is sent instead of the room's stored cover.
     */
    var roomInfoDialogBgUpdate: Event.RoomInfoDialogBgUpdate? = null
    /**
     * Holds select_default or select_custom; the ok handler compares it by identity to decide
     * which background URL to send.
     */
    var selectView: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a type list nothing below runs, so the views get no data or listeners.
        if (AppState.roomTypeList.get() == null) return
        initData()
        // An empty type list makes tagDatas?.get(0) in setDefault throw; the catch stops a crash,
        // but the remaining steps of initView are then skipped.
        try {
            initView()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    private fun initData() {
        tagDatas = AppState.roomTypeList.get()
        val roomInfo: RoomInfo? = getRoomInfo()
        // eType falls back to -1 when no room is known.
        currentTypeInfo = RoomPermissions.getRoomByType(roomInfo?.eType ?: -1)
    }

    /**
     * setDefault must run before setupListener's handlers are used, since it sets the initial
     * selectView they compare against.
     */
    private fun initView() {
        setupTags()
        setDefault()
        setupListener()
        
        // 禁言处理
        val userInfo = AppState.userInfo.get()
        // Silenced users cannot focus the field; a tap shows a toast instead, so the loaded name
        // stays unchanged.
        if (userInfo.isSilent) {
            text_edit.apply {
                isCursorVisible = false
                isFocusable = false
                isFocusableInTouchMode = false
                setOnClickListener { ToastUtils.showToast(R.string.you_are_silented_to_use_this) }
            }
        }

        // 监听文本变化
        text_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // For example 12 characters shows "12/20"; longer text shows a count above 20.
                text_count.text = "${s.toString().length}/$cMaxTxtCount"
            }
        })

        // 处理键盘回车事件
        text_edit.setOnEditorActionListener { _, _, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                true // 返回 true 表示事件已经被处理
            } else {
                false // 返回 false 表示事件没有被处理
            }
        }

        val sName = getRoomInfo()?.sName
        text_edit.setText(sName)
        sName?.let {
            if (!TextUtils.isEmpty(it)) {
                // Moves the cursor to the end, clamped to cMaxTxtCount: a 25-character name puts
                // it at 20.
                val length = text_edit.text!!.length
                val textCount = if (length > cMaxTxtCount) cMaxTxtCount else length
                text_edit.setSelection(textCount)
            }
        }
    }

    private fun setupTags() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        tags_recycler_view?.layoutManager = layoutManager

        // tagDatas is non-null here because onViewCreated returns early when the list is missing.
        tagAdapter = TagAdapter(tagDatas!!)
        // Preselects the current type by name; onSelected also sets selectType and loads that
        // type's background into type_img.
        if (!TextUtils.isEmpty(currentTypeInfo?.name)) {
            tagsSelect.add(currentTypeInfo?.name!!)
        }
        for (typeInfo in tagDatas.orEmpty()) {
            if (TextUtils.equals(typeInfo.name, currentTypeInfo?.name)) onSelected(typeInfo)
        }
        tags_recycler_view?.adapter = tagAdapter
        // Taps arrive via addOnClickListener in convert; the list is reset to the tapped name and
        // all rows redrawn so only one tag is highlighted.
        tagAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItem(position) as RoomTypeInfo
                tagsSelect.clear()
                tagsSelect.add(item.name)
                adapter.notifyDataSetChanged()
                onSelected(item)
            }
        })
    }

    private fun setDefault() {
        var selectTypeInfo: RoomTypeInfo? = null
        for (typeInfo in tagDatas.orEmpty()) {
            if (TextUtils.equals(typeInfo.name, currentTypeInfo?.name)) selectTypeInfo = typeInfo
        }
        // Falls back to the first type when the room's type is not in the list.
        if (selectTypeInfo == null) selectTypeInfo = tagDatas?.get(0)

        val bgUrl = selectTypeInfo?.bgUrl
        val sCoverUrl = getRoomInfo()?.sCoverUrl
        
        // A room cover equal to the type's background means the default is in use; both null also
        // counts as equal and takes this branch. Otherwise the cover is shown as a custom image.
        if (TextUtils.equals(bgUrl, sCoverUrl)) {
            custom_img.visibility = View.GONE
            add.visibility = View.VISIBLE
            ImageLoader2.load(activity, type_img, selectTypeInfo?.bgUrl)
            select_custom_item.setImageResource(R.drawable.lang_unselect)
            select_default_item.setImageResource(R.drawable.lang_selected)
            selectView = select_default
        } else {
            custom_img.visibility = View.VISIBLE
            ImageLoader2.load(activity, custom_img, getRoomInfo()?.sCoverUrl)
            add.visibility = View.GONE
            select_custom_item.setImageResource(R.drawable.lang_selected)
            select_default_item.setImageResource(R.drawable.lang_unselect)
            selectView = select_custom
        }
    }

    private fun setupListener() {
        // The two options act like radio buttons; choosing custom without picking an image keeps
        // the room's existing cover as the value sent.
        select_default.setOnClickListener {
            select_custom_item.setImageResource(R.drawable.lang_unselect)
            select_default_item.setImageResource(R.drawable.lang_selected)
            selectView = select_default
        }

        select_custom.setOnClickListener {
            select_custom_item.setImageResource(R.drawable.lang_selected)
            select_default_item.setImageResource(R.drawable.lang_unselect)
            selectView = select_custom
        }

        custom_img.setOnClickListener {
            doSelectImage()
        }

        add.setOnClickListener {
            doSelectImage()
        }

        ok.setOnClickListener {
            val roomName = text_edit.text.toString()
            val text = roomName
            
            // Name is checked before type, so only one toast appears per tap.
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showToast(R.string.please_input_name)
                return@setOnClickListener
            }

            if (selectType?.typeId ?: -1 == -1) {
                ToastUtils.showToast(R.string.please_select_tag)
                return@setOnClickListener
            }

            // The room uid falls back to 0 when no room is known.
            val req = ChangeRoomTypeReq(UserInfoHolder.getUserId(), selectType!!.typeId, getRoomInfo()?.lUid ?: 0L)

            // Only aristocrats send a background URL, in priority order: image picked here,
            // existing cover, then the type's default; others send null.
            if (AristocracyUtils.isAristocrat(AppState.userInfo.get().aristocracyLevel)) {
                when {
                    roomInfoDialogBgUpdate != null && selectView == select_custom ->
                        EnterRoomHelper.changeRoomType(req, text, roomInfoDialogBgUpdate?.url)
                    selectView == select_custom ->
                        EnterRoomHelper.changeRoomType(req, text, getRoomInfo()?.sCoverUrl)
                    else ->
                        EnterRoomHelper.changeRoomType(req, text, selectType?.bgUrl)
                }
            } else {
                EnterRoomHelper.changeRoomType(req, text, null)
            }
        }
    }

    /**
     * Does not touch tagsSelect; callers update the highlight themselves.
     */
    private fun onSelected(roomTypeInfo: RoomTypeInfo) {
        selectType = roomTypeInfo
        ImageLoader2.load(activity, type_img, roomTypeInfo.bgUrl)
    }

    /**
     * Does nothing outside a BaseChatActivity. Non-aristocrats get a prompt that opens the
     * aristocracy web page; aristocrats go through requestRecordPermission, and a picked image
     * returns as a RoomInfoDialogBgUpdate handled by updateImg.
     */
    private fun doSelectImage() {
        if (activity is BaseChatActivity) {
            if (!AristocracyUtils.isAristocrat(AppState.userInfo.get().aristocracyLevel)) {
                DialogBuilder.create(activity)
                    .setMessage(ResourceUtils.getString(R.string.baron_can_renew_poster))
                    .configDialog(DialogBuilder.DEFAULT_STYLE)
                    .setNegativeButton(ResourceUtils.getString(R.string.cancel), null)
                    .setPositiveButton(ResourceUtils.getString(R.string.go), View.OnClickListener {
                        ActivityLauncher.openWebView(activity, getString(R.string.aristocracy), AristocracyUtils.getAristocracyUrl(2), null)
                    })
                    .show()
            } else {
                (activity as BaseChatActivity).requestRecordPermission()
            }
        }
    }

    /**
     * The copy the room screen hands on, with name and type cleared in name-setting mode; a dialog
     * recreated without one shows the current room.
     */
    private var roomInfo: RoomInfo? = null

    private fun getRoomInfo(): RoomInfo? = roomInfo ?: RoomManagerUtils.getCurrentRoom()
    override fun canceledOnTouchOutside(): Boolean = true
    override fun getLayoutId(): Int = R.layout.dialog_edit_room_info

    @Subscribe
    fun updateImg(_roomInfoDialogBgUpdate: Event.RoomInfoDialogBgUpdate) {
        custom_img?.let { customImg ->
            // 加载新的背景图片
            ImageLoader2.loadWithPlaceholder(
                activity,
                customImg,
                Uri.fromFile(File(_roomInfoDialogBgUpdate.path)),
                R.color.gray99
            )
            
            // 更新UI状态
            custom_img.visibility = View.VISIBLE
            add.visibility = View.GONE
            roomInfoDialogBgUpdate = _roomInfoDialogBgUpdate
            select_custom_item.setImageResource(R.drawable.lang_selected)
            select_default_item.setImageResource(R.drawable.lang_unselect)
            selectView = select_custom
        }
    }


    // 更新房间信息
    @Subscribe
    fun updateInfo(event: ChatRoomEvents.EditRoomDescEvent) {
        Logger.log("==updateInfo==")

        // 检查是否编辑成功
        val error = event.error
        // A BaseException keeps the dialog open, with a generic toast only when no server message
        // is shown; any other error value, including null, dismisses it.
        if (error is BaseException) {
            if (!error.showServerMsg()) {
                ToastUtils.showToast(R.string.failed)
            }
        } else {
            dismissAllowingStateLoss()
        }

        // The keyboard is hidden in both outcomes.
        KeyboardUtils2.hideKeyboard(text_edit)
    }

    companion object {
        /**
         * The RoomInfo is stored in a field on the new instance rather than in fragment arguments.
         */
        @Synchronized
        fun newInstance(roomInfo: RoomInfo): EditRoomInfoDialog = EditRoomInfoDialog().also { it.roomInfo = roomInfo }
    }

    inner class TagAdapter(list: List<RoomTypeInfo>) :
        BaseQuickAdapter<RoomTypeInfo, BaseViewHolder>(R.layout.dialog_edit_room_info_tagitem, list) {

        /**
         * Colours each tag by membership in tagsSelect, and registers the tag view for child
         * clicks so taps reach the listener set in setupTags.
         */
        override fun convert(helper: BaseViewHolder?, item: RoomTypeInfo?) {
            val powerTextView = helper?.getView<PowerTextView>(R.id.tag_item)
            helper?.setText(R.id.tag_item, item?.name)
            
            if (tagsSelect.contains(item?.name)) {
                powerTextView?.setBgColor(Color.parseColor("#FF00DFC8"))
                powerTextView?.setTextColor(Color.parseColor("#FFFFFFFF"))
            } else {
                powerTextView?.setBgColor(Color.parseColor("#FFF2F2F2"))
                powerTextView?.setTextColor(Color.parseColor("#FF3F3F3F"))
            }
            
            helper?.addOnClickListener(R.id.tag_item)
        }
    }
}
