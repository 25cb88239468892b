/*
 * Shows a user's profile page for the uid taken from the intent, or from saved state after
 * recreation. From this page the viewer can follow, block, report, chat or enter rooms, and on
 * their own profile can manage photos. onCreate wires the views and adapters, onResume fetches the
 * profile card, and bindUserCard spreads that card across the view groups. Later changes such as
 * relation edits, photo deletes, upload events and take-photo successes fetch the card again
 * instead of patching views. userCard is the shared state the click handlers read, so most of them
 * return early while it is null, and isSelf switches between owner and visitor behaviour.
 */
package com.melnotia.maimai.module.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.mylhyl.circledialog.params.ItemParams;
import com.mylhyl.circledialog.view.listener.OnRvItemClickListener;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.module.chatroom.ChatRoomModels;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.friendship.CoupleActivity;
import com.melnotia.maimai.module.friendship.FriendShipActivity;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.ERelaType;
import com.melnotia.maimai.net.model.jce.EditPhotoListRsp;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp;
import com.melnotia.maimai.net.model.jce.GiftInfo;
import com.melnotia.maimai.net.model.jce.UserRelationship;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.oversea.ui.ReportActivity;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.UserSexAge;
import com.melnotia.maimai.user.clip.ClipHelper;
import com.melnotia.maimai.utils.CountFormatter;
import com.melnotia.maimai.utils.DateUtils;
import com.melnotia.maimai.utils.ResultCallback;
import com.melnotia.maimai.utils.TakePhotoHelper;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.AvatarUploader;
import com.melnotia.maimai.utils.UserInfoHolder;

import io.agora.openacall.OpenCallManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.devio.takephoto.model.TException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserZoneActivity extends TakePhotoActivity {

    /**
     * Intent extra key for the long uid of the profile to show; a missing extra reads as 0.
     */
    public static final String EXTRA_UID = "USER_ZONE_UID";



    private View couplePhotoContainer;
    private ImageView couplePhotoView;
    private View coupleBartonContainer;
    private ImageView coupleBartonView;


    private View aristocracyContainer;
    private ImageView kindHeaderView;
    private ImageView kindHeaderShowView;

    private ImageView avatarView;
    private ImageView roomCoverView;
    private TextView nickText;
    private TextView maimaiIdText;
    private UserLevelView levelView;
    private TextView signText;
    private TextView cityText;
    private TextView roomNameText;
    private ImageView blurBgView;
    private ImageButton backButton;
    private TextView friendCountText;
    private TextView followingCountText;
    private TextView followersCountText;

    private TextView relationText;
    private View countryContainer;
    private View relationContainer;
    private TextView not_ship;
    private RecyclerView shipList;



    private RecyclerView giftList;
    private View  bottomBar;

    private View roomCoverContainer;
    private View followContainer;
    private View chatContainer;
    private RecyclerView photoList;
    private View addPhotoView;
    private UserSexAge sexAgeView;





    /**
     * Last card fetched from the server; null until the first successful load, and replaced as a
     * whole on each reload.
     */
    private GetUsrCardRsp userCard;
    private PhotoAdapter photoAdapter;
    GiftAdapter giftAdapter;
    RelationAdapter relationAdapter;
    private long currentUid;
    private ImageButton rightButton;
    private View userRoomView;

    /**
     * Owner's tapped photo position, set by the photo click listener just before showPhotoMenu and
     * read by that menu's handler; -1 until a photo is tapped.
     */
    int selectedPhotoIndex = -1;


    private void hideProgress() {
        hideLoading();
    }



    /**
     * Fetches currentUid's card as seen by the logged-in user. On success it stores the card and
     * rebinds all views. On an unsuccessful response or a failure it sets load status 3 and keeps
     * the previous card, so earlier bound views stay on screen. Every outcome hides the loading
     * indicator, which is how the loading shown by onCreate, onNewIntent and the take-photo
     * listener gets cleared.
     */
    private void loadUserCard() {

        addDisposable(MaiMaiAgent
                .userProfile(UserInfoHolder.getUserId().lUid, currentUid)
                .subscribeWith(new HttpObserver<HttpResponse<GetUsrCardRsp>>() {
                    @Override
                    protected void onSuccess(HttpResponse<GetUsrCardRsp> value) {
                        if (value.success) {
                            GetUsrCardRsp card = value.data;
                            hideProgress();
                            // The field is assigned before bindUserCard because every bind method
                            // reads userCard rather than a parameter.
                            userCard = card;
                            bindUserCard();
                        } else {
                            setLoadStatus(3);
                            hideProgress();
                        }
                    }

                    @Override
                    protected void onFailure(BaseException value) {
                        setLoadStatus(3);
                        hideProgress();
                    }
                }));

    }

    /**
     * Owner check used by binding, menus and click guards; it is re-evaluated on each call, so it
     * follows currentUid after onNewIntent.
     */
    private boolean isSelf() {
        return currentUid == UserInfoHelper.getUid2();
    }

    /**
     * Set by bindAvatar and read by both avatar click listeners; while it is empty, taps on the
     * avatar do nothing.
     */
    private String avatarUrl;

    /**
     * Returns early without a card or its tInfo, because several bind methods dereference tInfo
     * without their own checks. Each bind method replaces the state left by the previous card, so
     * calling this again after a reload is expected.
     */
    private void bindUserCard() {
        if (userCard == null || userCard.tInfo == null) {
            return;
        }

        bindPhotos();
        bindAvatar();

        bindNameAndSign();

        bindFriendCounts();

        bindRoomCover();


        bindAge();
        bindCountry();

        bindRoomName();
        //关注
        updateFollowButton();
        //cp 圈子
        bindRelationships();
        bindGifts();
        hideLoading();

        // Both avatar views open the same URL. The viewer receives currentUid on the owner's
        // profile and 1 for anyone else.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(avatarUrl)) {
                    return;
                }
                ActivityLauncher.openImageView(UserZoneActivity.this, avatarUrl, isSelf() ? currentUid : 1);
            }
        });
        kindHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(avatarUrl)) {
                    return;
                }
                ActivityLauncher.openImageView(UserZoneActivity.this, avatarUrl, isSelf() ? currentUid : 1);
            }
        });
    }

    /**
     * Chooses between a plain avatar layout and a framed one. The framed layout is used only when
     * both aristocracy URLs are non-empty; for example, a background URL with an empty frame URL
     * still gets the plain layout. In each layout, the couple container that belongs to it shows
     * the partner's avatar when cp() is non-null and opens the partner's profile on tap. Both
     * couple containers are hidden first so state from an earlier card does not linger.
     */
    private void bindAvatar() {
        avatarUrl = userCard.tInfo != null ? userCard.tInfo.sAvatar : "";

        if (TextUtils.isEmpty(userCard.tInfo.aristocracyBgUrl)||TextUtils.isEmpty(userCard.tInfo.aristocracyFrameUrl)){
            aristocracyContainer.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.VISIBLE);

            coupleBartonContainer.setVisibility(View.GONE);
            couplePhotoContainer.setVisibility(View.GONE);

            ImageLoader2.loadWithPlaceholder(getContext(),avatarView, avatarUrl, R.drawable.ic_mine_avatar);

            if (userCard.cp() != null) {
                couplePhotoContainer.setVisibility(View.VISIBLE);
                couplePhotoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.openUserZone((Context) UserZoneActivity.this, userCard.cp().target.lUid);
                    }
                });
                ImageLoader2.load(this, couplePhotoView, userCard.cp().target.sAvatar);
            } else {
                coupleBartonContainer.setVisibility(View.GONE);
            }
        }else {
            aristocracyContainer.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.INVISIBLE);
            coupleBartonContainer.setVisibility(View.GONE);
            couplePhotoContainer.setVisibility(View.GONE);
            // In the framed layout the background goes into blurBgView and the avatar into
            // kindHeaderView, while avatarView is left invisible.
            ImageLoader2.load(this, blurBgView, userCard.tInfo.aristocracyBgUrl);
            ImageLoader2.load(this, kindHeaderShowView, userCard.tInfo.aristocracyFrameUrl);
            ImageLoader2.load(this, kindHeaderView, avatarUrl);
            if (userCard.cp() != null) {
                coupleBartonContainer.setVisibility(View.VISIBLE);
                coupleBartonContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.openUserZone((Context) UserZoneActivity.this, userCard.cp().target.lUid);
                    }
                });
                ImageLoader2.load(this, coupleBartonView, userCard.cp().target.sAvatar);
            } else {
                coupleBartonContainer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The owner sees no bottom bar. Visitors see it, with the follow button hidden when eRela is 3
     * or 2, the same values showMoreMenu treats as already followed.
     */
    private void updateFollowButton() {
        if (isSelf()) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            if (userCard.eRela == 3 || userCard.eRela == 2) {
                followContainer.setVisibility(View.GONE);
            } else {
                followContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Depends only on currentUid, so initViews calls it, and onNewIntent calls it again when the
     * uid changes, rather than bindUserCard. The owner gets an edit button that opens user-info
     * type 0, and visitors get the more menu.
     */
    private void updateTopRightButton() {
        if (isSelf()) {
            rightButton.setImageResource(R.drawable.ic_zone_edit);

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openUserInfoType((FragmentActivity) UserZoneActivity.this, 0, (View) null);
                }
            });
        } else {
            rightButton.setImageResource(R.drawable.ic_head_more_white);

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenu();
                }
            });
        }
    }


    /**
     * The text is cleared when the country is empty so that a country from a previously shown card
     * does not remain under the hidden container.
     */
    private void bindCountry() {
        if (TextUtils.isEmpty(userCard.tInfo.sCountry)) {
            countryContainer.setVisibility(View.GONE);
            cityText.setText("");
        } else {
            countryContainer.setVisibility(View.VISIBLE);
            cityText.setText(userCard.tInfo.sCountry);
        }
    }

    private void bindFriendCounts() {
        friendCountText.setText(CountFormatter.format(userCard.iFriendNum));
        followingCountText.setText(CountFormatter.format(userCard.iAttentionNum));
        followersCountText.setText(CountFormatter.format(userCard.iFansNum));
    }

    private void bindNameAndSign() {
        nickText.setText(userCard.tInfo.sNick);
        // The numeric id is turned into a string before it fills the id_s format.
        maimaiIdText.setText(getString(R.string.id_s, "" + userCard.lMMId));
        levelView.setIcon(userCard.tInfo.displayTitles);
        signText.setText(userCard.tInfo.sSign);
    }
    

    /**
     * A null relationship list leaves the previous state untouched, and an empty one shows the
     * placeholder. Otherwise the adapter contents are replaced and the label is derived from
     * eRela: 1 is blackened, 4 fans, 3 followed, 2 friend, and 5 or any other value stranger. The
     * owner always gets "myself". The label is only rewritten when the list is non-empty.
     */
    private void bindRelationships() {
        if (userCard == null || userCard.relationships == null) {
            return;
        }
        if (userCard.relationships.isEmpty()) {
            not_ship.setVisibility(View.VISIBLE);
            shipList.setVisibility(View.GONE);
        } else {
            not_ship.setVisibility(View.GONE);
            shipList.setVisibility(View.VISIBLE);
            // Clearing before adding makes each reload replace the items rather than append to
            // them.
            relationAdapter.getData().clear();
            relationAdapter.addData(userCard.relationships);

            if (isSelf()) {
                relationText.setText(getString(R.string.myself));
            }
            else {

                if (userCard.eRela == 1){
                    relationText.setText(getString(R.string.blackened));
                }
                else if (userCard.eRela == 5) {
                    relationText.setText(getString(R.string.stranger));
                } else if (userCard.eRela == 4) {
                    relationText.setText(getString(R.string.fans));
                } else if (userCard.eRela == 3) {
                    relationText.setText(getString(R.string.followed));
                } else if (userCard.eRela == 2) {
                    relationText.setText(getString(R.string.friend));
                } else {
                    relationText.setText(getString(R.string.stranger));
                }
            }
        }
    }




    /**
     * The cover is shown only when lInRoomId is positive, and clickability follows visibility, so
     * the initViews click listener acts only while the cover is shown.
     */
    private void bindRoomCover() {
        if (userCard == null  || userCard.lInRoomId <= 0) {
            roomCoverContainer.setVisibility(View.GONE);
            roomCoverContainer.setClickable(false);
        } else {
            roomCoverContainer.setVisibility(View.VISIBLE);
            roomCoverContainer.setClickable(true);
            ImageLoader2.loadWithPlaceholder(this, roomCoverView, userCard.sInRoomCoverUrl, R.drawable.ic_mine_avatar);
        }
    }

    /**
     * A missing name or a room id of 0 shows the welcome text. Otherwise the owner sees the
     * home_myroom label and visitors see the room's name.
     */
    private void bindRoomName() {
        if (TextUtils.isEmpty(userCard.sMRoomName) || userCard.lMRoomId == 0) {
            String roomName=ResourceUtils.getString(R.string.welcome_to_kito);
            roomNameText.setText(roomName);
        } else {
            if (isSelf()) {
                roomNameText.setText(R.string.home_myroom);
            } else {
                roomNameText.setText(userCard.sMRoomName);
            }
        }
    }

    /**
     * Age counts whole calendar years only and is not reduced when the birthday is still ahead
     * this year.
     */
    private void bindAge() {
        // a bare year gets "0000" appended for month and day
        String bt = "" + userCard.tInfo.iBirthday;
        if (bt.length() == 4) {
            bt = bt + "0000";
        }

        Date today = new Date();
        // Both getYear values are offset from 1900, so the offsets cancel. A birthday stored as
        // 1995 becomes "19950000", and in 2024 this gives 124 - 95 = 29.
        int age = today.getYear() - DateUtils.parse(bt).getYear();
        sexAgeView.setSexAndAge(userCard.tInfo.iGender, age);
    }


    /**
     * A five-column grid that starts with its "not yet received" placeholder until bindGifts finds
     * gifts.
     */
    private void initGiftList() {
        findViewById(R.id.not_yet_received).setVisibility(View.VISIBLE);
        giftList.setVisibility(View.GONE);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        giftList.setLayoutManager(layoutManager);
        giftAdapter = new GiftAdapter();
        giftList.setAdapter(giftAdapter);

    }

    /**
     * A null gift list keeps the current state; an empty one shows the placeholder, and otherwise
     * the adapter's items are replaced.
     */
    private void bindGifts() {
        if (userCard == null || userCard.vGiftInfos == null) {
            return;
        }

        if (userCard.vGiftInfos.isEmpty()) {
            findViewById(R.id.not_yet_received).setVisibility(View.VISIBLE);
            giftList.setVisibility(View.GONE);
        } else {
            findViewById(R.id.not_yet_received).setVisibility(View.GONE);
            giftList.setVisibility(View.VISIBLE);

            giftAdapter.getData().clear();
            giftAdapter.addData(userCard.vGiftInfos);
        }
    }



    /**
     * The owner always sees the photo strip so the add button is reachable. Visitors see the strip
     * only when photos exist, and a spacer otherwise. The adapter data is then replaced, and the
     * item listener is reattached on every bind.
     */
    private void bindPhotos() {
        findViewById(R.id.space1).setVisibility(View.GONE);
        if (isSelf()) {
            // The add button hides only at exactly 8 photos; for example, 7 photos keeps it
            // visible.
            if (userCard.vPhotos != null && userCard.vPhotos.size() == 8) {
                addPhotoView.setVisibility(View.GONE);
            } else {
                addPhotoView.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.space1).setVisibility(View.GONE);
            findViewById(R.id.photos_container).setVisibility(View.VISIBLE);
        } else {
            addPhotoView.setVisibility(View.GONE);
            if (userCard.vPhotos == null || userCard.vPhotos.isEmpty()) {
                findViewById(R.id.space1).setVisibility(View.VISIBLE);
                findViewById(R.id.photos_container).setVisibility(View.GONE);
            } else {
                if (!userCard.vPhotos.isEmpty()) {
                    findViewById(R.id.space1).setVisibility(View.GONE);
                    findViewById(R.id.photos_container).setVisibility(View.VISIBLE);
                }
            }
        }
        photoAdapter.getData().clear();
        if (userCard.vPhotos != null) {
            photoAdapter.addData(userCard.vPhotos);
        }

        // On the owner's profile a tap stores the position and opens the edit menu. On anyone
        // else's it opens the photo viewer at that position.
        photoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (userCard == null || userCard.vPhotos == null) {
                    return;
                }
                if (isSelf()) {
                    selectedPhotoIndex = position;
                    showPhotoMenu();
                } else {
                    ActivityLauncher.openPhotoList(
                            UserZoneActivity.this, (ArrayList) userCard.vPhotos, position);
                }
            }
        });

    }

    /**
     * A horizontal strip; the adapter created here must exist before bindPhotos runs.
     */
    private void initPhotoList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        photoList.setLayoutManager(layoutManager);
        photoAdapter = new PhotoAdapter();
        photoList.setAdapter(photoAdapter);
    }

    /**
     * The child click comes from rela_item_container, which RelationAdapter.convert registers. Any
     * relation item opens CoupleActivity for the profile's uid, whichever item was tapped.
     */
    private void initRelationList() {
        not_ship.setVisibility(View.VISIBLE);
        shipList.setVisibility(View.GONE);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        shipList.setLayoutManager(layoutManager);
        relationAdapter = new RelationAdapter();
        shipList.setAdapter(relationAdapter);

        relationAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter.getItem(position) instanceof UserRelationship) {
                    CoupleActivity.Companion.start(getContext(), currentUid);
                }
            }
        });
    }




    /**
     * Must run before any bind method, because it looks up the views and creates the three
     * adapters those methods use. Listeners set here read userCard when they fire rather than when
     * they are attached, which is why each one guards against a card that has not loaded yet.
     */
    private void initViews() {
        avatarView = findViewById(R.id.personal_avatar);
        roomCoverView = findViewById(R.id.personal_room_cover);
        nickText = findViewById(R.id.personal_nick);
        maimaiIdText = findViewById(R.id.maimai_id);
        levelView = findViewById(R.id.personal_level);
        signText = findViewById(R.id.personal_sign);
        cityText = findViewById(R.id.personal_city);
        roomNameText = findViewById(R.id.personal_roomname);
        bottomBar = findViewById(R.id.personal_bottom);

        followContainer = findViewById(R.id.personal_follow_ll);
        chatContainer = findViewById(R.id.personal_chat_ll);

        blurBgView = findViewById(R.id.personal_flur_bg);
        giftList = findViewById(R.id.personal_gift_list);

        backButton = findViewById(R.id.zone_live_back_btn);
        photoList = findViewById(com.mosa.mask.R.id.recycler_view);
        addPhotoView = findViewById(R.id.add_pic);

        friendCountText = findViewById(R.id.friend);
        followingCountText = findViewById(R.id.following);
        followersCountText = findViewById(R.id.followers);
        userRoomView = findViewById(R.id.user_room);

        roomCoverContainer = findViewById(R.id.personal_room_cover_ll);
        sexAgeView = findViewById(R.id.user_sex_and_age);
        countryContainer = findViewById(R.id.zone_country_container);

        kindHeaderView = findViewById(R.id.user_zone_kind_header);
        kindHeaderShowView = findViewById(R.id.user_zone_kind_header_show);
        aristocracyContainer = findViewById(R.id.user_zone_kind);

        couplePhotoContainer = findViewById(R.id.cp_container);
        coupleBartonContainer = findViewById(R.id.cp_barton_container);
        couplePhotoView = findViewById(R.id.cp);
        coupleBartonView = findViewById(R.id.cp_barton);
        relationContainer = findViewById(R.id.rela_container);
        not_ship = findViewById(R.id.not_ship);
        shipList = findViewById(R.id.personal_ship_list);
        relationText = findViewById(R.id.zone_relation);

        // The three count areas open the friendship lists with tab 0, 1 or 2, and only on the
        // owner's profile.
        findViewById(R.id.friend_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isSelf()){
                    return;
                }
                FriendShipActivity.start(getContext(), 0);
            }
        });
        findViewById(R.id.following_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isSelf()){
                    return;
                }
                FriendShipActivity.start(getContext(), 1);
            }
        });
        findViewById(R.id.followers_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isSelf()){
                    return;
                }
                FriendShipActivity.start(getContext(), 2);
            }
        });

        initPhotoList();
        initGiftList();
        initRelationList();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage(true);
            }
        });

        findViewById(R.id.zone_title_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page with id=2 and records the first-time Show_Store event.
                String url = ServerConfig.UrlConstants.maimaiStoreUrl + "?id=" + 2;
                ActivityLauncher.openWebView(getContext(), getString(R.string.store), url, null);
                FirstTimeTracker.trackFirstEvent("Show_Store");
            }
        });

        // rightButton has to be assigned before updateTopRightButton, which dereferences it.
        rightButton = findViewById(R.id.zone_title_right);
        updateTopRightButton();

        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCard == null) {
                    return;
                }
                showAvatarPicker();
            }
        });

        // Sets the room source to "profile" before entering. When the card has no room name or the
        // room id is 0, the owner still enters with lMRoomId and visitors get a "not activated"
        // toast. Otherwise the same confirmEnterRoom call is made whether or not the current
        // channel equals currentUid.
        userRoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCard == null) {
                    return;
                }

                AppState.roomSource = "profile";
                if (TextUtils.isEmpty(userCard.sMRoomName) || userCard.lMRoomId == 0) {
                    // This compares the card's own uid with the logged-in uid instead of calling
                    // isSelf.
                    if (userCard.tInfo != null && userCard.tInfo.lUid == UserInfoHelper.getUid2()) {

                        EnterRoomHelper.confirmEnterRoom(UserZoneActivity.this, userCard.lMRoomId);
                    } else {
                        ToastUtils.showToast(R.string.room_not_activate);
                    }
                } else if (TextUtils.equals(OpenCallManager.getInstance().getCurrentAgoraChannel(), "" + currentUid)) {
                    EnterRoomHelper.confirmEnterRoom(UserZoneActivity.this, userCard.lMRoomId);
                } else {
                    EnterRoomHelper.confirmEnterRoom(UserZoneActivity.this, userCard.lMRoomId);
                }
            }
        });

        // Enters only when the card reports a positive lInRoomId; both outcomes of the channel
        // comparison make the same confirmEnterRoom call.
        roomCoverContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCard == null) {
                    return;
                }
                if (userCard.lInRoomId > 0) {
                    if (TextUtils.equals(OpenCallManager.getInstance().getCurrentAgoraChannel(),
                            "" + userCard.lInRoomId)) {
                        EnterRoomHelper.confirmEnterRoom(UserZoneActivity.this, userCard.lInRoomId);
                    } else {
                        EnterRoomHelper.confirmEnterRoom(UserZoneActivity.this, userCard.lInRoomId);
                    }
                }
            }
        });

        // Values 5 and 1 are refused with different toasts, and any other eRela sends a follow
        // request through updateRelation.
        followContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCard == null) {
                    return;
                }
                if (userCard.eRela == 5) {//陌生人
                    ToastUtils.showToast(R.string.zone_follow_fail);
                } else if (userCard.eRela == 1) {//拉黑
                    ToastUtils.showToast(R.string.zone_follow_fail_ban);
                } else {
                    updateRelation(ERelaType.ERelaAttention, true);
                }
            }
        });

        // Starts a chat with an empty opening message. Only code 1000, a failure, is handled here,
        // with a retry toast; 1001 comes after the chat screen has already opened.
        chatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCard == null) {
                    return;
                }

                startChat(UserZoneActivity.this, currentUid, "", new ResultCallback<Integer, Object>() {
                    @Override
                    public void onResult(Integer code, Object data) {
                        if (code == 1000) {
                            com.blankj.utilcode.util.ToastUtils.showShort(R.string.please_try_again);
                        }
                    }
                });
            }
        });

        // Request code 1001 comes from showAvatarPicker and 1000 from the crop in showPhotoMenu,
        // and both reload the card on success. The loading shown in onStart is cleared by
        // loadUserCard's callbacks on success, or by onFailure.
        setTakePhotoListener(new TakePhotoListener() {
            @Override
            public void onCancel(int requestCode) {

            }

            @Override
            public void onStart(int requestCode, String tip) {
                showLoading();
            }

            @Override
            public void onFailure(int requestCode, String tip) {
                hideLoading();

            }

            @Override
            public void onSuccess(int requestCode, String tip, String url) {
                if (requestCode == 1001) {
                    loadUserCard();
                } else if (requestCode == 1000) {
                    loadUserCard();
                }
            }


        });
    }



    @Override
    public boolean showTitleBar() {
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zone;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colours the status bar with 0 and passes the page's own title row.
        StatusBarUtils.setStatusBarColor(this, 0, findViewById(R.id.zone_title_ll));

        // A saved uid takes precedence over the intent extra, so recreation keeps the page that
        // was showing.
        currentUid = getIntent().getLongExtra(EXTRA_UID, 0);
        if (savedInstanceState != null) {
            currentUid = savedInstanceState.getLong("mCurrentUid");
        }

        initViews();
        // No fetch happens here; onResume follows onCreate and calls loadUserCard.
        showLoading();

    }


    /**
     * When the activity is reused with a different uid, this switches currentUid and the top-right
     * button and shows loading. The fetch happens in onResume, which Android calls after
     * onNewIntent. The same uid leaves the page as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long nextUid = intent.getLongExtra(EXTRA_UID, 0);
        if (nextUid != currentUid) {
            currentUid = nextUid;
            updateTopRightButton();
            showLoading();
        }
    }

    /**
     * The card is fetched again every time the page returns to the foreground, so changes made on
     * other screens appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadUserCard();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key onCreate reads back.
        outState.putLong("mCurrentUid", currentUid);
    }

    /**
     * Shows a single generic failure toast whatever the action or direction was.
     */
    private void onRelationUpdateFailed(final ERelaType action, final boolean on) {
        ToastUtils.showToast(R.string.failed);
    }

    /**
     * Updates eRela locally: a follow sets 3 and an unfollow 0, a block sets 1 and an unblock 0.
     * It also posts a LongFlagHolder with the user's uid, carrying the follow flag on a follow
     * change and false on a block. The card is reloaded afterwards, which replaces userCard, so
     * these local values only last until the reply arrives.
     */
    private void onRelationUpdated(ERelaType action, boolean on, EditRelaListRsp data) {
        if (action == ERelaType.ERelaAttention) {

            if (userCard.tInfo != null) {
                sendMessage(new ChatRoomModels.LongFlagHolder(userCard.tInfo.lUid, on));
            }

            if (on) {
                userCard.eRela = 3;
            } else {
                userCard.eRela = 0;
            }
        } else if (action == ERelaType.ERelaBan) {
            if (on) {
                if (userCard.tInfo != null) {
                    sendMessage(new ChatRoomModels.LongFlagHolder(userCard.tInfo.lUid, false));
                }

                userCard.eRela = 1;
            } else {
                userCard.eRela = 0;

            }
        }
        ToastUtils.showToast(R.string.succeed);
        loadUserCard();
    }

    /**
     * Shows each photo's thumbnail with corners rounded by 2dp.
     */
    class PhotoAdapter extends BaseQuickAdapter<UsrPhoto, BaseViewHolder> {
        public PhotoAdapter() {
            super(R.layout.item_photo);
        }

        @Override
        protected void convert(BaseViewHolder helper, UsrPhoto item) {
            ImageView imageView = helper.getView(R.id.photo);
            ImageLoader2.loadRoundImage(helper.itemView.getContext(),
                    imageView, item.thumbnail, SizeUtils.dp2px(2.0F));
        }
    }

    /**
     * Each cell shows the gift icon from sUrl and its count.
     */
    class GiftAdapter extends BaseQuickAdapter<GiftInfo, BaseViewHolder> {
        public GiftAdapter() {
            super(R.layout.zone_gift_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, GiftInfo item) {
            ImageView expressImg = helper.getView(R.id.expression_img);
            TextView giftNum = helper.getView(R.id.gift_num);
            ImageLoader2.load((Context) getContext(), expressImg, item.sUrl);
            giftNum.setText(item.iGiftNum + "");
        }
    }

    /**
     * Shows the related user's avatar and the relationship name in the gift_num view. It registers
     * the container's child click, which initRelationList handles.
     */
    class RelationAdapter extends BaseQuickAdapter<UserRelationship, BaseViewHolder> {
        public RelationAdapter() {
            super(R.layout.zone_rela_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, UserRelationship item) {
            ImageView expressImg = helper.getView(R.id.personal_rela_avatar);
            TextView giftNum = helper.getView(R.id.gift_num);
            ImageLoader2.load((Context) getContext(), expressImg, item.target.sAvatar);
            giftNum.setText(item.getShipName());
            helper.addOnClickListener(R.id.rela_item_container);
        }
    }

    /**
     * Static so other screens can open a chat. It creates a session between the logged-in user and
     * uid. ChatSessionCallback reports 1000 on any failure, ConversationSaveCallback reports 1001
     * after opening the chat, and the subscription is disposed with the activity.
     */
    public static void startChat(BaseActivity activity, long uid, String message, ResultCallback<Integer, Object> callback) {
        activity.addDisposable(MaiMaiAgent
                .createChatSession(UserInfoHelper.getUid2(), uid)
                .subscribeWith(new ChatSessionCallback(callback, activity, message))
        );

    }

    /**
     * An already blocked user (eRela 1) is unblocked right away. Blocking anyone else first asks
     * for confirmation in a dialog.
     */
    private void confirmBlock() {
        if (userCard.eRela == 1) {//拉黑
            updateRelation(ERelaType.ERelaBan, false);
        } else {
            DialogBuilder.create(this)
                    .setMessage(ResourceUtils.getString(R.string.after_block_you_will_cannot))
                    .setPositiveButton(getString(R.string.blackened), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateRelation(ERelaType.ERelaBan, true);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null)
                    .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)
                    .show();
        }

    }

    /**
     * Item positions depend on whether the user is followed. Followed gives [unfollow, block,
     * report] at 0, 1, 2, and not followed gives [block, report] at 0, 1. followed is captured
     * when the menu is built, so the handler reads positions against the same list it showed.
     */
    private void showMoreMenu() {
        // The first block item reads as unblock when eRela is 1.
        String title1 = getString(userCard != null && userCard.eRela == 1? //拉黑

                R.string.cancel_black : R.string.blackened);

        String title4 = getString(R.string.report);


        List<ItemParams> buttons = new ArrayList<ItemParams>();

        final boolean followed = userCard != null && (userCard.eRela == 3 || userCard.eRela == 2);
        if (followed) {
            String title5 = getString(R.string.unfollow);
            buttons.add(ItemParams.of(title5));
        }
        buttons.add(ItemParams.of(title1));
        buttons.add(ItemParams.of(title4));


        DialogBuilder.createListBuilder(this)
                .setItems(buttons, new OnRvItemClickListener() {
                    @Override
                    public void onItemClick(View v, ItemParams params, int position) {
                        if (userCard == null) {
                            return;
                        }
                        if (followed) {
                            if (position == 0) {
                                updateRelation(ERelaType.ERelaAttention, false);
                            } else if (position == 1) {
                                confirmBlock();
                            } else if (position == 2) {
                                ReportActivity.Companion.start(getContext(), 2, currentUid);
                            }
                        } else {
                            if (position == 0) {
                                confirmBlock();
                            } else if (position == 1) {
                                ReportActivity.Companion.start(getContext(), 2, currentUid);
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null)
                .show();
    }

    /**
     * Called from the add-photo button. Both the gallery and camera choices use request code 1001,
     * which the take-photo listener answers with a card reload.
     */
    public void showAvatarPicker() {

        ItemParams[] items = new ItemParams[] {
                ItemParams.of(getString(R.string.select_photo)),
                ItemParams.of(getString(R.string.take_photo))
        };

        DialogBuilder.createListBuilder(getContext())
                .setItems(items, new OnRvItemClickListener() {
                    @Override
                    public void onItemClick(View v, ItemParams params, int position) {
                        if (userCard == null) {
                            return;
                        }
                        if (position == 0) {

                            TakePhotoHelper.setTakePhoto(getTakePhoto(1001));
                            getTakePhoto(1001).onPickFromGallery();

                        } else if (position == 1) {
                            File file = TakePhotoHelper.createTempFile();
                            // The temp file's directory is created if it is missing so the camera
                            // has somewhere to write the capture.
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            Uri imageUri = Uri.fromFile(file);

                            TakePhotoHelper.setTakePhoto(getTakePhoto(1001));
                            getTakePhoto(1001).onPickFromCapture(imageUri);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null)
                .show();
    }

    /**
     * Acts on selectedPhotoIndex. Zoom opens the viewer; "as avatar" downloads the photo and crops
     * it into a temp file under request code 1000; delete sends the photo's id to deletePhoto.
     */
    public void showPhotoMenu() {

        ItemParams[] items = new ItemParams[] {
                ItemParams.of(getString(R.string.zoom)),
                ItemParams.of(getString(R.string.as_avatar)),
                ItemParams.of(getString(R.string.replace)),
                ItemParams.of(getString(R.string.delete)),
        };

        DialogBuilder.createListBuilder(getContext())
                .setItems(items, new OnRvItemClickListener() {
                    @Override
                    public void onItemClick(View v, ItemParams params, int position) {
                        if (userCard == null || userCard.vPhotos == null) {
                            return;
                        }
                        // Guards against a list that has shrunk since the tap, for example index 5
                        // after a reload left 3 photos.
                        if (selectedPhotoIndex >= userCard.vPhotos.size()) {
                            return;
                        }

                        final UsrPhoto photo = userCard.vPhotos.get(selectedPhotoIndex);

                        if (position == 0) {
                            ActivityLauncher.openPhotoList(
                                    getContext(), userCard.vPhotos, selectedPhotoIndex);
                        } else if (position == 1) {
                            final File file = TakePhotoHelper.createTempFile();
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            final Uri imageUri = Uri.fromFile(file);

                            // The download is asynchronous; a null file means no crop is started.
                            ImageLoader2.downloadFile(getContext(), photo.sUrl, new Utils.Consumer<File>() {
                                @Override
                                public void accept(File data) {
                                    if (data != null) {
                                        // the downloaded file gets a .png extension before cropping
                                        File f = new File(data.getParent(), data.getName() + ".png");
                                        data.renameTo(f);
                                        Uri uri = Uri.fromFile(f);

                                        // The helper is given the same instance that then performs
                                        // the crop. A TException is printed and nothing else
                                        // happens.
                                        TakePhotoHelper.setTakePhoto(getTakePhoto(1000));
                                        try {
                                            getTakePhoto(1000).onCrop(uri, imageUri, TakePhotoHelper.getCropOptions(1000));
                                        } catch (TException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        } else if (position == 2) {
                            // replace: no action

                        } else if (position == 3) {
                            deletePhoto(photo.photoId);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null)
                .show();
    }

    /**
     * Sends a photo edit with an empty add list and a single id to delete. Success reloads the
     * card so the strip and the add button reflect the new count, and an unsuccessful reply or
     * failure shows a failure toast.
     */
    public  void deletePhoto(Long photoId) {

        List<Long> deletePhotoIds = new ArrayList<>();
        deletePhotoIds.add(photoId);

        addDisposable(MaiMaiAgent
                .userPhotoEdit(UserInfoHolder.getUserId().lUid,
                        new ArrayList<>(), deletePhotoIds)
                .subscribeWith(new HttpObserver<HttpResponse<EditPhotoListRsp>>() {
                    @Override
                    protected void onSuccess(HttpResponse<EditPhotoListRsp> value) {
                        if (value.success) {
                            loadUserCard();
                        } else {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        ToastUtils.showToast(R.string.failed);

                    }
                }));
    }

    /**
     * EventBus delivers this on the main thread; it only clears the loading indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnImageUploadFailed (AvatarUploader.UploadFailedEvent event) {
        hideLoading();
    }



    /**
     * Reloads the card to show the uploaded photo, clears loading and tells the user the picture
     * is under review.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnImageUploadSuccess (AvatarUploader.UploadSuccessEvent event) {
        Logger.error("UserZoneActivity", "OnImageUploadSuccess....");

        loadUserCard();
        hideLoading();
        ToastUtils.showToast(R.string.pic_Inreview);

    }


    /**
     * Puts currentUid in the add list when on is true and in the delete list otherwise, and sends
     * action.value() as the relation type. Success calls onRelationUpdated and an unsuccessful
     * reply calls onRelationUpdateFailed. On a failure the generic toast appears only when
     * showServerMsg() returns false.
     */
    private void updateRelation(final ERelaType action, final boolean on) {
        ArrayList<Long> addRelationIds = new ArrayList<Long>();
        ArrayList<Long> deleteRelationIds = new ArrayList<Long>();
        if (on) {
            addRelationIds.add(currentUid);
        } else {
            deleteRelationIds.add(currentUid);
        }

        addDisposable(MaiMaiAgent
                .userRelationUpdate(UserInfoHolder.getUserId().lUid, action.value(), addRelationIds, deleteRelationIds)
                .subscribeWith(new HttpObserver<HttpResponse<EditRelaListRsp>>() {
                    @Override
                    protected void onSuccess(HttpResponse<EditRelaListRsp> value) {
                        Logger.tag("MaiMaiAgent").log("/user/relation/update %s", value);
                        if (value.success) {
                            onRelationUpdated(action, on, value.data);
                        } else {
                            onRelationUpdateFailed(action, on);
                        }
                    }
                    @Override
                    protected void onFailure(BaseException value) {
                        Logger.tag("MaiMaiAgent").log(value, "/user/relation/update");
                        if (!value.showServerMsg()) {
                            onRelationUpdateFailed(action, on);
                        }
                    }
                }));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to super, so TakePhotoActivity receives the results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A View click handler offering gallery or camera through ClipHelper, both with request code
     * 3, once a card has loaded.
     */
    public void onAvatarClick(View v) {
        ItemParams[] items = new ItemParams[] {
                ItemParams.of(getString(R.string.select_photo)),
                ItemParams.of(getString(R.string.take_photo))
        };

        DialogBuilder.createListBuilder(this)
                .setItems(items, new OnRvItemClickListener() {
                    @Override
                    public void onItemClick(View v, ItemParams params, int position) {
                        if (userCard == null) {
                            return;
                        }
                        if (position == 0) {

                            ClipHelper.pickFromGallery(UserZoneActivity.this, 3);

                        } else if (position == 1) {

                            ClipHelper.pickFromCamera(UserZoneActivity.this, 3);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null)
                .show();
    }




}
