/*
 * Shows the current room's sub-rooms in the right drawer and lets the user switch to one or create
 * one. setupViews decides whether the create button shows, asks EnterRoomHelper.fetchSubRoomList
 * for the list and binds RoomListAdapter. The reply does not return here; it arrives through
 * onSubRoomListEvent, which replaces the adapter data. Creating a room opens UpdateRoomInfoDialog,
 * and the result comes back through onCreateRoomEvent. A switch, whether from a row or after a
 * creation, passes the target room id to VoiceChatActivity.onUserKicked and then closes the
 * drawer.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.CreateRoomRsp;
import com.melnotia.maimai.net.model.jce.GetSubRoomListReq;
import com.melnotia.maimai.net.model.jce.RoomElem;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.module.chatroom.dialog.UpdateRoomInfoDialog;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomListFragment extends SwipeBackFragment {

    private ImageView createButton;
    /**
     * The room that is highlighted and treated as already joined; it stays 0 until
     * setCurrentRoomId is called.
     */
    private long currentRoomId;
    List<RoomElem> roomList;
    RecyclerView roomRecyclerView;
    RoomListAdapter roomListAdapter;


    public static RoomListFragment newInstance() {
        return new RoomListFragment();
    }

    private void setupViews() {
        createButton.setVisibility(View.GONE);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateRoomDialog();
            }
        });
        // The create button shows only when isSelfInRoomMix() is true and the current room is
        // open.
        if (EnterRoomHelper.isSelfInRoomMix() && RoomManagerUtils.isCurrentRoomOpen()) {
            createButton.setVisibility(View.VISIBLE);
        } else {
            createButton.setVisibility(View.GONE);
        }
        // The reply is applied in onSubRoomListEvent; until then the adapter shows the empty
        // roomList created below.
        loadSubRooms();
        roomRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        roomList = new ArrayList<RoomElem>();
        roomListAdapter = new RoomListAdapter(roomList, R.layout.nav_chat_room_list_item);
        roomListAdapter.bindToRecyclerView(roomRecyclerView);

    }

    private void showCreateRoomDialog() {
        RoomInfo currentRoom = RoomManagerUtils.getCurrentRoom();
        // The dialog gets a clone, not the live current-room object; if the clone is null, nothing
        // opens.
        RoomInfo copy = currentRoom.clone();
        if (copy == null) {
            return;
        }

        UpdateRoomInfoDialog.newInstance(copy).show(getActivity())
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
    }

    private void bindViews(View view) {
        createButton = (ImageView) view.findViewById(R.id.chat_room_list_create);
        roomRecyclerView = (RecyclerView) view.findViewById(R.id.chat_room_list_view);
    }


    public void loadSubRooms() {
        // Nothing is requested when there is no current room.
        if (RoomManagerUtils.getCurrentRoom() == null) {
            return;
        }
        long roomId = RoomManagerUtils.getCurrentRoomId();
        EnterRoomHelper.fetchSubRoomList(new GetSubRoomListReq(UserInfoHelper.getUid2(), roomId, 0, 100));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        setupViews();
        return view;
    }

    /**
     * Handles the reply to a room-creation request. A null reply gives a failure toast, and the
     * other outcomes depend on iCode.
     */
    public void onCreateRoomEvent(final ChatRoomEvents.CreateRoomEvent event) {
        if (event != null) {
            if (event.rsp != null) {
                Logger.debug("createRoomEvent " + event.rsp.lRoomId);
                // On success it toasts, re-requests the sub-room list and moves the user to the
                // new room through the hosting VoiceChatActivity.
                if (HttpResponse.isOk(event.rsp.iCode)) {
                    ToastUtils.showToast(R.string.succeed);
                    long roomId = RoomManagerUtils.getCurrentRoomId();
                    EnterRoomHelper.fetchSubRoomList(new GetSubRoomListReq(UserInfoHelper.getUid2(), roomId, 0, 100));
                    if (getActivity() instanceof VoiceChatActivity) {
                        ((VoiceChatActivity) getActivity()).onUserKicked(event.rsp.lRoomId);
                        ((VoiceChatActivity) getActivity()).closeRightDrawer();
                    }
                } else {
                    // Failure dialogs need an activity, so a detached fragment shows nothing.
                    if (getActivity() == null) {
                        return;
                    }
                    CreateRoomRsp rsp = event.rsp;
                    // Code 403 shows a dialog with the room_subroom_limit text; any other failure
                    // toasts the server's sMsg.
                    if (rsp.iCode == 403) {
                        DialogBuilder.create(getActivity())
                                .setMessage((CharSequence) ResourceUtils.getString(R.string.room_subroom_limit))
                                .setPositiveButton(ResourceUtils.getString(R.string.i_know), null)
                                .show();
                    } else {
                        ToastUtils.showToast(rsp.sMsg);
                    }
                }
            } else {
                ToastUtils.showToast(R.string.failed);
            }

        }


    }

    /**
     * Receives the sub-room list reply requested by loadSubRooms or by onCreateRoomEvent.
     */
    public void onSubRoomListEvent(ChatRoomEvents.SubRoomListEvent event) {
        if (event != null) {
            if (event.rsp != null) {
                Logger.debug("getSubRoomListEvent " + event.rsp.vRoomList.size());
                if (HttpResponse.isOk(event.rsp.iCode)) {
                    // Replaces both roomList and the adapter data with the server's list.
                    roomList = event.rsp.vRoomList;
                    roomListAdapter.setNewData(roomList);
                } else {
                    // Code 129 toasts room_subroom_closed, passes lock mode 1 for the END edge to
                    // the activity and closes the drawer; any other failure code changes nothing.
                    if (event.rsp.iCode == 129) {
                        ToastUtils.showToast(R.string.room_subroom_closed);
                        if (getActivity() instanceof VoiceChatActivity) {
                            ((VoiceChatActivity) getActivity()).setDrawerLockMode(1, Gravity.END);
                            ((VoiceChatActivity) getActivity()).closeRightDrawer();
                        }
                        return;
                    }
                }

            } else {
                // With no reply at all, it toasts a failure and closes the drawer.
                ToastUtils.showToast(R.string.failed);
                if (getActivity() instanceof VoiceChatActivity) {
                    ((VoiceChatActivity) getActivity()).closeRightDrawer();
                }
            }
        }

    }

    public void setCurrentRoomId(long currentRoomId) {
        this.currentRoomId = currentRoomId;
    }

    /**
     * Binds one sub-room per row: a highlight for the current room, a lock icon, the name, the
     * user count and a click that switches rooms.
     */
    private class RoomListAdapter extends PTBaseAdapter<RoomElem, BaseViewHolder> {
        public RoomListAdapter(List<RoomElem> dataList, int layoutId) {
            super(layoutId, dataList);
        }

        @Override
        protected void convert(BaseViewHolder helper, RoomElem item) {
            View view = helper.getView(R.id.chat_room_list_rl);
            ImageView icon = (ImageView) helper.getView(R.id.chat_room_list_ic);
            TextView name = (TextView) helper.getView(R.id.chat_room_list_name);
            TextView num = (TextView) helper.getView(R.id.chat_room_list_num);
            // Looks the item up by adapter position instead of using the convert argument; if that
            // lookup returns null, the recycled row keeps its old content.
            final RoomElem item2 = getItem(helper.getAdapterPosition());
            if (item2 == null) {
                return;
            }
            // Only the row whose lRoomId equals currentRoomId gets the highlight colour; the
            // others are reset to a transparent background.
            if (currentRoomId == item2.lRoomId) {
                view.setBackgroundColor(Color.parseColor("#fff3d8"));
            } else {
                view.setBackgroundColor(0);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping another room switches to it; tapping the current room only shows
                    // already_in_room.
                    if (currentRoomId != item2.lRoomId) {
                        if (getActivity() instanceof VoiceChatActivity) {
                            ((VoiceChatActivity) getActivity()).onUserKicked(item2.lRoomId);
                            ((VoiceChatActivity) getActivity()).closeRightDrawer();
                        }
                    } else {
                        ToastUtils.showToast(R.string.already_in_room);
                    }
                }
            });
            if (item2.bLocked) {
                icon.setImageResource(R.drawable.ic_nav_room_list_lock);
            } else {
                // Unlocked rooms get a transparent image, which also clears a lock icon left on a
                // recycled row.
                icon.setImageResource(R.color.transparent);
            }
            name.setText(item2.sName);
            // Turns the count into a String so the CharSequence overload of setText is used, not
            // the one that takes a resource id.
            num.setText(item2.iUsrNum + "");

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_right_drawer;
    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }
}
