/*
 * Shows the chat-room left drawer: the room description, the online count and a pull-to-refresh
 * list of room users, with buttons to edit the description, open user management and kick users.
 * bindViews wires the views and starts the first load. loadRoomUsers fetches the members and wraps
 * the reply as a GetRoomUsersRsp. It passes that through UserListCallback and handleUsers to
 * setUsers, which swaps userList and redraws RoomUserAdapter. A kick starts in KickClickListener,
 * and its reply comes back to onKickResult, which drops the row and sends a KickRoomUsrNotify.
 * Both requests use the roomId field, so setRoomId has to be called before the view is created.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.callback.ResultCallback;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.net.model.jce.EquipInfo;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.CountFormatter;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播信息列表
 */
public class ChatRoomLeftDrawerFragment extends SwipeBackFragment {

    /**
     * 主播列表
     */
    private List<RoomUsrListElem> userList = new ArrayList<>();
    TextView descView;
    TextView onlineCountView;

    /**
     * Handler that RoomUserAdapter calls when a row's inner layout is clicked; it is separate from
     * the ListView's own item listener.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    ImageView editView;
    ListView userListView;
    RoomUserAdapter userAdapter = new RoomUserAdapter();
    KickCallback kickCallback = new KickCallback();
    SmartRefreshLayout refreshLayout;
    /**
     * Room used by the member and kick requests; it stays 0 until setRoomId is called.
     */
    long roomId;
    /**
     * Receives the repackaged member reply built in loadRoomUsers.
     */
    private ChatRoomLeftDrawerFragment.UserListCallback userListCallback = new ChatRoomLeftDrawerFragment.UserListCallback();
    private TextView managerView;

    public static ChatRoomLeftDrawerFragment newInstance() {
        return new ChatRoomLeftDrawerFragment();
    }

    /**
     * The edit button shows only when EnterRoomHelper.canManageRoom() allows it; otherwise it is
     * set to GONE and takes no space.
     */
    private void updateManagerVisibility() {
        if (EnterRoomHelper.canManageRoom()) {
            editView.setVisibility(View.VISIBLE);
        } else {
            editView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads shared room state rather than the member list, so it can run on resume or on room
     * events without a network call.
     */
    private void refreshRoomInfo() {
        String desc = RoomPermissions.getRoomDesc();
        // An empty or invalid description falls back to the no_desc string.
        if (!StringUtils.isEmpty(desc) && !StringUtils.isInvalid(desc)) {
            descView.setText(desc);
        } else {
            descView.setText(getString(R.string.no_desc));
        }
        onlineCountView.setText(CountFormatter.format(RoomManagerUtils.getCurrentRoom().totalNum));

        // Only a viewer whose uid RoomManagerUtils reports as the current owner sees the
        // user-management entry.
        if (RoomManagerUtils.isCurrentOwnerUid(UserInfoHelper.getUid2())) {
            managerView.setVisibility(View.VISIBLE);
        } else {
            managerView.setVisibility(View.GONE);
        }

    }

    /**
     * Requests the members of roomId as the current user, and the observer below handles the
     * reply. The header and the edit button are refreshed right after subscribing, whatever the
     * request's outcome.
     */
    public void loadRoomUsers() {
        MaiMaiAgent.roomMembers(UserInfoHolder.getUserId().lUid, roomId)
                .subscribe(new HttpObserver<HttpResponse<GetRoomUsersRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        // UserListCallback.onError is empty, so on failure the rows already shown
                        // stay as they are.
                        if (userListCallback != null) {
                            userListCallback.onError(e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh indicator that onRefresh started once the
                        // observer finishes.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    protected void onSuccess(HttpResponse<GetRoomUsersRsp> response) {
                        // Drops the reply if the fragment is no longer attached to an activity.
                        if (getActivity() == null) {
                            return;
                        }
                        Logger.tag("MaiMaiAgent").log("/room/members %s", response);
                        // Repackages the HTTP reply so that UserListCallback can check eCode with
                        // HttpResponse.isOk. With a null data body, vRoomUsers keeps its default,
                        // and handleUsers treats a null list as empty.
                        GetRoomUsersRsp getRoomUsersRspCompat = new GetRoomUsersRsp();
                        getRoomUsersRspCompat.eCode = response.code;
                        if (response.data != null) {
                            getRoomUsersRspCompat.vRoomUsers = response.data.vRoomUsers;
                        }
                        if (userListCallback != null) {
                            userListCallback.onResult(getRoomUsersRspCompat, false);
                        }

                    }
                });

        refreshRoomInfo();
        updateManagerVisibility();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getLayoutId(); the views are bound before returning so that the
        // first load can start here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header each time the fragment resumes, for example after the description
        // editor opened by the edit button closes.
        refreshRoomInfo();
    }

    private void bindViews(View view) {
        descView = (TextView) view.findViewById(R.id.desc);
        editView = (ImageView) view.findViewById(R.id.edit);
        onlineCountView = (TextView) view.findViewById(R.id.online_count);
        userListView = (ListView) view.findViewById(R.id.chat_room_user_list);
        userListView.setAdapter(userAdapter);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.chat_room_user_list_ptr);
        // Only pull-down refresh is enabled, because the whole member list comes from one request.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadRoomUsers();
            }
        });
        managerView = (TextView) view.findViewById(R.id.text_chat_room_user_manager);
        managerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User management is opened by posting a GoUserManagerEvent through sendMessage,
                // not by starting a screen here.
                sendMessage(new ChatRoomEvents.GoUserManagerEvent());
            }
        });
        if (editView != null) {
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null) {
                        return;
                    }

                    // A silenced user gets a toast instead of the editor.
                    if (AppState.userInfo.get().isSilent()) {
                        ToastUtils.showToast(R.string.you_are_silented_to_use_this);
                        return;
                    }
                    ActivityLauncher.openRoomDescEdit(getActivity(), roomId);
                }
            });
        }
        // These calls run after every view is bound because both of them touch the views;
        // loadRoomUsers also refreshes the header.
        updateManagerVisibility();
        loadRoomUsers();
        setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a position that is not below the adapter's count.
                if (getActivity() == null || position >= parent.getAdapter().getCount()) {
                    return;
                }
                // 进入玩家中心
                RoomUsrListElem item = (RoomUsrListElem) parent.getAdapter().getItem(position);
                if (item != null) {
                    Intent intent = new Intent(getActivity(), UserZoneActivity.class);
                    // UserZoneActivity gets the clicked user's uid under USER_ZONE_UID.
                    intent.putExtra("USER_ZONE_UID", item.tInfo.lUid);
                    ActivityLauncher.startWithTransition(getActivity(), intent,null);
                }
            }
        });

    }


    /**
     * Stores the handler that the rows call. setOnItemClickListener is different: it sets the
     * ListView's own listener.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * A null list means reload from the server; any other list replaces userList by reference and
     * redraws. handleUsers always passes a new non-null list, so a finished load never starts
     * another one.
     */
    public void setUsers(List<RoomUsrListElem> users) {
        if (users == null) {
            loadRoomUsers();
        } else {
            userList = users;
            if (userAdapter != null) {
                userAdapter.notifyDataSetChanged();
            }
        }


    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Caches a row's child views so that a recycled row skips findViewById.
     */
    class UserViewHolder {
        TextView nameView = null;
        ImageView avatarView = null;
        PowerTextView stateView = null;
        TextView kickView = null;
        TextView adminView;
        TextView receptionistView;
        UserLevelView levelView;

    }

    /**
     * Events without a response are ignored. The rest refresh only the header; the member list is
     * not reloaded.
     */
    public void onRoomEvent(final ChatRoomEvents.RoomEvent event) {
        if (event != null && getActivity() != null) {
            if (event.response == null) {
                return;
            }
            // 房间内的其他情况, 房间细节信息变了
            refreshRoomInfo();
        }
    }

    class RoomUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return userList.size();
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            View view = arg1;
            UserViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.chat_room_left_list_user_item, null);
                holder = new UserViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.chat_room_list_users_tv);
                holder.avatarView = (ImageView) view.findViewById(R.id.chat_room_list_users_avatar);
                holder.levelView = (UserLevelView) view.findViewById(R.id.user_list_level);
                holder.stateView = (PowerTextView) view.findViewById(R.id.chat_room_list_users_state);
                holder.kickView = (TextView) view.findViewById(R.id.chat_room_list_users_out);
                holder.adminView = (TextView) view.findViewById(R.id.text_admin);
                holder.receptionistView = (TextView) view.findViewById(R.id.text_receptionist);
                view.setTag(holder);
            } else {
                holder = (UserViewHolder) view.getTag();
            }

            // getItem returns null only when the list is empty, and such a row is returned without
            // binding.
            RoomUsrListElem user = getItem(position);
            if (user == null) {
                return view;
            }
            // Name, avatar and level icon are set only when tInfo is present.
            if (user.tInfo != null) {
                holder.levelView.setIcon(user.tInfo.displayTitles);
                ImageLoader2.loadWithPlaceholder(Utils.getApp(), holder.avatarView, user.tInfo.sAvatar, R.drawable.icon_personal_unlogin);
                holder.nameView.setText(user.tInfo.sNickName);
            }


            // Hidden first because rows are recycled; only a row that passes the kick checks below
            // shows it again.
            holder.kickView.setVisibility(View.GONE);


            //头像旁标志,主播是就是主播标志,普通用户在麦上有麦标志，但不包含房主
            boolean isAnchor = user.ePMSN == 0;
            // A user whose uid equals roomId is also treated as the owner, so the owner tag shows
            // even when ePMSN is not 0.
            boolean isOwner = user.tInfo != null && user.tInfo.lUid == roomId;//是否是房间主播
            // True when the viewer is the room owner according to RoomManagerUtils; it does not
            // test whether this row is the viewer.
            boolean isMe = RoomManagerUtils.isCurrentOwnerUid(UserInfoHelper.getUid2());
            // The kick button is offered only on rows with a nonzero ePMSN and a tInfo, never on
            // the viewer's own row, and only if the viewer is the owner, a room admin or a sub
            // admin.
            if (user.ePMSN != 0) {
                if (user.tInfo != null) {
                    if (user.tInfo.lUid != AppState.userInfo.get().lUid) {
                        boolean canKick = isMe || RoomPermissions.isRoomAdmin(RoomManagerUtils.getCurrentRoom(), AppState.userInfo.get().lUid)
                                || RoomPermissions.isSubAdmin(RoomManagerUtils.getCurrentRoom(), AppState.userInfo.get().lUid);
                        if (canKick) {
                            holder.kickView.setVisibility(View.VISIBLE);
                            holder.kickView.setText(getString(R.string.kick_out));
                            holder.kickView.setOnClickListener(new KickClickListener(ChatRoomLeftDrawerFragment.this, user));
                        }
                    }
                }

            }


            // The owner tag takes priority; other users get the mic tag when iSeatId is above -1.
            // For example, ePMSN 2 with iSeatId 3 shows the mic tag plus the receptionist label,
            // and iSeatId -1 hides the tag.
            if (isAnchor || isOwner) {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(ResourceUtils.getString(R.string.room_tag_owner));
                // Each tag has its own two-colour gradient background.
                int[] colors = {Color.parseColor("#04DEC8"), Color.parseColor("#56C1FD")};
                holder.stateView.setBgGradientColor(colors);
            } else {
                if (user.iSeatId > -1) {
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setText(ResourceUtils.getString(R.string.mic));
                    int[] colors = {Color.parseColor("#FF9375"), Color.parseColor("#FF6363")};
                    holder.stateView.setBgGradientColor(colors);
                } else {
                    holder.stateView.setVisibility(View.GONE);
                }
            }

            // ePMSN 1 or 3 shows the admin label and ePMSN 2 or 4 the receptionist label; 0 shows
            // neither label.
            boolean isAdmin = user.ePMSN == 1 || user.ePMSN == 3;
            boolean isReceptionist = user.ePMSN == 2
                    || user.ePMSN == 4;
            holder.adminView.setVisibility(!isAdmin ? View.GONE : View.VISIBLE);
            holder.receptionistView.setVisibility(!isReceptionist ? View.GONE : View.VISIBLE);

            // Clicks on the inner item layout are forwarded to itemClickListener with the position
            // used as both the position and the id.
            view.findViewById(R.id.chat_room_list_item_ll)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(userListView, v, position, position);
                            }
                        }
                    });

            return view;
        }


        @Override
        public RoomUsrListElem getItem(int arg0) {
            // Returns null for an empty list, which getView and the row handler both check for.
            if (userList.size() == 0) {
                return null;
            } else {
                return userList.get(arg0);
            }
        }

        @Override
        public long getItemId(int position) {

            // A row's id is its position, the same value the click forwarding passes.
            return position;

        }

    }

    /**
     * Removes the kicked entry from userList and redraws. If the entry has a tInfo, it also builds
     * a RoomUserInfo for the current uid from getUid2. That object has empty strings, zeros and
     * new EquipInfo objects, plus the kicked user's aristocracy level, aristocracy icon and seat
     * light wave. It is sent in a KickRoomUsrNotify together with the kicked user's tInfo.
     */
    void onKickResult(KickRoomUsrRsp rsp, RoomUsrListElem elem) {
        if (elem == null) {
            return;
        }
        if (userList != null && userAdapter != null) {
            userList.remove(elem);
            userAdapter.notifyDataSetChanged();
            if (elem.tInfo != null) {
                long t = UserInfoHelper.getUid2();
                EquipInfo guardian = new EquipInfo();
                EquipInfo medal = new EquipInfo();
                int aristocracyLv = elem.tInfo.aristocracyLevel;
                String aristocracyLvIcon = elem.tInfo.aristocracyIcon;
                SeatLightWave seatLightWave = elem.tInfo.seatLightWave;
                RoomUserInfo roomUserInfo = new RoomUserInfo(t, "", "", 0, 0, 0, guardian, 0L, medal,
                        aristocracyLv, aristocracyLvIcon, seatLightWave);
                KickRoomUsrNotify rsq = new KickRoomUsrNotify(elem.tInfo, 0, roomUserInfo);
                sendMessage(rsq);
            }
        }
    }


    /**
     * Holds the row that a kick applies to, set by KickClickListener before the request goes out.
     * onResult passes any non-null reply to onKickResult with that row, and errors are ignored.
     */
    class KickCallback implements ResultCallback<KickRoomUsrRsp> {

        private RoomUsrListElem pendingElem;

        public KickCallback() {
        }

        public void setPendingElem(RoomUsrListElem pendingElem) {
            this.pendingElem = pendingElem;
        }

        @Override
        public void onResult(KickRoomUsrRsp kickRoomUsrRsp, boolean b) {
            if (kickRoomUsrRsp == null) {
                return;
            }
            onKickResult(kickRoomUsrRsp, pendingElem);
        }

        @Override
        public void onError(Throwable throwable) {

        }
    }


    /**
     * Applies a member reply only when its eCode passes HttpResponse.isOk; other codes and errors
     * leave the list unchanged.
     */
    class UserListCallback implements ResultCallback<GetRoomUsersRsp> {

        public UserListCallback() {

        }

        @Override
        public void onResult(GetRoomUsersRsp getRoomUsersRsp, boolean b) {
            if (getRoomUsersRsp == null) {
                return;
            }
            if (HttpResponse.isOk(getRoomUsersRsp.eCode)) {
                handleUsers(getRoomUsersRsp);
            }

        }

        @Override
        public void onError(Throwable throwable) {

        }
    }

    /**
     * Copies the users into a new list and treats a missing list as empty, so setUsers never gets
     * null from here.
     */
    private void handleUsers(GetRoomUsersRsp getRoomUsersRsp) {

        List<RoomUsrListElem> anchor = new ArrayList<>();
        if (getRoomUsersRsp.vRoomUsers != null) {
            anchor.addAll(getRoomUsersRsp.vRoomUsers);
        }
        setUsers(anchor);
    }

    /**
     * Sets the ListView's own item listener, but only once userListView has been bound.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {

        ListView listView = userListView;
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_left_drawer;
    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }
}
