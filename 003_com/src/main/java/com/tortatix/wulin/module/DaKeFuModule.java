/*
 * Connects a host platform layer to a customer-service chat SDK, exposing one public method per
 * operation to the host. Each public method reads its inputs from a JSONObject with opt getters,
 * so a missing key becomes 0, false or an empty string rather than an error. Each then calls
 * WMKefuSDK or its MX API and reports the asynchronous outcome through the supplied
 * PlatformCallBack as a map: a payload key on success, or a "code" and "msg" pair on failure.
 * InitSdk also registers SDK listeners that push unsolicited events to
 * PlatformHelper.OnCallbackFromPlatform under names starting with "dakefumanager.". All
 * message-sending methods build an MXMessage and pass it to one shared sender, which both returns
 * a JSON snapshot and broadcasts it.
 */
package com.tortatix.wulin.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sdk.mxsdk.MXCallBack;
import com.sdk.mxsdk.MXDownloadCallback;
import com.sdk.mxsdk.MXListener;
import com.sdk.mxsdk.MXValueCallBack;
import com.sdk.mxsdk.bean.MXMessage;
import com.sdk.mxsdk.bean.MXMessageCallbackResult;
import com.sdk.mxsdk.bean.MXProgressInfo;
import com.sdk.mxsdk.bean.MXSession;
import com.tortatix.vipimsdk.GameRoleInfo;
import com.tortatix.vipimsdk.SingleMessageListener;
import com.tortatix.vipimsdk.WMKefuCallback;
import com.tortatix.vipimsdk.WMKefuCusStateChangeListener;
import com.tortatix.vipimsdk.WMKefuSDK;
import com.tortatix.vipimsdk.WMKefuSelectCallback;
import com.tortatix.vipimsdk.WMKefuServiceInfo;
import com.tortatix.vipimsdk.WMKefuValueCallback;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.utils.Util;
import com.wm.shh.wl.PlatformHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Host-facing module built on ModuleBase. It keeps no per-instance fields of its own; it uses the
 * inherited activity for SDK initialization and for the media pickers.
 */
public class DaKeFuModule extends ModuleBase {

    /**
     * Prefix shared by every log line in this module, so its output can be filtered in logcat.
     */
    private final static String TAG = "WULIN_" + "DaKeFuModule";

    // 客服SDK的应用id与密钥
    private static int appId = 0;
    /**
     * Together with appId, this is handed to WMKefuSDK.init inside initSdk. Both are static and
     * are read at the moment init is called, so any change affects only later InitSdk calls.
     */
    private static String appKey = "YOUR_APP_KEY";

    @Override
    public void initApi(Activity activity) {
        super.initApi(activity);
        // Runs after the base class has taken the activity, and switches SDK debugging off by
        // default; only an explicit StartDebug call with true turns it back on.
        WMKefuSDK.getInstance().startDebug(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the base class; this module needs no restored state.
        super.onCreate(savedInstanceState);
    }

    // --------------Public Method-------------------------

    /**
     * 调试开关
     *
     * @param params {@param debug}
     */
    public void StartDebug(JSONObject params) {
        // optBoolean returns false when "debug" is absent, so calling this with an empty object
        // disables debugging rather than leaving it unchanged.
        boolean debug = params.optBoolean("debug");
        WMKefuSDK.getInstance().startDebug(debug);
    }

    /**
     * 初始化Sdk
     */
    public void InitSdk(JSONObject params) {
        // Params are ignored. The init outcome is not returned here; it arrives later as the
        // "dakefumanager.OnInitState" event sent from initSdk.
        initSdk();
    }

    /**
     * 获取客服信息
     * GameRoleInfo uid 角色id, long类型
     * token
     * deviceId
     * roleId
     * serverId
     * roleName
     * serverName
     * level
     * vip
     * avatar
     */
    public void QueryAccountInfo(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        // A missing uid becomes 0 and each missing string becomes "", so a GameRoleInfo is still
        // built from partial params and passed on to the SDK unchecked.
        GameRoleInfo  gameRoleInfo = new GameRoleInfo(params.optLong("uid"),
                params.optString("token"),
                params.optString("deviceId"),
                params.optString("roleId"),
                params.optString("serverId"),
                params.optString("roleName"),
                params.optString("serverName"),
                params.optString("level"),
                params.optString("vip"),
                params.optString("avatar"));
        // Result is asynchronous. Success carries the SDK's WMKefuServiceInfo object under
        // "accountInfo"; failure carries code and msg.
        WMKefuSDK.getInstance().queryAccountInfo(gameRoleInfo, new WMKefuValueCallback<WMKefuServiceInfo>() {
            @Override
            public void onSuccess(final WMKefuServiceInfo value) {
                Log.d(TAG, "角色登陆后调用：获取大客户信息成功");
                // onComplete is called only when getCallBackCnt() is zero or less; otherwise the
                // success is logged and nothing is delivered to the caller.
                if(callBack.getCallBackCnt() <= 0) {
                    callBack.onComplete(new HashMap<String, Object>() {
                        {
                            // Stores the raw service-info object, not a JSON form; GetAccountInfo
                            // is the path that returns it converted to JSON.
                            put("accountInfo", value);
                        }
                    });
                }
            }

            @Override
            public void onFail(final int code, final String msg) {
                Log.d(TAG, "角色登陆后调用：获取大客户信息失败 code:" + code + " msg:" + msg);
                // The same count guard applies on failure, so in that case the error is only
                // logged.
                if(callBack.getCallBackCnt() <= 0) {
                    callBack.onComplete(new HashMap<String, Object>() {
                        {
                            put("code", code);
                            put("msg", msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 返回该角色的用户信息
     */
    public JSONObject GetAccountInfo(JSONObject params){
        // Synchronous, with no role data and no callback. It converts whatever
        // getWMKefuServiceInfo returns at this moment through
        // PlatformHelper.ConvertObjToJSONObject.
        return ConvertObjToJSONObject(WMKefuSDK.getInstance().getWMKefuServiceInfo());
    }

    /**
     * 退出登录
     */
    public void Logout(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        WMKefuSDK.getInstance().logout(new MXCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "logout success");
                // Success completes with no map and failure with code and msg, so the caller tells
                // the two apart by whether "code" is present. Unlike QueryAccountInfo, there is no
                // count guard here.
                callBack.onComplete();
            }

            @Override
            public void onError(int code, String error) {
                Log.d(TAG, "logout error, code = " + code + " msg = " + error);
                callBack.onComplete(new HashMap<String, Object>() {
                    {
                        put("code", code);
                        put("msg", error);
                    }
                });
            }
        });
    }

    /**
     * 开始聊天会话
     */
    public void StartChatSession(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        WMKefuSDK.getInstance().onStartChat(new WMKefuCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onStartChat success");
                // Same convention as Logout: an empty completion means success, and a map holding
                // code and msg means failure.
                callBack.onComplete();
            }

            @Override
            public void onFail(final int code, final String msg) {
                Log.d(TAG, "onStartChat error, code = " + code + " msg = " + msg);
                callBack.onComplete(new HashMap<String, Object>() {
                    {
                        put("code", code);
                        put("msg", msg);
                    }
                });
            }
        });
    }

    /**
     * 结束聊天会话
     */
    public void StopChatSession(JSONObject params) {
        // Fire-and-forget: the SDK call takes no callback, so the caller gets no confirmation that
        // the chat stopped.
        WMKefuSDK.getInstance().onStopChat();
    }

    /**
     * 发送文本消息
     *
     * @param params {@param content}
     */
    public JSONObject SendTextMessage(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {

        // A missing "content" yields "", so an empty text message is still created and sent.
        String content = params.optString("content");
        // 创建单聊消息
        MXMessage message = WMKefuSDK.getInstance().getMXSdkApi().createTextMessage(content);
        // Shares the send path with the image, audio and video senders, so all four return the
        // same JSON snapshot shape.
        return SendSingleMessage(message, callBack);
    }

    /**
     * 发送图片消息
     *
     * @param params {@param imagePath}
     */
    public JSONObject SendImageMessage(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        String imagePath = params.optString("imagePath");
        // 创建单聊消息
        MXMessage message = WMKefuSDK.getInstance().getMXSdkApi().createImageMessage(imagePath);
        return SendSingleMessage(message, callBack);
    }

    /**
     * 发送音频消息, 小于20K的音频直接以数据发送
     *
     * @param params {@param soundPath}
     */
    public JSONObject SendAudioMessage(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        String soundPath = params.optString("soundPath");
        // The length value is cast to int before dividing, so the division truncates: 2999 gives
        // 2, and any value under 1000 gives 0.
        int duration = (int)Util.getAudioFileVoiceTime(soundPath) / 1000;
        byte[] data = Util.fileConvertToByteArray(soundPath);
        // The size limit is 20 * 1024 = 20480 bytes. A 20479-byte file is sent inline as data with
        // a null path, while a 20480-byte or larger file is sent by path with null data.
        MXMessage message = data.length < 20 * 1024 ?
                WMKefuSDK.getInstance().getMXSdkApi().createSoundMessage(null, duration, data) :
                WMKefuSDK.getInstance().getMXSdkApi().createSoundMessage(soundPath, duration, null);
        return SendSingleMessage(message, callBack);
    }

    /**
     * 发送视频消息
     *
     * @param params {@param videoPath}
     *               {@param snapshotPath}
     */
    public JSONObject SendVideoMessage(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        String videoPath = params.optString("videoPath");
        String snapshotPath = params.optString("snapshotPath");
        // Takes the text after the last dot, so "clip.mp4" gives "mp4". With no dot, lastIndexOf
        // returns -1, the start index becomes 0, and the whole path, such as "clip", is used.
        String extension = videoPath.substring(videoPath.lastIndexOf(".") + 1);
        // The play time from Util is passed to the SDK unchanged, with no unit conversion in this
        // module.
        int playTime = Util.getPlayTime(videoPath);
        MXMessage message = WMKefuSDK.getInstance().getMXSdkApi().createVideoMessage(
                videoPath,
                extension,
                playTime,
                snapshotPath
        );
        return SendSingleMessage(message, callBack);
    }

    /**
     * 发送消息
     * @param message 单聊消息
     */
    private JSONObject SendSingleMessage(MXMessage message, final PlatformHelper.PlatformCallBack callBack) {
        // One map is shared by the synchronous return value and both callbacks; it is final so the
        // anonymous callback can capture it.
        final Map<String, Object> result = new HashMap<String, Object>();
        // The outgoing MXMessage object goes into the snapshot, so listeners see the message
        // itself and not only the send result.
        result.put("message", message);
        // Stores the value that sendSingleMessage returns synchronously under "messageResult". The
        // 0, null and null arguments are passed to the SDK unchanged.
        result.put("messageResult", WMKefuSDK
                .getInstance()
                .sendSingleMessage(message, 0, null, null,
                        new MXValueCallBack<MXMessageCallbackResult>() {
                            @Override
                            public void onSuccess(final MXMessageCallbackResult messageResult) {
                                Log.d(TAG, "sendSingleMessage onSuccess");
                                // Completes with the shared map; the MXMessageCallbackResult
                                // received here is not added to it.
                                callBack.onComplete(result);

                            }

                            @Override
                            public void onError(final int i, final String s) {
                                Log.d(TAG, "sendSingleMessage onError: i = " + i + ", s = " + s);
                                // Code 20001 only gets an extra log line; it then takes the same
                                // failure path as any other code.
                                if (20001 == i) {
                                    Log.d(TAG, "必须登陆成功后并且是大客户才可以发送消息");
                                }
                                // resultJson is converted once, after sendSingleMessage returns.
                                // So code and msg appear in the returned and broadcast JSON only
                                // if this callback ran before that conversion; otherwise they
                                // reach the caller only through callBack.
                                result.put("code", i);
                                result.put("msg", s);
                                callBack.onComplete(result);
                            }
                        }));
        JSONObject resultJson = ConvertMapToJSONObject(result);

        // Broadcasts the same snapshot as an event, so platform-side listeners learn of every
        // outgoing message, not just the caller that sent it.
        PlatformHelper.getInstance().OnCallbackFromPlatform("dakefumanager.OnSendingMessage", resultJson);

        return resultJson;
    }

    /**
     * 重新发送消息
     * @param params clientMsgId
     */
    public JSONObject ResendMessage(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        // Same shared-map pattern as SendSingleMessage, but no "message" entry is added, because
        // only the client id is known here.
        final Map<String, Object> result = new HashMap<String, Object>();
        // A missing id yields "", which is passed straight to resendMessage.
        String clientMsgId = params.optString("clientMsgId");
        result.put("messageResult", WMKefuSDK
                .getInstance()
                .resendMessage(clientMsgId,
                        new MXValueCallBack<MXMessageCallbackResult>() {
                            @Override
                            public void onSuccess(final MXMessageCallbackResult messageResult) {
                                Log.d(TAG, "resendMessage onSuccess");
                                callBack.onComplete(result);
                            }

                            @Override
                            public void onError(final int i, final String s) {
                                Log.d(TAG, "resendMessage onError: i = " + i + ", s = " + s);
                                result.put("code", i);
                                result.put("msg", s);
                                callBack.onComplete(result);
                            }
                        }));
        JSONObject resultJson = ConvertMapToJSONObject(result);

        // Uses a separate event name from SendSingleMessage, so listeners can tell resends from
        // first sends.
        PlatformHelper.getInstance().OnCallbackFromPlatform("dakefumanager.OnResendingMessage", resultJson);
        return resultJson;
    }

    /**
     * 下载图片
     *
     * @param params {@param uuid: 资源UUID}
     *               {@param path: 保存路径}
     */
    public void DownloadImage(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        String uuid = params.optString("uuid");
        String path = params.optString("path");
        // Uses fixed type 1 with subtype 3. The sibling helpers differ only in subtype: 6 for
        // video, 5 for audio and 7 for file.
        DownloadCOSResource(uuid, path,
                1, // 消息类型
                3, // 消息子类型
                callBack);
    }

    /**
     * 下载视频
     *
     * @param params {@param uuid: 资源UUID}
     *               {@param path: 保存路径}
     */
    public void DownloadVideo(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        String uuid = params.optString("uuid");
        String path = params.optString("path");
        DownloadCOSResource(uuid, path,
                1, // 消息类型
                6, // 消息子类型
                callBack);
    }

    /**
     * 下载音频
     *
     * @param params {@param uuid: 资源UUID}
     *               {@param path: 保存路径}
     */
    public void DownloadAudio(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        String uuid = params.optString("uuid");
        String path = params.optString("path");
        DownloadCOSResource(uuid, path,
                1, // 消息类型
                5, // 消息子类型
                callBack);
    }

    /**
     * 下载文件
     *
     * @param params {@param uuid: 资源UUID}
     *               {@param path: 保存路径}
     */
    public void DownloadFile(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        String uuid = params.optString("uuid");
        String path = params.optString("path");
        DownloadCOSResource(uuid, path,
                1, // 消息类型
                7, // 消息子类型
                callBack);
    }

    /**
     * 下载大客户资源
     *
     * @param params {@param uuid: 资源UUID}
     *               {@param path: 保存路径}
     *               {@param type: 消息类型}
     *               {@param subType: 消息子类型}
     */
    public void DownloadCOSResource(final JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        // The generic form, where the caller supplies type and subType. optInt turns a missing
        // value into 0, which is passed through unchecked.
        String uuid = params.optString("uuid");
        String path = params.optString("path");
        int type = params.optInt("type");
        int subType = params.optInt("subType");
        DownloadCOSResource(uuid, path, type, subType, callBack);
    }

    /**
     * 下载大客户资源到保存路径所在的目录
     *
     * @param uuid 资源uuid
     * @param saveFilePath 保存路径
     * @param type 消息类型
     * @param subType 消息子类型
     */
    private void DownloadCOSResource(String uuid, final String saveFilePath,
                                     int type, int subType,
                                     final PlatformHelper.PlatformCallBack callBack) {
        // Only the parent directory is handed to the SDK; "/data/x/img.png" becomes "/data/x". A
        // bare name such as "img.png" has no parent, so getParent returns null.
        File saveFile = new File(saveFilePath);
        WMKefuSDK.getInstance().downloadCOSResource(uuid, saveFile.getParent(),
                type, subType,
                new MXDownloadCallback() {
                    @Override
                    public void onProgress(final MXProgressInfo progress) {
                        // Progress goes through onUnComplete, while success and failure use
                        // onComplete. All three tag the map with "state" set to progress, success
                        // or failed.
                        callBack.onUnComplete(new HashMap<String, Object>() {
                            {
                                put("state", "progress");
                                put("progress", progress);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "downloadCOSResource onSuccess");
                        callBack.onComplete(new HashMap<String, Object>() {
                            {
                                put("state", "success");
                                // Reports the path the caller asked for; the file the SDK actually
                                // wrote inside that directory is not checked.
                                put("path", saveFilePath);
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.d(TAG, "downloadCOSResource onError: i = " + i + ", s = " + s);
                        callBack.onComplete(new HashMap<String, Object>() {
                            {
                                put("state", "failed");
                                put("code", i);
                                put("msg", s);
                            }
                        });
                    }
                });
    }

    /**
     * 获取本地单聊消息记录
     *
     * @param params {@param fromMsgSeq: 起始消息序号}
     *               {@param count: 条数}
     */
    public void GetLocalSingleMessageList(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        // The starting sequence is read as a string. A missing count becomes 0 and is passed to
        // the SDK unchanged.
        String fromMsgSeq = params.optString("fromMsgSeq");
        int count = params.optInt("count");
        WMKefuSDK.getInstance().getLocalSingleMessageList(fromMsgSeq, count, new MXValueCallBack<List<MXMessage>>() {
            @Override
            public void onSuccess(final List<MXMessage> mxMessages) {
                Log.d(TAG, "getLocalSingleMessageList onSuccess");
                callBack.onComplete(new HashMap<String, Object>() {
                    {
                        // Delivers the raw list of MXMessage objects, with no conversion to JSON
                        // in this module.
                        put("messages", mxMessages);
                    }
                });
            }

            @Override
            public void onError(final int i, final String s) {
                Log.d(TAG, "getLocalSingleMessageList onError: i = " + i + ", s = " + s);
                callBack.onComplete(new HashMap<String, Object>() {
                    {
                        put("code", i);
                        put("msg", s);
                    }
                });
            }
        });
    }

    /**
     * 消息已读回执
     *
     * @param params {@param type}
     */
    public void MarkMessageAsRead(JSONObject params, PlatformHelper.PlatformCallBack callBack) {
        // A missing "type" becomes 0, which is passed unchanged to markMessageAsRead.
        int type = params.optInt("type");
        WMKefuSDK.getInstance().markMessageAsRead(type, new MXCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "markMessageAsRead onSuccess");
                // Same convention as Logout: an empty completion means success, and code and msg
                // mean failure.
                callBack.onComplete();
            }

            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "markMessageAsRead onError: i = " + i + ", s = " + s);
                callBack.onComplete(new HashMap<String, Object>() {
                    {
                        put("code", i);
                        put("msg", s);
                    }
                });
            }
        });
    }

    /**
     * 选取视频
     */
    public void ChooseVideo(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        // Uses the inherited activity. The select callback has only onFinish, so there is no
        // separate failure map and "videoPath" holds whatever value the SDK passes.
        WMKefuSDK.getInstance().selectVideoPath(this.activity, new WMKefuSelectCallback<String>() {
            @Override
            public void onFinish(final String videoPath) {
                callBack.onComplete(new HashMap<String, Object>(){
                    {
                        put("videoPath", videoPath);
                    }
                });
            }
        });
    }

    /**
     * 选取图片
     */
    public void ChooseImage(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        // Same shape as ChooseVideo, with the picked value stored under "imagePath".
        WMKefuSDK.getInstance().selectImagePath(this.activity, new WMKefuSelectCallback<String>() {
            @Override
            public void onFinish(final String imagePath) {
                callBack.onComplete(new HashMap<String, Object>(){
                    {
                        put("imagePath", imagePath);
                    }
                });
            }
        });
    }

    /**
     * 下载客服头像
     * @param params avatarUrl: 头像路径
     *               downloadDir: 下载目录
     */
    public void DownloadAvatar(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        // This variant takes a target directory; DownloadAvatarWithAbsolute takes a full save
        // path. Both report the resulting path under "avatarPath".
        String avatarUrl = params.optString("avatarUrl");
        String downloadDir = params.optString("downloadDir");
        // 下载头像
        WMKefuSDK.getInstance().downloadAvatar(avatarUrl, downloadDir, new WMKefuValueCallback<String>() {
            @Override
            public void onSuccess(final String value) {
                Log.d(TAG, "downloadAvatar onSuccess");
                callBack.onComplete(new HashMap<String, Object>() {
                    {
                        put("avatarPath", value);
                    }
                });
            }

            @Override
            public void onFail(final int i, final String s) {
                Log.d(TAG, "downloadAvatar onError: i = " + i + ", s = " + s);
                callBack.onComplete(new HashMap<String, Object>() {
                    {
                        put("code", i);
                        put("msg", s);
                    }
                });
            }
        });
    }

    /**
     * 下载客服头像
     * @param params avatarUrl: 头像路径
     *               savePath: 保存路径
     */
    public void DownloadAvatarWithAbsolute(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        String avatarUrl = params.optString("avatarUrl");
        String savePath = params.optString("savePath");
        // 下载头像
        WMKefuSDK.getInstance().downloadAvatarWithAbsolute(avatarUrl, savePath, new WMKefuValueCallback<String>() {

            @Override
            public void onSuccess(final String value) {
                Log.d(TAG, "downloadAvatarWithAbsolute onSuccess");
                callBack.onComplete(new HashMap<String, Object>() {
                    {
                        put("avatarPath", value);
                    }
                });
            }

            @Override
            public void onFail(final int i, final String s) {
                Log.d(TAG, "downloadAvatarWithAbsolute onError: i = " + i + ", s = " + s);
                callBack.onComplete(new HashMap<String, Object>() {
                    {
                        put("code", i);
                        put("msg", s);
                    }
                });
            }
        });
    }

    /**
     * 获取当前会话信息
     */
    public void QuerySession(JSONObject params, final PlatformHelper.PlatformCallBack callBack) {
        // Takes no inputs. The current MXSession is delivered raw under "session", or as code and
        // msg on error.
        WMKefuSDK.getInstance().querySession(new MXValueCallBack<MXSession>() {

            @Override
            public void onSuccess(final MXSession mxSession) {
                Log.d(TAG, "querySession onSuccess");
                callBack.onComplete(new HashMap<String, Object>() {
                    {
                        put("session", mxSession);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "querySession onError: i = " + i + ", s = " + s);
                callBack.onComplete(new HashMap<String, Object>() {
                    {
                        put("code", i);
                        put("msg", s);
                    }
                });
            }
        });
    }

    // --------------Private Method---------------------------

    private void initSdk() {
        // Initializes with the inherited activity and the static appId and appKey. Success sends
        // OnInitState with no payload, and failure sends it with code and msg, so listeners tell
        // them apart by whether "code" is present.
        WMKefuSDK.getInstance().init(activity, appId, appKey, new WMKefuCallback() {
            @Override
            public void onFail(final int i, final String s) {
                Log.e(TAG, "init onFail: code = " + i + " msg = " + s);
                PlatformHelper.getInstance().OnCallbackFromPlatform("dakefumanager.OnInitState", new HashMap<String, Object>(){
                    {
                        put("code", i);
                        put("msg", s);
                    }
                });
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "init onSuccess: ");
                PlatformHelper.getInstance().OnCallbackFromPlatform("dakefumanager.OnInitState");
            }
        });

        // 接收单聊消息
        WMKefuSDK.getInstance().setSingleMessageListener(new SingleMessageListener() {

            // Each incoming single-chat message is forwarded as the raw MXMessage under "message",
            // with no filtering in this module.
            @Override
            public void onRecNewSingleMessage(final MXMessage message) {
                Log.d(TAG, "message : " + message);
                PlatformHelper.getInstance().OnCallbackFromPlatform("dakefumanager.OnRecNewSingleMessage", new HashMap<String, Object>(){
                    {
                        put("message", message);
                    }
                });
            }
        });

        // 监听客服在线状态变化
        WMKefuSDK.getInstance().setVipCusStateChangedListener(new WMKefuCusStateChangeListener() {
            @Override
            public void onStateChanged(final boolean cusState) {
                Log.d(TAG, cusState?"在线":"未在线");
                // Forwards the online flag as a boolean under "online", for either state.
                PlatformHelper.getInstance().OnCallbackFromPlatform("dakefumanager.OnVipCurstateChanged", new HashMap<String, Object>(){
                    {
                        put("online", cusState);
                    }
                });
            }
        });

        // 监听连接状态
        WMKefuSDK.getInstance().getMXSdkApi().setConnectListener(new MXListener.MXConnectListener() {
            // All three connection callbacks use the one event name "dakefumanager.OnConnectState"
            // and differ by "state": connecting, failed or connected. Only the failed case adds
            // code and msg.
            @Override
            public void onConnecting() {
                Log.d(TAG, "onConnecting: ");
                PlatformHelper.getInstance().OnCallbackFromPlatform("dakefumanager.OnConnectState", new HashMap<String, Object>(){
                    {
                        put("state", "connecting");
                    }
                });
            }

            @Override
            public void onConnectFailed(final int i, final String s) {
                Log.e(TAG, "onConnectFailed: code = " + i + " msg = " + s);
                PlatformHelper.getInstance().OnCallbackFromPlatform("dakefumanager.OnConnectState", new HashMap<String, Object>(){
                    {
                        put("code", i);
                        put("msg", s);
                        put("state", "failed");
                    }
                });
            }

            @Override
            public void onConnectSuccess() {
                Log.d(TAG, "onConnectSuccess: ");
                PlatformHelper.getInstance().OnCallbackFromPlatform("dakefumanager.OnConnectState", new HashMap<String, Object>(){
                    {
                        put("state", "connected");
                    }
                });
            }
        });

        // 监听消息撤回
        WMKefuSDK.getInstance().getMXSdkApi().setMessageCancelListener(new MXListener.MXMessageCancelListener() {
            @Override
            public void onRecvMessageCancel(final long msgId) {
                Log.d(TAG, "onRecvMessageCancel: ");
                // The recalled message's numeric id is forwarded under "msgId", so listeners must
                // match it against messages they already hold.
                PlatformHelper.getInstance().OnCallbackFromPlatform("dakefumanager.OnRecvMessageCancel", new HashMap<String, Object>(){
                    {
                        put("msgId", msgId);
                    }
                });
            }
        });
    }

    private JSONObject ConvertObjToJSONObject(Object obj){
        // A thin wrapper, so the JSON conversion stays the same as PlatformHelper's.
        return PlatformHelper.ConvertObjToJSONObject(obj);
    }

    private JSONObject ConvertMapToJSONObject(Map mp){
        // Takes a raw Map; SendSingleMessage and ResendMessage use it to build the snapshot they
        // return and broadcast.
        return PlatformHelper.ConvertMapToJSONObject(mp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the SDK after the base class, whatever the
        // requestCode, so the SDK can handle results from its own pickers.
        WMKefuSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
