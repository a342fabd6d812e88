/*
 * Initializes an embedded SDK for a host activity. The constructor only stores the activity and
 * four identifier strings. init() then prepares resources, debug logging and skin files from the
 * application context, and registers a skin attribute factory. It then switches
 * ConstantsFile.isInitIn on, builds the Dorrevik instance with the stored identifiers, and finally
 * loads plugin data. The init result is relayed to the static ConstantsListener.sInitListener2,
 * which is cleared after its first use.
 */
package com.dorrevik.activity;

import android.app.Activity;
import android.util.Log;

import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InitListener;
import com.dorrevik.plugin.PluginManager;
import com.dorrevik.skin.SkinAttrFactory;
import com.dorrevik.skin.DcnSkinAttrFactory;
import com.dorrevik.skin.SkinResFileUtil;
import com.dorrevik.util.ConstantsFile;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Resource;

public class InnerSdkLoadActor {

    private Activity activity;
    private String APP_ID;
    private String APP_KEY;
    private String MERCHANT_ID;
    private String SERVER_SEQ_NUM;

    public InnerSdkLoadActor(Activity activity, String appId, String appKey, String merchantId, String serverSeqNum) {
        this.activity = activity;
        APP_ID = appId;
        APP_KEY = appKey;
        MERCHANT_ID = merchantId;
        SERVER_SEQ_NUM = serverSeqNum;
    }


    /**
     * Resource, debug flag and skin files are set up from the application context first. isInitIn
     * is set before both initDorrevik and PluginManager.init, so both run with it already true.
     */
    public void init() {
        //初始化Resource
        Resource.init(activity.getApplicationContext());

        // 检查是否DEBUG模式
        LogUtil.checkDebug(activity.getApplicationContext());
        // 状态栏一体化主题文件初始化
        SkinResFileUtil.init(activity.getApplicationContext());

        SkinAttrFactory.addSkinAttrFactory(new DcnSkinAttrFactory());

        //切换插件模式
        ConstantsFile.isInitIn = true;
        //初始化SDK
        initDorrevik();
        //初始化插件数据
        PluginManager.getInstance().init(activity);

    }

    /**
     * 初始化Downjoy对象
     */
    private void initDorrevik() {
        // The identifiers go in the order merchant, app, server sequence, key, which differs from
        // the constructor's order of app, key, merchant, sequence.
        Dorrevik.getInstance(activity, MERCHANT_ID, APP_ID, SERVER_SEQ_NUM, APP_KEY, new InitListener() {
            @Override
            public void onInitComplete() {
                Log.d("dorrevik_inner", "init success ");
                if (ConstantsListener.sInitListener2 != null) {
                    ConstantsListener.sInitListener2.onInitComplete();
                    // Clearing the static listener makes the relay one-shot. A later success or
                    // failure callback finds it null and only logs an error.
                    ConstantsListener.sInitListener2 = null;
                } else {
                    Log.e("dorrevik", "inner sInitListener2 == null !");
                }
            }

            @Override
            public void onFailed(String result) {
                Log.d("dorrevik_inner", "init failed " + result);
                if (ConstantsListener.sInitListener2 != null) {
                    ConstantsListener.sInitListener2.onFailed(result);
                    // Failure takes the same one-shot path and passes the result text through
                    // unchanged.
                    ConstantsListener.sInitListener2 = null;
                } else {
                    Log.e("dorrevik", "sInitListener2 == null !");
                }
            }

        });

    }

}
