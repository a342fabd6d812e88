// Stand-in for the anti-addiction SDK (com.brimemex.fatigue.open.FatigueManagerApi), written from 003's
// callers: no server; it counts each player's play time today (kept per user id) while the game is in the
// foreground and reports the state: within the last 10 minutes of the limit a rest notice, past it play is
// forbidden. A play-time limit (minutes, 0 = none) and a player's time played earlier today can be set for
// tests with setDailyLimitMinutes and setPlayedMinutes.
package com.brimemex.fatigue.open;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.util.Logger2;

public enum FatigueManagerApi {
    INSTANCE;

    private final FatigueManageBaseInfo info = new FatigueManageBaseInfo();
    private IFatigueCheckCallback checkCallback;
    private Context context;
    private long dailyLimitMinutes;
    private long playedMs;
    private long resumedAt = -1;
    private boolean roleLoggedIn;
    private final java.util.Map<String, Long> playedToday = new java.util.concurrent.ConcurrentHashMap<>();

    public void init(Context context, String version, int appId, String appKey, int channelId, boolean debug,
                     IFatigueCheckCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.checkCallback = callback;
        Logger2.info("Fatigue", "init app " + appId + " channel " + channelId + " version " + version);
    }

    public void setDailyLimitMinutes(long minutes) {
        this.dailyLimitMinutes = minutes;
    }

    public void setPlayedMinutes(String userId, long minutes) {
        playedToday.put(userId, minutes * 60000);
    }

    public FatigueManageBaseInfo getFatigueManageBaseInfo() {
        update();
        return info;
    }

    public void beforeRoleLogin(Context context, String userId, IPreLoginCallback callback) {
        info.setUser(userId, "", 0);
        Long before = playedToday.get(userId);
        if (!roleLoggedIn) playedMs = before == null ? 0 : before;
        check();
        callback.getFatigueManageBaseInfo(info);
    }

    public void afterRoleLogin(Context context, String userId, int serverId, String roleId, IRoleCheckCallback callback) {
        info.setUser(userId, roleId, serverId);
        Long before = playedToday.get(userId);
        playedMs = before == null ? 0 : before;
        resumedAt = System.currentTimeMillis();
        roleLoggedIn = true;
        if (check()) callback.continueGame();
        else callback.fobidGame();
    }

    public void afterRoleLogout() {
        onStop();
        if (roleLoggedIn) playedToday.put(info.getUserId(), playedMs);
        roleLoggedIn = false;
        resumedAt = -1;
        playedMs = 0;
        info.setUser("", "", 0);
    }

    public void onStart() {
        if (roleLoggedIn && resumedAt < 0) {
            resumedAt = System.currentTimeMillis();
        }
        if (roleLoggedIn && checkCallback != null) {
            if (check()) checkCallback.continueGame(info);
            else checkCallback.fobidGame(info);
        }
    }

    public void onStop() {
        update();
        if (resumedAt >= 0) {
            playedMs += System.currentTimeMillis() - resumedAt;
            resumedAt = -1;
        }
    }

    public void getCertifyInfo(Context context, String userId, int channelId, IGetCertifyInfoCallback callback) {
        boolean certified = prefs(context).getBoolean("certified_" + userId, false);
        callback.getCertifyInfo(certified ? 1 : 0, certified ? "certified" : "not certified");
    }

    public void setCertifyIntent(Context context, String userId, int channelId, String token, ISetCertifyIntentCallback callback) {
        if (userId == null || userId.length() == 0 || token == null || token.length() == 0) {
            callback.setCertifyIntent(-1);
            return;
        }
        prefs(context).edit().putBoolean("certified_" + userId, true).apply();
        callback.setCertifyIntent(0);
    }

    private boolean check() {
        update();
        long left = dailyLimitMinutes - info.getOnlineMinutes();
        boolean canPlay = dailyLimitMinutes <= 0 || left > 0;
        info.setCanPlay(canPlay);
        info.setBreakNotice(!canPlay ? "今日游戏时间已用完，请注意休息"
                : dailyLimitMinutes > 0 && left <= 10 ? "今日游戏时间还剩" + left + "分钟，请注意休息" : "");
        return canPlay;
    }

    private void update() {
        long ms = playedMs + (resumedAt >= 0 ? System.currentTimeMillis() - resumedAt : 0);
        info.setOnlineMinutes(ms / 60000);
    }

    private SharedPreferences prefs(Context c) {
        Context ctx = c != null ? c : context;
        return ctx.getSharedPreferences("fatigue_standin", Context.MODE_PRIVATE);
    }
}
