// Stand-in for the app's backend: the state of the backend replacement (accounts, sessions, SMS
// codes, profiles, rooms with their seats and messages, balances, relations, tasks and reports),
// kept in memory.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendState {

    static final long FIRST_UID = 100001;
    /**
     * How long a session token is valid, in seconds (LoginTokenBean.timeout).
     */
    static final int TOKEN_TIMEOUT_SECONDS = 30 * 24 * 3600;
    static final long SMS_CODE_VALID_MS = 10 * 60 * 1000;
    static final long SMS_RESEND_INTERVAL_MS = 60 * 1000;
    /**
     * The birthday (yyyyMMdd) a new account has until the user sets his own: sign-up asks for none.
     */
    static final int DEFAULT_BIRTHDAY = 20000101;

    public static class Account {
        public final long uid;
        public int callingCode;
        public String phone;
        /**
         * Salted SHA-256 of the password, null for an account without a password.
         */
        String passwordHash;
        String salt;
        /**
         * The LoginType of a third-party account (11 Facebook, 13 Google, 14 Snapchat), 0 else.
         */
        public int thirdType;
        public String openId;
        /**
         * True until the new user's first profile is set (/user/info/init).
         */
        public boolean newUser = true;
        public String fcmToken;
        /**
         * The end of the account's ban, in epoch seconds (0 never banned).
         */
        public long bannedUntil;
        /**
         * The wallet balance in coins (WalletInfo.amount).
         */
        public long balance;
        /**
         * Trumpets: each sends one small broadcast for free.
         */
        public int trumpets;
        /**
         * The published voice clip (a file's URL, null for none), its length and who liked it.
         */
        public String voiceUrl;
        public int voiceSeconds;
        public final Set<Long> voiceLikers = new LinkedHashSet<>();
        /**
         * The user's switches (/user/config/my): the match push and following into rooms, 0 on.
         */
        public int matchPush;
        public int followJoin;
        /**
         * Whether the app-rating reward was given (/wallet/grade/reward).
         */
        public boolean gradeRewarded;
        /**
         * The users this one follows, and the users he blocked (/user/relation/update types 3, 1).
         */
        public final Set<Long> following = new LinkedHashSet<>();
        public final Set<Long> blocked = new LinkedHashSet<>();
        /**
         * His fans as his last fetch of his fans list had them: the others are his new fans.
         */
        public final Set<Long> seenFans = new LinkedHashSet<>();
        /**
         * Task ids whose reward was claimed, the days signed in (epoch days) and what was done
         * today (the daily tasks read it).
         */
        public final Set<Long> claimedTasks = new LinkedHashSet<>();
        public final List<Long> signDays = new ArrayList<>();
        public long giftDay = -1;
        public long chatDay = -1;
        /**
         * The coins recharged in all (the cumulative recharge rewards) and the reward tiers whose
         * reward was drawn (/wallet/recharge/cumulate/*).
         */
        public long recharged;
        public final Set<Long> drawnRechargeTiers = new LinkedHashSet<>();
        /**
         * The gifts in his backpack: gift id to count (/wallet/giftBackpack/my).
         */
        public final Map<Integer, Long> backpack = new LinkedHashMap<>();
        /**
         * The gifts he received: gift id to count (the profile card's gifts).
         */
        public final Map<Integer, Long> receivedGifts = new LinkedHashMap<>();
        /**
         * The mount he has equipped, in the app's EquipInfo form (id, name, hUrl its entry
         * effect), or null.
         */
        public JsonObject horse;
        /**
         * The head frame he wears, in the app's EquipInfo form (id, type, name, gUrl), or null.
         */
        public JsonObject head;
        /**
         * The profile in the app's UserInfo JSON form.
         */
        public final JsonObject profile = new JsonObject();

        Account(long uid) {
            this.uid = uid;
        }

        public boolean hasPassword() {
            return passwordHash != null;
        }
    }

    public static class Session {
        public final String token;
        public final long uid;
        public final long issueTime;

        Session(String token, long uid, long issueTime) {
            this.token = token;
            this.uid = uid;
            this.issueTime = issueTime;
        }
    }

    static class SmsCode {
        final String code;
        final long sentAt;

        SmsCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    public static class Room {
        public final long roomId;
        public final long ownerUid;
        /**
         * The room password, "" for an open room.
         */
        public String password = "";
        /**
         * The users in the room, in the order they came in.
         */
        public final Set<Long> members = new LinkedHashSet<>();
        public String name = "";
        public String notice = "";
        public String coverUrl = "";
        public String content = "";
        public int type;
        /**
         * The user on each of the 8 seats (0 for an empty seat) and each seat's mic (eMIC 0 open,
         * 1 closed).
         */
        public final long[] seats = new long[8];
        public final int[] seatMic = new int[8];
        /**
         * Each seat's music right (eMusic 1 on), given by the owner or an admin.
         */
        public final int[] seatMusic = new int[8];
        /**
         * Users who entered the locked room with its password, users kicked out, permissions
         * (uid to ePMSN: 1 admin, 3 sub admin), and the chat lines kept for /room/msgCache/getMsg.
         */
        public final Set<Long> admitted = new LinkedHashSet<>();
        public final Set<Long> kicked = new LinkedHashSet<>();
        public final Map<Long, Integer> permissions = new HashMap<>();
        public final List<JsonObject> messages = new ArrayList<>();
        /**
         * Sub-rooms: a sub-room's parent room (0 for a room of its own); a parent's sub-room
         * switch (subState 0 never opened, 1 open, 2 shut) and its open sub-rooms.
         */
        public long parentRoomId;
        public int subState;
        public final List<Long> subRooms = new ArrayList<>();
        /**
         * The room's sound quality (musicTimbre: 0 standard, 1 data saver, 10 high quality).
         */
        public int musicTimbre;
        /**
         * The gift value each user received in the room (RoomUserInfo.likeValue).
         */
        public final Map<Long, Long> likeValues = new HashMap<>();
        /**
         * Whether the room shows heart values (RoomInfo.likeFeatureEnabled).
         */
        public boolean likeFeatureEnabled;

        Room(long roomId, long ownerUid) {
            this.roomId = roomId;
            this.ownerUid = ownerUid;
        }

        public boolean isLocked() {
            return password != null && password.length() > 0;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextUid = FIRST_UID;

    final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<String, Account> accountsByThirdParty = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    /**
     * Verified numbers: SMS session id to phone key; registerPassword and resetPassword take it.
     */
    private final Map<String, String> smsSessions = new HashMap<>();
    final Map<Long, Room> rooms = new HashMap<>();
    /**
     * Reports (/support/accusation/accuse) as they came, the body plus the reporter's uid.
     */
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> clientErrors = new ArrayList<>();
    /**
     * The words the operators block in room names and notices (lower case).
     */
    public final Set<String> blockedWords = new LinkedHashSet<>();
    /**
     * The launch pop-up activities the operators run (PopupActItem), in order.
     */
    private final List<JsonObject> popups = new ArrayList<>();
    /**
     * The app release the operators published, null for none (/support/app/getAppUpInfo).
     */
    volatile Release release;

    public static class Release {
        public final String version;
        public final String notice;
        public final String url;
        public final boolean force;

        public Release(String version, String notice, String url, boolean force) {
            this.version = version;
            this.notice = notice;
            this.url = url;
            this.force = force;
        }
    }

    /**
     * Publishes a release of the app, as the operators do: for a test's own setup.
     */
    public void publish(Release release) {
        this.release = release;
    }

    static String phoneKey(int callingCode, String phone) {
        return callingCode + "-" + phone;
    }

    // ------------------------------------------------------------------------------------------
    // accounts

    public synchronized Account account(long uid) {
        return accounts.get(uid);
    }

    public synchronized Account accountByPhone(int callingCode, String phone) {
        return accountsByPhone.get(phoneKey(callingCode, phone));
    }

    synchronized Account accountByThirdParty(int type, String openId) {
        return accountsByThirdParty.get(type + ":" + openId);
    }

    /**
     * A new account with its profile and its own room (room id = uid).
     */
    synchronized Account createAccount(String nickname) {
        Account account = new Account(nextUid++);
        JsonObject p = account.profile;
        p.addProperty("lUid", account.uid);
        p.addProperty("iMMId", (int) account.uid);
        p.addProperty("sNick", nickname == null ? "" : nickname);
        p.addProperty("sSign", "");
        p.addProperty("sAvatar", "");
        p.addProperty("iGender", 0);
        p.addProperty("iBirthday", DEFAULT_BIRTHDAY);
        p.addProperty("sCountry", "");
        p.addProperty("sCity", "");
        p.addProperty("sLanguage", "");
        p.addProperty("iGrade", 0);
        p.addProperty("lRich", 0L);
        p.addProperty("lCharm", 0L);
        p.addProperty("iRichLevel", 0);
        p.addProperty("iCharmLevel", 0);
        // The end of a mute, in epoch seconds as UserInfo and /user/silent have it (0 not muted).
        p.addProperty("silentTime", 0L);
        p.addProperty("iBanTime", 0);
        p.addProperty("canPublishVoice", true);
        accounts.put(account.uid, account);
        rooms.put(account.uid, new Room(account.uid, account.uid));
        return account;
    }

    synchronized Account createPhoneAccount(int callingCode, String phone) {
        Account account = createAccount("");
        account.callingCode = callingCode;
        account.phone = phone;
        account.profile.addProperty("sPhone", phone);
        accountsByPhone.put(phoneKey(callingCode, phone), account);
        return account;
    }

    synchronized Account createThirdPartyAccount(int type, String openId, String nickname) {
        Account account = createAccount(nickname);
        account.thirdType = type;
        account.openId = openId;
        accountsByThirdParty.put(type + ":" + openId, account);
        return account;
    }

    synchronized void setPassword(Account account, String password) {
        account.salt = Long.toHexString(random.nextLong());
        account.passwordHash = hash(account.salt, password);
    }

    synchronized boolean checkPassword(Account account, String password) {
        return account.passwordHash != null && password != null
                && account.passwordHash.equals(hash(account.salt, password));
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // sessions

    /**
     * Ends the account's sessions (one account is logged in on one device); returns their tokens.
     */
    synchronized List<String> endSessions(long uid) {
        List<String> ended = new ArrayList<>();
        for (Session session : new ArrayList<>(sessions.values())) {
            if (session.uid == uid) {
                sessions.remove(session.token);
                ended.add(session.token);
            }
        }
        return ended;
    }

    synchronized Session newSession(Account account) {
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), account.uid,
                System.currentTimeMillis());
        sessions.put(session.token, session);
        return session;
    }

    /**
     * The account of a valid token, or null.
     */
    public synchronized Account accountByToken(String token) {
        if (token == null || token.length() == 0) {
            return null;
        }
        Session session = sessions.get(token);
        if (session == null) {
            return null;
        }
        if (System.currentTimeMillis() - session.issueTime > TOKEN_TIMEOUT_SECONDS * 1000L) {
            sessions.remove(token);
            return null;
        }
        return accounts.get(session.uid);
    }

    // ------------------------------------------------------------------------------------------
    // SMS codes

    /**
     * A new 6-digit code for the number, or null while the last one is younger than the resend
     * interval.
     */
    synchronized String newSmsCode(int callingCode, String phone) {
        String key = phoneKey(callingCode, phone);
        long now = System.currentTimeMillis();
        SmsCode last = smsCodes.get(key);
        if (last != null && now - last.sentAt < SMS_RESEND_INTERVAL_MS) {
            return null;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(key, new SmsCode(code, now));
        return code;
    }

    public synchronized String lastSmsCode(int callingCode, String phone) {
        SmsCode code = smsCodes.get(phoneKey(callingCode, phone));
        return code == null ? null : code.code;
    }

    /**
     * Whether code is the number's valid code; a matching code is used up.
     */
    synchronized boolean useSmsCode(int callingCode, String phone, String code) {
        String key = phoneKey(callingCode, phone);
        SmsCode sent = smsCodes.get(key);
        if (sent == null || code == null || !sent.code.equals(code.trim())
                || System.currentTimeMillis() - sent.sentAt > SMS_CODE_VALID_MS) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    /**
     * The image code a number must type before its next SMS code: phone key to {sessionId, text}.
     */
    private final Map<String, String[]> captchas = new HashMap<>();

    /**
     * A new image code for the number (it replaces the last one); returns its session id.
     */
    synchronized String newCaptcha(int callingCode, String phone) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append("ABCDEFGHJKMNPQRSTUVWXYZ23456789".charAt(random.nextInt(31)));
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        captchas.put(phoneKey(callingCode, phone), new String[]{id, text.toString()});
        return id;
    }

    /**
     * The text of the image code of this session, or null.
     */
    synchronized String captchaText(String sessionId) {
        for (String[] captcha : captchas.values()) {
            if (captcha[0].equals(sessionId)) {
                return captcha[1];
            }
        }
        return null;
    }

    /**
     * The text of the last image code asked of the number, as its picture shows it; null if none.
     */
    public synchronized String lastCaptcha(int callingCode, String phone) {
        String[] captcha = captchas.get(phoneKey(callingCode, phone));
        return captcha == null ? null : captcha[1];
    }

    /**
     * Whether typed is the number's image code (any case); a matching code is used up.
     */
    synchronized boolean useCaptcha(int callingCode, String phone, String typed) {
        String[] captcha = captchas.get(phoneKey(callingCode, phone));
        if (captcha == null || typed == null || !captcha[1].equalsIgnoreCase(typed.trim())) {
            return false;
        }
        captchas.remove(phoneKey(callingCode, phone));
        return true;
    }

    synchronized String newSmsSession(int callingCode, String phone) {
        String id = UUID.randomUUID().toString().replace("-", "");
        smsSessions.put(id, phoneKey(callingCode, phone));
        return id;
    }

    /**
     * The phone key ("callingCode-phone") a verified SMS session stands for; the session is used up.
     */
    synchronized String useSmsSession(String sessionId) {
        return sessionId == null ? null : smsSessions.remove(sessionId);
    }

    synchronized Account accountByPhoneKey(String phoneKey) {
        return accountsByPhone.get(phoneKey);
    }

    synchronized Account createPhoneAccount(String phoneKey) {
        int dash = phoneKey.indexOf('-');
        return createPhoneAccount(Integer.parseInt(phoneKey.substring(0, dash)), phoneKey.substring(dash + 1));
    }

    // ------------------------------------------------------------------------------------------
    // rooms

    public synchronized Room room(long roomId) {
        return rooms.get(roomId);
    }

    /**
     * A new sub-room of the parent, owned by its creator, with an id no account or room has.
     */
    public synchronized Room createSubRoom(Room parent, long ownerUid) {
        Room room = new Room(nextUid++, ownerUid);
        room.parentRoomId = parent.roomId;
        parent.subRooms.add(room.roomId);
        rooms.put(room.roomId, room);
        return room;
    }

    /**
     * Adds coins to a wallet, as a recharge would (the app's purchase path is billing, which
     * answers unpaid): for a test's own setup.
     */
    public synchronized void credit(long uid, long amount) {
        accounts.get(uid).balance += amount;
        accounts.get(uid).recharged += amount;
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    // ------------------------------------------------------------------------------------------
    // home banners

    /**
     * The home page banners as the operators set them (PageBannerItem: surl, stourl, jumpType 1
     * web page or 2 room, toRoomId).
     */
    private final List<JsonObject> banners = new ArrayList<>();

    public synchronized void addBanner(String imageUrl, int jumpType, String url, long roomId) {
        JsonObject banner = new JsonObject();
        banner.addProperty("surl", imageUrl);
        banner.addProperty("stourl", url);
        banner.addProperty("jumpType", jumpType);
        banner.addProperty("toRoomId", roomId);
        banners.add(banner);
    }

    synchronized List<JsonObject> banners() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject banner : banners) {
            copy.add(banner.deepCopy());
        }
        return copy;
    }

    // ------------------------------------------------------------------------------------------
    // private chats

    /**
     * The members of each private chat session (gid).
     */
    final Map<String, long[]> chatSessions = new HashMap<>();
    /**
     * The messages of each private chat session, oldest first.
     */
    final Map<String, List<JsonObject>> chatMessages = new HashMap<>();

    public synchronized List<JsonObject> chatMessages(String gid) {
        List<JsonObject> messages = chatMessages.get(gid);
        return messages == null ? new ArrayList<JsonObject>() : new ArrayList<>(messages);
    }

    // ------------------------------------------------------------------------------------------
    // system messages

    /**
     * Each user's system messages (SystemMsgItem), oldest first.
     */
    final Map<Long, List<JsonObject>> systemMessages = new HashMap<>();
    private long nextReceiveId = 1;

    /**
     * A plain text system message to the user, as the operators send one: pushed now (seconds).
     */
    public synchronized void sendSystemMessage(long uid, String content) {
        List<JsonObject> messages = systemMessages.get(uid);
        if (messages == null) {
            systemMessages.put(uid, messages = new ArrayList<>());
        }
        JsonObject item = new JsonObject();
        item.addProperty("pushTime", System.currentTimeMillis() / 1000);
        item.addProperty("receiveId", nextReceiveId++);
        item.addProperty("imageText", false);
        item.addProperty("content", content);
        messages.add(item);
    }

    // ------------------------------------------------------------------------------------------
    // couples

    /**
     * Each user's couple relation: partner, the ring's gift id, the heart value. Both members
     * hold one.
     */
    final Map<Long, JsonObject> couples = new HashMap<>();

    /**
     * Makes the two users a couple, as the ring gift does (GiftApi's part): for a test's own
     * setup.
     */
    public synchronized void makeCouple(long uid, long partnerUid, long giftId) {
        couples.put(uid, couple(partnerUid, giftId));
        couples.put(partnerUid, couple(uid, giftId));
    }

    private static JsonObject couple(long partnerUid, long giftId) {
        JsonObject couple = new JsonObject();
        couple.addProperty("partner", partnerUid);
        couple.addProperty("giftId", giftId);
        couple.addProperty("relationValue", 0L);
        return couple;
    }

    public synchronized boolean isCouple(long uid) {
        return couples.containsKey(uid);
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<JsonObject> clientErrors() {
        return new ArrayList<>(clientErrors);
    }

    // ------------------------------------------------------------------------------------------
    // profile photos

    /**
     * Each user's profile photos (UsrPhoto: photoId, sUrl, thumbnail), at most 8.
     */
    final Map<Long, List<JsonObject>> photos = new HashMap<>();
    private long nextPhotoId = 1;

    synchronized JsonObject newPhoto(String url) {
        JsonObject photo = new JsonObject();
        photo.addProperty("photoId", nextPhotoId++);
        photo.addProperty("sUrl", url);
        photo.addProperty("thumbnail", url);
        return photo;
    }

    public synchronized List<JsonObject> photos(long uid) {
        List<JsonObject> list = photos.get(uid);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<>(list);
    }

    /**
     * Runs a launch pop-up activity, as the operators do: for a test's own setup.
     */
    public synchronized void addPopup(String imageUrl, String linkUrl) {
        JsonObject popup = new JsonObject();
        popup.addProperty("imageUrl", imageUrl);
        popup.addProperty("linkUrl", linkUrl);
        popups.add(popup);
    }

    synchronized List<JsonObject> popups() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject popup : popups) {
            copy.add(popup.deepCopy());
        }
        return copy;
    }
}
