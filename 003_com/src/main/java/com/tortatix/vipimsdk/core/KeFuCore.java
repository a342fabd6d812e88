package com.tortatix.vipimsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tortatix.vipimsdk.GameRoleInfo;
import com.tortatix.vipimsdk.PathConfig;
import com.tortatix.vipimsdk.core.bean.VipService;

import java.io.File;

/**
 * The customer-service SDK's state: the app context and account, the player's role, the VIP agent
 * and the service settings the KeFu server answered (heartbeat interval and limit, game id, ...).
 */
public enum KeFuCore {
    INSTANCE;

    /** The main-thread handler the SDK posts results through. */
    public static final HandlerHolder handlerHolder = new HandlerHolder();

    private Context context;
    private int accountId;
    private String accountPath;
    private GameRoleInfo roleInfo;
    private VipService vipService;
    private Config config = new Config();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getAccountPath() {
        return accountPath;
    }

    public void setAccountPath(String accountPath) {
        this.accountPath = accountPath;
    }

    public GameRoleInfo getRoleInfo() {
        return roleInfo != null ? roleInfo : new GameRoleInfo(0, "", "", "", "", "", "", "", "", "");
    }

    public void setGameRoleInfo(GameRoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public VipService getVipService() {
        return vipService;
    }

    public void setVipService(VipService vipService) {
        this.vipService = vipService;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config != null ? config : new Config();
    }

    public Handler getMainHandler() {
        return handlerHolder.getHandler();
    }

    /** Cache, log and database folders of this account under the app's files. */
    public PathConfig getCachePath() {
        File root = new File(context.getFilesDir(), "vipimsdk" + File.separator + accountId);
        return new PathConfig(new File(root, "cache").getPath(), new File(root, "log").getPath(), new File(root, "db").getPath());
    }

    /** The device id the game gave with the role, else the system's Android id. */
    public String getDeviceId() {
        if (roleInfo != null && roleInfo.getDeviceId() != null && !roleInfo.getDeviceId().isEmpty()) {
            return roleInfo.getDeviceId();
        }
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceType() {
        return "android";
    }

    public String getOs() {
        return "android";
    }

    public static final class HandlerHolder {
        private volatile Handler handler;

        public Handler getHandler() {
            if (handler == null) {
                synchronized (this) {
                    if (handler == null) handler = new Handler(Looper.getMainLooper());
                }
            }
            return handler;
        }
    }

    /** The service settings from the KeFu server; the defaults apply until it answers. */
    public static class Config {
        private long heartInter = 30000;
        private int heartLimitSendCount = 2;
        private String platGameId = "";
        private int cool;
        private String roleNickname = "";

        public long getHeartInter() {
            return heartInter;
        }

        public int getHeartLimitSendCount() {
            return heartLimitSendCount;
        }

        public String getPlatGameId() {
            return platGameId;
        }

        public int getCool() {
            return cool;
        }

        public String getRoleNickname() {
            return roleNickname;
        }
    }
}
