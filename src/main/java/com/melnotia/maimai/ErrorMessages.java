/*
 * Maps numeric server error codes to localized text, with one method per feature area: user
 * profile, chat, seat, photo, room entry and gift. Each method switches on the code. Codes without
 * a specific text get either a generic message containing the code or an empty string, depending
 * on the method, and callers receive that empty string as is. The same code can mean different
 * things in different methods; 7, for example, gives a different text in chat than in room entry.
 */
package com.melnotia.maimai;

import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.res.util.ResourceUtils;

import tv.master.common.R;

public class ErrorMessages {

  /**
   * These select which invalid-field text code 58 produces in getUserErrorMessage.
   */
  public static final int typeFirst = 1;
  public static final int typeSecond = 2;//个性签名问题

  public static String getUserErrorMessage(int errorCode, int errType ){
    String message = "";
    switch (errorCode) {
      case 7:
      case 57:
        message = ResourceUtils.getString(R.string.comm_black_code);
        break;
      case 61:
        message = ResourceUtils.getString(R.string.comm_photo_code);
        break;
      case 51:
      case 52:
      case 53:
      case 54:
      case 64:
      case 65:
      case 66:
        // The code is inserted into the text; code 52, for example, formats user_error_code with
        // 52.
        message = ResourceUtils.getFormattedString(R.string.user_error_code, errorCode);
        break;
      case 58: //昵称或者个性签名不合法
        // If errType is neither typeFirst nor typeSecond, code 58 returns an empty string.
        if (errType == typeFirst){
          message = BaseApplication.getAppString(R.string.nickname_invalid_tips);
        } else if (errType == typeSecond) {
          message = BaseApplication.getAppString(R.string.sign_too_long_for_reinput);

        }
        break;
      case 59:
      // Codes 59 and 60 return an empty string.
      case 60:

        break;
      case 56:
        // Code 56 gives the same text as the default branch.
        message = ResourceUtils.getFormattedString(R.string.comm_error_code, errorCode);
        break;
      default:
        message = ResourceUtils.getFormattedString(R.string.comm_error_code, errorCode);
        break;
    }
    return message;
  }

  /**
   * In chat, code 7 means sensitive words, unlike the blacklist text code 7 gives in the user,
   * seat and photo methods.
   */
  public static String getChatErrorMessage(int errorCode) {
    switch (errorCode) {
      case 155:
        return BaseApplication.getAppString(R.string.speak_too_fast_take_a_break);
      case 151:
        return BaseApplication.getAppString(R.string.not_in_room);
      case 152:
        return BaseApplication.getAppString(R.string.incude_link_and_email);
      case 153:
        return BaseApplication.getAppString(R.string.refresh_too_fast);
      case 156:
          return BaseApplication.getAppString(R.string.brush_screen_automatic_ban);
      case 157:
        return BaseApplication.getAppString(R.string.message_contain_error);
      case 158:
        return BaseApplication.getAppString(R.string.permission_denied);
      case 7:
      case 154:
        return BaseApplication.getAppString(R.string.contain_sensitive_words);
      // Unknown chat codes give an empty string, not the generic formatted message the user and
      // seat methods use.
      default:
        return "";
    }

  }

  public static String getSeatErrorMessage(int errorCode) {
    String message;
    switch (errorCode) {
      case 7:
        message = ResourceUtils.getString(R.string.comm_black_code);
        break;
      case 127:
        // Code 127 shares the room_error_code text with 116 to 119, each showing its own number.
        message = ResourceUtils.getFormattedString(R.string.room_error_code, errorCode);
        break;
      case 113:
        message = BaseApplication.getAppString(R.string.sit_down_fail_try_another_one);
        break;
      case 114: //该座位有人
        message = BaseApplication.getAppString(R.string.someone_in_the_seat_try_another_one);
        break;
      case 112: //密码错误
        message = BaseApplication.getAppString(R.string.error_password_input_again);
        break;
      case 111: //无权限进入
        message = BaseApplication.getAppString(R.string.permission_denied);
        break;
      case 120:
        message = BaseApplication.getAppString(R.string.operate_fail_user_leave);
        break;
      case 115:
        // The token error text also carries the code number.
        message = ResourceUtils.getFormattedString(R.string.room_token_error, errorCode);
        break;

      case 125:
        message = ResourceUtils.getString(R.string.comm_photo_code);
        break;
      case 116:
      case 117:
      case 118:
      case 119:
        message = ResourceUtils.getFormattedString(R.string.room_error_code, errorCode);
        break;
      default:
        message = ResourceUtils.getFormattedString(R.string.comm_error_code, errorCode);
        break;
    }
    return message;
  }

  public static String getPhotoErrorMessage(int errorCode) {
    String message;
    switch (errorCode) {
      case 7:
        message = ResourceUtils.getString(R.string.comm_black_code);
        break;
      case 209:
        message = ResourceUtils.getString(R.string.comm_photo_code);
        break;
      case 204:
        // Code 204 maps to a success string, not an error.
        message = BaseApplication.getAppString(R.string.succeed);
        break;
      case 203: //地址非法
        message =  BaseApplication.getAppString(R.string.photo_location_error);
        break;
      case 205: //权限未设置
        message = BaseApplication.getAppString(R.string.operate_fail_privacy_setting);
        break;
      case 206: //没有专属相册修改权限
        message = BaseApplication.getAppString(R.string.not_allow_edit_relationship);
        break;
      case 207: //专属相册修改权限中只能添加单张
        message = BaseApplication.getAppString(R.string.add_photos_for_single);
        break;
      case 201: //操作失败，无访问权限
        message = BaseApplication.getAppString(R.string.not_the_owner);
        break;
      default:
        // Photo codes not listed give an empty string.
        message = "";
    }
    return message;
  }

  public static String getRoomEnterErrorMessage(int errorCode) {
    String message;
    switch (errorCode) {
      case 5: //密码错误
        message = BaseApplication.getAppString(R.string.error_password_input_again);
        break;
      case 7:
        message = BaseApplication.getAppString(R.string.you_are_asked_to_leave_room);
        break;
      case 8: // blacklist
        message = BaseApplication.getAppString(R.string.you_are_in_blacklist_can_not_enter);
        break;
      case 9:
        message = BaseApplication.getAppString(R.string.room_not_found);
        break;
      case 10: // room ban
        message = BaseApplication.getAppString(R.string.room_in_ban);
        break;
      case 13: //通信超时
        message = BaseApplication.getAppString(R.string.connect_timeout);
        break;
      default:
        // The contact text and the number are joined with no separator added here; code 42, for
        // example, gives that text immediately followed by 42.
        message = ResourceUtils.getString(R.string.something_is_wrong_please_contact) + errorCode;

    }
    return message;
  }

  /**
   * Only code 255 has a text; every other code returns an empty string.
   */
  public static String getGiftErrorMessage(int errorCode) {
    String message = "";
    switch (errorCode) {
      case 255: // player not in room
        message = BaseApplication.getAppString(R.string.not_in_the_same_room_for_gift);
        break;

    }
    return message;
  }
}
