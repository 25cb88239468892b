/*
 * Static calls that map each app request onto the ApiService built by ApiManager, passing every
 * returned Observable through io so scheduling is applied in one place. The service comes from a
 * double-checked singleton subclass of BaseRetrofitManager, built on the first call. Bodies are
 * HashMaps from the body overloads; calls with more than four fields start from the four-pair
 * overload and put the rest afterwards. Some calls turn booleans into 1/0 with flag, others send
 * them as they are. As with any Retrofit RxJava Observable, nothing goes out until a caller
 * subscribes.
 */
package com.melnotia.maimai.net.http;

import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.net.http.broadcat.BroadcastData;
import com.melnotia.maimai.net.http.broadcat.BroadcastInfo;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.model.AppConfig;
import com.melnotia.maimai.net.model.EnterRoomConfig;
import com.melnotia.maimai.net.model.RoomHistoryMsgItem;
import com.melnotia.maimai.net.model.RoomRankThree;
import com.melnotia.maimai.net.model.jce.MusicTimbreRsp;
import com.melnotia.maimai.net.model.jce.SendMessageRsp;
import com.melnotia.maimai.net.model.room.RoomConfig;
import com.melnotia.maimai.net.model.GiftConfig;
import com.melnotia.maimai.net.model.GiftCountList;
import com.melnotia.maimai.net.model.LuckyGiftBean;
import com.melnotia.maimai.net.model.RelationshipDetails;
import com.melnotia.maimai.net.model.SilentBean;
import com.melnotia.maimai.net.model.StoreConfig;
import com.melnotia.maimai.net.model.UserConfig;
import com.melnotia.maimai.net.model.WalletInfo;
import com.melnotia.maimai.net.model.act.PopupActItem;
import com.melnotia.maimai.net.model.banner.PageBannerEntry;
import com.melnotia.maimai.net.model.headwear.HeadWearEntry;
import com.melnotia.maimai.net.model.home.HomeRoomListEntry;
import com.melnotia.maimai.net.model.home.HomeTopRecBean;
import com.melnotia.maimai.net.model.hometab.HomeTabListEntry;
import com.melnotia.maimai.net.model.im.ChatMessage;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeRsp;
import com.melnotia.maimai.net.model.jce.CreateRoomRsp;
import com.melnotia.maimai.net.model.jce.EditPhotoListRsp;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.EditRoomDescRsp;
import com.melnotia.maimai.net.model.jce.GameIPKWinNotify;
import com.melnotia.maimai.net.model.jce.GetAppUpInfoRsp;
import com.melnotia.maimai.net.model.jce.GetGameSingleRandRsp;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRelaListRsp;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.GetSubRoomListRsp;
import com.melnotia.maimai.net.model.jce.GetUserInfoRsp;
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp;
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp;
import com.melnotia.maimai.net.model.jce.LoginGetUserRsp;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.PushFollowRsp;
import com.melnotia.maimai.net.model.jce.QueryBatchMUserRsp;
import com.melnotia.maimai.net.model.jce.ReenterRsp;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.SearchRoomRsp;
import com.melnotia.maimai.net.model.jce.SearchUsrRsp;
import com.melnotia.maimai.net.model.jce.SendMultiEquipRsp;
import com.melnotia.maimai.net.model.jce.SendMultiGiftRsp;
import com.melnotia.maimai.net.model.jce.SetRoomUserPMSNRsp;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomRsp;
import com.melnotia.maimai.net.model.jce.UpdateMUserInfoRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.net.model.live.ActivityItem;
import com.melnotia.maimai.net.model.live.ActivityPublish;
import com.melnotia.maimai.net.model.live.HostIncome;
import com.melnotia.maimai.net.model.live.HostItem;
import com.melnotia.maimai.net.model.live.HostOrder;
import com.melnotia.maimai.net.model.live.HostPriceConfig;
import com.melnotia.maimai.net.model.pay.GoogleProdInfo;
import com.melnotia.maimai.net.model.pay.PayOrder;
import com.melnotia.maimai.net.model.pay.PayResult;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.rank.RankingConfig;
import com.melnotia.maimai.net.model.room.RandomPair;
import com.melnotia.maimai.net.model.room.RoomGameConfig;
import com.melnotia.maimai.net.model.room.RoomGeneralizeEntry;
import com.melnotia.maimai.net.model.room.TotalRecharge;
import com.melnotia.maimai.net.model.systemmsg.SystemMsg;
import com.melnotia.maimai.net.model.tabvoice.UserVoice;
import com.melnotia.maimai.net.model.tabvoice.VoiceCard;
import com.melnotia.maimai.net.model.task.TaskDaily;
import com.melnotia.maimai.net.model.task.TaskItem;
import com.melnotia.maimai.net.model.task.TaskSignReward;
import com.melnotia.maimai.utils.RxSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The app's HTTP facade: one static method per call the app makes, each on its ApiService twin.
 * Every Observable it returns sends its request on the io scheduler and delivers on the main
 * thread, so callers subscribe and touch views directly. Map bodies are built here; their keys are
 * the field names the server reads.
 */
public final class MaiMaiAgent {

    /**
     * Only static members; no instance is ever made.
     */
    private MaiMaiAgent() {
    }

    /**
     * BaseRetrofitManager reads its type argument by reflection to create the service, so this
     * class must extend it directly with the concrete ApiService interface.
     */
    private static final class ApiManager extends BaseRetrofitManager<ApiService> {
        /**
         * volatile, so a thread that sees a non-null instance also sees it fully built.
         */
        private static volatile ApiManager instance;

        ApiManager(String baseUrl) {
            super(baseUrl);
        }

        /**
         * The base URL is read once, on the first call, as PKApiManager and SingleChatApiManager
         * do; the trailing "/" lets the few relative paths of ApiService resolve under it.
         */
        static ApiManager get() {
            // Fast path: once built, later calls return without taking the lock.
            if (instance == null) {
                synchronized (ApiManager.class) {
                    // Second check inside the lock, so two threads that both passed the first
                    // check build only one manager.
                    if (instance == null) {
                        String apiUrl = ServerConfig.UrlConstants.apiUrl;
                        // Retrofit's builder rejects a base URL whose path does not end in "/", so
                        // one is added: a base ending in "api" becomes "api/".
                        if (!apiUrl.endsWith("/")) apiUrl = apiUrl + "/";
                        instance = new ApiManager(apiUrl);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Every call goes through here, so the first API call of the process is what builds Retrofit
     * and its service.
     */
    private static ApiService api() {
        return ApiManager.get().getApiService();
    }

    /**
     * compose applies the transformer from RxSchedulers to the Observable; the element type is
     * unchanged.
     */
    private static <T> Observable<T> io(Observable<T> observable) {
        return observable.compose(RxSchedulers.<T>applySchedulers());
    }

    /**
     * Empty map for an endpoint that takes a body but needs no fields, e.g. gradeReward.
     */
    private static Map<String, Object> body() {
        return new HashMap<>();
    }

    /**
     * HashMap keeps null values, so a null argument stays in the map as a key with null; key order
     * is not kept.
     */
    private static Map<String, Object> body(String k1, Object v1) {
        Map<String, Object> map = new HashMap<>();
        map.put(k1, v1);
        return map;
    }

    /**
     * Each larger overload builds on the one below and adds one pair; a repeated key keeps the
     * later value, e.g. body("a", 1, "a", 2) holds a=2.
     */
    private static Map<String, Object> body(String k1, Object v1, String k2, Object v2) {
        Map<String, Object> map = body(k1, v1);
        map.put(k2, v2);
        return map;
    }

    private static Map<String, Object> body(String k1, Object v1, String k2, Object v2, String k3, Object v3) {
        Map<String, Object> map = body(k1, v1, k2, v2);
        map.put(k3, v3);
        return map;
    }

    private static Map<String, Object> body(String k1, Object v1, String k2, Object v2, String k3, Object v3,
                                            String k4, Object v4) {
        Map<String, Object> map = body(k1, v1, k2, v2, k3, v3);
        map.put(k4, v4);
        return map;
    }

    /**
     * Turns a boolean into a query number: true → 1, false → 0; used by getVoices and
     * getRoomNextAndPre.
     */
    private static int flag(boolean value) {
        return value ? 1 : 0;
    }

    /**************************************************************************************************/
    // user

    /**
     * The server knows the user from the session, so only the profile object is sent.
     */
    public static Observable<HttpResponse<UpdateMUserInfoRsp>> userInfoUpdate(long uid, UserInfo userInfo) {
        return io(api().userInfoUpdate(userInfo));
    }

    public static Observable<HttpResponse<QueryBatchMUserRsp>> queryBatchUserInfo(List<Long> uids) {
        // The uid list goes into the body as one value under "uids".
        return io(api().queryBatchUserInfo(body("uids", uids)));
    }

    public static Observable<HttpResponse<List<SystemMsg>>> systemMsg(long time, long receiveId) {
        return io(api().systemMsg(time, receiveId));
    }

    public static Observable<HttpResponse<GetUserInfoRsp>> userInfo(long uid) {
        return io(api().userInfo(uid));
    }

    /**
     * The user of the stored session: his profile, his own room and the room to open after login.
     */
    public static Observable<HttpResponse<LoginGetUserRsp>> userLogin() {
        return io(api().userLogin());
    }

    public static Observable<HttpResponse<GetUsrCardRsp>> userProfile(long uid, long tid) {
        return io(api().userProfile(uid, tid, null));
    }

    public static Observable<HttpResponse<EditRelaListRsp>> userRelationUpdate(long uid, int type, List<Long> addUids,
                                                                              List<Long> removeUids) {
        // The Java names differ from the body keys here: removeUids is sent as "delUids".
        return io(api().userRelationUpdate(body("uid", uid, "type", type, "addUids", addUids, "delUids", removeUids)));
    }

    public static Observable<HttpResponse<UpdateMUserInfoRsp>> userAvatarUpdate(long uid, String avatarUrl) {
        return io(api().userAvatarUpdate(body("uid", uid, "avatar", avatarUrl)));
    }

    public static Observable<HttpResponse<EditPhotoListRsp>> userPhotoEdit(long uid, List<UsrPhoto> addPhotos,
                                                                          List<Long> deletePhotoIds) {
        // deletePhotoIds is sent as "delPhotoIds"; both lists go as they are, null included.
        return io(api().userPhotoEdit(body("uid", uid, "addPhotos", addPhotos, "delPhotoIds", deletePhotoIds)));
    }

    public static Observable<HttpResponse<GetRelaListRsp>> userRelation(long uid, int type, int pos, int len) {
        return io(api().userRelation(uid, type, pos, len));
    }

    public static Observable<HttpResponse<GetRelaInfoRsp>> userRelationStatistic(long uid) {
        return io(api().userRelationStatistic(uid));
    }

    public static Observable<HttpResponse<List<RelationshipDetails>>> relationIntro(long uid) {
        return io(api().relationIntro(uid));
    }

    public static Observable<HttpResponse<String>> relationRelease() {
        return io(api().relationRelease());
    }

    public static Observable<HttpResponse<SilentBean>> getSilentStatus() {
        return io(api().getSilentStatus());
    }

    public static Observable<HttpResponse<UserConfig>> getUserConfig() {
        return io(api().getUserConfig());
    }

    /**
     * Both user switches are written through /user/config/update, each under its UserConfig key.
     */
    public static Observable<HttpResponse<String>> updateMatchConfig(int matchPush) {
        return io(api().updateMatchConfig(body("matchPush", matchPush)));
    }

    public static Observable<HttpResponse<String>> updateFollowJoinConfig(int followJoin) {
        return io(api().updateMatchConfig(body("followJoin", followJoin)));
    }

    public static Observable<HttpResponse<List<UserVoice>>> getVoices(int page, int size, int gender, boolean refresh,
                                                                     int offset, int oldGender) {
        // Only refresh is converted, true → 1; page, size, gender, offset and oldGender pass
        // through unchanged.
        return io(api().getVoices(page, size, gender, flag(refresh), offset, oldGender));
    }

    public static Observable<HttpResponse<List<VoiceCard>>> getCardList() {
        return io(api().getCardList());
    }

    /**************************************************************************************************/
    // room

    public static Observable<HttpResponse<EditRoomDescRsp>> roomInfoUpdate(long uid, String notice, String name,
                                                                          String coverUrl, long roomId, String content) {
        // Six fields exceed the four-pair overload, so coverUrl and content are put afterwards;
        // any null string stays as a null entry.
        Map<String, Object> map = body("uid", uid, "roomId", roomId, "notice", notice, "name", name);
        map.put("coverUrl", coverUrl);
        map.put("content", content);
        return io(api().roomInfoUpdate(map));
    }

    public static Observable<HttpResponse<CreateRoomRsp>> roomSubCreate(long uid, String name, int type) {
        return io(api().roomSubCreate(body("uid", uid, "name", name, "type", type)));
    }

    public static Observable<HttpResponse<SwitchSubRoomRsp>> roomSubStateUpdate(long uid, int state) {
        return io(api().roomSubStateUpdate(body("uid", uid, "state", state)));
    }

    public static Observable<HttpResponse<SendMultiGiftRsp>> roomMemberGift(long uid, long roomId, int giftNum, int giftId,
                                                                           int batch, List<Long> tids) {
        // Same pattern: batch and tids are added after the first four pairs.
        Map<String, Object> map = body("uid", uid, "roomId", roomId, "giftNum", giftNum, "giftId", giftId);
        map.put("batch", batch);
        map.put("tids", tids);
        return io(api().roomMemberGift(map));
    }

    public static Observable<HttpResponse<SendMultiEquipRsp>> roomMemberEquip(long uid, long roomId, int equipType,
                                                                             int equipNum, int equipId, List<Long> tids) {
        // equipId and tids follow the first four pairs the same way.
        Map<String, Object> map = body("uid", uid, "roomId", roomId, "equipType", equipType, "equipNum", equipNum);
        map.put("equipId", equipId);
        map.put("tids", tids);
        return io(api().roomMemberEquip(map));
    }

    public static Observable<HttpResponse<GetSubRoomListRsp>> roomSubRooms(long uid, long roomId, int pos, int len) {
        return io(api().roomSubRooms(uid, roomId, pos, len));
    }

    public static Observable<HttpResponse<KickRoomUsrRsp>> roomMemberKick(long uid, long roomId, long tid) {
        return io(api().roomMemberKick(body("uid", uid, "roomId", roomId, "tid", tid)));
    }

    public static Observable<HttpResponse<ReenterRsp>> roomReenter(long uid, long roomId) {
        return io(api().roomReenter(body("uid", uid, "roomId", roomId)));
    }

    /**
     * op 1 takes the seat, 0 leaves it.
     */
    public static Observable<HttpResponse<OnRoomSeatRsp>> roomSeatMemberUpdate(long uid, long roomId, int seat, int op) {
        return io(api().roomSeatMemberUpdate(body("uid", uid, "roomId", roomId, "seat", seat, "op", op)));
    }

    public static Observable<HttpResponse<SwitchRoomLockRsp>> roomLockUpdate(long uid, long roomId, int password) {
        // The password travels as an int, not a string; inputRoomPw below sends its password as a
        // string.
        return io(api().roomLockUpdate(body("uid", uid, "roomId", roomId, "password", password)));
    }

    public static Observable<HttpResponse<GetRoomUsersRsp>> roomMembers(long uid, long roomId) {
        return io(api().roomMembers(uid, roomId));
    }

    public static Observable<HttpResponse<SetRoomUserPMSNRsp>> roomMemberPermissionUpdate(long uid, long roomId, long tid,
                                                                                         int pmsn) {
        return io(api().roomMemberPermissionUpdate(body("uid", uid, "roomId", roomId, "tid", tid, "pmsn", pmsn)));
    }

    public static Observable<HttpResponse<GetRoomInfoRsp>> inputRoomPw(long roomId, String password) {
        return io(api().inputRoomPw(body("roomId", roomId, "password", password)));
    }

    public static Observable<HttpResponse<GetRoomInfoRsp>> getRoomInfo(long uid, long roomId) {
        // Unlike most room reads, this one posts uid and roomId in a body instead of passing them
        // as separate arguments.
        return io(api().getRoomInfo(body("uid", uid, "roomId", roomId)));
    }

    /**
     * A chat line in room roomId: eType 0 text, 1 a picture (content is its address).
     */
    public static Observable<HttpResponse<SendMessageRsp>> roomMessage(long uid, long roomId, int eType, String content) {
        return io(api().roomMessage(body("uid", uid, "roomId", roomId, "eType", eType, "content", content)));
    }

    public static Observable<HttpResponse<RoomRankThree>> getTopThreeRank(long roomId) {
        return io(api().getTopThreeRank(body("roomId", roomId)));
    }

    public static Observable<HttpResponse<UserRoomRankRsp>> getRoomRank(long roomId) {
        return io(api().getRoomRank(roomId));
    }

    public static Observable<HttpResponse<RoomConfig>> getRoomConfig() {
        return io(api().getRoomConfig());
    }

    /**
     * getEmoji 1 asks for the emoji lines too.
     */
    public static Observable<HttpResponse<List<RoomHistoryMsgItem>>> getRoomHistoryMsg(long roomId, int getEmoji) {
        return io(api().getRoomHistoryMsg(roomId, getEmoji));
    }

    public static Observable<HttpResponse<MusicTimbreRsp>> roomMusicTimbreUpdate(long uid, long roomId, int musicTimbre) {
        return io(api().roomMusicTimbreUpdate(body("uid", uid, "roomId", roomId, "musicTimbre", musicTimbre)));
    }

    public static Observable<HttpResponse<ChangeRoomTypeRsp>> roomTypeUpdate(long uid, long roomId, int type) {
        return io(api().roomTypeUpdate(body("uid", uid, "roomId", roomId, "type", type)));
    }

    public static Observable<HttpResponse<PushFollowRsp>> roomPushFollow(long uid) {
        return io(api().roomPushFollow(body("uid", uid)));
    }

    public static Observable<HttpResponse<Long>> roomHeartbeat(long uid, long roomId) {
        // The reply's data is a single Long.
        return io(api().roomHeartbeat(body("uid", uid, "roomId", roomId)));
    }

    public static Observable<HttpResponse<GetGameSingleRandRsp>> roomGamesSingleRand(long uid, long roomId, int type,
                                                                                    int emojiId) {
        return io(api().roomGamesSingleRand(body("uid", uid, "roomId", roomId, "type", type, "emojiId", emojiId)));
    }

    public static Observable<HttpResponse<RoomGameConfig>> getRoomGameConfig(long roomId) {
        return io(api().getRoomGameConfig(roomId));
    }

    public static Observable<HttpResponse<RandomPair>> getRoomNextAndPre(long roomId, int pos, int step, boolean refresh) {
        // refresh becomes 1 or 0 through flag; pos and step pass unchanged.
        return io(api().getRoomNextAndPre(roomId, pos, step, flag(refresh)));
    }

    public static Observable<HttpResponse<String>> updateOrderSwitch(boolean orderSwitch) {
        // orderSwitch goes into the body as a Boolean, not through flag.
        return io(api().updateOrderSwitch(body("orderSwitch", orderSwitch)));
    }

    public static Observable<HttpResponse<String>> updatePrice(long price) {
        // price is put into the body as it is, with no check here that it is positive.
        return io(api().updatePrice(body("price", price)));
    }

    public static Observable<HttpResponse<List<HostItem>>> getSingleHostList(int page, int pageSize) {
        return io(api().getSingleHostList(page, pageSize));
    }

    public static Observable<HttpResponse<HostIncome>> getHostIncome() {
        return io(api().getHostIncome());
    }

    public static Observable<HttpResponse<List<HostOrder>>> getHostOrderList(String date, int page, int pageSize) {
        // date is passed as a string, unchanged.
        return io(api().getHostOrderList(date, page, pageSize));
    }

    public static Observable<HttpResponse<HostPriceConfig>> getHostPriceConfig() {
        return io(api().getHostPriceConfig());
    }

    public static Observable<HttpResponse<String>> clearChatRoom(long roomId) {
        return io(api().clearChatRoom(body("roomId", roomId)));
    }

    public static Observable<HttpResponse<String>> clearLikeValue(long roomId) {
        return io(api().clearLikeValue(body("roomId", roomId)));
    }

    public static Observable<HttpResponse<EnterRoomConfig>> getEnterRoomConfig() {
        return io(api().getEnterRoomConfig());
    }

    public static Observable<HttpResponse<List<RoomTypeInfo>>> getRoomType() {
        return io(api().getRoomType());
    }

    /**************************************************************************************************/
    // PK

    public static Observable<HttpResponse<GameIPKWinNotify>> pkRusult(long gameId) {
        // Forwards gameId to ApiService.pkReuslt.
        return io(api().pkReuslt(gameId));
    }

    public static Observable<HttpResponse<GameIPKWinNotify>> pkSquareLeave() {
        return io(api().pkSquareLeave());
    }

    public static Observable<HttpResponse<GameInfo>> pkStatus(long roomId) {
        return io(api().pkStatus(roomId));
    }

    /**************************************************************************************************/
    // config and home

    public static Observable<HttpResponse<StoreConfig>> getStoreConfig() {
        return io(api().getStoreConfig());
    }

    public static Observable<HttpResponse<List<PopupActItem>>> getPopupList() {
        return io(api().getPopupList());
    }

    public static Observable<HttpResponse<GiftConfig>> getGiftConfig() {
        return io(api().getGiftConfig());
    }

    public static Observable<HttpResponse<HomeTabListEntry>> getHomeTabList() {
        return io(api().getHomeTabList());
    }

    public static Observable<HttpResponse<HomeRoomListEntry>> getHomeRoomList(int type, int size, int offset, long uid) {
        // Four fields fill the largest body overload exactly, so no extra put is needed.
        return io(api().getHomeRoomList(body("type", type, "size", size, "offset", offset, "uid", uid)));
    }

    public static Observable<HttpResponse<List<HomeTopRecBean>>> getTopRecList() {
        return io(api().getTopRecList());
    }

    /**
     * The caller names no banner type; the home header banner is asked for with type 0.
     */
    public static Observable<HttpResponse<PageBannerEntry>> getHomePageBanner() {
        return io(api().getHomePageBanner(0));
    }

    public static Observable<HttpResponse<RoomGeneralizeEntry>> getInRoom() {
        return io(api().getInRoom());
    }

    public static Observable<HttpResponse<AppConfig>> getAppConfig() {
        return io(api().getAppConfig());
    }

    public static Observable<HttpResponse<AdvertConfigRsp>> getAppAdvertConfig() {
        return io(api().getAppAdvertConfig());
    }

    public static Observable<HttpResponse<GetAppUpInfoRsp>> getAppUpInfo(String channel, int platform, String version) {
        return io(api().getAppUpInfo(channel, platform, version));
    }

    public static Observable<HttpResponse<List<RankingConfig>>> getRankList() {
        return io(api().getRankList());
    }

    /**************************************************************************************************/
    // wallet, gifts and tasks

    public static Observable<HttpResponse<List<BroadcastItem>>> broadcastList(long broadcastId, int size) {
        // broadcastId and size go unchanged to the service call.
        return io(api().broadcastList(broadcastId, size));
    }

    public static Observable<HttpResponse<BroadcastData>> getBroadcastData() {
        return io(api().getBroadcastData());
    }

    public static Observable<HttpResponse<BroadcastInfo>> sendBroadcast(String content, int type) {
        // Routed to userSendBroadcast, with content and type as the two body fields.
        return io(api().userSendBroadcast(body("content", content, "type", type)));
    }

    public static Observable<HttpResponse<WalletInfo>> getWallet() {
        return io(api().getWallet());
    }

    public static Observable<HttpResponse<HeadWearEntry>> getHomeWareConfig() {
        // Forwards to getHeadWareConfig.
        return io(api().getHeadWareConfig());
    }

    public static Observable<HttpResponse<GiftCountList>> getGiftCount() {
        return io(api().getGiftCount());
    }

    public static Observable<HttpResponse<PayResult>> walletPayAcquire(String appOrderId) {
        return io(api().walletPayAcquire(body("appOrderId", appOrderId)));
    }

    public static Observable<HttpResponse<PayResult>> walletPayOrderV2(PayOrder payOrder, GoogleProdInfo googleProdInfo) {
        // Both objects are values in the body map under "payOrder" and "googleProdInfo", so they
        // travel nested, not flattened.
        return io(api().walletPayOrderV2(body("payOrder", payOrder, "googleProdInfo", googleProdInfo)));
    }

    public static Observable<HttpResponse<WalletData>> walletRechargePropertyInfoV2(String app) {
        return io(api().walletRechargePropertyInfoV2(app));
    }

    public static Observable<HttpResponse<TotalRecharge>> getRechargeList() {
        return io(api().getRechargeList());
    }

    /**
     * The reply's data is a list of maps from a string key to a list of ints.
     */
    public static Observable<HttpResponse<List<Map<String, List<Integer>>>>> getAllLuckyDipGift() {
        return io(api().getAllLuckyDipGift());
    }

    public static Observable<HttpResponse<String>> getRechargeDraw(long configId) {
        return io(api().getRechargeDraw(body("configId", configId)));
    }

    public static Observable<HttpResponse<Object>> gradeReward() {
        // No fields: body() gives an empty map.
        return io(api().gradeReward(body()));
    }

    public static Observable<HttpResponse<List<TaskItem>>> getDailyTaskList() {
        return io(api().getDailyTaskList());
    }

    public static Observable<HttpResponse<List<TaskItem>>> getImprovementTaskList() {
        return io(api().getImprovementTaskList());
    }

    public static Observable<HttpResponse<String>> taskFinish(long taskId) {
        // The task id is sent under the key "id", not "taskId".
        return io(api().taskFinish(body("id", taskId)));
    }

    public static Observable<HttpResponse<TaskSignReward>> taskSign() {
        return io(api().taskSign());
    }

    public static Observable<HttpResponse<TaskDaily>> getTaskSignList() {
        return io(api().getTaskSignList());
    }

    public static Observable<HttpResponse<String>> likeVoice(long uid, boolean like) {
        // like goes into the body as a Boolean, not through flag.
        return io(api().likeVoice(body("uid", uid, "like", like)));
    }

    public static Observable<HttpResponse<String>> uploadVoice(String url, int seconds) {
        // The seconds argument is sent under "duration".
        return io(api().uploadVoice(body("url", url, "duration", seconds)));
    }

    /**************************************************************************************************/
    // support

    public static Observable<HttpResponse<String>> feedbackSubmit(Map<String, ?> params) {
        // Copied into a new HashMap<String, Object> because a Map<String, ?> cannot be passed
        // where Map<String, Object> is expected; the copy also keeps later changes to the caller's
        // map out of the request, and a null params throws NullPointerException from the HashMap
        // constructor.
        return io(api().feedbackSubmit(new HashMap<String, Object>(params)));
    }

    public static Observable<HttpResponse<ChangeRoomTypeRsp>> supportAccusationAccuse(long reportUid, int type,
                                                                                      String reason, String content,
                                                                                      List<String> photos,
                                                                                      long activityId) {
        // photos and activityId follow the first four pairs; activityId is always put, even when
        // it is 0.
        Map<String, Object> map = body("reportUid", reportUid, "type", type, "reason", reason, "content", content);
        map.put("photos", photos);
        map.put("activityId", activityId);
        return io(api().supportAccusationAccuse(map));
    }

    public static Observable<HttpResponse<String>> uploadLeaveMicInfo(long roomId, long uid) {
        return io(api().uploadLeaveMicInfo(body("roomId", roomId, "uid", uid)));
    }

    public static Observable<HttpResponse<String>> reportFcmToken(String token) {
        return io(api().reportFcmToken(body("token", token)));
    }

    public static Observable<HttpResponse<String>> reportClickPushMsg(String messageId, String pushType, String firebaseKey) {
        // All three push fields are strings, passed unchanged.
        return io(api().reportClickPushMsg(body("messageId", messageId, "pushType", pushType, "firebaseKey", firebaseKey)));
    }

    public static Observable<HttpResponse<String>> appReportInfo(Map<String, ?> body) {
        // Same copy as feedbackSubmit, for the same reason.
        return io(api().appReportInfo(new HashMap<String, Object>(body)));
    }

    public static Observable<HttpResponse<LuckyGiftBean>> clientPhone(String phone) {
        // phone is passed straight to the service call; the reply is read as LuckyGiftBean.
        return io(api().clientPhone(phone));
    }

    /**************************************************************************************************/
    // search

    public static Observable<HttpResponse<SearchUsrRsp>> searchUser(long uid, String keys, int pos, int len, boolean refresh) {
        // refresh is passed as a boolean here, not through flag as getVoices does.
        return io(api().searchUser(uid, keys, pos, len, refresh));
    }

    public static Observable<HttpResponse<SearchRoomRsp>> searchRoom(long uid, String keys, int pos, int len, boolean refresh) {
        // Same argument shape as searchUser, refresh included as a boolean.
        return io(api().searchRoom(uid, keys, pos, len, refresh));
    }

    /**************************************************************************************************/
    // live

    public static Observable<HttpResponse<ActivityPublish>> activityConfig() {
        return io(api().activityConfig());
    }

    public static Observable<HttpResponse<List<ActivityItem>>> activityMy() {
        return io(api().activityMy());
    }

    public static Observable<HttpResponse<String>> activityPublish(int topicId, long startTime, String content,
                                                                  List<Integer> requireIds) {
        // Four fields fit the largest overload; requireIds goes as a list value.
        return io(api().activityPublish(body("topicId", topicId, "startTime", startTime, "content", content,
                "requireIds", requireIds)));
    }

    public static Observable<HttpResponse<String>> activityCancel(long activityId) {
        return io(api().activityCancel(body("activityId", activityId)));
    }

    public static Observable<HttpResponse<String>> activityReg(long activityId) {
        // Used by ChildClickListener and JoinClickListener to enroll; only the activity id is
        // sent.
        return io(api().activityReg(body("activityId", activityId)));
    }

    public static Observable<HttpResponse<String>> activityCancelReg(long activityId) {
        // The cancelling twin of activityReg, with the same single-field body.
        return io(api().activityCancelReg(body("activityId", activityId)));
    }

    public static Observable<HttpResponse<List<ActivityItem>>> activityMyRegistered() {
        // LiveMyJoinFragment reloads its list from this call.
        return io(api().activityMyRegistered());
    }

    public static Observable<HttpResponse<List<ActivityItem>>> activityRecommend(int page, int pageSize) {
        // page and pageSize go unchanged to the service call.
        return io(api().activityRecommend(page, pageSize));
    }

    public static Observable<HttpResponse<List<ActivityItem>>> activityOfficialList(int page, int pageSize) {
        // Same paging arguments as activityRecommend.
        return io(api().activityOfficialList(page, pageSize));
    }

    /**************************************************************************************************/
    // chat

    public static Observable<HttpResponse<Conversation>> createChatSession(long uid, long tid) {
        return io(api().createChatSession(body("uid", uid, "tid", tid)));
    }

    public static Observable<HttpResponse<ChatMessage>> sendChatMessage(long uid, String gid, String type, String content,
                                                                       String source) {
        // Five fields: source is put after the first four pairs.
        Map<String, Object> map = body("uid", uid, "gid", gid, "type", type, "content", content);
        map.put("source", source);
        return io(api().sendChatMessage(map));
    }

    public static Observable<HttpResponse<List<ChatMessage>>> getChatMessage(String gid, long uid, int offset, int size) {
        // gid is a string id here, while uid stays a long.
        return io(api().getChatMessage(gid, uid, offset, size));
    }

    public static Observable<HttpResponse<List<Conversation>>> getChatSession(long uid) {
        // Only uid is sent; the reply's data is a list of conversations.
        return io(api().getChatSession(uid));
    }
}
