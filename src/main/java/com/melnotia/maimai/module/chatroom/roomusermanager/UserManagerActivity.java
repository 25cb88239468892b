/*
 * Manages the roles of a room's members. Loading is a chain over the event bus: onCreate sends
 * GetRoomInfoRequest, a successful RoomInfoResult triggers the member request, and RoomUsersResult
 * fills the list. The roles that are shown and removed are read from the RoomInfo held by
 * RoomInfoHelper, not from the member list, and every role answer rebuilds the rows from it. A tap
 * opens the role menu only when the intent marked the screen manageable, and the chosen item
 * becomes one of eight role requests.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.module.chatroom.roomusermanager.helper.RoomInfoHelper;
import com.melnotia.maimai.module.chatroom.roomusermanager.usermanager.UserManagerEvents;
import com.melnotia.maimai.module.chatroom.roomusermanager.usermanager.UserManagerMessages;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.params.ItemParams;
import com.mylhyl.circledialog.view.listener.OnRvItemClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's role manager (opened from the room for users who may manage it): the room's members
 * with their roles; a manager taps a member to give a role (admin, receptionist, sub-room admin,
 * sub-room receptionist) or take it away. The requests go to UserManagerModule over the bus.
 * Extras: UserManager_RoomId, UserManager_RoomType (1 = may change roles).
 */
public class UserManagerActivity extends BaseActivity {
    /**
     * Menu item ids handed to CircleDialog and read back in changeRole. The remove id is kept
     * apart from the four role ids so the switch can tell them apart.
     */
    private static final int ACTION_TOP_ADMIN = 1;
    private static final int ACTION_TOP_RECEPTIONIST = 2;
    private static final int ACTION_SUB_ADMIN = 3;
    private static final int ACTION_SUB_RECEPTIONIST = 4;
    private static final int ACTION_REMOVE = 9;

    /**
     * A missing extra gives 0.
     */
    private long roomId;
    private boolean manageable;
    /**
     * Members in row order; a tapped position indexes into this list.
     */
    private final List<RoomUsrListElem> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getIntent().getLongExtra("UserManager_RoomId", 0);
        // Any type other than 1, including a missing extra, makes the list read-only.
        manageable = getIntent().getIntExtra("UserManager_RoomType", 0) == 1;
        emptyView = (TextView) findViewById(R.id.tv_user_manager_empty);
        ListView list = (ListView) findViewById(R.id.lv_user_manager);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Also ignores a tap on a row that has no member behind it.
                if (manageable && position < members.size()) {
                    showRoleMenu(members.get(position));
                }
            }
        });
        sendMessage(new UserManagerEvents.GetRoomInfoRequest(roomId));
    }

    private void loadMembers() {
        // Type 2: every member, whatever role.
        sendMessage(new UserManagerEvents.GetRoomUsersRequest(roomId, 2, 0));
    }

    /**
     * The checks run from top admin down and the first match wins, so a user holding two roles
     * shows only the higher one. Returns null for a member with no role.
     */
    private String roleName(long uid) {
        RoomInfo room = RoomInfoHelper.getRoomInfo();
        if (RoomPermissions.isTopAdmin(room, uid)) return getString(R.string.role_top_admin);
        if (RoomPermissions.isTopReceptionist(room, uid)) return getString(R.string.role_top_receptionist);
        if (RoomPermissions.isSubAdmin(room, uid)) return getString(R.string.role_sub_admin);
        if (RoomPermissions.isSubReceptionist(room, uid)) return getString(R.string.role_sub_receptionist);
        return null;
    }

    private void refreshList() {
        List<String> rows = new ArrayList<>();
        for (RoomUsrListElem member : members) {
            // tInfo is read without a null check, so every member entry must carry it.
            String role = roleName(member.tInfo.lUid);
            // A receptionist, for example, shows as the nickname, " · ", then the receptionist
            // label; a member without a role shows the nickname alone.
            rows.add(role == null ? member.tInfo.sNickName : member.tInfo.sNickName + " · " + role);
        }
        adapter.clear();
        adapter.addAll(rows);
        emptyView.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A member with a role can only lose it; a member without one can get any of the four.
     */
    private void showRoleMenu(final RoomUsrListElem member) {
        final long uid = member.tInfo.lUid;
        ItemParams[] items;
        // Uses the same lookup as the row label, so the menu matches what the row shows.
        if (roleName(uid) != null) {
            // The remove item carries its own text colour, 0xFFF73232, as its third argument.
            items = new ItemParams[]{new ItemParams(getString(R.string.role_remove), ACTION_REMOVE, 0xFFF73232)};
        } else {
            items = new ItemParams[]{
                    new ItemParams(getString(R.string.role_set_top_admin), ACTION_TOP_ADMIN),
                    new ItemParams(getString(R.string.role_set_top_receptionist), ACTION_TOP_RECEPTIONIST),
                    new ItemParams(getString(R.string.role_set_sub_admin), ACTION_SUB_ADMIN),
                    new ItemParams(getString(R.string.role_set_sub_receptionist), ACTION_SUB_RECEPTIONIST)};
        }
        new CircleDialog.Builder(this)
                .setItems(items, new OnRvItemClickListener() {
                    @Override
                    public void onItemClick(View view, ItemParams params, int position) {
                        // The item id, not its position, picks the action, since the two menus
                        // hold different items at the same positions.
                        changeRole(uid, params.getId());
                    }
                })
                .setNegative(getString(R.string.cancel), null)
                .show();
    }

    private void changeRole(long uid, int action) {
        // Only the remove case needs this, to find which role to take away.
        RoomInfo room = RoomInfoHelper.getRoomInfo();
        switch (action) {
            case ACTION_TOP_ADMIN:
                sendMessage(new UserManagerEvents.AddTopAdminRequest(roomId, uid));
                break;
            case ACTION_TOP_RECEPTIONIST:
                sendMessage(new UserManagerEvents.AddTopReceptionistRequest(roomId, uid));
                break;
            case ACTION_SUB_ADMIN:
                sendMessage(new UserManagerEvents.AddSubAdminRequest(roomId, uid));
                break;
            case ACTION_SUB_RECEPTIONIST:
                sendMessage(new UserManagerEvents.AddSubReceptionistRequest(roomId, uid));
                break;
            // Follows the same order as roleName, so the request removes the role the row showed.
            // If no role matches any more, nothing is sent and no result toast follows.
            case ACTION_REMOVE:
                if (RoomPermissions.isTopAdmin(room, uid)) {
                    sendMessage(new UserManagerEvents.DelTopAdminRequest(roomId, uid));
                } else if (RoomPermissions.isTopReceptionist(room, uid)) {
                    sendMessage(new UserManagerEvents.DelTopReceptionRequest(roomId, uid));
                } else if (RoomPermissions.isSubAdmin(room, uid)) {
                    sendMessage(new UserManagerEvents.DelSubAdminRequest(roomId, uid));
                } else if (RoomPermissions.isSubReceptionist(room, uid)) {
                    sendMessage(new UserManagerEvents.DelReceptionistRequest(roomId, uid));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by all eight role answers. It only rebuilds the rows from the stored RoomInfo; the
     * member list is not fetched again.
     */
    private void onRoleResult(boolean success) {
        ToastUtils.showToast(success ? R.string.succeed : R.string.failed);
        refreshList();
    }

    /**
     * Bus answers arrive on the main thread, so the adapter and views can be changed here
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomInfoResult(UserManagerMessages.RoomInfoResult result) {
        // Members are requested only after the room info succeeds, because the role labels are
        // read from that info.
        if (result.success) {
            loadMembers();
        } else {
            ToastUtils.showToast(R.string.failed);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUsersResult(UserManagerMessages.RoomUsersResult result) {
        // Cleared first, so a failed or empty answer shows the empty label instead of the old
        // members.
        members.clear();
        if (result.isSuccess() && result.getRoomUsers() != null) {
            members.addAll(result.getRoomUsers());
        }
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddTopAdmin(UserManagerMessages.AddTopAdminResult result) {
        onRoleResult(result.success);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddTopReceptionist(UserManagerMessages.AddTopReceptionistResult result) {
        onRoleResult(result.success);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddSubAdmin(UserManagerMessages.AddSubAdminResult result) {
        onRoleResult(result.success);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddSubReceptionist(UserManagerMessages.AddSubReceptionistResult result) {
        onRoleResult(result.success);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelTopAdmin(UserManagerMessages.DelTopAdminResult result) {
        onRoleResult(result.success);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelTopReception(UserManagerMessages.DelTopReceptionResult result) {
        onRoleResult(result.success);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelSubAdmin(UserManagerMessages.DelSubAdminResult result) {
        onRoleResult(result.success);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelReceptionist(UserManagerMessages.DelReceptionistResult result) {
        onRoleResult(result.success);
    }
}
