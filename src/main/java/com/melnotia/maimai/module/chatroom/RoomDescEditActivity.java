/*
 * Prefills a text field with the current room's description, sends the edited text through
 * EnterRoomHelper.updateRoomDesc, and closes when an EditRoomDescEvent tagged FROM_NOTE returns a
 * response with no error. Both the prefill and the save first check that
 * RoomManagerUtils.getCurrentRoom() is the room named by the intent, so no other room's text is
 * shown or sent.
 */
package com.melnotia.maimai.module.chatroom;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.net.model.jce.EditRoomDescReq;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edits the current room's description (the drawer's edit icon; extra "roomId"). The name,
 * notice and cover stay as they are. The room screen shows the result of the request; this page
 * closes once it is accepted.
 */
public class RoomDescEditActivity extends BaseActivity {
    /** EditRoomDescEvent.from of this page: the room note. */
    private static final int FROM_NOTE = 3;

    /**
     * Read from the "roomId" extra, and 0 when the extra is absent.
     */
    private long roomId;
    private EditText descView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_desc_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getIntent().getLongExtra("roomId", 0);
        descView = (EditText) findViewById(R.id.et_room_desc);
        RoomInfo room = RoomManagerUtils.getCurrentRoom();
        // Without a matching room or with null content, the field keeps its layout text; otherwise
        // the cursor goes after the prefilled text.
        if (room != null && room.lUid == roomId && room.content != null) {
            descView.setText(room.content);
            descView.setSelection(descView.getText().length());
        }
        findViewById(R.id.tv_room_desc_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        if (AppState.userInfo.get().isSilent()) {
            ToastUtils.showToast(R.string.you_are_silented_to_use_this);
            return;
        }
        RoomInfo room = RoomManagerUtils.getCurrentRoom();
        // The current room may have changed since the page opened, and copying its name, notice
        // and cover into a request for roomId would mix two rooms.
        if (room == null || room.lUid != roomId) {
            ToastUtils.showToast(R.string.failed);
            return;
        }
        EditRoomDescReq req = new EditRoomDescReq();
        req.tId = UserInfoHolder.getUserId();
        req.lRoomId = roomId;
        // Name, notice and cover are copied unchanged so only content differs; the text is
        // trimmed, so "  hi  " goes out as "hi".
        req.sName = room.sName;
        req.sNotice = room.sNotice;
        req.sCoverUrl = room.sCoverUrl;
        req.content = descView.getText().toString().trim();
        EnterRoomHelper.updateRoomDesc(req, FROM_NOTE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditRoomDescEvent(ChatRoomEvents.EditRoomDescEvent event) {
        // Events from the other edit screens carry another from value and are ignored here.
        if (event.from == FROM_NOTE && event.response != null && event.error == null) {
            finish();
        }
    }
}
