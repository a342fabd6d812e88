// Stands in for the IM core native library (System.loadLibrary("mxcore_javasupport")) behind
// com.sdk.mxsdk.im.core.Native: a Robolectric shadow of Native's static methods that skips the library
// load and hands every call to ImCoreEngine. Install it in a Robolectric run with
//   @Config(shadows = ShadowNative.class) and instrumentedPackages "com.sdk.mxsdk.im.core"
// (or robolectric.properties: shadows=standin.mxcore.ShadowNative,
//  instrumentedPackages=com.sdk.mxsdk.im.core).
// The listener and result types belong to the Java SDK (003_com), so they appear here as Object with
// @ClassName; the arguments are read as MXSdkImpl/MXMessageImpl/... pass them.
package standin.mxcore;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

@Implements(className = ShadowNative.NATIVE, isInAndroidSdk = false)
public class ShadowNative {
    static final String NATIVE = "com.sdk.mxsdk.im.core.Native";
    private static final String PKG = "com.sdk.mxsdk.im.core.";
    private static final String IM_EVENT = PKG + "MXImEvent";
    private static final String RESPONSE = PKG + "MXResponseEvent";
    private static final String MESSAGE_EVENT = PKG + "MXMessageEvent";
    private static final String GROUP_MESSAGE_EVENT = PKG + "MXGroupMessageEvent";
    private static final String SESSION_EVENT = PKG + "MXSessionEvent";
    private static final String HTTP_PROGRESS = PKG + "MXHttpProgress";

    private static ImCoreEngine engine() {
        return ImCoreEngine.get();
    }

    /**
     * Robolectric runs this instead of Native's static initializer, so nothing that initializer
     * does, the library load included, happens under this shadow.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    /**
     * Always true, because no library is loaded, so any caller that checks this result carries on.
     */
    @Implementation
    protected static boolean LoadLibs() {
        return true;
    }

    /** The SDK's MXMessageResult from the engine's {clientMsgId, msgSeq, time, code, message}. */
    private static Object result(Object[] r) {
        try {
            Class<?> c = Class.forName(PKG + "MXMessageResult", true, ShadowNative.class.getClassLoader());
            Object o = c.getDeclaredConstructor().newInstance();
            set(c, o, "clientMsgId", r[0]);
            set(c, o, "msgSeq", r[1]);
            set(c, o, "time", r[2]);
            set(c, o, "code", r[3]);
            set(c, o, "message", r[4]);
            return o;
        } catch (Exception e) {
            throw new IllegalStateException("MXMessageResult", e);
        }
    }

    private static void set(Class<?> c, Object o, String name, Object v) throws Exception {
        Field f = c.getField(name);
        f.set(o, v);
    }

    // ---- lifecycle (MXSdkImpl passes appId, appKey, logLevel, logDir, dbDir, cacheDir, 2, deviceId, deviceInfo, listener) ----

    @Implementation
    protected static int pwim_init(int appId, String appKey, int logLevel, String logDir, String dbDir, String cacheDir,
                                   int platform, String deviceId, String deviceInfo, @ClassName(IM_EVENT) Object listener) {
        // Only appId, appKey, cacheDir, deviceId and the listener reach the engine; logLevel,
        // logDir, dbDir, platform and deviceInfo are dropped here.
        return engine().init(appId, appKey, cacheDir, deviceId, listener);
    }

    @Implementation
    protected static int pwim_login(String account, String token) {
        return engine().login(account, token);
    }

    @Implementation
    protected static int pwim_logout() {
        return engine().logout();
    }

    @Implementation
    protected static int pwim_uninit() {
        return engine().uninit();
    }

    @Implementation
    protected static void pwim_client_set_network_info(int state, boolean connected) {
        engine().setNetwork(state, connected);
    }

    // ---- listeners ----

    @Implementation
    protected static int pwim_set_message_listener(@ClassName(MESSAGE_EVENT) Object listener, Object userData) {
        engine().setMessageListener(listener, userData);
        return 0;
    }

    @Implementation
    protected static int pwim_clear_message_listener() {
        engine().setMessageListener(null, null);
        return 0;
    }

    @Implementation
    protected static int pwim_set_group_message_listener(@ClassName(GROUP_MESSAGE_EVENT) Object listener, Object userData) {
        engine().setGroupMessageListener(listener, userData);
        return 0;
    }

    @Implementation
    protected static int pwim_clear_group_message_listener() {
        engine().setGroupMessageListener(null, null);
        return 0;
    }

    @Implementation
    protected static int pwim_set_session_listener(@ClassName(SESSION_EVENT) Object listener, Object userData) {
        // userData is dropped for the session and group-event listeners, while both
        // message-listener setters pass it to the engine.
        engine().setSessionListener(listener);
        return 0;
    }

    @Implementation
    protected static int pwim_clear_session_listener() {
        engine().setSessionListener(null);
        return 0;
    }

    @Implementation
    protected static int pwim_set_group_event_listener(@ClassName(SESSION_EVENT) Object listener, Object userData) {
        engine().setGroupEventListener(listener);
        return 0;
    }

    @Implementation
    protected static int pwim_clear_group_event_listener() {
        engine().setGroupEventListener(null);
        return 0;
    }

    // ---- sending (MXMessageImpl passes to, msgType, bodyJson, pushType, ext, pushInfoJson) ----

    @Implementation
    protected static Object pwim_send_message(String to, int msgType, String body, int pushType, String ext, String pushInfo) {
        // pushInfo is not passed on; the engine gets 1 here, where group sends pass 2.
        return result(engine().send(to, 1, msgType, body, pushType, ext, false));
    }

    @Implementation
    protected static Object pwim_send_local_message(String to, int msgType, String body, int pushType, String localExt) {
        return result(engine().send(to, 1, msgType, body, pushType, localExt, true));
    }

    @Implementation
    protected static Object pwim_resend_message(String clientMsgId) {
        return result(engine().resend(clientMsgId));
    }

    /** MXMessageImpl.sendGroupMessage passes (gid, atAll, atListJson, msgType, bodyJson, flag, ext, pushInfoJson). */
    @Implementation
    protected static Object pwim_send_group_message(String gid, boolean atAll, String atList, int msgType, String body,
                                                    int flag, String ext, String pushInfo) {
        // atAll, atList and pushInfo are dropped, and flag is passed in the slot where one-to-one
        // sends pass pushType.
        return result(engine().send(gid, 2, msgType, body, flag, ext, false));
    }

    @Implementation
    protected static Object pwim_send_group_local_message(String gid, int msgType, String body, int pushType, String localExt) {
        return result(engine().send(gid, 2, msgType, body, pushType, localExt, true));
    }

    // ---- messages ----

    /** (sessionId, sessionType, clientMsgId to read before, count). */
    @Implementation
    protected static int pwim_request_local_message(String sessionId, int sessionType, String beforeClientMsgId, int count,
                                                    @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().localMessages(sessionId, sessionType, beforeClientMsgId, count, listener, userData);
    }

    @Implementation
    protected static int pwim_request_history_message(String sessionId, int sessionType, int count,
                                                      @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().history(sessionId, sessionType, count, listener, userData);
    }

    @Implementation
    protected static int pwim_delete_local_message(String clientMsgIds, @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().deleteLocal(clientMsgIds, listener, userData);
    }

    @Implementation
    protected static int pwim_request_set_message_info(String clientMsgIds, String info, @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().setMessageInfo(clientMsgIds, info, listener, userData);
    }

    @Implementation
    protected static int pwim_request_unsend_message(long msgId, @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().unsend(msgId, listener, userData);
    }

    @Implementation
    protected static int pwim_set_hasread(String sessionId, int sessionType, @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().setRead(sessionId, sessionType, listener, userData);
    }

    @Implementation
    protected static int pwim_set_all_hasread(@ClassName(RESPONSE) Object listener, Object userData) {
        return engine().setAllRead(listener, userData);
    }

    @Implementation
    protected static int pwim_request_unread_count(@ClassName(RESPONSE) Object listener, Object userData) {
        return engine().unreadCount(listener, userData);
    }

    @Implementation
    protected static int pwim_request_userState(String userIds, @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().userState(userIds, listener, userData);
    }

    @Implementation
    protected static int pwim_request_register_deviceinfo(int vendor, int osType, String deviceId, String pushCode,
                                                          @ClassName(RESPONSE) Object listener, Object userData) {
        // vendor, osType, deviceId and pushCode are ignored; the engine sees only the listener and
        // userData.
        return engine().registerDevice(listener, userData);
    }

    // ---- sessions ----

    @Implementation
    protected static int pwim_request_sessionInfo(String sessionId, int sessionType, boolean forceReload,
                                                  @ClassName(RESPONSE) Object listener, Object userData) {
        // forceReload is ignored.
        return engine().sessionInfo(sessionId, sessionType, listener, userData);
    }

    /** MXSessionImpl.createSession passes (destId, sessionType, top, notDisturb, null, createInfo). */
    @Implementation
    protected static int pwim_request_createSession(String sessionId, int sessionType, boolean top, boolean notDisturb,
                                                    String nickname, String sessionExt,
                                                    @ClassName(RESPONSE) Object listener, Object userData) {
        // nickname is not passed to the engine.
        return engine().createSession(sessionId, sessionType, top, notDisturb, sessionExt, listener, userData);
    }

    @Implementation
    protected static int pwim_request_deleteSession(String sessionId, int sessionType, boolean onlyInBox,
                                                    @ClassName(RESPONSE) Object listener, Object userData) {
        // onlyInBox is ignored, so both kinds of delete reach the engine the same way.
        return engine().deleteSession(sessionId, sessionType, listener, userData);
    }

    @Implementation
    protected static int pwim_request_sessionList(long lastVersion, boolean reverse, boolean forceRefresh, int count,
                                                  @ClassName(RESPONSE) Object listener, Object userData) {
        // Only count is used; lastVersion, reverse and forceRefresh have no effect here.
        return engine().sessionList(count, listener, userData);
    }

    @Implementation
    protected static int pwim_request_save_draft(String sessionId, int sessionType, String draft,
                                                 @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().updateSession(sessionId, sessionType, "draft", draft, listener, userData);
    }

    @Implementation
    protected static int pwim_request_setSessionDND(String sessionId, int sessionType, boolean on,
                                                    @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().updateSession(sessionId, sessionType, "dnd", on, listener, userData);
    }

    @Implementation
    protected static int pwim_request_setSessionTop(String sessionId, int sessionType, boolean on,
                                                    @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().updateSession(sessionId, sessionType, "top", on, listener, userData);
    }

    @Implementation
    protected static int pwim_request_setSessionExt(String sessionId, int sessionType, String appExt,
                                                    @ClassName(RESPONSE) Object listener, Object userData) {
        // setSessionExt and setSessionAppExt both write the appExt field, so the engine cannot
        // tell them apart.
        return engine().updateSession(sessionId, sessionType, "appExt", appExt, listener, userData);
    }

    @Implementation
    protected static int pwim_request_setSessionAppExt(String sessionId, int sessionType, String appExt,
                                                       @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().updateSession(sessionId, sessionType, "appExt", appExt, listener, userData);
    }

    // ---- groups: none in this engine ----

    @Implementation
    protected static int pwim_request_groupList(int version, int count, @ClassName(RESPONSE) Object listener, Object userData) {
        // The group list and group info calls pass true, the member calls pass false, and all four
        // ignore their ids, versions and counts.
        return engine().emptyGroups(true, listener, userData);
    }

    @Implementation
    protected static int pwim_request_groupinfos(String groupId, @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().emptyGroups(true, listener, userData);
    }

    @Implementation
    protected static int pwim_request_groupmembers(String groupId, long version, int type, int count,
                                                   @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().emptyGroups(false, listener, userData);
    }

    @Implementation
    protected static int pwim_request_groupOnlineMembers(String groupId, long version, int count,
                                                         @ClassName(RESPONSE) Object listener, Object userData) {
        return engine().emptyGroups(false, listener, userData);
    }

    // ---- files (MXMessageImpl passes fileId, appIdAt3rd, businessId, uuid, saveDir) ----

    @Implementation
    protected static int pwim_request_cloudfile(String fileId, int appIdAt3rd, int businessId, String uuid, String saveDir,
                                                @ClassName(RESPONSE) Object listener, @ClassName(HTTP_PROGRESS) Object progress,
                                                Object userData) {
        // fileId, appIdAt3rd and businessId are dropped; uuid alone keys the download, as it does
        // the cancel.
        return engine().download(uuid, saveDir, listener, progress, userData);
    }

    @Implementation
    protected static int pwim_cancel_download(String fileId, int appIdAt3rd, int businessId, String uuid, String saveDir) {
        return engine().cancelDownload(uuid);
    }
}
