// Stands in for the IM core native library (libmxcore_javasupport) that com.sdk.mxsdk.im.core.Native
// binds to: an in-process IM engine written from the callers (MXSdkImpl, MXMessageImpl, MXSessionImpl,
// MXAccountImpl, MXGroupImpl). It keeps accounts' sessions and messages in memory, keeps
// sent media in a local "cloud" folder under the SDK's cache dir, and raises the events the Java SDK
// expects on its own thread, as the native core does:
//   login      -> event 0 (connecting), 2 (connected), 5 {"code":0}   (6 with an error for an empty login)
//   logout     -> event 7 {"code":0}
//   send       -> at once {clientMsgId, msgSeq, time, code 0}; later event 10 cmd 0 {clientMsgId, msgId, code}
//   recall     -> event 11 {"msgId"}
//   queries    -> MXResponseEvent with StandardBaseResult JSON {"code","message","result"}
// The other side of a one-to-one chat is the customer-service agent: it answers the SDK's pass-through
// heartbeats ("wmkefusdk://heartBeat", "...heartBeat_login") with "wmkefusdk://kefu_status_online"
// ("..._login") unless set away; incoming agent messages can be injected with deliverIncoming and
// recalled with recallIncoming (tests, runs).
package standin.mxcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ImCoreEngine {
    public static final String HEARTBEAT = "wmkefusdk://heartBeat";
    public static final String HEARTBEAT_LOGIN = "wmkefusdk://heartBeat_login";
    public static final String KEFU_ONLINE = "wmkefusdk://kefu_status_online";
    public static final String KEFU_ONLINE_LOGIN = "wmkefusdk://kefu_status_online_login";

    private static final String[] BODY_KEYS = new String[101];

    static {
        BODY_KEYS[1] = "textMsg";
        BODY_KEYS[2] = "faceMsg";
        BODY_KEYS[3] = "imageMsg";
        BODY_KEYS[4] = "locationMsg";
        BODY_KEYS[5] = "soundMsg";
        BODY_KEYS[6] = "videoMsg";
        BODY_KEYS[7] = "fileMsg";
        BODY_KEYS[9] = "passMsg";
        BODY_KEYS[100] = "customMsg";
    }

    static final class Msg {
        long id;
        String clientMsgId;
        String seq;
        long time;
        boolean fromMe;
        String from;
        String to;
        String gid;
        int sessionType;
        int msgType;
        String body;
        boolean cancel;
        int pushType;
        String ext;
        int sendStatus;
        String localExt;
    }

    static final class Session {
        String id;
        int type;
        long updateTime;
        int unread;
        boolean top;
        boolean notDisturb;
        String draft = "";
        String appExt = "";
        final List<Msg> messages = new ArrayList<>();
    }

    private static final ImCoreEngine INSTANCE = new ImCoreEngine();

    public static ImCoreEngine get() {
        return INSTANCE;
    }

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "pwim-core");
        t.setDaemon(true);
        return t;
    });
    private final AtomicLong msgIds = new AtomicLong(1000);
    private final AtomicLong seqs = new AtomicLong(1);
    private final AtomicInteger requests = new AtomicInteger(1);
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Msg> byClientId = new HashMap<>();
    private final Map<String, Boolean> cancelledDownloads = new HashMap<>();

    private boolean inited;
    private int appId;
    private String deviceId;
    private File cloudDir;
    private Object imListener;
    private Object messageListener;
    private Object messageUserData;
    private Object groupListener;
    private Object groupUserData;
    private Object sessionListener;
    private Object groupEventListener;
    private String account;
    private boolean networkUp = true;
    private boolean agentAway;

    // ---- lifecycle ----

    public synchronized int init(int appId, String appKey, String cacheDir, String deviceId, Object listener) {
        if (appId <= 0) return -3;
        this.appId = appId;
        this.deviceId = deviceId;
        this.imListener = listener;
        this.cloudDir = new File(cacheDir == null ? System.getProperty("java.io.tmpdir") : cacheDir, "mxcloud");
        this.inited = true;
        return 0;
    }

    public synchronized int uninit() {
        inited = false;
        account = null;
        agentAway = false;
        imListener = null;
        messageListener = null;
        groupListener = null;
        sessionListener = null;
        groupEventListener = null;
        sessions.clear();
        byClientId.clear();
        return 0;
    }

    public synchronized int login(String account, String token) {
        if (!inited) return -2;
        if (account == null || account.isEmpty() || token == null || token.isEmpty()) {
            event(6, 1, result(-1, "account or token is empty"));
            return 0;
        }
        this.account = account;
        event(0, 0, "");
        event(2, 0, "");
        event(5, 0, result(0, "login success"));
        return 0;
    }

    public synchronized int logout() {
        if (!inited) return -2;
        account = null;
        event(7, 0, result(0, "logout success"));
        return 0;
    }

    public synchronized void setNetwork(int type, boolean connected) {
        if (connected == networkUp) return;
        networkUp = connected;
        if (account != null) {
            event(connected ? 2 : 3, 0, "");
        }
    }

    public synchronized void setMessageListener(Object listener, Object userData) {
        messageListener = listener;
        messageUserData = userData;
    }

    public synchronized void setGroupMessageListener(Object listener, Object userData) {
        groupListener = listener;
        groupUserData = userData;
    }

    public synchronized void setSessionListener(Object listener) {
        sessionListener = listener;
    }

    public synchronized void setGroupEventListener(Object listener) {
        groupEventListener = listener;
    }

    // ---- sending ----

    /** Sends a message; returns {clientMsgId, msgSeq, time, code, message} for MXMessageResult. */
    public synchronized Object[] send(String to, int sessionType, int msgType, String body, int pushType, String ext, boolean local) {
        if (!inited || (!local && account == null)) {
            return new Object[]{null, null, 0L, -2, "not logged in"};
        }
        Msg m = new Msg();
        m.id = msgIds.incrementAndGet();
        m.clientMsgId = UUID.randomUUID().toString();
        m.seq = String.valueOf(seqs.incrementAndGet());
        m.time = System.currentTimeMillis();
        m.fromMe = true;
        m.from = account == null ? "" : account;
        m.sessionType = sessionType;
        if (sessionType == 2) m.gid = to;
        else m.to = to;
        m.msgType = msgType;
        m.body = upload(body);
        m.pushType = pushType;
        m.ext = local ? "" : ext;
        m.localExt = local ? ext : "";
        m.sendStatus = local ? 2 : 1;
        store(to, sessionType, m, false);
        receipt(m);
        if (!local && sessionType == 1) agentAnswers(to, msgType, body);
        return new Object[]{m.clientMsgId, m.seq, m.time, 0, ""};
    }

    public synchronized Object[] resend(String clientMsgId) {
        Msg m = byClientId.get(clientMsgId);
        if (m == null) return new Object[]{clientMsgId, null, 0L, -3, "no such message"};
        if (account == null) return new Object[]{clientMsgId, m.seq, m.time, -2, "not logged in"};
        m.time = System.currentTimeMillis();
        receipt(m);
        return new Object[]{m.clientMsgId, m.seq, m.time, 0, ""};
    }

    private void receipt(final Msg m) {
        m.sendStatus = 2;
        JSONObject r = new JSONObject();
        try {
            r.put("clientMsgId", m.clientMsgId).put("msgId", m.id).put("code", 0).put("message", "");
        } catch (JSONException ignored) {
        }
        event(10, 0, r.toString());
    }

    /** While the agent is away, heartbeats go unanswered. */
    public synchronized void setAgentAway(boolean away) {
        agentAway = away;
    }

    /** The agent side: heartbeats are answered with the online status. */
    private void agentAnswers(String agent, int msgType, String body) {
        if (msgType != 9 || agentAway) return;
        String text = passText(body);
        if (HEARTBEAT.equals(text)) deliverPass(agent, KEFU_ONLINE);
        else if (HEARTBEAT_LOGIN.equals(text)) deliverPass(agent, KEFU_ONLINE_LOGIN);
    }

    private void deliverPass(String agent, String text) {
        JSONArray data = new JSONArray();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) data.put((int) b);
        JSONObject body = new JSONObject();
        try {
            body.put("data", data);
        } catch (JSONException ignored) {
        }
        deliverIncoming(agent, 9, body.toString(), "");
    }

    /** A message from another user (the agent) to the logged-in account; returns its msgId (0: nobody logged in). */
    public synchronized long deliverIncoming(String from, int msgType, String body, String ext) {
        if (account == null) return 0;
        final Msg m = new Msg();
        m.id = msgIds.incrementAndGet();
        m.clientMsgId = UUID.randomUUID().toString();
        m.seq = String.valueOf(seqs.incrementAndGet());
        m.time = System.currentTimeMillis();
        m.from = from;
        m.to = account;
        m.sessionType = 1;
        m.msgType = msgType;
        m.body = body;
        m.ext = ext;
        m.sendStatus = 2;
        store(from, 1, m, msgType != 9);
        final Object listener = messageListener;
        final Object ud = messageUserData;
        if (listener != null) {
            post(() -> call(listener, "onMessageEvent", m.id, m.clientMsgId, m.seq, m.time, false, m.from, m.to,
                    m.msgType, m.body, false, m.pushType, m.ext, m.sendStatus, ud));
        }
        return m.id;
    }

    /** The other side (the agent) recalls a message it sent to the logged-in account: event 11 {"msgId"}. */
    public synchronized boolean recallIncoming(long msgId) {
        for (Msg m : byClientId.values()) {
            if (m.id == msgId && !m.fromMe && !m.cancel) {
                m.cancel = true;
                JSONObject r = new JSONObject();
                try {
                    r.put("msgId", msgId);
                } catch (JSONException ignored) {
                }
                event(11, 0, r.toString());
                return true;
            }
        }
        return false;
    }

    static String passText(String body) {
        try {
            JSONArray data = new JSONObject(body).optJSONArray("data");
            if (data == null) return "";
            byte[] bytes = new byte[data.length()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) data.getInt(i);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return "";
        }
    }

    /** Media bodies with a readable local "path" get their file copied to the cloud folder and a uuid. */
    private String upload(String body) {
        try {
            JSONObject json = new JSONObject(body);
            String path = json.optString("path", "");
            if (!path.isEmpty() && new File(path).isFile() && json.optString("uuid", "").isEmpty()) {
                String uuid = UUID.randomUUID().toString();
                copy(new File(path), new File(cloudDir, uuid), null, null);
                json.put("uuid", uuid);
                json.put("fileName", new File(path).getName());
                return json.toString();
            }
        } catch (Exception ignored) {
        }
        return body;
    }

    private void store(String peer, int type, Msg m, boolean unread) {
        String key = type + ":" + peer;
        Session s = sessions.get(key);
        if (s == null) {
            s = new Session();
            s.id = peer;
            s.type = type;
            sessions.put(key, s);
        }
        s.messages.add(m);
        s.updateTime = m.time;
        if (unread) s.unread++;
        byClientId.put(m.clientMsgId, m);
    }

    // ---- queries ----

    public synchronized int localMessages(String sessionId, int type, String beforeClientMsgId, int count, Object listener, Object ud) {
        Session s = sessions.get(type + ":" + sessionId);
        JSONArray list = new JSONArray();
        if (s != null) {
            int end = s.messages.size();
            if (beforeClientMsgId != null && !beforeClientMsgId.isEmpty()) {
                for (int i = 0; i < s.messages.size(); i++) {
                    if (beforeClientMsgId.equals(s.messages.get(i).clientMsgId)) end = i;
                }
            }
            int start = Math.max(0, end - (count <= 0 ? end : count));
            for (int i = start; i < end; i++) list.put(toJson(s.messages.get(i)));
        }
        return respond(listener, ud, 0, "", list);
    }

    public synchronized int history(String sessionId, int type, int count, Object listener, Object ud) {
        return localMessages(sessionId, type, null, count, listener, ud);
    }

    public synchronized int deleteLocal(String clientIdsJson, Object listener, Object ud) {
        for (String id : strings(clientIdsJson)) {
            Msg m = byClientId.remove(id);
            if (m != null) {
                for (Session s : sessions.values()) s.messages.remove(m);
            }
        }
        return respond(listener, ud, 0, "", null);
    }

    public synchronized int setMessageInfo(String clientIdsJson, String info, Object listener, Object ud) {
        for (String id : strings(clientIdsJson)) {
            Msg m = byClientId.get(id);
            if (m != null) m.localExt = info;
        }
        return respond(listener, ud, 0, "", null);
    }

    public synchronized int unsend(long msgId, Object listener, Object ud) {
        for (final Msg m : byClientId.values()) {
            if (m.id == msgId && m.fromMe) {
                m.cancel = true;
                JSONObject r = new JSONObject();
                try {
                    r.put("msgId", msgId);
                } catch (JSONException ignored) {
                }
                event(11, 0, r.toString());
                return respond(listener, ud, 0, "", null);
            }
        }
        return respond(listener, ud, -3, "no such message of yours", null);
    }

    public synchronized int setRead(String sessionId, int type, Object listener, Object ud) {
        Session s = sessions.get(type + ":" + sessionId);
        if (s != null) s.unread = 0;
        return respond(listener, ud, 0, "", null);
    }

    public synchronized int setAllRead(Object listener, Object ud) {
        for (Session s : sessions.values()) s.unread = 0;
        return respond(listener, ud, 0, "", null);
    }

    public synchronized int unreadCount(Object listener, Object ud) {
        int n = 0;
        for (Session s : sessions.values()) n += s.unread;
        JSONObject r = new JSONObject();
        try {
            r.put("unreadCount", n);
        } catch (JSONException ignored) {
        }
        return respond(listener, ud, 0, "", r);
    }

    public synchronized int userState(String userIds, Object listener, Object ud) {
        JSONObject r = new JSONObject();
        try {
            r.put("userId", userIds).put("online", userIds != null && (userIds.equals(account) || sessions.containsKey("1:" + userIds)));
        } catch (JSONException ignored) {
        }
        return respond(listener, ud, 0, "", r);
    }

    public synchronized int sessionInfo(String sessionId, int type, Object listener, Object ud) {
        Session s = sessions.get(type + ":" + sessionId);
        if (s == null) return respond(listener, ud, -4, "no such session", null);
        return respond(listener, ud, 0, "", toJson(s));
    }

    public synchronized int createSession(String sessionId, int type, boolean top, boolean notDisturb, String ext, Object listener, Object ud) {
        String key = type + ":" + sessionId;
        Session s = sessions.get(key);
        if (s == null) {
            s = new Session();
            s.id = sessionId;
            s.type = type;
            s.updateTime = System.currentTimeMillis();
            sessions.put(key, s);
        }
        s.top = top;
        s.notDisturb = notDisturb;
        if (ext != null) s.appExt = ext;
        return respond(listener, ud, 0, "", sessionResult(s));
    }

    public synchronized int deleteSession(String sessionId, int type, Object listener, Object ud) {
        Session s = sessions.remove(type + ":" + sessionId);
        if (s != null) for (Msg m : s.messages) byClientId.remove(m.clientMsgId);
        return respond(listener, ud, s == null ? -4 : 0, s == null ? "no such session" : "", null);
    }

    public synchronized int sessionList(int count, Object listener, Object ud) {
        List<Session> list = new ArrayList<>(sessions.values());
        list.sort((a, b) -> Long.compare(b.updateTime, a.updateTime));
        JSONArray arr = new JSONArray();
        for (int i = 0; i < list.size() && (count <= 0 || i < count); i++) arr.put(toJson(list.get(i)));
        return respond(listener, ud, 0, "", arr);
    }

    /** what: "draft", "dnd", "top", "appExt". */
    public synchronized int updateSession(String sessionId, int type, String what, Object value, Object listener, Object ud) {
        Session s = sessions.get(type + ":" + sessionId);
        if (s == null) return respond(listener, ud, -4, "no such session", null);
        switch (what) {
            case "draft": s.draft = String.valueOf(value); break;
            case "dnd": s.notDisturb = (Boolean) value; break;
            case "top": s.top = (Boolean) value; break;
            default: s.appExt = String.valueOf(value); break;
        }
        return respond(listener, ud, 0, "", sessionResult(s));
    }

    public synchronized int registerDevice(Object listener, Object ud) {
        return respond(listener, ud, 0, "", null);
    }

    /** Group queries: this engine has no groups; the answers are empty. */
    public synchronized int emptyGroups(boolean list, Object listener, Object ud) {
        if (list) return respond(listener, ud, 0, "", new JSONArray());
        JSONObject r = new JSONObject();
        try {
            r.put("nextSeq", 0).put("finished", true).put("members", new JSONArray());
        } catch (JSONException ignored) {
        }
        return respond(listener, ud, 0, "", r);
    }

    // ---- files ----

    /** Copies the cloud file "uuid" into the folder dir (as dir/uuid), reporting progress. */
    public synchronized int download(final String uuid, final String dir, final Object listener, final Object progress, final Object ud) {
        final int req = requests.getAndIncrement();
        cancelledDownloads.remove(uuid);
        post(() -> {
            File src = new File(cloudDir, uuid);
            if (!src.isFile()) {
                call(listener, "onResponse", req, 0, result(-404, "no such file: " + uuid), ud);
                return;
            }
            File dst = new File(dir == null ? cloudDir.getPath() : dir, uuid);
            try {
                copy(src, dst, progress, uuid);
                boolean cancelled;
                synchronized (ImCoreEngine.this) {
                    cancelled = cancelledDownloads.remove(uuid) != null;
                }
                call(listener, "onResponse", req, 0, cancelled ? result(-5, "cancelled") : result(0, dst.getPath()), ud);
            } catch (Exception e) {
                call(listener, "onResponse", req, 0, result(-1, String.valueOf(e)), ud);
            }
        });
        return req;
    }

    public synchronized int cancelDownload(String uuid) {
        cancelledDownloads.put(uuid, Boolean.TRUE);
        return 0;
    }

    private void copy(File src, File dst, Object progress, String uuid) throws Exception {
        if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
        long total = src.length();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            long done = 0;
            while ((n = in.read(buf)) != -1) {
                if (uuid != null) {
                    synchronized (this) {
                        if (cancelledDownloads.containsKey(uuid)) return;
                    }
                }
                out.write(buf, 0, n);
                done += n;
                if (progress != null) {
                    call(progress, "onProgress", "cloudfile", 0, 0, "", (int) done, (int) total, null);
                }
            }
        }
    }

    // ---- JSON ----

    static JSONObject toJson(Msg m) {
        JSONObject j = new JSONObject();
        try {
            j.put("type", m.sessionType).put("fromMe", m.fromMe).put("msgId", m.id).put("msgSeq", m.seq)
                    .put("clientMsgId", m.clientMsgId).put("from", m.from).put("msgTime", m.time)
                    .put("ext", m.ext).put("msgType", m.msgType).put("cancel", m.cancel).put("pushType", m.pushType)
                    .put("sendStatus", m.sendStatus);
            if (m.to != null) j.put("to", m.to);
            if (m.gid != null) j.put("gid", m.gid);
            String key = m.msgType >= 0 && m.msgType < BODY_KEYS.length ? BODY_KEYS[m.msgType] : null;
            if (key != null && m.body != null && !m.body.isEmpty()) j.put(key, new JSONObject(m.body));
        } catch (JSONException ignored) {
        }
        return j;
    }

    private static JSONObject toJson(Session s) {
        JSONObject j = new JSONObject();
        try {
            j.put("to", s.id).put("type", s.type).put("updateTime", s.updateTime).put("unreadCount", s.unread)
                    .put("showName", s.id).put("sessionId", Math.abs((long) (s.type + ":" + s.id).hashCode()))
                    .put("notDisturb", s.notDisturb).put("isTop", s.top).put("draft", s.draft).put("appExt", s.appExt);
            if (!s.messages.isEmpty()) {
                Msg last = s.messages.get(s.messages.size() - 1);
                j.put("lastMsg", toJson(last)).put("lastMsgId", last.id).put("lastServerSeq", Long.parseLong(last.seq));
            }
        } catch (JSONException ignored) {
        }
        return j;
    }

    private static JSONObject sessionResult(Session s) {
        JSONObject j = new JSONObject();
        try {
            j.put("sessionId", s.id).put("type", s.type);
        } catch (JSONException ignored) {
        }
        return j;
    }

    private static String result(int code, String message) {
        JSONObject j = new JSONObject();
        try {
            j.put("code", code).put("message", message);
        } catch (JSONException ignored) {
        }
        return j.toString();
    }

    private static List<String> strings(String json) {
        List<String> out = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
        } catch (JSONException ignored) {
        }
        return out;
    }

    // ---- delivery ----

    private int respond(final Object listener, final Object ud, int code, String message, Object result) {
        final int req = requests.getAndIncrement();
        final JSONObject j = new JSONObject();
        try {
            j.put("code", code).put("message", message);
            if (result != null) j.put("result", result);
        } catch (JSONException ignored) {
        }
        if (listener != null) post(() -> call(listener, "onResponse", req, 0, j.toString(), ud));
        return req;
    }

    private void event(final int event, final int cmd, final String json) {
        final Object l = imListener;
        if (l != null) post(() -> call(l, "onEvent", event, cmd, json, null));
    }

    private void post(Runnable r) {
        thread.execute(r);
    }

    /** Calls the listener method of that name and arity (the listener interfaces belong to the Java SDK). */
    static void call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    m.invoke(target, args);
                } catch (Exception e) {
                    Throwable c = e.getCause() != null ? e.getCause() : e;
                    System.err.println("pwim-core: " + name + " failed: " + c);
                }
                return;
            }
        }
        throw new IllegalArgumentException(target.getClass() + " has no " + name + "/" + args.length);
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized int getAppId() {
        return appId;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }
}
