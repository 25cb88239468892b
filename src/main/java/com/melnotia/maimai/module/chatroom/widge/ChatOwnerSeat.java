/*
 * The room owner's seat: a ChatSeatView variant whose avatar, nickname, mic indicator, lock icon
 * and follow button follow the room state reported by RoomManagerUtils. Several of these views
 * live outside this layout and are handed in through setters (like badge, host task view, follow
 * button, nickname). refreshSeat picks one of three states (room closed, owner present or owner
 * away), and each path decides through updateFocusView whether the follow button shows. The
 * gift-effect position and the seat menu are also set up for the owner.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.chat.emoji.EmojiItem;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.gifs.GiftEffectHelper;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

public class ChatOwnerSeat extends ChatSeatView {

    /**
     * Assigned only in initView, so setRoomLock must not run before it.
     */
    private View lockView;
    private ImageView focusView;

    public ChatOwnerSeat(Context context) {
        super(context);
    }

    public ChatOwnerSeat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getResId() {
        return R.layout.activity_chatroom_seat_owner;
    }

    /**
     * Stores an externally created view in a field declared in ChatSeatView.
     */
    public void setLikeValueView(ChatLikeValueView likeValueView) {
        iv_chat_room_owner_like = likeValueView;
    }

    public void setHostTaskView(HostTaskView hostTaskView) {
        mHostTaskView = hostTaskView;
    }

    public void setFocusView(ImageView focusView) {
        this.focusView = focusView;
    }

    @Override
    protected void initView() {
        super.initView();
        // Nickname and follow button start hidden, and setAvatar shows the nickname again once the
        // room is open. Because the nickname is now GONE, the refreshFocusVisibility call below
        // keeps the follow button hidden.
        if (tvNickName != null) {
            tvNickName.setVisibility(GONE);
        }
        if (focusView != null) {
            focusView.setVisibility(GONE);
        }
        lockView = findViewById(R.id.chat_room_lock);
        refreshFocusVisibility();
    }

    @Override
    protected void refreshSeat() {
        // Branch order matters: a closed room wins over owner presence. The away state is drawn
        // only when a current room with a non-zero owner uid exists; otherwise nothing changes.
        if (RoomManagerUtils.isRoomClosed()) {
            resetOwnerAvatar();
            updateFocusView(false);
        } else if (RoomManagerUtils.isCurrentRoomOwnerIn()) {
            refreshUserInfo();
            updateMicState();
            refreshFocusVisibility();
        } else if (RoomManagerUtils.getCurrentRoom() != null && RoomManagerUtils.getCurrentRoom().lUid != 0) {
            refreshOwnerState();
        }
    }

    @Override
    public void updateMicState() {
        if (ivMicState == null) {
            return;
        }
        // The indicator shows only when the current user owns the room and the shared micClosed
        // flag is false; in every other case it is hidden.
        if (!RoomManagerUtils.isCurrentRoomOwner()) {
            ivMicState.setVisibility(GONE);
            return;
        }
        if (AppState.micClosed.get()) {
            if (ivMicState != null) {
                ivMicState.setVisibility(GONE);
            }
        } else {
            if (ivMicState != null) {
                ivMicState.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void updateMute(boolean onMute) {
        // An unmuted owner lets the follow button show, subject to updateFocusView's other checks;
        // a muted owner hides it.
        updateFocusView(!onMute);
    }

    private void refreshOwnerState() {
        // Clears any emoji on the seat before drawing the away state.
        showEmoji((EmojiItem) null);
        if (ivAvatar == null) {
            return;
        }
        // Special rooms show the room logo with an empty name. Other rooms keep the owner's
        // nickname beside a leave avatar.
        if (RoomManagerUtils.isCurrentRoomSpecial()) {
            ivAvatar.setImageResource(R.drawable.ic_room_type_logo_default);
            ivAvatar.setBackgroundResource(R.drawable.ic_sub_room_owner_leave);
            if (tvNickName != null) {
                tvNickName.setText("");
            }
        } else {
            if (tvNickName != null && RoomManagerUtils.getCurrentOwnerInfo() != null) {
                tvNickName.setText(RoomManagerUtils.getCurrentOwnerInfo().sNickName);
            }
            ivAvatar.setImageResource(R.drawable.ic_chat_room_owner_leave);
            ivAvatar.setBackgroundResource(R.color.transparent);
            if (tvNickName != null) {
                tvNickName.setCompoundDrawablePadding(ConvertUtils.dp2px(6f));
            }
        }
        updateFocusView(false);
    }

    @Override
    public void showSeatMenu() {
        if (RoomManagerUtils.isRoomClosed()) {
            return;
        }
        // The report item is left out when the viewer is the person in this seat.
        if (UserInfoHelper.getUid2() == getCurrentSeatUserId()) {
            com.mylhyl.circledialog.params.ItemParams[] cd = new com.mylhyl.circledialog.params.ItemParams[]{SeatMenuItems.infoItem(), SeatMenuItems.manageItem()};
            showMenuDialog(cd);
        } else {
            com.mylhyl.circledialog.params.ItemParams[] cd = new com.mylhyl.circledialog.params.ItemParams[]{SeatMenuItems.infoItem(), SeatMenuItems.manageItem(), SeatMenuItems.reportItem()};
            showMenuDialog(cd);
        }
    }

    @Override
    public void notifyPosition() {
        if (ivAvatar != null) {
            int[] p = new int[2];
            getLocationInWindow(p);
            // Moves the window position to a point near the avatar centre. For a seat at (100,
            // 200) sized 80×100 with a 60×60 avatar, x = 100 + 40 − 12 = 128 and y = 200 + 50 − 15
            // = 235.
            p[0] += (getWidth() / 2 - ivAvatar.getWidth() / 5);
            p[1] += (getHeight() / 2 - ivAvatar.getHeight() / 4);
            GiftEffectHelper.show(-1, p);
            Logger.tag("chat.room.ChatSeatView")
                    .info("onWindwFocusChanged -- x:" + p[0] + "|y:" + p[1]);
        }
    }

    /**
     * 刷新房主的关注按钮，房间类型为 2 或 3 时不显示“关注”
     */
    public void refreshFocusVisibility() {
        if (RoomManagerUtils.getRoomType() == 2 || RoomManagerUtils.getRoomType() == 3) {
            updateFocusView(false);
        } else {
            updateFocusView(true);
        }
    }

    /**
     * auto is the caller's permission to show the button. Even then it shows only if the viewer is
     * not the owner, the room is open, the nickname is visible and non-empty, and the owner is in
     * the room. If the focus or nickname view is missing, this does nothing.
     */
    private void updateFocusView(boolean auto) {
        if (focusView == null || tvNickName == null) {
            return;
        }
        if (RoomManagerUtils.isCurrentRoomOwner() || RoomManagerUtils.isRoomClosed()) {
            focusView.setVisibility(GONE);
        } else if (auto && tvNickName.getVisibility() == VISIBLE
                && !TextUtils.isEmpty(tvNickName.getText()) && RoomManagerUtils.isCurrentRoomOwnerIn()) {
            focusView.setVisibility(VISIBLE);
            // The listener is replaced on each show. A click follows whoever RoomManagerUtils
            // reports as owner at click time.
            focusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RoomManagerUtils.getCurrentOwnerInfo() != null) {
                        EnterRoomHelper.updateUserRelation(RoomManagerUtils.getCurrentOwnerInfo().lUid, true);
                    }
                }
            });
        } else {
            focusView.setVisibility(GONE);
        }
    }

    /**
     * 重置房主头像为默认图
     */
    private void resetOwnerAvatar() {
        // Does nothing until the base class has bound ivAvatar.
        if (ivAvatar == null) {
            return;
        }
        ivAvatar.setImageResource(R.drawable.ic_room_type_logo_default);
        ivAvatar.setBackgroundResource(R.drawable.ic_sub_room_owner_leave);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.tag("chat.room.ChatSeatView").d("onDetachedFromWindow -- ChatOwnerSeat");
    }

    /**
     * 设置房主头像
     */
    @Override
    protected void setAvatar(String avatar) {
        if (ivAvatar == null) {
            return;
        }
        // A closed room ignores the avatar url and also hides the nickname and follow button. An
        // open room loads the url, using the default seat avatar as placeholder.
        if (RoomManagerUtils.isRoomClosed()) {
            resetOwnerAvatar();
            if (tvNickName != null) {
                tvNickName.setVisibility(View.GONE);
            }
            if (focusView != null) {
                focusView.setVisibility(GONE);
            }
        } else {
            ImageLoader2.loadWithPlaceholder(getContext(), ivAvatar, avatar, R.drawable.ic_chatroom_seat_avatar);

            if (RoomManagerUtils.isCurrentRoomSpecial()) {
                ivAvatar.setBackgroundResource(R.drawable.ic_sub_room_owner_leave);
            } else {
                ivAvatar.setBackgroundResource(R.color.transparent);
            }
            if (tvNickName != null) {
                tvNickName.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setNickNameTv(TextView nickNameTv) {
        tvNickName = nickNameTv;
    }

    public void setRoomLock(boolean locked) {
        // lockView is bound in initView; before that it is null.
        if (locked) {
            lockView.setVisibility(VISIBLE);
        } else {
            lockView.setVisibility(GONE);
        }
    }
}
