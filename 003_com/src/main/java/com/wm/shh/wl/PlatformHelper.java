/*
 * Bridges a Unity game to the Android platform. Unity calls the static jniCall with a function
 * name and a string argument. Most names map to a fixed handler that returns a string.
 * "CallPlatformInterface" instead takes a JSON request, finds the target method by reflection on
 * this object or on a ModuleManager field, and returns its result in a JSON envelope. Results that
 * arrive later travel back through PlatformCallBack objects and OnCallbackFromPlatform, which
 * build a JSON body and pass it to UnityPlayer.UnitySendMessage. All state sits on a lazily
 * created singleton plus a static Activity, and init must run before any handler that reads the
 * Activity, the version parts or the loaded properties.
 */
package com.wm.shh.wl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.brimemex.wlwz.R;
import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.BatteryModule;
import com.tortatix.wulin.module.core.ModuleManager;
import com.tortatix.wulin.screenrecorder.ScreenRecorder;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.tortatix.wulin.utils.BrightnessUtils;
import com.tortatix.wulin.utils.DeviceUtils;
import com.tortatix.wulin.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton dispatcher: getInstance supplies the object and init fills its state. Handlers return
 * strings, with "1"/"0" for booleans and "" for actions that return nothing.
 */
public class PlatformHelper  {

    private static final String TAG = "WULIN_" + "PlatformHelper";

    /**
     * The app's package versionName, set by init and returned unchanged for "getAndroidVersion";
     * stays null if init's package lookup fails.
     */
    String versionName;

    /**
     * Created on the first getInstance call; every jniCall branch that needs instance state goes
     * through it.
     */
    private static PlatformHelper instance = null;
    /**
     * Static, so every handler reads the Activity passed to init; handlers that dereference it
     * throw NullPointerException if init has not run.
     */
    private static Activity activity = null;

    /**
     * Loaded from the "gamecommon.properties" asset; getValue checks it before prop.
     */
    Properties gamecommonProp = null;

    /**
     * Loaded from the "config.properties" asset; getValue uses it for keys absent from
     * gamecommonProp.
     */
    Properties prop = null;

    /**
     * versionName split on dots, e.g. "1.4.27" gives ["1","4","27"], read as game, program and
     * build version by the three getters.
     */
    String version[];

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private PlatformHelper()
    {

    }

    /**
     * Forwards the raw config string from Unity unchanged to buglyModule.
     */
    public static void ResetVersionCode(String configStr){
        ModuleManager.INSTANCE.buglyModule.resetVersionCode(configStr);
    }

    public static void setBuglyUid(String uid) {
        ModuleManager.INSTANCE.buglyModule.setBuglyUid(uid);
    }

    /**
     * Serializes any object to JSON text with Gson, then parses that text into an org.json object;
     * a parse failure is logged at debug level and yields null.
     */
    public static JSONObject ConvertObjToJSONObject(Object obj)
    {
        try{
            Gson gson = new Gson();
            return  new JSONObject(gson.toJson(obj));
        }
        catch(org.json.JSONException e){
            Log.d(TAG, e.toString(), e);
            return null;
        }
    }

    /**
     * Copies the raw map into a typed HashMap before the Gson round trip; the HashMap copy
     * constructor rejects null, so every caller swaps a null map for an empty one first.
     */
    public static JSONObject ConvertMapToJSONObject(Map map)
    {
        Map<String, Object> innerMap = new HashMap<String, Object>(map);
        return ConvertObjToJSONObject(innerMap);
    }

    /**
     * Handed as the second argument to reflected handlers that take (JSONObject,
     * PlatformCallBack). onComplete reports success and onUnComplete reports failure, and each
     * accepts a JSON object, a map, JSON text or nothing.
     */
    public interface PlatformCallBack
    {
        void onComplete(JSONObject jsonParams);

        void onComplete(Map<String, Object> mapParams);

        void onComplete(String jsonParamsStr);

        void onComplete();

        void onUnComplete(JSONObject jsonParams);

        void onUnComplete(Map<String, Object> mapParams);

        void onUnComplete(String jsonParamsStr);

        void onUnComplete();

        /**
         * Number of times this callback has fired, counting success and failure alike.
         */
        int getCallBackCnt();
    }

    /**
     * Builds a callback tied to the Unity callback name from the request's _CALL_BACK_ field.
     * Nothing stops it from firing more than once, and each firing sends its own
     * "OnInvokeCallBack" message.
     */
    private PlatformCallBack CreatePlatformCallBack(final String callBackName)
    {
        return new PlatformCallBack(){
            // Per-callback counter read by getCallBackCnt.
            private int callbackCnt = 0;

            // Shared core of all eight public methods; isUnDone is false on the onComplete paths
            // and true on the onUnComplete paths. The notification holds _CALL_BACK_ and
            // _CALL_BACK_UN_DONE_, and OnCallbackFromPlatform then adds _PARAMS_, _FUNC_NAME_ and
            // _USE_PLATFORM_PARAMS_ true to it.
            private void onComplete(boolean isUnDone, JSONObject jsonParams)
            {
                JSONObject notification = new JSONObject();
                try {
                    notification.put("_CALL_BACK_", callBackName);
                    notification.put("_CALL_BACK_UN_DONE_", isUnDone);

                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }

                // Incremented even when building the notification threw, because the catch only
                // logs.
                callbackCnt++;

                OnCallbackFromPlatform("OnInvokeCallBack", jsonParams, notification, true);
            }

            @Override
            public void onComplete(JSONObject jsonParams)
            {
                onComplete(false, jsonParams);
            }

            @Override
            public void onComplete(Map<String, Object> mapParams)
            {
                // A null map becomes empty because ConvertMapToJSONObject copies it through the
                // HashMap constructor.
                if(mapParams == null){
                    mapParams = new HashMap<String, Object>();
                }
                // If the Gson round trip fails this is null, and OnCallbackFromPlatform then sends
                // "{}" as the params.
                JSONObject jsonParams = ConvertMapToJSONObject(mapParams);
                onComplete(jsonParams);
            }

            @Override
            public void onComplete(String jsonParamsStr) {
                // Unparseable text is logged and passed on as null, which ends up as "{}" in the
                // message to Unity.
                JSONObject jsonParams = null;
                try{
                    jsonParams = new JSONObject(jsonParamsStr);
                }
                catch(org.json.JSONException e){
                    Log.e(TAG, e.toString(), e);
                }
                onComplete(jsonParams);
            }

            @Override
            public void onComplete() {
                // A callback fired with no arguments still sends a params field, holding "{}".
                JSONObject emptyJSONObject = new JSONObject();
                onComplete(emptyJSONObject);
            }

            @Override
            public void onUnComplete(JSONObject jsonParams)
            {
                // Same path as success; only the _CALL_BACK_UN_DONE_ flag differs.
                onComplete(true, jsonParams);
            }

            @Override
            public void onUnComplete(Map<String, Object> mapParams)
            {
                // The same null guard as the success overload, needed for the same HashMap copy.
                if(mapParams == null){
                    mapParams = new HashMap<String, Object>();
                }
                JSONObject jsonParams = ConvertMapToJSONObject(mapParams);
                onUnComplete(jsonParams);
            }

            @Override
            public void onUnComplete(String jsonParamsStr) {
                // Bad JSON text is logged and sent as an empty params object, as on the success
                // path.
                JSONObject jsonParams = null;
                try{
                    jsonParams = new JSONObject(jsonParamsStr);
                }
                catch(org.json.JSONException e){
                    Log.e(TAG, e.toString(), e);
                }
                onUnComplete(jsonParams);
            }
            @Override
            public void onUnComplete() {
                JSONObject emptyJSONObject = new JSONObject();
                onUnComplete(emptyJSONObject);
            }

            @Override
            public int getCallBackCnt() {
                return callbackCnt;
            }

        };
    }

    /**
     * Sends a named notification to Unity with no callback object; the body carries
     * _NOTIFICATION_NAME_ and the function name "OnInvokeCallBackByNotification".
     */
    public void OnInvokeCallBackByNotification(String notificationName)
    {
        OnInvokeCallBackByNotification(notificationName, new JSONObject());
    }

    public void OnInvokeCallBackByNotification(String notificationName, String jsonParamsStr)
    {
        JSONObject jsonParams = null;
        try{
            jsonParams = new JSONObject(jsonParamsStr);
        }
        catch(org.json.JSONException e){
            Log.e(TAG, e.toString(), e);
        }
        OnInvokeCallBackByNotification(notificationName, jsonParams);
    }

    public void OnInvokeCallBackByNotification(String notificationName, Map<String, Object> mapParams)
    {
        if(mapParams == null){
            mapParams = new HashMap<String, Object>();
        }
        // Uses org.json's own map constructor rather than the Gson round trip the other map
        // overloads use, so nested values are wrapped by org.json's rules.
        JSONObject jsonParams = new JSONObject(mapParams);
        OnInvokeCallBackByNotification(notificationName, jsonParams);
    }

    public void OnInvokeCallBackByNotification(String notificationName, JSONObject jsonParams)
    {
        JSONObject notification = new JSONObject();
        try {
            notification.put("_NOTIFICATION_NAME_", notificationName);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        OnCallbackFromPlatform("OnInvokeCallBackByNotification", jsonParams, notification, true);
    }

    /**
     * The public OnCallbackFromPlatform overloads send with no extra envelope fields and
     * _USE_PLATFORM_PARAMS_ false, and differ only in how the params arrive.
     */
    public void OnCallbackFromPlatform(String funcName)
    {
        OnCallbackFromPlatform(funcName, new JSONObject());
    }

    /**
     * Invalid JSON text is logged and replaced by an empty object downstream.
     */
    public void OnCallbackFromPlatform(String funcName, String jsonParams)
    {
        JSONObject params = null;
        try{
            params = new JSONObject(jsonParams);
        }
        catch(org.json.JSONException e){
            Log.e(TAG, e.toString(), e);
        }
        OnCallbackFromPlatform(funcName, params);
    }

    public void OnCallbackFromPlatform(String name, Map<String, Object> mapParams)
    {
        JSONObject jsonObj;
        if(mapParams == null){
            mapParams = new HashMap<String, Object>();
        }
        jsonObj = ConvertMapToJSONObject(mapParams);
        OnCallbackFromPlatform(name, jsonObj);
    }

    public void OnCallbackFromPlatform(String name, JSONObject params)
    {
        OnCallbackFromPlatform(name, params, null, false);
    }

    /**
     * Core sender. A null or empty funcName drops the message silently. For example, ("Login",
     * {"uid":1}, null, false) sends a body holding _PARAMS_ as the text "{\"uid\":1}", _FUNC_NAME_
     * "Login" and _USE_PLATFORM_PARAMS_ false.
     */
    private void OnCallbackFromPlatform(String funcName, JSONObject params, JSONObject callbackInfo, boolean usePlatformParams)
    {
        if(funcName == null){
            return;
        }
        if("".equals(funcName)){
            return;
        }

        // A caller-supplied callbackInfo is changed in place; in CallPlatformInterface that object
        // is the parsed request itself.
        if(callbackInfo == null){
            callbackInfo = new JSONObject();
        }
        if(params == null){
            params = new JSONObject();
        }
        try {
            String paramsStr = params.toString();
            if(paramsStr == null){
                paramsStr = "";
            }
            // Params go in as a JSON string, not a nested object, so the receiving side has to
            // parse them a second time.
            callbackInfo.put("_PARAMS_", paramsStr);
            callbackInfo.put("_FUNC_NAME_", funcName);
            callbackInfo.put("_USE_PLATFORM_PARAMS_", usePlatformParams);

        } catch (Throwable e) {
            Log.e(TAG, e.toString(), e);
        }

        String body = callbackInfo.toString();

        Log.d(TAG, "Send message to Unity3D, " + body);

        // Calls the method "OnCallbackFromPlatform" on the Unity GameObject named "Platform",
        // passing the whole envelope as its single string argument.
        UnityPlayer.UnitySendMessage("Platform", "OnCallbackFromPlatform", body);
    }


    /**
     * Reads funcName and optional hasCallBackFunc from the request params and resolves the method
     * the same way a real call would. When no matching method exists, getDeclaredMethod throws
     * NoSuchMethodException, and CallPlatformInterface's catch returns null.
     */
    private boolean HasPlatformInterface(Object obj, JSONObject paramJsonObj) throws Exception {
        boolean hasCallBackFunc = paramJsonObj.optBoolean("hasCallBackFunc", false);
        String funcName = paramJsonObj.getString("funcName");
        Method method = this.GetPlatformInterfaceMethod(new Object[]{obj}, funcName, hasCallBackFunc);
        if(method != null)
            return true;

        return false;
    }

    /**
     * objBox is a one-element out parameter. For a name like "permissionModule.checkPermission",
     * slot 0 is replaced with ModuleManager's permissionModule field value and the method
     * checkPermission is looked up there. With three or more dot parts, such as "a.b.c", only "c"
     * is used and the target stays the passed object.
     */
    private Method GetPlatformInterfaceMethod(Object[] objBox, String funcName, boolean hasCallBackFunc) throws Exception {

        // An empty box yields null, so the caller logs the name as not found.
        if(objBox.length == 0){
            return null;
        }

        Object obj = objBox[0];

        // "module.func" resolves the target module by its field name on ModuleManager
        String[] funcNameSplitArray = funcName.split("\\.");
        funcName = funcNameSplitArray[funcNameSplitArray.length-1];
        if (funcNameSplitArray.length == 2){
            String moduleName = funcNameSplitArray[0];
            try {
                // Reflective field lookup allows private module fields. A missing field or a null
                // module value is logged and returns null instead of throwing.
                Field field = ModuleManager.INSTANCE.getClass().getDeclaredField(moduleName);
                field.setAccessible(true);
                if(field.get(ModuleManager.INSTANCE) == null){
                    Log.e(TAG, "Get Module(" + moduleName + ") Failed");
                    return null;
                }
                obj = field.get(ModuleManager.INSTANCE);
                objBox[0] = obj;
            }
            catch (Exception e){
                Log.e(TAG,"Get Module(" + moduleName + ") Failed", e);
                return null;
            }

        }

        Method method = null;
        // getDeclaredMethod matches any visibility but only methods declared on the runtime class
        // itself, with exactly (JSONObject) or (JSONObject, PlatformCallBack) parameters.
        Class c = obj.getClass();
        if (!hasCallBackFunc) {
            method = c.getDeclaredMethod(funcName, new Class[]{JSONObject.class});
        } else {
            method = c.getDeclaredMethod(funcName, new Class[]{JSONObject.class, PlatformCallBack.class});
        }
        return method;
    }

    /**
     * Handles a request of the form {"_FUNC_NAME_":..., "_CALL_BACK_":..., "_PARAMS_":{...}}, with
     * obj as the default target. The result is JSON text such as {"_RESULT_":"1"}, or "{}" when
     * the handler returns null or void. It is null when parsing, lookup or invocation throws.
     */
    public String CallPlatformInterface(String paramJsonStr, Object obj){

        String resultStr = null;

        try {
            JSONObject returnJsonObj = new JSONObject();

            Log.d(TAG, "----CallPlatformInterface: paramJsonStr = " + paramJsonStr);
            JSONObject jsonObj = new JSONObject(paramJsonStr);
            // _FUNC_NAME_ and _PARAMS_ are required, and getString or getJSONObject throws if
            // either is absent. _CALL_BACK_ is optional, and optString gives "" when it is
            // missing.
            String funcName = jsonObj.getString("_FUNC_NAME_");
            String callBackName = jsonObj.optString("_CALL_BACK_");

            JSONObject paramJsonObj = jsonObj.getJSONObject("_PARAMS_");

            // Returns a bare empty string, not a JSON envelope.
            if (funcName.equals("CallPlatformInterface")) {
                return "";
            }

            if ("OnCallbackFromPlatform".equals(funcName)) {
                // Sends the params straight back to Unity, reusing the whole request as the
                // envelope, so fields like _CALL_BACK_ go back too and _PARAMS_ is overwritten
                // with its string form.
                OnCallbackFromPlatform(funcName, paramJsonObj, jsonObj, true);
            } else if ("HasPlatformInterface".equals(funcName)){
                returnJsonObj.put("_RESULT_", HasPlatformInterface(obj, paramJsonObj));
            }
            else {
                // A non-empty callback name picks the two-argument signature, so the handler must
                // accept a PlatformCallBack and is expected to answer through it.
                boolean hasCallBackFunc = false;

                if (!callBackName.equals("")) {
                    hasCallBackFunc = true;
                }

                Object[] objBox = new Object[]{obj};
                Method method = this.GetPlatformInterfaceMethod(objBox, funcName, hasCallBackFunc);
                // Re-read because a "module.func" name switches the target to the module object.
                obj = objBox[0];

                if(method != null) {
                    // Lets the private JSONObject handlers in this class, such as checkPermission,
                    // be invoked.
                    method.setAccessible(true);

                    Object result =null;
                    if (!hasCallBackFunc) {
                        // The return value is stored as is; a handler returning "0" produces
                        // {"_RESULT_":"0"}.
                        result =  method.invoke(obj, paramJsonObj);
                    } else {
                        result = method.invoke(obj, paramJsonObj, CreatePlatformCallBack(callBackName));
                    }
                    if(result != null){
                        returnJsonObj.put("_RESULT_", result);
                    }
                }
                else{
                    Log.e(TAG, "has not func(" + funcName +  ") call from CallPlatformInterface");
                }

            }
            // resultStr stays null until this line, so any exception thrown earlier makes the
            // catch below return null.
            resultStr = returnJsonObj.toString();

            if(resultStr.equals("")){
                resultStr = null;
            }

            return resultStr;
        } catch (Exception e) {
            Log.e(TAG, "CallPlatformInterface exception = " + obj.getClass().getName());
            Log.e(TAG, e.toString(), e);
            return resultStr;
        }

    }

    /**
     * Static entry point for Unity. Names are checked in order with case-sensitive equals, except
     * getValue, which ignores case. Action handlers return "" and an unknown name returns "Miss
     * Match". "CallPlatformInterface" passes the singleton itself as the default reflection
     * target.
     */
    public static String jniCall(String funcName, String params){
        if("CallPlatformInterface".equals(funcName)){
            return PlatformHelper.getInstance().CallPlatformInterface(params, PlatformHelper.getInstance());
        }
        if("getBattaryLevel".equals(funcName)){
            return PlatformHelper.getInstance().getBattaryLevel();
        }

        if("resetVersionCode".equals(funcName)){
            PlatformHelper.ResetVersionCode(params);
            return "";
        }

        if("setBuglyUid".equals(funcName)){
            PlatformHelper.setBuglyUid(params);
            return "";
        }

        if("getNetworkState".equals(funcName)){
            return PlatformHelper.getInstance().getNetworkState();
        }

        if("getDeviceUDID".equals(funcName)){
            return PlatformHelper.getInstance().getDeviceUDID();
        }

        if("getAndroidVersion".equals(funcName)){
            // Returns the app's package version name; the OS release is returned by "reqSubType".
            return PlatformHelper.getInstance().versionName;
        }

        if("getGameVersion".equals(funcName)){
            return PlatformHelper.getInstance().getGameVersion();
        }

        if("getProgramVersion".equals(funcName)){
            return PlatformHelper.getInstance().getProgramVersion();
        }

        if("getBuildVersion".equals(funcName)){
            return PlatformHelper.getInstance().getBuildVersion();
        }

        if("GetavailMem".equals(funcName)){
            return PlatformHelper.getInstance().GetavailMem();
        }

        if("GetPss".equals(funcName)){
            return PlatformHelper.getInstance().GetPss();
        }

        if("getBrightness".equals(funcName)){
            return PlatformHelper.getInstance().getBrightness();
        }

        if("getManualScreenBrightness".equals(funcName)){
            // These three read BrightnessUtils directly with the static Activity, bypassing
            // instance methods.
            return String.valueOf(BrightnessUtils.getManualScreenBrightness(activity));
        }

        if("getAutoScreenBrightness".equals(funcName)){
            return String.valueOf(BrightnessUtils.getAutoScreenBrightness(activity));
        }

        if("getAutoScreenBrightnessOrg".equals(funcName)){
            return String.valueOf(BrightnessUtils.getAutoScreenBrightnessOrg(activity));
        }

        if("setBrightness".equals(funcName)){
            return PlatformHelper.getInstance().setBrightness(params);
        }

        if("isAutoBrightness".equals(funcName)){
            return PlatformHelper.getInstance().isAutoBrightness();
        }

        if("updateBrightness".equals(funcName)){
            return PlatformHelper.getInstance().updateBrightness(params);
        }

        if("getChannelId".equals(funcName)){
            return PlatformHelper.getInstance().getChannel();
        }

        if("getChannelName".equals(funcName)){
            return PlatformHelper.getInstance().getChannelName();
        }

        if("getPhoneTail".equals(funcName)){
            return PlatformHelper.getInstance().getPhoneTail();
        }

        if("bindOrChangeBindPhone".equals(funcName)){
            return PlatformHelper.getInstance().bindOrChangeBindPhone();
        }

        if("verifyPhoneState".equals(funcName)){
            return PlatformHelper.getInstance().verifyPhoneState();
        }

        if("isEnableDebugMode".equals(funcName)){
            return PlatformHelper.getInstance().isEnableDebugMode();
        }

        if("isEnableUpdate".equals(funcName)){
            return PlatformHelper.getInstance().isEnableUpdate();
        }

        if("getAppUpdatePath".equals(funcName)){
            return PlatformHelper.getInstance().getAppUpdatePath();
        }

        if("getServerListPath".equals(funcName)){
            return PlatformHelper.getInstance().getServerListPath();
        }

        if("getResFolderPath".equals(funcName)){
            return PlatformHelper.getInstance().getResFolderPath();
        }

        if("isLogToScreen".equals(funcName)){
            return PlatformHelper.getInstance().isLogToScreen();
        }

        if("getCDNUrlList".equals(funcName)){
            return PlatformHelper.getInstance().getCDNUrlList();
        }

        if("getCDNIP".equals(funcName)){
            return PlatformHelper.getInstance().getCDNIP();
        }

        if("getNoticePath".equals(funcName)){
            return PlatformHelper.getInstance().getNoticePath();
        }

        if("getRechargeGroup".equals(funcName)){
            return PlatformHelper.getInstance().getRechargeGroup();
        }

        if("getServerStopTipPath".equals(funcName)){
            return PlatformHelper.getInstance().getServerStopTipPath();
        }

        if("GetMediaID".equals(funcName)){
            return PlatformHelper.getInstance().GetMediaID();
        }

        if("getResErrorTipPath".equals(funcName)){
            return PlatformHelper.getInstance().getResErrorTipPath();
        }

        if("reqSource".equals(funcName)){
            // Index 0 and 1 pick the two strings parsed from /proc/cpuinfo.
            return PlatformHelper.getInstance().reqSource(0);
        }

        if("reqOption".equals(funcName)){
            return PlatformHelper.getInstance().reqSource(1);
        }

        if("reqContent".equals(funcName)){
            // Radio firmware version string reported by the platform.
            return android.os.Build.getRadioVersion();
        }

        if("reqSubType".equals(funcName)){
            return android.os.Build.VERSION.RELEASE;
        }

        if("getModle".equals(funcName)){
            return android.os.Build.MODEL;
        }

        if("getPhoneBrand".equals(funcName)){
            return android.os.Build.BRAND;
        }

        if("getValue".equalsIgnoreCase(funcName)){
            // Null or empty keys short-circuit to "" before the properties are touched.
            if(params != null && !"".equals(params)){
                return PlatformHelper.getInstance().getValue(params);
            }
            return "";

        }

        if("isHasLogin".equals(funcName)){
            return PlatformHelper.getInstance().isHasLogin();
        }

        if("GetSafeAreaX".equals(funcName)){
            return PlatformHelper.GetSafeAreaX();
        }

        if("GetSafeAreaY".equals(funcName)){
            return PlatformHelper.GetSafeAreaY();
        }

        if("copyToPasteboard".equals(funcName)){
            // Copies the raw param string, not JSON, to the clipboard.
            PlatformHelper.getInstance().copyToPasteboard(params);
            return "";
        }

        if("isFromGameCenter".equals(funcName)){
            return PlatformHelper.getInstance().isFromGameCenter();
        }

        if("launchGameCenter".equals(funcName)){
            return PlatformHelper.getInstance().launchGameCenter();
        }

        if("StartRecordScreen".equals(funcName)){
            return PlatformHelper.getInstance().startRecordScreen();
        }

        if("StopRecordScreen".equals(funcName)){
            return PlatformHelper.getInstance().stopRecordScreen(params);
        }

        if("CancelRecordScreen".equals(funcName)){
            return PlatformHelper.getInstance().cancelRecordScreen();
        }

        if ("IsSystemSupportScreenRecord".equals(funcName)){
            return PlatformHelper.getInstance().isSystemSupportScreenRecord();
        }

        if ("IsScreenRecording".equals(funcName)){
            return PlatformHelper.getInstance().isScreenRecording();
        }

        if ("GetDefaultTimeZone".equals(funcName)) {
            TimeZone tz = TimeZone.getDefault();
            return tz.getID();
        }

        if ("GetTimeZoneOffset".equals(funcName)){
            // TimeZone.getTimeZone falls back to GMT for an unknown ID. The offset is in
            // milliseconds at the current instant and includes daylight saving, so "Asia/Shanghai"
            // gives "28800000".
            TimeZone tz = TimeZone.getTimeZone(params);
            Calendar calendar = Calendar.getInstance();
            int offset = tz.getOffset(calendar.getTimeInMillis());
            return String.valueOf(offset);
        }

        if ("GetTimeZoneRawOffset".equals(funcName)){
            // Standard offset without daylight saving, in milliseconds.
            TimeZone tz = TimeZone.getTimeZone(params);
            int offset = tz.getRawOffset();
            return String.valueOf(offset);
        }

        if ("IsDaylightTime".equals(funcName)){
            TimeZone tz = TimeZone.getTimeZone(params);
            // Reports whether the zone uses daylight saving at all, not whether it is in effect
            // now.
            return  tz.useDaylightTime() ? "1" : "0";
        }

        if ("testCrash".equals(funcName)) {
            ModuleManager.INSTANCE.buglyModule.testCrash();
            return "";
        }

        if ("getBuildLevel".equals(funcName)) {
            return String.valueOf(DeviceUtils.getBuildLevel());
        }
        // Sentinel for names matched by no branch above.
        return "Miss Match";
    }

    /**
     * Private handlers with a single JSONObject parameter are found only through
     * CallPlatformInterface's reflection lookup. This one reads the "permission" key and answers
     * "1" or "0".
     */
    private String checkPermission(JSONObject jsonObject) throws JSONException {
        boolean result = ModuleManager.INSTANCE.permissionModule.checkPermission(jsonObject.getString("permission"));
        return result ? "1" : "0";
    }

    private String checkPermissions(JSONObject jsonObject) throws JSONException {
        // Converts the "permissions" JSON array to String[] before the module check.
        String[] permissions = Util.jsonArrayToObjectArray(jsonObject.getJSONArray("permissions"), String[].class);
        boolean result = ModuleManager.INSTANCE.permissionModule.checkPermissions(permissions);
        return result ? "1" : "0";
    }

    /**
     * The JSONObject parameter is ignored and exists only to match the reflective (JSONObject)
     * signature; the same holds for the next four handlers.
     */
    private String isHasIdentification(JSONObject jsonObject) {
        return CommonSDKManager.INSTANCE.getSDK().isHasIdentification() ? "1" : "0";
    }

    private String GetAdChannel(JSONObject jsonObject) {
        return CommonSDKManager.INSTANCE.getSDK().getAdSource();
    }

    private String GetAdChannelInfo(JSONObject jsonObject) {
        return CommonSDKManager.INSTANCE.getSDK().getAdID();
    }

    private String GetVipLevel(JSONObject jsonObject) {
        // String concatenation turns the SDK's VIP level into text.
        return "" + CommonSDKManager.INSTANCE.getSDK().getVipLevel();
    }

    private String GetAppUDID(JSONObject jsonObject) {
        return CommonSDKManager.INSTANCE.getSDK().getAppUUID();
    }

    /**
     * Static so that jniCall can call it without the instance; it delegates to screenAdaptModule.
     */
    public static String GetSafeAreaX() {
        return ModuleManager.INSTANCE.screenAdaptModule.GetSafeAreaX();
    }

    public static String GetSafeAreaY() {
        return ModuleManager.INSTANCE.screenAdaptModule.GetSafeAreaY();
    }

    private String isFromGameCenter() {
        return CommonSDKManager.INSTANCE.getSDK().isFromGameCenter() ? "1" : "0";
    }

    private String launchGameCenter() {
        CommonSDKManager.INSTANCE.getSDK().launchGameCenter();
        return "";
    }

    /**
     * Places the text on the system clipboard with label "data" on the calling thread. Exceptions
     * are logged and not passed on, so callers always get "".
     */
    private void copyToPasteboard(String param) {

        try {
            ClipboardManager clipboardManager  = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clipData = ClipData.newPlainText("data", param);

            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

    }

    /**
     * Parses the first two lines of /proc/cpuinfo split on whitespace. From the first line,
     * "Processor : AArch64 Processor rev 4" gives "AArch64 Processor rev 4 " (tokens from index 2,
     * each followed by a space). From the second line, "processor : 0" gives "0". If the file
     * cannot be opened, both parts stay "".
     */
    private String reqSource(int field)
    {
        String[] cpuInfo  = {"",""};
        String line  = null;
        try
        {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br =new BufferedReader(fr,8192);
            try {
                line = br.readLine();
                String[] tokens = line.split("\\s+");
                for (int i = 2;i<tokens.length; i++){
                    cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
                }

                line = br.readLine();
                tokens = line.split("\\s+");
                cpuInfo[1] += tokens[2];
            } catch (IOException e) {
            } finally {
                br.close();
            }

        }
        catch(IOException e){

        }

        // Logged at error level on every call, not only when parsing fails.
        Log.e(TAG,"cpuinfo :" + cpuInfo[0] + " " + cpuInfo[1]);
        return cpuInfo[field];
    }

    private String getResErrorTipPath() {
        return activity.getResources().getString(R.string.getResErrorTipPath);
    }

    public String GetMediaID() {
        return CommonSDKManager.INSTANCE.getSDK().getMediaID();
    }

    private String getServerStopTipPath() {
        return activity.getResources().getString(R.string.getServerStopTipPath);
    }

    /**
     * Maps the SDK channel ID to a group count: 40 gives 3; 44, 20, 53, 97 or 120 gives 4; every
     * other ID gives 2. Returned as text.
     */
    private String getRechargeGroup() {
        int groupCnt;
        if (CommonSDKManager.INSTANCE.getSDK().getChannelID() == 40) {
            groupCnt = 3;
        } else if (CommonSDKManager.INSTANCE.getSDK().getChannelID() == 44 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 20 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 53 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 97 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 120) {
            groupCnt = 4;
        } else {
            groupCnt = 2;
        }

        return String.valueOf(groupCnt);
    }

    public String isEnableDebugMode(){
        return activity.getResources().getString(R.string.isEnableDebugMode);
    }

    public String isEnableUpdate(){
        return activity.getResources().getString(R.string.isEnableUpdate);
    }

    /**
     * Builds base + "_" + [index + "_"] + channel name + ".txt". Only channel 9 reads an integer
     * meta-data value as index, and an index of 1 is left out. With index 3 and channel name "abc"
     * the result is base_3_abc.txt; if the package lookup fails, index stays 1 and gives
     * base_abc.txt.
     */
    public String getAppUpdatePath(){
        String path;
        if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 9) {
            int index = 1;
            try {
                ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                index = Integer.parseInt(info.metaData.getInt("laohu_channelId") + "");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.toString(), e);
            }
            if(index != 1) {
                path = activity.getResources().getString(R.string.getAppUpdatePath) + "_" + index + "_" + CommonSDKManager.INSTANCE.getSDK().getChannelName() + ".txt";
            }
            else {
                path = activity.getResources().getString(R.string.getAppUpdatePath) + "_" + CommonSDKManager.INSTANCE.getSDK().getChannelName() + ".txt";
            }
        }
        else{
            path = activity.getResources().getString(R.string.getAppUpdatePath) + "_" + CommonSDKManager.INSTANCE.getSDK().getChannelName() + ".txt";
        }
        return path;
    }

    /**
     * Starts from the default resource and replaces it for four groups of channel IDs. The groups
     * and their order are the same as in getNoticePath, so both paths pick the same variant
     * number.
     */
    public String getServerListPath() {
        String path = activity.getResources().getString(R.string.getServerListPath);
        if(         CommonSDKManager.INSTANCE.getSDK().getChannelID() == 40 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 43 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 44 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 68 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 7 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 38 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 8) {
            path = activity.getResources().getString(R.string.getServerListPath1);
        }
        else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 57 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 66) {
            path = activity.getResources().getString(R.string.getServerListPath2);
        }
        else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 6) {
            path = activity.getResources().getString(R.string.getServerListPath3);
        }
        else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 9){
            path = activity.getResources().getString(R.string.getServerListPath4);
        }
        return path;
    }

    public String getResFolderPath() {
        return activity.getResources().getString(R.string.getResFolderPath);
    }

    public String isLogToScreen() {
        return activity.getResources().getString(R.string.isLogToScreen);
    }

    public String getCDNUrlList() {
        return activity.getResources().getString(R.string.getCDNUrlList);
    }

    public String getCDNIP() {
        return activity.getResources().getString(R.string.getCDNIP);
    }

    public String getNoticePath() {
        // The same channel grouping as getServerListPath, using the notice-path resources.
        String path = activity.getResources().getString(R.string.getNoticePath);
        if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 40 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 43 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 44 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 68 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 7 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 38 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 8) {
            path = activity.getResources().getString(R.string.getNoticePath1);
        }
        else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 57 ||
                CommonSDKManager.INSTANCE.getSDK().getChannelID() == 66) {
            path = activity.getResources().getString(R.string.getNoticePath2);
        }
        else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 6) {
            path = activity.getResources().getString(R.string.getNoticePath3);
        }
        else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 9) {
            path = activity.getResources().getString(R.string.getNoticePath4);
        }
        return path;
    }

    private String getDeviceUDID() {
        return ModuleManager.INSTANCE.pushNotificationModule.getDeviceUDID();
    }
    /**
     * Reads version, which init fills. Fewer dot parts than needed yield "0", e.g. "2.1" gives a
     * build version of "0".
     */
    private String getGameVersion() {
        if(version.length > 0) {
            return version[0];
        }
        else {
            return "0";
        }
    }

    private String getProgramVersion() {
        if(version.length > 1) {
            return version[1];
        }
        else {
            return "0";
        }
    }

    private String getBuildVersion() {
        if(version.length > 2) {
            return version[2];
        }
        else {
            return "0";
        }
    }

    private String GetavailMem() {
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, and shifting right by 10 gives KiB: 2147483648 bytes becomes
        // "2097152".
        return String.valueOf(mi.availMem >> 10);
    }

    private String GetPss() {
        // Proportional set size of this process in KiB as reported by Debug.
        long pss = Debug.getPss();
        return String.valueOf(pss);
    }

    /**
     * Must be called before any handler that uses activity, version or the properties. If the
     * package lookup throws, versionName and version stay null; a null versionName from a
     * successful lookup becomes the text "null" through String.valueOf.
     */
    public void init(Activity activityParam) {
        activity = activityParam;
        try {
            versionName = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
            version = versionName.split("\\.");
            Log.e(TAG, "version = " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString(), e);
        }
        initProperties();
    }

    /**
     * Loads both property assets in sequence. If the first fails, the second is not attempted and
     * the fields not yet assigned stay null. Both streams are closed in finally whether or not
     * loading succeeded.
     */
    private void initProperties()
    {
        InputStream fileInputStream1 = null;
        InputStream fileInputStream2 = null;

        try
        {
            AssetManager assetManager = activity.getResources().getAssets();
            fileInputStream1 = assetManager.open("gamecommon.properties");
            Properties ps = new Properties();
            ps.load(fileInputStream1);
            gamecommonProp = ps;
            Log.d(TAG, gamecommonProp.toString());

            fileInputStream2 = assetManager.open("config.properties");
            ps = new Properties();
            ps.load(fileInputStream2);
            prop = ps;
            Log.d(TAG, prop.toString());

        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString(), e);
        }
        finally {
            if(fileInputStream1 != null){
                try {
                    fileInputStream1.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
            if(fileInputStream2 != null){
                try {
                    fileInputStream2.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
        }
    }

    /**
     * Creates the single instance on the first call, and later calls return the same object.
     */
    public static PlatformHelper getInstance()
    {
        if (instance == null)
        {
            instance = new PlatformHelper();
        }
        return instance;
    }

    /**
     * gamecommon.properties wins on duplicate keys; a key missing from both files returns null
     * from getProperty.
     */
    public String getValue(String key) {
        String value = "";
        if (gamecommonProp.containsKey(key)) {
            value = gamecommonProp.getProperty(key);
        } else {
            value = prop.getProperty(key);
        }
        return value;
    }

    public String getChannel(){
        // The int channel ID is turned into text by concatenation.
        return "" + CommonSDKManager.INSTANCE.getSDK().getChannelID();
    }

    public String getChannelName(){
        // Concatenation turns a null channel name into the text "null".
        return "" + CommonSDKManager.INSTANCE.getSDK().getChannelName();
    }

    public String isHasLogin(){
        return CommonSDKManager.INSTANCE.getSDK().isHasLogin() ? "1" : "0";
    }

    public String getPhoneTail() {
        return CommonSDKManager.INSTANCE.getSDK().getPhone();
    }

    /**
     * Posts the SDK call to the UI thread and returns "" at once, before the bind flow has
     * started.
     */
    public String bindOrChangeBindPhone() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CommonSDKManager.INSTANCE.getSDK().startBindOrChangeBindPhone();
            }
        };
        activity.runOnUiThread(runnable);
        return "";
    }

    /**
     * Same pattern: the verification runs later on the UI thread, and the caller gets ""
     * immediately.
     */
    public String verifyPhoneState() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CommonSDKManager.INSTANCE.getSDK().verifyPhoneState();
            }
        };
        activity.runOnUiThread(runnable);
        return "";
    }

    public String getBattaryLevel()
    {
        // Casting before dividing keeps the fraction: 45 over 100 gives "0.45". With total 0,
        // float division gives "NaN" or "Infinity" instead of throwing.
        float level = (float)BatteryModule.current / BatteryModule.total;
        return String.valueOf(level);
    }

    /**
     * Returns "0" with no active network, "1"–"3" from getTelephonyType for mobile types, "4" for
     * Wi-Fi or WiMAX, and "5" for any other type.
     */
    public String getNetworkState()
    {
        ConnectivityManager connectMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info == null)
        {
            return "" +0;
        }

        int type = info.getType();
        switch (type)
        {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                // For mobile networks the subtype, not the connection type, decides the code.
                type = info.getSubtype();
                return "" + getTelephonyType(type);
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return "" + 4;
            default:
                return "" + 5;
        }
    }

    public String getDeviceType()
    {
        // Returns "MANUFACTURER-MODEL" from the build constants.
        return android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL;
    }

    public String getDeviceVersion()
    {
        // Returns text such as "Android_10" from the OS release.
        return "Android" + "_" + android.os.Build.VERSION.RELEASE;
    }

    /**
     * Counts entries under /sys/devices/system/cpu whose names fully match "cpu" plus one digit,
     * so cpu0–cpu7 gives 8 while cpufreq, cpuidle and cpu10 are skipped. Any exception yields 1.
     */
    private int getNumCores()
    {
        try
        {
            File cpuDir = new File("/sys/devices/system/cpu/");

            class CpuFilter implements java.io.FileFilter
            {
                public boolean accept(File pathname)
                {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            return cpuDir.listFiles(new CpuFilter()).length;
        }
        catch (Exception e) {}
        return 1;
    }

    /**
     * Parses the first line of /proc/meminfo, e.g. "MemTotal: 3875468 kB". It takes the text
     * between ':' and the first 'k', giving "3875468", then divides by 1024 to get 3784 MiB.
     */
    @SuppressWarnings("resource")
    private int getTotalMem()
    {
        BufferedReader reader = null;
        String firstLine = null;
        try
        {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);

            String line = reader.readLine();
            if (line != null) {
                firstLine = line;
            }
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, e.toString(), e);
        }
        catch (IOException e)
        {
            Log.e(TAG, e.toString(), e);
        }
        finally
        {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
        }

        String memorySize = firstLine.substring(firstLine.indexOf(':') + 1, firstLine.indexOf('k')).trim();
        int mem = Integer.parseInt(memorySize) / 1024;
        return mem;
    }

    /**
     * Returns "1" for a single core or 512 MiB or less, "2" for exactly two cores with more
     * memory, and "0" otherwise. Because of short-circuiting, getTotalMem runs only when there is
     * more than one core.
     */
    public String shouldShowWarnning(){
        int numCores = getNumCores();
        if(numCores > 1 && getTotalMem() > 512){
            if(numCores == 2){
                return ("2");
            }
            return "0";
        }
        return "1";
    }

    private int getScreenMode()
    {
        // Thin wrappers over BrightnessUtils using the static Activity.
        return BrightnessUtils.getScreenMode(activity);
    }

    private String getBrightness()
    {
        return String.valueOf(BrightnessUtils.getScreenBrightness(activity));
    }

    private void setScreenMode(int mode)
    {
        BrightnessUtils.setScreenMode(activity, mode);
    }

    private void saveScreenBrightness(int brightness)
    {
        BrightnessUtils.saveBrightness(activity, brightness);
    }

    /**
     * Takes "value,save", e.g. "128.7,1" sets brightness 128 and saves it. Parsing happens inside
     * the UI-thread runnable, so malformed input is only logged. Returns null, which jniCall
     * passes to Unity as is.
     */
    private String setBrightness(final String param)
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String[] paramList = param.split(",");
                if(paramList.length != 2)
                {
                    Log.e(TAG, "setBrightness error param , " + param);
                    return;
                }
                Float brightness = 0f;
                try
                {
                    brightness = Float.parseFloat(paramList[0]);
                }
                catch(Exception e)
                {
                    Log.e(TAG, e.toString(), e);
                    return;
                }

                int brightnessInt = 0;
                // A value whose integer part is 0, such as "0.4", is raised to 1, so the applied
                // brightness is never 0.
                if(brightness.intValue() == 0){
                    brightnessInt = 1;
                }
                else{
                    brightnessInt = brightness.intValue();
                }

                BrightnessUtils.setBrightness(activity, brightnessInt);

                // Only "1" in the second field saves the value; anything else applies it without
                // saving.
                if(paramList[1].equals("1"))
                {
                    saveScreenBrightness(brightnessInt);
                }
            }
        };
        activity.runOnUiThread(runnable);
        return null;
    }

    /**
     * On the UI thread, "0" reapplies the current screen brightness, "1" the manual value and "2"
     * the automatic value from BrightnessUtils; any other type does nothing.
     */
    private String updateBrightness(final String type)
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(type.equals("0"))
                {
                    BrightnessUtils.setBrightness(activity, BrightnessUtils.getScreenBrightness(activity));
                    return;
                }
                if(type.equals("1"))
                {
                    BrightnessUtils.setBrightness(activity, BrightnessUtils.getManualScreenBrightness(activity));
                    return;
                }
                if(type.equals("2"))
                {
                    BrightnessUtils.setBrightness(activity, BrightnessUtils.getAutoScreenBrightness(activity));
                    return;
                }
            }
        };
        activity.runOnUiThread(runnable);
        return "";
    }

    private String isAutoBrightness()
    {
        return BrightnessUtils.isAutoBrightness(activity) ? "1" : "0";
    }
    /**
     * Recording starts on the UI thread, while stop and cancel below run on the calling thread.
     */
    private String startRecordScreen(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ScreenRecorder screenRecorder = ScreenRecorder.getInstance();
                if(screenRecorder != null){
                    screenRecorder.startScreenRecord();
                }
            }
        };
        activity.runOnUiThread(runnable);
        return "";
    }

    private String stopRecordScreen(String showVideoFlag){
        ScreenRecorder screenRecorder = ScreenRecorder.getInstance();
        if(screenRecorder != null){
            // Only the flag "1" asks the recorder to show the video after stopping.
            screenRecorder.stop(showVideoFlag.equals("1") ? true : false);
        }
        return "";
    }

    private String cancelRecordScreen(){
        ScreenRecorder screenRecorder = ScreenRecorder.getInstance();
        if(screenRecorder != null){
            screenRecorder.cancel();
        }
        return "";
    }

    private String isSystemSupportScreenRecord(){
        ScreenRecorder screenRecorder = ScreenRecorder.getInstance();
        // A null recorder instance is reported as no support, "0".
        if(screenRecorder != null){
            return screenRecorder.isSystemSupportScreenRecord() ? "1" : "0";
        }else{
            return "0";
        }
    }

    private String isScreenRecording(){
        ScreenRecorder screenRecorder = ScreenRecorder.getInstance();
        if(screenRecorder != null){
            return screenRecorder.isRecording() ? "1" : "0";
        }else{
            return "0";
        }
    }

    /**
     * Maps a mobile subtype to a code: CDMA, GPRS and EDGE give 1, LTE gives 3, and every other
     * subtype gives 2.
     */
    private int getTelephonyType(int subtype)
    {
        if ((subtype == TelephonyManager.NETWORK_TYPE_CDMA) || (subtype == TelephonyManager.NETWORK_TYPE_GPRS) || (subtype == TelephonyManager.NETWORK_TYPE_GPRS) || (subtype == TelephonyManager.NETWORK_TYPE_EDGE))
        {
            return 1;
        }
        if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
            return 3;
        }
        return 2;
    }
}
