/*
 * Plain event and request holders that the gift screens and GiftSendManager pass to one another
 * through the event bus. Requests carry what the user chose to send, and the notify events wrap
 * server pushes once GiftSendManager has filtered them. The empty classes are pure signals, where
 * the type alone tells the subscriber what happened.
 */
package com.melnotia.maimai.module.gifs;

import com.melnotia.maimai.net.model.jce.EGameType;
import com.melnotia.maimai.net.model.jce.GameSingleRandNotify;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.util.ArrayList;

public class GiftEvents {
	/**
	 * Posted by GiftSendManager only after the server reports success, at which point the request
	 * is also kept for resending.
	 */
	public static class SendSuccessEvent {

	}

	/**
	 * Posted by GiftSendManager only for response code 251, after the server message has already
	 * been shown as a toast.
	 */
	public static class SendFailedEvent {

	}

	/**
	 * Posted together with MultiGiftSentEvent for the same notify, and only when it has at least
	 * one accepter.
	 */
	public static class MultiGiftEvent {
		public MultiGiftNotify notify;

		public MultiGiftEvent(MultiGiftNotify notify) {
			this.notify = notify;
		}
	}

	public static class MultiGiftSentEvent {
		public MultiGiftNotify notify;

		public MultiGiftSentEvent(MultiGiftNotify notify) {
			this.notify = notify;
		}
	}

	/**
	 * Input to GiftSendManager.sendGift, which ignores the request when receiverIds is null or
	 * empty; after a successful send the same object is kept for resendPending.
	 */
	public static class SendGiftRequest {
		public int giftId;
		public int giftNum;
		public long amount;
		public ArrayList<Long> receiverIds;

		public SendGiftRequest(int giftId, int giftNum, ArrayList<Long> receiverIds, long amount) {
			this.giftId = giftId;
			this.giftNum = giftNum;
			this.amount = amount;
			this.receiverIds = receiverIds;
		}
	}

	public static class SingleUserEvent {
		public RoomUserInfo userInfo;
		public boolean enabled;

		public SingleUserEvent(RoomUserInfo userInfo) {
			this.userInfo = userInfo;
		}

		/**
		 * The one-argument constructor leaves enabled at its default of false.
		 */
		public SingleUserEvent(RoomUserInfo userInfo, boolean enabled) {
			this.userInfo = userInfo;
			this.enabled = enabled;
		}
	}

	/**
	 * Fields are package-private, so only GiftSendManager in this package reads them when it
	 * builds the single-rand call.
	 */
	public static class SingleRandRequest {
		long userId;

		EGameType gameType;

		int emojiId;

		public SingleRandRequest(long userId, EGameType gameType, int emojiId) {
			this.userId = userId;
			this.gameType = gameType;
			this.emojiId = emojiId;
		}
	}

	public static class SingleRandEvent {
		public GameSingleRandNotify notify;

		public SingleRandEvent(GameSingleRandNotify notify) {
			this.notify = notify;
		}
	}

	public static class RoomGiftInfo {
		public long giftId;
		public String title;

		public RoomGiftInfo(long giftId, String title) {
			this.giftId = giftId;
			this.title = title;
		}
	}

	/**
	 * Posted by GiftSendManager when the send response carries code 11000.
	 */
	public static class InsufficientEvent {

	}

	/**
	 * A gift that can only be had through an activity was asked for; url is the activity's page,
	 * if it has one.
	 */
	public static class ActivityGiftEvent {
		public String url;

		public ActivityGiftEvent(String url) {
			this.url = url;
		}
	}

	/**
	 * The gift state of the room changed, so the gift button of the barrage is redrawn.
	 */
	public static class GiftPanelEvent {

	}

	public static class AccepterEvent{
		public RoomUserInfo userInfo;

		public AccepterEvent(RoomUserInfo userInfo) {
			this.userInfo = userInfo;
		}
	}
}
