// Stand-in for the LiveShow SDK (com.tortatix.show.sdk.ShowHelper), written from 003's callers: a local
// live-show session with no streaming service. Login gives a token, start/stop/pause/resume drive the
// playing state and raise InfoListener notifications, chat and gifts are accepted in a room (chat comes
// back as a barrage notification while the barrage is on), rooms and the schedule come from a small local list.
package com.tortatix.show.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortatix.show.sdk.http.HttpCallBackListener;
import com.tortatix.show.sdk.model.LoginInfo;
import com.tortatix.show.sdk.model.Result;
import com.tortatix.show.sdk.model.Rooms;

import java.util.UUID;

public final class ShowHelper {
    private static ShowHelper instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private InfoListener infoListener;
    private LoginInfo login;
    private String roomId;
    private boolean playing;
    private boolean barrage = true;
    private boolean debug;

    public static synchronized ShowHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShowHelper();
        }
        return instance;
    }

    public void setInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    public void doLogin(String gameId, String account, String nick, HttpCallBackListener<LoginInfo> callback) {
        if (account == null || account.isEmpty()) {
            fail(callback, -1, new IllegalArgumentException("account is empty"));
            return;
        }
        login = new LoginInfo(gameId, account, nick, UUID.randomUUID().toString());
        ok(callback, login);
    }

    public void doStart(String gameId, String account, String nick, HttpCallBackListener<String> callback) {
        if (login == null || !login.account.equals(account)) {
            doLogin(gameId, account, nick, new HttpCallBackListener<LoginInfo>() {
                @Override
                public void success(LoginInfo result) {
                }

                @Override
                public void fail(int code, Throwable tr) {
                }
            });
        }
        if (login == null) {
            fail(callback, -1, new IllegalStateException("not logged in"));
            return;
        }
        start("room-" + gameId, callback);
    }

    public void doStartByRoomId(String roomId, HttpCallBackListener<String> callback) {
        if (login == null) {
            fail(callback, -1, new IllegalStateException("not logged in"));
            return;
        }
        start(roomId, callback);
    }

    private void start(String room, HttpCallBackListener<String> callback) {
        roomId = room;
        playing = true;
        info(InfoListener.INFO_PLAY_START);
        ok(callback, login.token);
    }

    public boolean isAudioPlaying() {
        return playing;
    }

    public void pause() {
        if (playing) {
            playing = false;
            info(InfoListener.INFO_PLAY_PAUSE);
        }
    }

    public void resume() {
        if (!playing && roomId != null) {
            playing = true;
            info(InfoListener.INFO_PLAY_RESUME);
        }
    }

    public void doStop() {
        playing = false;
        roomId = null;
        info(InfoListener.INFO_PLAY_STOP);
    }

    public void getRoomList(String gameId, String account, String nick, HttpCallBackListener<Rooms> callback) {
        Rooms rooms = new Rooms();
        rooms.rooms.add(new Rooms.Room("room-" + gameId, "官方直播间"));
        ok(callback, rooms);
    }

    public void sendChat(String text, HttpCallBackListener<Result> callback) {
        if (roomId == null) {
            fail(callback, -2, new IllegalStateException("not in a room"));
            return;
        }
        if (barrage) info(InfoListener.INFO_CHAT_RECEIVED, new Result(0, text));
        ok(callback, new Result(0, "ok"));
    }

    public void sendGift(String nick, String giftName, String giftCount, String platform, String serverName, String text,
                         String giftId, String sign, HttpCallBackListener<Result> callback) {
        if (roomId == null) {
            fail(callback, -2, new IllegalStateException("not in a room"));
            return;
        }
        ok(callback, new Result(0, nick + " -> " + giftName + " x" + giftCount));
    }

    public void getSchedule(String gameId, String account, String nick, HttpCallBackListener<String> callback) {
        ok(callback, "{\"gameId\":" + org.json.JSONObject.quote(gameId) + ",\"schedule\":[{\"roomId\":\"room-" + gameId
                + "\",\"title\":\"官方直播间\",\"start\":\"20:00\",\"end\":\"22:00\"}]}");
    }

    public void loadBarrage(boolean enabled) {
        barrage = enabled;
    }

    public void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    private void info(final int code, final Object... objects) {
        if (infoListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    infoListener.onInfo(code, objects);
                }
            });
        }
    }

    private <T> void ok(final HttpCallBackListener<T> callback, final T value) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.success(value);
            }
        });
    }

    private <T> void fail(final HttpCallBackListener<T> callback, final int code, final Throwable tr) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.fail(code, tr);
            }
        });
    }
}
