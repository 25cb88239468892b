/*
 * Declares the app's HTTP API as a Retrofit interface, grouped by path prefix into user, room,
 * wallet, config, home, support, search, music, chat and hosted-activity calls. Retrofit builds
 * the implementation at runtime: each method maps to one verb and path, turns its arguments into
 * query parameters, a path segment or a serialized request body, and returns an RxJava 2
 * Observable that emits the server payload wrapped in HttpResponse. Most write calls take an
 * untyped Map<String, Object> body, so the compiler does not check the field names, and callers
 * must match what the server expects. Paths beginning with a slash resolve against the host root
 * of the base URL, while paths without one resolve against the base URL's own path.
 */
package com.melnotia.maimai.net.http;

import com.melnotia.maimai.net.http.broadcat.BroadcastData;
import com.melnotia.maimai.net.http.broadcat.BroadcastInfo;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.http.recharge.FirstRecharge;
import com.melnotia.maimai.net.model.AppConfig;
import com.melnotia.maimai.net.model.CommonConfig;
import com.melnotia.maimai.net.model.EnterRoomConfig;
import com.melnotia.maimai.net.model.GiftConfig;
import com.melnotia.maimai.net.model.GiftCountList;
import com.melnotia.maimai.net.model.LuckyGiftBean;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.net.model.RelationshipDetails;
import com.melnotia.maimai.net.model.RoomHistoryMsgItem;
import com.melnotia.maimai.net.model.RoomInfoType;
import com.melnotia.maimai.net.model.RoomRankThree;
import com.melnotia.maimai.net.model.SilentBean;
import com.melnotia.maimai.net.model.StoreConfig;
import com.melnotia.maimai.net.model.UserConfig;
import com.melnotia.maimai.net.model.WalletInfo;
import com.melnotia.maimai.net.model.act.PopupActItem;
import com.melnotia.maimai.net.model.banner.PageBannerEntry;
import com.melnotia.maimai.net.model.faq.FaqCategory;
import com.melnotia.maimai.net.model.faq.FaqChatItem;
import com.melnotia.maimai.net.model.headwear.HeadWearEntry;
import com.melnotia.maimai.net.model.home.HomeRoomListEntry;
import com.melnotia.maimai.net.model.home.HomeTopRecBean;
import com.melnotia.maimai.net.model.hometab.HomeTabListEntry;
import com.melnotia.maimai.net.model.im.ChatMember;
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
import com.melnotia.maimai.net.model.jce.GetInRoomRelaListRsp;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRelaListRsp;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRoomLockRsp;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.GetSubRoomListRsp;
import com.melnotia.maimai.net.model.jce.GetUserInfoRsp;
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp;
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp;
import com.melnotia.maimai.net.model.jce.LoginGetUserRsp;
import com.melnotia.maimai.net.model.jce.MusicTimbreRsp;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.PushFollowRsp;
import com.melnotia.maimai.net.model.jce.QueryBatchMUserRsp;
import com.melnotia.maimai.net.model.jce.ReenterRsp;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.SearchRoomRsp;
import com.melnotia.maimai.net.model.jce.SearchUsrRsp;
import com.melnotia.maimai.net.model.jce.SendMessageRsp;
import com.melnotia.maimai.net.model.jce.SendMultiEquipRsp;
import com.melnotia.maimai.net.model.jce.SendMultiGiftRsp;
import com.melnotia.maimai.net.model.jce.SetRoomSeatMusicRsp;
import com.melnotia.maimai.net.model.jce.SetRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.SetRoomUserMICRsp;
import com.melnotia.maimai.net.model.jce.SetRoomUserPMSNRsp;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomRsp;
import com.melnotia.maimai.net.model.jce.UpdateMUserInfoRsp;
import com.melnotia.maimai.net.model.jce.UpdateNewFanIdRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.live.ActivityItem;
import com.melnotia.maimai.net.model.live.ActivityPublish;
import com.melnotia.maimai.net.model.live.HostIncome;
import com.melnotia.maimai.net.model.live.HostItem;
import com.melnotia.maimai.net.model.live.HostOrder;
import com.melnotia.maimai.net.model.live.HostPriceConfig;
import com.melnotia.maimai.net.model.pay.ExchangeGoldItem;
import com.melnotia.maimai.net.model.pay.ExchangeTicketItem;
import com.melnotia.maimai.net.model.pay.IncomDetailItem;
import com.melnotia.maimai.net.model.pay.PayResult;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.net.model.pay.WalletDetailList;
import com.melnotia.maimai.net.model.pay.WalletIncome;
import com.melnotia.maimai.net.model.pay.WeekIncome;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.rank.RankingConfig;
import com.melnotia.maimai.net.model.room.RandomPair;
import com.melnotia.maimai.net.model.room.RoomConfig;
import com.melnotia.maimai.net.model.room.RoomGameConfig;
import com.melnotia.maimai.net.model.room.RoomGeneralizeEntry;
import com.melnotia.maimai.net.model.room.TotalRecharge;
import com.melnotia.maimai.net.model.systemmsg.SystemMsg;
import com.melnotia.maimai.net.model.tabvoice.UserVoice;
import com.melnotia.maimai.net.model.tabvoice.VoiceCard;
import com.melnotia.maimai.net.model.task.TaskDaily;
import com.melnotia.maimai.net.model.task.TaskItem;
import com.melnotia.maimai.net.model.task.TaskSignReward;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Methods here have no bodies. Retrofit generates each request from the annotations, so a new
 * method needs a verb annotation and its parameter annotations. The returned Observable is cold:
 * no request is made until it is subscribed, and each new subscription repeats the call.
 */
public interface ApiService {

    /**************************************************************************************************/
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/login")
    Observable<HttpResponse<LoginGetUserRsp>> userLogin();

    /**
     * Unlike most POSTs here, the body is a typed UserInfo object rather than a map, so its field
     * names are fixed by that class when the converter serializes it.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/info/update")
    Observable<HttpResponse<UpdateMUserInfoRsp>> userInfoUpdate(@Body UserInfo userInfo);


    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/query")
    Observable<HttpResponse<QueryBatchMUserRsp>> queryBatchUserInfo(@Body Map<String, Object> requestBody);

    @GET("/user/system/msg/getUserMsg")
    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    Observable<HttpResponse<List<SystemMsg>>> systemMsg(@Query("time") long time, @Query("receiveId") long userId);

    /**************************************************************************************************/
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/info/update")
    Observable<HttpResponse<EditRoomDescRsp>> roomInfoUpdate(@Body Map<String, Object> requestBody);

    /**
     * Creating a sub-room and switching its state with the next call both post a map body to the
     * /room/sub prefix. Each call returns its own response type.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/sub/create")
    Observable<HttpResponse<CreateRoomRsp>> roomSubCreate(@Body Map<String, Object> requestBody);

    /**
     * The response is parsed as SwitchSubRoomRsp. Callers read the outcome of the state change
     * from that object, not from the HTTP status alone.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/sub/state/update")
    Observable<HttpResponse<SwitchSubRoomRsp>> roomSubStateUpdate(@Body Map<String, Object> requestBody);

    /**************************************************************************************************/
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/member/gift")
    Observable<HttpResponse<SendMultiGiftRsp>> roomMemberGift(@Body Map<String, Object> requestBody);

    /**
     * Shares the /room/member prefix and map-body form with the gift call above. The result is
     * read as SendMultiEquipRsp instead.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/member/equip")
    Observable<HttpResponse<SendMultiEquipRsp>> roomMemberEquip(@Body Map<String, Object> requestBody);

    /**
     * GET with four query values. A long call signature is split across lines, but "pos" is still
     * an ordinary query parameter like the others.
     */
    @GET("/room/sub/rooms")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GetSubRoomListRsp>> roomSubRooms(@Query("uid") long uid, @Query("roomId") long roomId, @Query(
            "pos") int pos, @Query("len") int len);

    /**
     * Room chat messages are posted as a map. The reply type SendMessageRsp is separate from the
     * /chat endpoints' ChatMessage near the end of the interface.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/message")
    Observable<HttpResponse<SendMessageRsp>> roomMessage(@Body Map<String, Object> requestBody);

    /**
     * Removing a member is a POST with a map body. Which user and room are meant comes entirely
     * from the map's keys.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/member/kick")
    Observable<HttpResponse<KickRoomUsrRsp>> roomMemberKick(@Body Map<String, Object> requestBody);

    /**
     * Posts a map to /room/reenter and expects a ReenterRsp payload.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/reenter")
    Observable<HttpResponse<ReenterRsp>> roomReenter(@Body Map<String, Object> requestBody);

    /**
     * Seat membership and seat state are two separate endpoints under /room/seat with different
     * response types, so changing who sits and changing the seat itself are distinct requests.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/seat/member/update")
    Observable<HttpResponse<OnRoomSeatRsp>> roomSeatMemberUpdate(@Body Map<String, Object> requestBody);

    /**
     * The map body selects the seat and the new state. Nothing in the signature limits which
     * values may be sent.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/seat/state/update")
    Observable<HttpResponse<SetRoomSeatRsp>> roomSeatStateUpdate(@Body Map<String, Object> requestBody);

    /**
     * The lock change is a POST. The current lock state is read with the roomState GET further
     * down, which returns GetRoomLockRsp.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/lock/update")
    Observable<HttpResponse<SwitchRoomLockRsp>> roomLockUpdate(@Body Map<String, Object> requestBody);

    /**
     * Both ids are longs sent as query parameters. Retrofit writes them as decimal strings.
     */
    @GET("/room/members")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GetRoomUsersRsp>> roomMembers(@Query("uid") long uid, @Query("roomId") long roomId);

    /**
     * Permission and microphone updates share the /room/member prefix and map-body form. Each
     * returns its own response type.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/member/permission/update")
    Observable<HttpResponse<SetRoomUserPMSNRsp>> roomMemberPermissionUpdate(@Body Map<String, Object> requestBody);

    /**
     * Posts the microphone change as a map. The response type is SetRoomUserMICRsp.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/member/mic/update")
    Observable<HttpResponse<SetRoomUserMICRsp>> roomMemberMicUpdate(@Body Map<String, Object> requestBody);

    /**
     * Reads the room's lock state as GetRoomLockRsp, which is the read side of the roomLockUpdate
     * POST.
     */
    @GET("/room/state")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GetRoomLockRsp>> roomState(@Query("uid") long uid, @Query("roomId") long roomId);

    /**
     * 输入密码进入上锁房间
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/locked/enter")
    Observable<HttpResponse<GetRoomInfoRsp>> inputRoomPw(@Body Map<String, Object> requestBody);

    /**
     * Three calls yield GetRoomInfoRsp: the password entry above, this GET and the POST below, so
     * one handler can process all three results. If location is null, Retrofit omits that query
     * parameter.
     */
    @GET("/room/effective/enter")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GetRoomInfoRsp>> getEnterRoomInfo(@Query("roomId") long roomId, @Query("location") String location);

    /**
     * Room info is fetched by POST with a map body rather than by query parameters. It returns the
     * same GetRoomInfoRsp as the two entry calls.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/base/info/getRoomInfo")
    Observable<HttpResponse<GetRoomInfoRsp>> getRoomInfo(@Body Map<String, Object> requestBody);

    /**
     * The reply type ChangeRoomTypeRsp is also used by supportAccusationAccuse further down.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/type/update")
    Observable<HttpResponse<ChangeRoomTypeRsp>> roomTypeUpdate(@Body Map<String, Object> requestBody);

    /**
     * Posts a map under /room/music/timbre. The response type is MusicTimbreRsp.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/music/timbre/update")
    Observable<HttpResponse<MusicTimbreRsp>> roomMusicTimbreUpdate(@Body Map<String, Object> requestBody);

    /**
     * Posts a follow-push request as a map and expects a PushFollowRsp payload.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/push/follow")
    Observable<HttpResponse<PushFollowRsp>> roomPushFollow(@Body Map<String, Object> requestBody);

    /**
     * The payload is deserialized as a Long, so the converter must find a JSON number there. A
     * null or non-numeric value depends on how HttpResponse and the converter handle it.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/heartbeat")
    Observable<HttpResponse<Long>> roomHeartbeat(@Body Map<String, Object> requestBody);

    /**
     * Posts to the room games endpoint and expects a GetGameSingleRandRsp payload.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/games/singleRand")
    Observable<HttpResponse<GetGameSingleRandRsp>> roomGamesSingleRand(@Body Map<String, Object> requestBody);

    /**
     * Seat music is a third /room/seat update endpoint, alongside member and state. It returns
     * SetRoomSeatMusicRsp.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/seat/music/update")
    Observable<HttpResponse<SetRoomSeatMusicRsp>> roomSeatMusicUpdate(@Body Map<String, Object> requestBody);


    /**
     * A GET keyed only by roomId that returns the room's RoomGameConfig.
     */
    @GET("/room/base/game/config")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RoomGameConfig>> getRoomGameConfig(@Query("roomId") long roomId);

    /**
     * getEmoji is sent as an int query value rather than a boolean. The payload is a list of
     * history items.
     */
    @GET("/room/msgCache/getMsg")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<RoomHistoryMsgItem>>> getRoomHistoryMsg(@Query("roomId") long roomId, @Query("getEmoji") int getEmoji);


    @GET("/room/card/random/pair")
    Observable<HttpResponse<RandomPair>> getRoomNextAndPre(@Query("roomId") long roomId, @Query("pos") int pos, @Query("step") int step, @Query("refresh") int refresh);


    /**
     * Declares no Accept header. The payload is read as a String, so any structured result must be
     * parsed by the caller.
     */
    @POST("/room/chat/single/updateOrderSwitch")
    Observable<HttpResponse<String>> updateOrderSwitch(@Body Map<String, Object> requestBody);

    /**
     * Same form as updateOrderSwitch: a map body posted under /room/chat/single and a String
     * payload.
     */
    @POST("/room/chat/single/updatePrice")
    Observable<HttpResponse<String>> updatePrice(@Body Map<String, Object> requestBody);

    /**
     * Paging uses page and pageSize here, while other endpoints use pos/len or page/size. The
     * parameter names must match each endpoint.
     */
    @GET("/room/chat/single/hostList")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<HostItem>>> getSingleHostList(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Takes no arguments. The server identifies the host from the request itself.
     */
    @GET("/room/chat/single/getHostIncome")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<HostIncome>> getHostIncome();

    /**
     * date is a String query value, sent unchanged. Its expected format is set by the server, not
     * checked here.
     */
    @GET("/room/chat/single/order/list")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<HostOrder>>> getHostOrderList(@Query("date") String date, @Query("page") int page,
                                                               @Query("pageSize") int pageSize);

    /**
     * Reads the HostPriceConfig that pairs with the updatePrice POST above.
     */
    @GET("/room/chat/single/getConfig")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<HostPriceConfig>> getHostPriceConfig();
    /**************************************************************************************************/

    @GET("/config/store/config/list")
    Observable<HttpResponse<StoreConfig>> getStoreConfig();

    /**
     * Returns the list of popup activity items. This call takes no parameters.
     */
    @GET("/config/activity/popups/list")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<PopupActItem>>> getPopupList();


    /**
     * The AdvertConfigRsp payload type is not imported, so it resolves from this same package.
     */
    @GET("/config/support/advert/getConfig")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<AdvertConfigRsp>> getAppAdvertConfig();

    /**
     * Declares no Accept header and takes no parameters.
     */
    @GET("/config/gift/showConfig")
    Observable<HttpResponse<GiftConfig>> getGiftConfig();

    /**
     * The path uses the segment "tap" as written, and the room list below posts to the same
     * /home/list/tap prefix.
     */
    @GET("/home/list/tap/list")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<HomeTabListEntry>> getHomeTabList();

    /**
     * The home room list is fetched by POST with a map body. The tab or area selection travels in
     * the map's keys.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/home/list/tap/area/rooms")
    Observable<HttpResponse<HomeRoomListEntry>> getHomeRoomList(@Body Map<String, Object> requestBody);

    /**
     * A parameterless GET that returns a list of top recommendation beans.
     */
    @GET("/home/topRec/list")
    Observable<HttpResponse<List<HomeTopRecBean>>> getTopRecList();

    /**
     * The broadcastId and size query values select which broadcast items come back.
     */
    @GET("/wallet/broadcast/getList")
    Observable<HttpResponse<List<BroadcastItem>>> broadcastList(@Query("broadcastId") long broadcastId, @Query("size") int size);

    /**
     * Reads the WalletInfo payload. No parameters are sent.
     */
    @GET("/wallet/wallet/acquire")
    Observable<HttpResponse<WalletInfo>> getWallet();

    /**
     * Returns a HeadWearEntry. The path segment "headFrame" differs from the method name, so
     * search by path when tracing server logs.
     */
    @GET("/wallet/headFrame/listConf")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<HeadWearEntry>> getHeadWareConfig();

    /**
     * Returns the caller's gift backpack counts as GiftCountList.
     */
    @GET("/wallet/giftBackpack/my")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GiftCountList>> getGiftCount();

    /**
     * The short top-three ranking is a POST with a map body, while the detailed ranking below is a
     * GET keyed by roomId.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/wallet/room/rank/simple")
    Observable<HttpResponse<RoomRankThree>> getTopThreeRank(@Body Map<String, Object> requestBody);

    /**
     * Sends Accept and Content-Encoding headers together. The payload type UserRoomRankRsp
     * resolves from this package.
     */
    @GET("/wallet/room/rank/detail")
    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    Observable<HttpResponse<UserRoomRankRsp>> getRoomRank(@Query("roomId") long roomId);

    /**
     * Wallet detail pages use page and pageSize query values.
     */
    @GET("/wallet/wallet/detail")
    Observable<HttpResponse<WalletDetailList>> walletWalletDetail(@Query("page") int page,
                                                                  @Query("pageSize") int pageSize);

    /**
     * Exchange requests post a map and read a String payload. Rates are obtained separately from
     * walletExchangeExchangeInfo.
     */
    @POST("/wallet/exchange/exchange")
    Observable<HttpResponse<String>> walletExchangeExchange(@Body Map<String, Object> requestBody);

    /**
     * Returns the ExchangeGoldItem data that supports the exchange POST above.
     */
    @GET("/wallet/exchange/exchangeInfo")
    Observable<HttpResponse<ExchangeGoldItem>> walletExchangeExchangeInfo();

    /**
     * Ticket exchange info, paired with the ticket run POST below.
     */
    @GET("/wallet/exchange/ticket/info")
    Observable<HttpResponse<ExchangeTicketItem>> walletExchangeTicketInfo();

    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's own path instead of
     * the host root. The two resolve to the same URL only when the base URL has no path.
     */
    @POST("wallet/exchange/ticket/run")
    Observable<HttpResponse<String>> walletExchangeTicketRun(@Body Map<String, Object> requestBody);

    /**
     * Chat income is queried by GET with date and paging, but gift and room income below are POSTs
     * with map bodies, so the three income calls are not interchangeable in form.
     */
    @GET("/wallet/income/chat")
    Observable<HttpResponse<List<IncomDetailItem>>> walletIncomeChat(@Query("date") String date, @Query("page") int page,
                                                                     @Query("pageSize") int pageSize);

    /**
     * Income detail by gift is posted as a map and returns a list of IncomDetailItem, the same
     * element type as the chat and room income calls.
     */
    @POST("/wallet/income/gift")
    Observable<HttpResponse<List<IncomDetailItem>>> walletIncomeGift(@Body Map<String, Object> requestBody);

    /**
     * Takes no arguments and returns the WalletIncome summary.
     */
    @GET("/wallet/income/my")
    Observable<HttpResponse<WalletIncome>> walletIncomeMy();

    /**
     * Same body and response form as walletIncomeGift, under /wallet/income/room.
     */
    @POST("/wallet/income/room")
    Observable<HttpResponse<List<IncomDetailItem>>> walletIncomeRoom(@Body Map<String, Object> requestBody);

    /**
     * Parameterless GET that returns WeekIncome.
     */
    @GET("/wallet/income/week")
    Observable<HttpResponse<WeekIncome>> walletIncomeWeek();

    /**
     * Both pay endpoints return PayResult, so one result handler can serve either. Only the path
     * and the expected map keys differ.
     */
    @POST("/wallet/pay/acquire")
    Observable<HttpResponse<PayResult>> walletPayAcquire(@Body Map<String, Object> requestBody);

    /**
     * Posts an order to the v2 pay path and expects PayResult.
     */
    @POST("/wallet/pay/order/v2")
    Observable<HttpResponse<PayResult>> walletPayOrderV2(@Body Map<String, Object> requestBody);

    /**
     * app is a String query value. If it is null, Retrofit leaves the parameter out entirely.
     */
    @GET("/wallet/recharge/propertyInfo/v2")
    Observable<HttpResponse<WalletData>> walletRechargePropertyInfoV2(@Query("app") String app);

    /**
     * Returns FirstRecharge, whose class lives in the recharge package next to this one.
     */
    @GET("/wallet/recharge/act/info")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<FirstRecharge>> getFirstRecharge();

    /**
     * Reads the cumulative recharge list. The claim POST that follows targets the same
     * /wallet/recharge/cumulate prefix.
     */
    @GET("/wallet/recharge/cumulate/list")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<TotalRecharge>> getRechargeList();

    /**
     * Posts a map to claim from the cumulative recharge list and reads a String payload.
     */
    @POST("/wallet/recharge/cumulate/draw")
    Observable<HttpResponse<String>> getRechargeDraw(@Body Map<String, Object> requestBody);

    /**
     * The payload type is Object, so callers receive whatever the converter produces for that JSON
     * and must inspect or cast it themselves.
     */
    @POST("/wallet/grade/reward")
    Observable<HttpResponse<Object>> gradeReward(@Body Map<String, Object> requestBody);

    /**
     * Both PK result and leave return GameIPKWinNotify. The status call below returns GameInfo
     * instead.
     */
    @GET("/room/game/pk/result")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GameIPKWinNotify>> pkReuslt(@Query("gameId") long gameId);

    /**
     * A GET that takes no parameters under /room/game/pk.
     */
    @GET("/room/game/pk/leave")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GameIPKWinNotify>> pkSquareLeave();

    /**
     * Reads the PK GameInfo for one roomId.
     */
    @GET("/room/game/pk/info")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GameInfo>> pkStatus(@Query("roomId") long roomId);

    /**
     * The int type query value selects which banner set is returned as a PageBannerEntry.
     */
    @GET("/home/list/banner/getNewHeader")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<PageBannerEntry>> getHomePageBanner(@Query("type") int type);

    /**
     * Takes no arguments and returns a RoomGeneralizeEntry from the banner prefix.
     */
    @GET("/home/list/banner/getInRoom")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RoomGeneralizeEntry>> getInRoom();

    /**
     * Posts a map of photo edits and expects EditPhotoListRsp.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/photo/edit")
    Observable<HttpResponse<EditPhotoListRsp>> userPhotoEdit(@Body Map<String, Object> requestBody);

    //关系列表
    @GET("/user/relation")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GetRelaListRsp>> userRelation(@Query("uid") long uid, @Query("type") int type,
                                                          @Query("pos") int pos, @Query("len") int len);

    /**
     * Returns a list of RelationshipDetails for one uid.
     */
    @GET("/user/relation/intro")
    Observable<HttpResponse<List<RelationshipDetails>>> relationIntro(@Query("uid") long uid);

    @POST("/user/couples/release")
    Observable<HttpResponse<String>> relationRelease();

    /**
     * The int argument is sent under the query name lastMsgId, not the Java name msgId, together
     * with len.
     */
    @GET("/user/faq/list")
    Observable<HttpResponse<List<FaqChatItem>>> userFaqList(@Query("lastMsgId") int msgId,
                                                            @Query("len") int len);

    /**
     * Parameterless GET that returns a list of FaqCategory.
     */
    @GET("/user/faq/frequent")
    Observable<HttpResponse<List<FaqCategory>>> userFaqFrequent();

    /**
     * Posts a question as a map body and reads a String payload.
     */
    @POST("/user/faq/ask")
    Observable<HttpResponse<String>> userFaqAsk(@Body Map<String, Object> requestBody);

    //查询用户在当前房间的好友列表
    @GET("/user/friends/audience")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GetInRoomRelaListRsp>> userFriendsAudience(@Query("uid") long uid, @Query("type") int type);

    /**
     * A single-user lookup by uid. Batch lookups go through queryBatchUserInfo near the top.
     */
    @GET("/user/info")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GetUserInfoRsp>> userInfo(@Query("uid") long uid);

    /**
     * Posts a map to /user/fans/update and expects UpdateNewFanIdRsp.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/fans/update")
    Observable<HttpResponse<UpdateNewFanIdRsp>> userFansUpdate(@Body Map<String, Object> requestBody);

    /**
     * uid and tid are both longs. If location is null, it is dropped from the query string.
     */
    @GET("/user/profile")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GetUsrCardRsp>> userProfile(@Query("uid") long uid, @Query("tid") long tid, @Query(
            "location") String location);

    /**
     * Relationship changes are posted as a map and answered with EditRelaListRsp.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/relation/update")
    Observable<HttpResponse<EditRelaListRsp>> userRelationUpdate(@Body Map<String, Object> requestBody);

    /**
     * Shares the UpdateMUserInfoRsp result type with userInfoUpdate, but sends a map instead of a
     * UserInfo object.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/avatar/update")
    Observable<HttpResponse<UpdateMUserInfoRsp>> userAvatarUpdate(@Body Map<String, Object> requestBody);


    /**
     * The only endpoint under /api. It posts the token map and reads a String payload.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/reportFcmToken")
    Observable<HttpResponse<String>> reportFcmToken(@Body Map<String, Object> requestBody);


    /**
     * Returns the relation counts for one uid as GetRelaInfoRsp.
     */
    @GET("/user/relation/statistic")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GetRelaInfoRsp>> userRelationStatistic(@Query("uid") long uid);

    /**
     * Daily and growth task lists return the same List<TaskItem> type, so one list view can render
     * both.
     */
    @GET("/wallet/task/commonDetail")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<TaskItem>>> getDailyTaskList();

    /**
     * Growth task list read from /wallet/task/growthDetail.
     */
    @GET("/wallet/task/growthDetail")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<TaskItem>>> getImprovementTaskList();

    /**
     * Posts a map to mark a task finished and reads a String payload.
     */
    @POST("/wallet/task/finish")
    Observable<HttpResponse<String>> taskFinish(@Body Map<String, Object> requestBody);

    /**
     * POST with no parameters, so an empty body is sent. The reward comes back as TaskSignReward.
     */
    @POST("/wallet/task/sign")
    Observable<HttpResponse<TaskSignReward>> taskSign();

    /**
     * Reads the sign-in schedule as TaskDaily.
     */
    @GET("/wallet/task/signDetail")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<TaskDaily>> getTaskSignList();

    @POST("/support/feedback/submit")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<String>> feedbackSubmit(@Body Map<String, Object> requestBody);

    /**
     * The accusation result is parsed as ChangeRoomTypeRsp, the same type as roomTypeUpdate.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/support/accusation/accuse")
    Observable<HttpResponse<ChangeRoomTypeRsp>> supportAccusationAccuse(@Body Map<String, Object>
                                                                                requestBody);
    /**
     * Posts a map under /support/appOper and reads a String payload.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/support/appOper/leaveMic")
    Observable<HttpResponse<String>> uploadLeaveMicInfo(@Body Map<String, Object> requestBody);


    /**
     * Parameterless GET that returns the common RoomConfig.
     */
    @GET("/room/base/common/config")
    Observable<HttpResponse<RoomConfig>> getRoomConfig();
/**************************************************************************************************/

    @GET("/user/music/list/hot/")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<Music>>> hotMusic(@Query("page") int page, @Query("size") int size);

    /**
     * Like hotMusic, the path ends in a slash, and Retrofit keeps that slash in the request URL.
     */
    @GET("/user/music/list/my/")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<Music>>> myMusic(@Query("page") int page, @Query("size") int size);

    /**
     * If keyword is null, Retrofit omits the keyword parameter. Otherwise the value is URL-encoded
     * into the query.
     */
    @GET("/user/music/search/")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<Music>>> searchMusic(@Query("page") int page, @Query("size") int size, @Query("keyword") String keyword);

    /**
     * Adds to the user's music list by posting a map, and reads a String payload.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/music/list/addMy/")
    Observable<HttpResponse<String>> addMusic(@Body Map<String, Object> requestBody);

    /**
     * Marked deprecated, so the compiler warns at call sites. Retrofit still generates a working
     * request for it.
     */
    @Deprecated
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/music/upload/")
    Observable<HttpResponse<String>> uploadMusic(@Body Map<String, Object> requestBody);

    /**
     * Removes music from the user's list through a POST to delMy. This is not an HTTP DELETE.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/music/list/delMy/")
    Observable<HttpResponse<String>> deleteMusic(@Body Map<String, Object> requestBody);

    /**************************************************************************************************/


    @GET("/wallet/ranking/getConfigList")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<RankingConfig>>> getRankList();

    /**
     * 删除聊天消息
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/message/clean")
    Observable<HttpResponse<String>> clearChatRoom(@Body Map<String, Object> body);

    /**
     * likeValue清零
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/base/likeValue/clear")
    Observable<HttpResponse<String>> clearLikeValue(@Body Map<String, Object> body);

    /**
     * 获取广播数据
     */
    @GET("/wallet/broadcast/getBroadcastData")
    Observable<HttpResponse<BroadcastData>> getBroadcastData();

    /**
     * 用户使用广播
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/wallet/broadcast/userSendBroadcast")
    Observable<HttpResponse<BroadcastInfo>> userSendBroadcast(@Body Map<String, Object> body);


    /**************************************************************************************************/
    @GET("/support/app/getAppCfg")
    Observable<HttpResponse<AppConfig>> getAppConfig();

    /**
     * 用户上报事件
     */
    @POST("/support/report/userAction")
    Observable<HttpResponse<String>> reportUserAction(@Body Map<String, Object> requestBody);
    /**
     * 上报用户打开的push信息，
     */
    @POST("/support/report/pushMsg/click")
    Observable<HttpResponse<String>> reportClickPushMsg(@Body Map<String, Object> requestBody);
    /**
     * 上报用户收到的push信息，
     */
    @POST("/support/report/pushMsg/receive")
    Observable<HttpResponse<String>> reportReceivePushMsg(@Body Map<String, Object> requestBody);

    /**
     * 上报客户端错误信息
     */
    @POST("/support/report/clientError")
    Observable<HttpResponse<String>> appReportInfo(@Body Map<String, Object> body);
    /**
     * 上报渠道跟踪数据
     */
    @POST("/support/report/traceInfo")
    Observable<HttpResponse<String>> chnlReportTraceInfo(@Body RequestBody body);


    /**
     * 搜索用户
     */
    @GET("/search/user")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<SearchUsrRsp>> searchUser(@Query("uid") long uid, @Query("keys") String keys, @Query("pos") int pos, @Query("len") int len,@Query("refresh") boolean refresh);
    /**
     * 搜索房间
     */
    @GET("/search/room")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<SearchRoomRsp>> searchRoom(@Query("uid") long uid, @Query("keys") String keys, @Query("pos") int pos, @Query("len") int len,@Query("refresh") boolean refresh);

    /**
     * 客户端抽奖 配置
     */
    @GET("/config/gift/luckyDipGift/config/all")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<Map<String,List<Integer>>>>> getAllLuckyDipGift();

    /**
     * 获取app升级的相关信息
     */
    @GET("/support/app/getAppUpInfo")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GetAppUpInfoRsp>> getAppUpInfo(@Query("channel") String channel, @Query("platform") int platform, @Query("sVersion") String sVersion);

    /**
     * 上报客户端手机信息
     */
    @GET("/support/report/clientPhone")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<LuckyGiftBean>> clientPhone(@Query("phone") String phone);

    /**
     * 获取禁言状态
     */
    @GET("/user/silent")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<SilentBean>> getSilentStatus();


    /**
     * 房间配置
     */
    @GET("/room/enter/config")
    Observable<HttpResponse<EnterRoomConfig>> getEnterRoomConfig();

    /**
     * 公共配置
     */
    @POST("/config/config/{version}")
    Observable<HttpResponse<CommonConfig>> getCommonConfig(@Path("version") String version,@Body Map<String, Object> maps);


    /**
     * Reads UserConfig. The update call below posts changes to /user/config/update.
     */
    @GET("/user/config/my")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<UserConfig>> getUserConfig();

    /**
     * The method name differs from its path. Search by /user/config/update when matching it to
     * server routes.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/config/update")
    Observable<HttpResponse<String>> updateMatchConfig(@Body Map<String, Object> body);

    /**
     * Deprecated config read. The newer getRoomType below returns a list of RoomTypeInfo instead
     * of a RoomInfoType.
     */
    @Deprecated
    @GET("/config/rtype/all")
    Observable<HttpResponse<RoomInfoType>> getRoomInfoType();

    /**
     * Parameterless GET that returns a list of RoomTypeInfo.
     */
    @GET("/home/getRoomType")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<RoomTypeInfo>>> getRoomType();

    //*****************************************live*******************************************************************//
    /**
     * 获取活动配置
     */
    @GET("/room/host/activity/config")
    Observable<HttpResponse<ActivityPublish>> activityConfig();

    /**************************************************************************************************/


    /**
     * 环聊相关
     */
    @DELETE("/chat/session")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<String>> delChatSession(@Query("gid") String gid);

    /**
     * Returns the latest sessions for one uid as a list of Conversation.
     */
    @GET("/chat/session/latest")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<Conversation>>> getChatSession(@Query("uid") long uid);
    /**
     * Shares the /chat/session path with the DELETE above. Only the verb tells them apart: POST
     * creates from a map body, and DELETE removes by the gid query.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/chat/session")
    Observable<HttpResponse<Conversation>> createChatSession(@Body Map<String, Object> body);

    /**
     * Shares /chat/message with the GET below. POST sends one message and returns the stored
     * ChatMessage.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/chat/message")
    Observable<HttpResponse<ChatMessage>> sendChatMessage(@Body Map<String, Object> body);
    /**
     * Pages a session's messages by gid, uid, offset and size. The page contents and order are
     * decided by the server.
     */
    @GET("/chat/message")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<ChatMessage>>> getChatMessage(@Query("gid") String gid,@Query("uid") long uid,@Query("offset") int offset,@Query("size") int size);

    /**
     * Lists the ChatMember entries for a session gid and uid.
     */
    @GET("/chat/members")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<ChatMember>>> getChatMembers(@Query("gid") String gid,@Query("uid") long uid);


    /**
     * 获取活动最新的
     */
    @GET("/room/host/activity/hasNew")
    Observable<HttpResponse<Integer>> hasNewAct(@Query("userTime") long userTime, @Query("officialTime") long officialTime);

    /**
     *获取我的活动列表
     */
    @GET("room/host/activity/my")
    Observable<HttpResponse<List<ActivityItem>>> activityMy();

    /**
     * 活动发布
     * 发布活动
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/host/activity/publish")
    Observable<HttpResponse<String>> activityPublish(@Body Map<String, Object> body);

    /**
     * Registration is posted as a map and read back as a String. Cancelling a registration uses
     * the cancelRegister call that follows.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/host/activity/register")
    Observable<HttpResponse<String>> activityReg(@Body Map<String, Object> body);

    /**
     * 取消报名活动
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/host/activity/cancelRegister")
    Observable<HttpResponse<String>> activityCancelReg(@Body Map<String, Object> body);

    /**
     * 申请下架活动
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/host/activity/cancel")
    Observable<HttpResponse<String>> activityCancel(@Body Map<String, Object> body);

    /**
     * 确认下架活动
     */
    @POST("/room/host/activity/confirmCancel")
    Observable<HttpResponse<String>> activityConfirmCancel(@Body Map<String, Object> body);

    /**
     * 推荐活动列表
     */
    @GET("room/host/activity/recommend")
    Observable<HttpResponse<List<ActivityItem>>> activityRecommend(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Like the other relative activity paths, this one has no leading slash, so it resolves under
     * the base URL's path.
     */
    @GET("room/host/activity/getOfficialList")
    Observable<HttpResponse<List<ActivityItem>>> activityOfficialList(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 已报名活动
     */
    @GET("room/host/activity/myRegistered")
    Observable<HttpResponse<List<ActivityItem>>> activityMyRegistered();

    /**
     * 点赞声音
     */
    @POST("/wallet/host/likeVoice")
    Observable<HttpResponse<String>> likeVoice(@Body Map<String, Object> requestBody);

    /**
     * 上传声音
     */
    @POST("/wallet/host/uploadVoice")
    Observable<HttpResponse<String>> uploadVoice(@Body Map<String, Object> requestBody);

    /**
     * Parameterless GET that returns the list of VoiceCard.
     */
    @GET("/user/voice/getCardList")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<VoiceCard>>> getCardList();

    /**
     * Six int query values are sent in the order declared: page, size, gender, refresh, offset and
     * oldGender. Swapping two of them at a call site still compiles.
     */
    @GET("/user/voice/random")
    Observable<HttpResponse<List<UserVoice>>> getVoices(@Query("page") int page, @Query("size") int size,
                                                        @Query("gender") int gender, @Query("refresh") int refresh,
                                                        @Query("offset") int offset, @Query("oldGender") int oldGender);

}
