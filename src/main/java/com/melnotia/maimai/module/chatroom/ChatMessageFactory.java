/*
 * Turns server chat notices into MessageInfo rows for the room chat list. createMessageInfo copies
 * the sender's profile, then branches on the notice's eType to set content, image and a display
 * type code. Expression and game notices resolve to an emoji drawable id through resolveEmojiId,
 * which looks the emoji up in EmojiRegistry. createEquipMessageInfo builds a gift-style row from
 * an equip notice, using HeadWearCache for the item's image and name. All methods are static and
 * keep no state, and the private constructor blocks instances.
 */
package com.melnotia.maimai.module.chatroom;

import android.text.TextUtils;

import com.dallevex.keke.R;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.maimai.cache.headwear.HeadWearCache;
import com.melnotia.maimai.chat.emoji.EmojiItem;
import com.melnotia.maimai.chat.emoji.EmojiRegistry;
import com.melnotia.maimai.module.chatroom.pojo.ExpressionContentInfo;
import com.melnotia.maimai.net.model.headwear.HeadWearItemInfo;
import com.melnotia.maimai.net.model.jce.EquipNotify;
import com.melnotia.maimai.net.model.jce.GameSingleRandNotify;
import com.melnotia.maimai.net.model.jce.MessageNotice;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.SendGiftInfo;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.AvatarUploader;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.StringUtils;

public class ChatMessageFactory {

    private ChatMessageFactory() {

    }

    /**
     * Returns null when the notice has no sender info. An eType outside 0, 1, 2, 4 and 4116 keeps
     * only the sender fields and sets no type here. A picture notice (eType 1) with empty content
     * also sets no type.
     */
    public static MessageInfo createMessageInfo(MessageNotice message) {
        int eType = message.eType;
        if (message.tUserInfo == null) {
            return null;
        }
        MessageInfo info = new MessageInfo();

        info.setUid(message.tUserInfo.lUid);
        info.setNick(message.tUserInfo.sNickName);
        info.setAvatar(message.tUserInfo.avatar);
        info.setRichLevel(message.iRichLevel);
        info.setCharmLevel(message.iCharmLevel);

        info.setAristocracyLevel(message.tUserInfo.aristocracyLevel);
        info.setAristocracyIcon(message.tUserInfo.aristocracyIcon);
        info.setChatBubbleId(message.tUserInfo.chatBubbleId);
        info.displayTitles = message.tUserInfo.displayTitles;

        // A picture notice carries its image key in sContent, which AvatarUploader turns into a
        // URL; the row shows fixed "sent a picture" text with type 4112.
        if (eType == 1) {
            if (!TextUtils.isEmpty(message.sContent)) {
                info.setImageUrl(AvatarUploader.getImageUrl(message.sContent));
                info.setContent(ResourceUtils.getString(R.string.have_sent_a_picture));
                info.setType(4112);
            }
        } else if (eType == 2) {
            info.setContent(message.sContent);
            info.setType(4115);

        } else if (eType == 4116) {
            // Sender and receiver levels and nicknames come from the gift info, not from the
            // notice's tUserInfo.
            SendGiftInfo gift = message.tGiftInfo;

            info.setFromRichLevel(gift.iSendRichLevel);
            info.setFromAristocracyLevel(gift.iSendAristocracyLevel);
            info.setFromAristocracyIcon(gift.iSendAristocracyIcon);

            // A bubble id of 0 keeps the sender's bubble that was set above; any other value
            // replaces it.
            if (gift.chatBubbleId != 0) {
                info.setChatBubbleId(gift.chatBubbleId);
            }

            info.setToRichLevel(gift.iRcvRichLevel);
            info.setToAristocracyLevel(gift.iRcvAristocracyLevel);
            info.setToAristocracyIcon(gift.iRcvAristocracyIcon);

            info.setFromUser(gift.sSendNickName);
            info.setToUser(gift.sRcvNickName);
            info.setGiftNum(gift.iGiftNum);
            info.setImageUrl(gift.sGiftUrl);
            info.setGiftName(gift.sGiftName);

            info.giftType = gift.giftType;
            info.parentGiftId = gift.parentGiftId;
            // Gift type 3 is shown as type 4118, and every other gift type as 4116.
            if (info.giftType == 3) {
                info.setType(4118);
            } else {
                info.setType(4116);
            }




        } else if (eType == 0) {
            info.setContent(message.sContent);

            info.setType(4112);

        } else if (eType == 4) {
            info.setFromUser(message.tUserInfo.sNickName);
            info.setFromRichLevel(message.iRichLevel);
            info.setImgShowResId(getExpressionResId(message.sContent)); // json
            info.setType(4117);

        }

        return info;
    }

    /**
     * Returns 0 for empty input, for JSON that fails to parse (the exception is swallowed) or that
     * parses to null. Otherwise it passes the parsed emojiId and randNum on to resolveEmojiId.
     */
    public static int getExpressionResId(String json) {
        if (StringUtils.isEmpty(json)) {
            return 0;
        }
        ExpressionContentInfo content = null;
        try {
            content = JsonUtils.fromJson(json, ExpressionContentInfo.class);
        } catch (Exception e) {
        }
        if (content == null) {
            return 0;
        }
        return resolveEmojiId(content.getEmojiId(), content.getRandNum());
    }


    /**
     * Only registry items of type 1 to 5 with a non-empty resIds array resolve. Type 1 treats
     * randNum as 1-based, type 2 shifts it up by one, and types 3 to 5 use it as the index. For
     * example, with three resIds: type 1 and randNum 3 gives index 2; type 1 and randNum 0 gives
     * -1, which returns 0; type 2 and randNum 2 gives 3, which is past the end and returns 0.
     */
    public static int resolveEmojiId(int emojiId, int randNum) {
        EmojiItem emojiItem = EmojiRegistry.findById(emojiId);
        if (emojiItem != null) {
            int[] emojiIds = emojiItem.resIds;
            if (emojiIds != null && emojiIds.length > 0) {
                int type = emojiItem.type;
                if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5) {
                    if (emojiItem.type == 1) {
                        randNum--;

                    } else if (emojiItem.type == 2) {
                        randNum++;

                    }

                    if (randNum < 0 || randNum >= emojiItem.resIds.length) {
                        return 0;
                    }
                    return emojiItem.resIds[randNum];
                }
            }
        }
        return 0;
    }

    /**
     * A null notice returns 0; otherwise its emoji id and roll are resolved like a chat
     * expression.
     */
    public static int resolveGameEmojiId(GameSingleRandNotify notify) {
        if (notify == null) {
            return 0;
        }
        int emojiId = notify.iEmojiId;
        int randNum = notify.iRandNum;
        return resolveEmojiId(emojiId, randNum);
    }

    /**
     * Returns null when the notice, its sender or its accepter list is missing or empty, or when
     * the equip id isn't in HeadWearCache. Only the first accepter is shown. The row uses gift
     * type 4116, so it displays like a regular gift.
     */
    public static MessageInfo createEquipMessageInfo(EquipNotify equipNotify) {
        if (equipNotify == null || equipNotify.tSender == null || equipNotify.tAccepter == null || equipNotify.tAccepter.isEmpty()) {
            return null;
        }

        MessageInfo info = null;
        HeadWearItemInfo equipItem = HeadWearCache.findById(equipNotify.iEquipId);
        RoomUserInfo sender = equipNotify.tSender;
        RoomUserInfo accepter = equipNotify.tAccepter.get(0);

        if (equipItem != null && sender != null && accepter != null) {
            info = new MessageInfo();
            info.setUid(equipNotify.tSender.lUid);
            info.setNick(equipNotify.tSender.sNickName);
            info.setRichLevel(equipNotify.tSender.iRichLevel);
            info.setCharmLevel(equipNotify.tSender.iCharmLevel);

            info.setAristocracyLevel(equipNotify.tSender.aristocracyLevel);
            info.setAristocracyIcon(equipNotify.tSender.aristocracyIcon);
            info.setChatBubbleId(equipNotify.tSender.chatBubbleId);
            info.displayTitles = equipNotify.tSender.displayTitles;

            info.setFromRichLevel(sender.iRichLevel);
            info.setFromAristocracyLevel(sender.aristocracyLevel);
            info.setFromAristocracyIcon(sender.aristocracyIcon);

            info.setFromUser(sender.sNickName);
            info.setToRichLevel(accepter.iRichLevel);
            info.setToAristocracyLevel(accepter.aristocracyLevel);
            info.setToAristocracyIcon(accepter.aristocracyIcon);

            info.setToUser(accepter.sNickName);

            info.setGiftNum(equipNotify.iEquipNum);

            info.setImageUrl(equipItem.getgUrl());
            info.setGiftName(equipItem.getName());

            info.setType(4116);

        }

        return info;
    }



}
