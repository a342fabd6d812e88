/*
 * Lazily builds one shared SDK object whose constructor runs Resource.init and then ApiHelper.init
 * on the context it is given. verify passes each request straight to
 * GraphicVerificationFragment.show. A plugin context and layout inflater are stored alongside;
 * they are set and read only through the plain setters and getters.
 */
package com.dorrevik.graphicsver;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.dorrevik.graphicsver.net.ApiHelper;
import com.dorrevik.graphicsver.ui.GraphicVerificationFragment;
import com.dorrevik.graphicsver.util.Resource;

public class GraphicVerificationSdk {

    private static GraphicVerificationSdk graphicVerificationSdk;

    private GraphicVerificationSdk(Context context) {
        Resource.init(context);
        ApiHelper.init(context);

    }

    /**
     * Double-checked creation means only the first call's context reaches Resource.init and
     * ApiHelper.init; contexts passed on later calls are ignored.
     */
    public static GraphicVerificationSdk getInstance(Context context) {
        if (null == graphicVerificationSdk) {
            synchronized (GraphicVerificationSdk.class) {
                if (null == graphicVerificationSdk) {
                    graphicVerificationSdk = new GraphicVerificationSdk(context);
                }
            }
        }
        return graphicVerificationSdk;
    }

    /**
     * Passes the activity, phone, code and callback unchanged to GraphicVerificationFragment.show.
     */
    public void verify(Activity activity, String phone, String verificationCode, VerifyCallback callback) {
        GraphicVerificationFragment.show(activity, phone, verificationCode, callback);
    }

    /**
     * Both fields stay null until setPluginContext and setLayoutInflater are called.
     */
    private Context pluginContext;
    private LayoutInflater inflater;

    public void setLayoutInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setPluginContext(Context pluginContext) {
        this.pluginContext = pluginContext;
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public Context getPluginContext() {
        return pluginContext;
    }
}
