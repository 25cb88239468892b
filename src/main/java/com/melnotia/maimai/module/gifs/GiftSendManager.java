/*
 * Process-wide gift hub: after setup binds it to the event bus, it turns server gift and game
 * pushes into GiftEvents and into room chat notices. It also sends gift and single-rand requests
 * over HTTP and maps the response codes to toasts or events. The last successfully sent gift
 * request is kept so the UI can repeat it with resendPending or drop it with clearPending. Screens
 * talk to it through getInstance and listen for the GiftEvents it posts.
 */
package com.melnotia.maimai.module.gifs;

import android.content.Context;
import android.text.TextUtils;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UserManager;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.GameSingleRandNotify;
import com.melnotia.maimai.net.model.jce.GetGameSingleRandReq;
import com.melnotia.maimai.net.model.jce.GetGameSingleRandRsp;
import com.melnotia.maimai.net.model.jce.MessageNotice;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.SendGiftInfo;
import com.melnotia.maimai.net.model.jce.SendMultiGiftReq;
import com.melnotia.maimai.net.model.jce.SendMultiGiftRsp;
import com.melnotia.maimai.net.model.jce.SenderInfo;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.event.EventSubscriber;
import com.melnotia.maimai.chat.message.RoomMessageBus;
import com.melnotia.maimai.gift.GiftUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftSendManager extends EventSubscriber {
	/**
	 * volatile together with the double-checked lock in getInstance ensures that at most one
	 * instance is created and that other threads see it fully constructed.
	 */
	private static volatile GiftSendManager instance;
	/**
	 * Set only after a send that the server reports as successful; resendPending reuses this same
	 * object.
	 */
	private GiftEvents.SendGiftRequest pendingRequest;

	public static GiftSendManager getInstance() {
		if (instance == null) {
			synchronized (UserManager.class) {
				if (instance == null) {
					instance = new GiftSendManager();
				}
			}
		}
		return instance;
	}

	public void clearPending() {
		pendingRequest = null;
	}

	public void resendPending() {
		if (pendingRequest != null) {
			sendGift(pendingRequest);
		}
	}

	/**
	 * Runs on a background thread and forwards only pushes that have an operator with a positive
	 * uid.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onGameSingleRandNotify(GameSingleRandNotify notify) {
		if (notify != null && notify.tOPerator != null && notify.tOPerator.lUid > 0) {
			sendMessage(new GiftEvents.SingleRandEvent(notify));
		}
	}

	/**
	 * A push with no accepters is dropped entirely; otherwise both wrapper events are posted
	 * before any chat notice is built.
	 */
	@Subscribe
	public void onMutliGiftNotify(MultiGiftNotify notify) {
		if (notify != null && notify.tAccepter != null && notify.tAccepter.size() > 0) {
			sendMessage(new GiftEvents.MultiGiftEvent(notify));
			sendMessage(new GiftEvents.MultiGiftSentEvent(notify));
			// For lucky gifts (type 3), each entry in luckyGifts becomes its own notice for one
			// accepter, with the gift and count that accepter received and the sent gift as
			// parent. Entries whose uid is not among the accepters are skipped.
			if (notify.giftType == 3) {
				// 幸运礼物
				if (notify.luckyGifts != null) {
					for (MultiGiftNotify.UserLuckyGift luckyGift : notify.luckyGifts) {
						RoomUserInfo accepter = notify.getAccepterByUid(luckyGift.uid);
						if (accepter == null) {
							continue;
						}
						MultiGiftNotify noticeNotify =
								new MultiGiftNotify(notify.tSender, accepter, luckyGift.giftId, luckyGift.giftNum, notify.iAmount);
						noticeNotify.giftType = notify.giftType;
						buildGiftNotice(noticeNotify, notify.iGiftId);
					}
				}
			} else {
				// 普通礼物
				for (RoomUserInfo userInfo : notify.tAccepter) {
					// For other gift types, each accepter gets one notice with the sent gift and
					// count, and parent id 0.
					buildGiftNotice(new MultiGiftNotify(notify.tSender, userInfo, notify.iGiftId, notify.iGiftNum, notify.iAmount), 0);
				}
			}
		}
	}

	public void sendGift(final GiftEvents.SendGiftRequest request) {
		// Returns without any network call when there are no receivers.
		if (request == null || request.receiverIds == null || request.receiverIds.size() <= 0) {
			return;
		}
		final SendMultiGiftReq req = new SendMultiGiftReq(UserInfoHolder.getUserId(), request.receiverIds, request.giftId,
				request.giftNum, request.amount, 1);
		MaiMaiAgent
				.roomMemberGift(req.tId.lUid, req.lRoomId, req.iGiftNum, req.iGiftId, req.iBatch, (ArrayList<Long>) req.vTids)
				.subscribe(new HttpObserver<HttpResponse<SendMultiGiftRsp>>() {
					@Override
					public boolean isOk(int code) {
						// These codes are let through to onSuccess, whose non-success branch gives
						// each of them its own handling.
						if (code == 254 ||
								code == 255 ||
								code == 11000 ||
								code == 302 ||
								code == 251) {
							return true;
						}
						return super.isOk(code);
					}

					@Override
					protected void onFailure(BaseException e) {
						Logger.tag("MaiMaiAgent").error(e, "room/member/gift %s");
						// The error is logged, and the user is told only when the exception
						// carries a non-empty message.
						if (!TextUtils.isEmpty(e.getMessage())) {
							ToastUtils.showToast(e.getMessage());
						}
					}

					@Override
					protected void onSuccess(HttpResponse<SendMultiGiftRsp> response) {
						Logger.tag("MaiMaiAgent").log("room/member/gift %s", response);
						if (response.success) {
							// Only a success is remembered for resending, so a failed attempt
							// never replaces an earlier good request.
							pendingRequest = request;
							sendMessage(new GiftEvents.SendSuccessEvent());
						} else {
							// 254 and 255 show a generic failure, 11000 posts InsufficientEvent,
							// 302 shows the insufficient toast, and any other code shows the
							// server message. For 251 that message is shown and SendFailedEvent is
							// also posted.
							if (254 == response.code ||
									255 == response.code) {
								ToastUtils.showToast(R.string.failed);
							} else if (11000 == response.code) {
								sendMessage(new GiftEvents.InsufficientEvent());
							} else if (302 == response.code) {
								ToastUtils.showToast(R.string.room_gift_insufficient);
							} else {
								ToastUtils.showToast(response.message);
							}

							if (251 == response.code) {
								sendMessage(new GiftEvents.SendFailedEvent());
							}
						}
					}
				});
	}

	public void requestSingleRand(final GiftEvents.SingleRandRequest request) {
		// Requires a request and a logged-in user, meaning a positive uid.
		if (request == null || UserInfoHolder.getUserId().lUid <= 0) {
			return;
		}
		final GetGameSingleRandReq req = new GetGameSingleRandReq(UserInfoHolder.getUserId().lUid, request.userId,
				request.gameType.value(), request.emojiId);
		MaiMaiAgent
				.roomGamesSingleRand(req.lUid, req.lRoomId, req.eType, req.iEmojiId)
				.subscribe(new HttpObserver<HttpResponse<GetGameSingleRandRsp>>() {
					@Override
					public boolean isOk(int code) {
						// Code 119 reaches onSuccess, where the "no one in the seat" toast is
						// shown.
						if (code == 119) {
							return true;
						}
						return super.isOk(code);
					}

					@Override
					protected void onFailure(BaseException e) {
						Logger.tag("MaiMaiAgent").error(e, "/room/games/singleRand");
					}

					@Override
					protected void onSuccess(HttpResponse<GetGameSingleRandRsp> response) {
						Logger.tag("MaiMaiAgent").log("/room/games/singleRand %s", response);
						if (!response.success && 119 == response.code) {
							ToastUtils.showToast(R.string.room_noone_in_the_seat);
						}
					}
				});
	}

	/**
	 * Builds a gift chat notice from the sender and the first accepter only; callers always pass a
	 * notify that holds a single accepter. When GiftUtil cannot find the gift id, the url and name
	 * stay unset but the notice is still posted to the current room.
	 */
	private void buildGiftNotice(MultiGiftNotify notify, int parentGiftId) {
		MessageNotice notice = new MessageNotice();
		SendGiftInfo giftInfo = new SendGiftInfo();
		giftInfo.sSendNickName = notify.tSender.sNickName;
		giftInfo.sRcvNickName = notify.tAccepter.get(0).sNickName;
		giftInfo.iSendRichLevel = notify.tSender.iRichLevel;
		giftInfo.iSendAristocracyLevel = notify.tSender.aristocracyLevel;
		giftInfo.iSendAristocracyIcon = notify.tSender.aristocracyIcon;
		giftInfo.chatBubbleId = notify.tSender.chatBubbleId;
		giftInfo.iRcvRichLevel = notify.tAccepter.get(0).iRichLevel;
		giftInfo.iRcvAristocracyLevel = notify.tAccepter.get(0).aristocracyLevel;
		giftInfo.iRcvAristocracyIcon = notify.tAccepter.get(0).aristocracyIcon;
		giftInfo.iGiftNum = notify.iGiftNum;
		giftInfo.giftType = notify.giftType;
		giftInfo.parentGiftId = parentGiftId;
		notice.eType = 4116;
		Gift gift = GiftUtil.findGiftById(notify.iGiftId);
		if (gift != null) {
			giftInfo.sGiftUrl = gift.getgUrl();
			giftInfo.sGiftName = gift.getGiftName();
		}
		notice.tGiftInfo = giftInfo;
		notice.tUserInfo = new SenderInfo();
		notice.tUserInfo.lUid = notify.tSender.lUid;
		notice.tUserInfo.sNickName = notify.tSender.sNickName;
		notice.tUserInfo.avatar = notify.tSender.sAvatar;
		notice.tUserInfo.aristocracyLevel = notify.tSender.aristocracyLevel;
		notice.tUserInfo.aristocracyIcon = notify.tSender.aristocracyIcon;
		notice.tUserInfo.chatBubbleId = notify.tSender.chatBubbleId;
		notice.lRoomId = RoomManagerUtils.getRoomId();
		sendMessage(new RoomMessageBus.RoomMessageEvent(notice));
	}

	@Override
	public void setup(Context context) {
		// Registers this object with the event bus so that the @Subscribe handlers above start
		// receiving pushes.
		bind();
	}
}
