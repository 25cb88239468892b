/*
 * Holds the strings shared by senders and handlers of CC components: component names, action
 * names, and keys for params and result data. CC routes by component name and AppComponentHandler
 * switches on action name, so a value must match exactly on both sides. Because every value is a
 * compile-time constant, AppComponentHandler can use them as switch case labels. Making them
 * non-final would break those cases. Some entries are not action names at all:
 * SINGLE_CHAT_IS_CHATTING is a result key, and the single-chat UID, NAME and PRICE entries plus
 * LUCKY_BOX_INIT_KEY_GET_INFO are param keys.
 */
package com.melnotia.maimai.component;

public class ComponentKeys {

    public static final String SINGLE_CHAT_COMPONENT = "SingleChatComponent";
    /**
     * AppComponentHandler.getName returns this value, so every APP_ action below reaches that
     * handler only when sent to this component.
     */
    public static final String APP_COMPONENT = "AppComponent";


    /**
     * SingleChat
     */

    public static final String SINGLE_CHAT_INIT = "SingleChatInit";

    /**
     * ComponentLauncher.callSingleChat sends this action together with the three param keys that
     * follow.
     */
    public static final String SINGLE_CHAT_CALL = "SingleChatCall";

    public static final String SINGLE_CHAT_UID = "SingleChatUid";
    public static final String SINGLE_CHAT_NAME = "SingleChatName";
    public static final String SINGLE_CHAT_PRICE = "SingleChatPrice";
    /**
     * SINGLE_CHAT_CHATTING is the action sent, and SINGLE_CHAT_IS_CHATTING is the key
     * ComponentLauncher.isSingleChatting reads from the returned data.
     */
    public static final String SINGLE_CHAT_CHATTING = "SingleChatChatting";
    public static final String SINGLE_CHAT_IS_CHATTING = "SingleChatIsChatting";
    public static final String SINGLE_CHAT_CLOSE = "SingleChatClose";


    /**
     * APP
     */
    public static final String APP_OPEN_WEB = "AppOpenWeb";
    public static final String APP_LOGOUT = "AppLogout";
    public static final String APP_OPEN_SERVICE_PAGE = "AppOpenServicePage";
    public static final String APP_OPEN_PRIVACY_PAGE = "AppOpenPrivacyPage";
    public static final String APP_GO_HOME_PAGE = "AppGoHomePage";
    public static final String APP_NEW_USER = "AppNewUser";
    public static final String APP_GO_PERSONAL_PAGE = "AppGoPersonalPage";
    public static final String APP_GO_RECHARGE = "AppGoRecharge";
    public static final String APP_GO_USER_EDIT = "AppGoUserEdit";
    /**
     * Used both as the action name and as the param key holding the boolean that
     * AppComponentHandler posts.
     */
    public static final String APP_ROOM_BOX = "AppRoomBox";
    /**
     * Also both action name and param key, this time for an int defaulting to 0.
     */
    public static final String APP_ROOM_ICON_ROTATE = "AppRoomIconRotate";
    public static final int INT_VALUE_1 = 1;
    public static final int INT_VALUE_2 = 2;
    public static final int INT_VALUE_3 = 3;
    public static final int INT_VALUE_4 = 4;

    /**
     * Login
     */
    public static final String LOGIN_COMPONENT = "LoginComponent";

    public static final String LOGIN_INIT = "LoginInit";

    public static final String LOGIN_GO_LOGIN = "LoginGoLogin";

    public static final String LOGIN_GET_USER = "LoginGetUser";
    public static final String LOGIN_LOGOUT = "LoginLogout";


    /**
     * Roulette
     */
    public static final String ROULETTE_COMPONENT = "RouletteComponent";

    public static final String ROULETTE_INIT = "RouletteInit";
    public static final String ROULETTE_CLOSE = "RouletteClose";
    public static final String ROULETTE_TOGGLE = "RouletteToggle";
    public static final String ROULETTE_CLEAR = "RouletteClear";


    /**
     * Tarot
     */
    public static final String TAROT_COMPONENT = "TarotComponent";

    public static final String TAROT_INIT = "TarotInit";
    public static final String TAROT_CLOSE = "TarotClose";
    public static final String TAROT_TOGGLE = "TarotToggle";
    public static final String TAROT_CLEAR = "TarotClear";


    /**
     * Lucky Box
     */
    public static final String LUCKY_BOX_COMPONENT = "LuckyBoxComponent";
    public static final String LUCKY_BOX_INIT = "LuckyBoxInit";
    /**
     * Param key for the boolean passed by ComponentLauncher.initLuckyBox, sent with
     * LUCKY_BOX_INIT.
     */
    public static final String LUCKY_BOX_INIT_KEY_GET_INFO = "LuckyBoxInitKeyGetInfo";
    public static final String LUCKY_BOX_CLOSE = "LuckyBoxClose";
    public static final String LUCKY_BOX_TOGGLE = "LuckyBoxToggle";
    public static final String LUCKY_BOX_CLEAR = "LuckyBoxClear";


    /**
     * Lottery
     */
    public static final String LOTTERY_COMPONENT = "LotteryComponent";
    public static final String LOTTERY_INIT = "LotteryInit";
    public static final String LOTTERY_CLOSE = "LotteryClose";
    public static final String LOTTERY_TOGGLE = "LotteryToggle";
    public static final String LOTTERY_CLEAR = "LotteryClear";


    /**
     * PK SQUARE
     */
    public static final String PK_COMPONENT = "PKComponent";
    /**
     * Action names for PK_COMPONENT. Values with the ANAME_Pk_ prefix are what ComponentLauncher's
     * PK methods send.
     */
    public static final String PK_OPEN_PK_SQUARE = "ANAME_Pk_openPkSquare";
    public static final String PK_CLOSE_PK_SQUARE = "ANAME_Pk_closePkSquare";
    public static final String PK_BOX_OPEN = "Box_open";
    public static final String PK_BOX_CLOSE = "Box_close";
    public static final String PK_BOX_RESULT_OPEN = "Box_result_open";
    public static final String PK_BOX_RESULT_CLOSE = "Box_result_close";
    public static final String PK_BOX_RESULT_ON_START = "ANAME_Pk_Box_result_onStart";
    public static final String PK_BOX_RESULT_ON_STOP = "ANAME_Pk_Box_result_onStop";
}
