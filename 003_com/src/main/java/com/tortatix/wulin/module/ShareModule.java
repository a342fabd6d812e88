/*
 * Sends share requests from the game to OneShareAPI and returns each outcome to the game as JSON.
 * shareWeb takes an "&"-joined web-page request, while shareMoments, shareWeiChat, ShareWeiBo and
 * ShareQQZone each take "path&description" and call saveShareImage with a fixed game code from 1
 * to 4. That code becomes a OneShare platform number, and the shared callback reports results
 * through OnShare, which maps the platform number back to a ShareType ordinal via getShareType and
 * posts an OnShareResult message through PlatformHelper.
 */
package com.tortatix.wulin.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.IShareInitCallback;
import com.brimemex.oneshare.open.OneShareAPI;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.open.builder.ImageBuilder;
import com.brimemex.oneshare.open.builder.WebPageBuilder;
import com.tortatix.wulin.module.core.ModuleBase;
import com.wm.shh.wl.PlatformHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareModule extends ModuleBase {


    private final String TAG = "WULIN_" + ShareModule.class.getSimpleName();
    /**
     * The four outcome callbacks report through OnShare with the platform number platformId.
     * handleShareException only logs, so Unity gets no OnShareResult for an exception.
     */
    private IOneShareCallback mIOneShareCallback=new IOneShareCallback() {
        @Override
        public void onShareSucceed(int platformId) {
            Log.e(TAG,  " ---onShareSucceed " + platformId);
            OnShare(platformId,"succeed","");
        }

        @Override
        public void onShareCancelled(int platformId) {
            Log.e(TAG," ----onShareCancelled " + platformId );
            OnShare(platformId,"cancel","");
        }

        @Override
        public void onShareFailed(int platformId, String msg) {
            Log.e(TAG, " ----onShareFailed " + platformId +", msg = " +  msg );
            OnShare(platformId,"error",msg);
        }

        @Override
        public void onShareFailedWithCode(int platformId, int code, String msg) {
            Log.e(TAG, " ----onShareFailed "+platformId +", " + code + ", msg = " + msg );
            OnShare(platformId,"error",msg);
        }

        @Override
        public void handleShareException(Exception e) {
            Log.e(TAG,e.toString(),e);
        }
    };


    /**
     * The ordinal of each constant is the shareType number the game receives, so reordering or
     * inserting constants changes what it sees; FACEBOOK (5) is never produced by getShareType.
     */
    enum ShareType{

        DEFAULT,
        WECHAT,
        WECHAT_MOMENT,
        QQ_ZONE,
        WEIBO,
        FACEBOOK
    }


    /**
     * Init results are only logged, so the game is not told whether init worked.
     */
    public void init(){
        OneShareAPI.INSTANCE.init(activity, "YOUR_ONESHARE_APP_ID", "YOUR_ONESHARE_APP_KEY", new IShareInitCallback() {
            @Override
            public void onInitSucceed() {
                Log.i(TAG,"OneShareAPI init onInitSucceed");
            }

            @Override
            public void onInitFailed(String s) {
                Log.i(TAG,"OneShareAPI init onInitFailed");
            }
        });
    }

    public void shareWeb(String param){

        Log.e(TAG,"params = " + param);
        //分享类型&标题&缩略图路径&描述&url地址
        String[] funcParams = param.split("&");
        if(funcParams.length>4) {
            // A non-numeric first field makes Integer.valueOf throw NumberFormatException out of
            // this method.
            int code = Integer.valueOf(funcParams[0]);
            // decodeFile returns null when the path cannot be read or decoded, and that null thumb
            // is still passed to the builder.
            Bitmap thumb = BitmapFactory.decodeFile(funcParams[2]);
            Log.e(TAG,"thumb = "+ thumb);
            String url = funcParams[4];
            String title =funcParams[1];
            String dec = funcParams[3];
            // Game code to OneShare platform number: 1 -> 1, 2 -> 0, 3 -> 2, 4 -> 4, anything else -> -1.
            int type = code==1?1:code==2?0:code==3?2:code==4?4:-1;
            OneShareAPI.INSTANCE.share(ShareAction.newAction(WebPageBuilder.class,type,mIOneShareCallback)
                    .withUrl(url)
                    .withThumb(thumb)
                    .setTitle(title)
                    .setDescription(dec).build(),activity);
        }
    }

    public void saveShareImage(int code,String path,String dec){
        // Same mapping as shareWeb, e.g. code 3 becomes platform 2; a code outside 1 to 4 gives
        // -1, which is still passed to share.
        int  type = code==1?1:code==2?0:code==3?2:code==4?4:-1;
        OneShareAPI.INSTANCE.share(ShareAction.newAction(ImageBuilder.class,type,mIOneShareCallback)
                .withImagePath(path)
                .setDescription(dec)
                .build(),activity);
    }

    public void shareMoments(String params){
        String[] funcParams = params.split("&");
        // Needs at least path and description; any further "&" parts are ignored, and a missing
        // description means no share and no callback.
        if(funcParams.length>1) {
            saveShareImage(1,funcParams[0],funcParams[1]);
        }
    }
    public void shareWeiChat(String params){
        String[] funcParams = params.split("&");
        if(funcParams.length>1) {
            saveShareImage(2,funcParams[0],funcParams[1]);

        }
    }
    public void ShareWeiBo(String params){
        String[] funcParams = params.split("&");
        if(funcParams.length>1) {
            saveShareImage(3,funcParams[0],funcParams[1]);
        }
    }
    public void ShareQQZone(String params){
        String[] funcParams = params.split("&");
        if(funcParams.length>1) {
            saveShareImage(4,funcParams[0],funcParams[1]);
        }
    }

    /**
     * Inverts the code-to-platform mapping into ShareType ordinals: 0 -> WECHAT (1), 1 ->
     * WECHAT_MOMENT (2), 2 -> WEIBO (4), 4 -> QQ_ZONE (3), anything else -> DEFAULT (0). So a
     * callback for platform 1, as requested by shareMoments, is reported as 2.
     */
    public int getShareType(int nativeType){
        int unityType=ShareType.DEFAULT.ordinal();
        switch (nativeType){
            case 0:
                unityType = ShareType.WECHAT.ordinal();
                break;
            case 1:
                unityType = ShareType.WECHAT_MOMENT.ordinal();
                break;
            case 2:
                unityType = ShareType.WEIBO.ordinal();
                break;
            case 4:
                unityType = ShareType.QQ_ZONE.ordinal();
                break;
            default:
                break;
        }
        return unityType;
    }


    public void setWeiXinKey(String key){
    }

    /**
     * On JSONException the object may lack later fields, but it is still sent, so the game gets
     * the message either way.
     */
    private void OnShare(int type,String result,String reason){

        JSONObject jsonObject = new JSONObject();
        try {
            int  returnType = getShareType(type);
            jsonObject.put("shareType",returnType);
            jsonObject.put("result",result);
            jsonObject.put("reason",reason);

        } catch (JSONException e) {
            Log.e(TAG,e.toString(),e);
        }
        PlatformHelper.getInstance().OnCallbackFromPlatform("OnShareResult", jsonObject);

    }
}
