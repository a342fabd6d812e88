/*
 * An abstract OaidCertProvider that keeps a downloaded certificate in SharedPreferences. loadCert
 * prefers the certificate held in memory, then the saved one, then a "<package>.cert.pem" file in
 * the host assets. canUpdateCert starts an HTTP fetch whose callback goes to onRemoteCertLoaded.
 * That method stores the certificate info and the certificate, sets the in-memory state and, when
 * content arrived, asks OaidFacade for a fresh OAID. The result of that OAID call is passed to the
 * subclass through onRefreshOaidResult. The static loadCertInfo combines the asset cert info with
 * any saved expiry date.
 */
package com.dorrevik.device.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;

/**
 * 远程证书供给的示例实现：<br>
 * - 远程获取的证书保存至SharedPreferences中<br>
 */
public abstract class SampleOaidCertProvider implements OaidCertProvider {

    /**
     * A JSON asset parsed into an OaidCertTO by loadCertInfo.
     */
    private static final String assetCertInfo = "oaidcert.json";
    /**
     * loadCertInfo reads this store through the literal "oaidFacade" rather than this constant, so
     * the two must stay equal.
     */
    private static final String spNameDefault = "oaidFacade";
    private static final String spCertKeyNameDefault = "remote_cert";
    private static final String spCertInfo = "cert_info";

    protected final Context context;
    /**
     * Three states. It is null until a remote response has been handled, false after a failure or
     * empty content, and true after non-empty content.
     */
    protected Boolean certUpdatedFromRemote;
    /**
     * Holds the certificate from the latest remote response in memory only. It is null after a
     * failure.
     */
    protected String remoteCert;

    public SampleOaidCertProvider(Context
                                          context
    ) {
        this.context = context;
    }

    /**
     * Always writes to the default store and not to getSpName(), because the static loadCertInfo
     * can only read from there.
     */
    protected final void saveCertInfo(Context context, OaidCertTO to) {
        SharedPreferences sp = context.getSharedPreferences(spNameDefault, Context.MODE_PRIVATE);
        sp.edit().putString(spCertInfo, new Gson().toJson(to)).apply();
    }

    /**
     * 仅在首次调用时从远程拉取证书。<br>
     * 从远程获取到证书后，会同时刷新一次oaid。<br>
     *
     * @return true, 已开始从远程拉取证书；false, 已拉取过
     */
    @Override
    public boolean canUpdateCert() {
        LogUtil.d("SampleOaidCertProvider canUpdateCert start");
        // The flag is set only when the asynchronous callback runs. Until then it stays null, and
        // each call here starts another fetch.
        if (certUpdatedFromRemote != null) {
            LogUtil.d("SampleOaidCertProvider canUpdateCert start return false");
            return false;
        }
        LogUtil.d("SampleOaidCertProvider canUpdateCert start loadCertFromRemote");
        loadCertFromRemote();
        return true;
    }

    /**
     * 优先返回远程证书，否则加载本地证书。<br>
     *
     * @return cert证书
     */
    @Override
    public String loadCert() {
        // A certificate fetched in this process takes priority over anything stored.
        if (remoteCert != null) {
            return remoteCert;
        }
        return loadCertFromLocal();
    }

    /**
     * 加载本地证书。<br>
     * 加载证书优先级为：SharedPreferences（已下载明文） > Asset(未下载)。<br>
     *
     * @return 明文证书data
     */
    protected String loadCertFromLocal() {
        // SharedPreferences 中的远程证书(已下载的明文)
        String remoteCert = loadSavedCert();
        LogUtil.d("SampleOaidCertProvider loadCertFromLocal SharedPreferences start");
        if (remoteCert != null) {
            LogUtil.d("SampleOaidCertProvider loadCertFromLocal SharedPreferences success");
            return remoteCert;
        }

        //未下载的证书(宿主Asset中的“包名.cert.pem”)
        LogUtil.d("SampleOaidCertProvider loadCertFromLocal loadHostAssetFile return");
        LogUtil.d("SampleOaidCertProvider loadCertFromLocal loadHostAssetFile context.getPackageName() = " + context.getPackageName());
        // For a package "com.example.app" the file read is "com.example.app.cert.pem" from the
        // host's assets. If it is missing, the result is "".
        return PluginEnvPatch.loadHostAssetFile(context, context.getPackageName() + ".cert" + ".pem");
    }

    /**
     * 通过HttpHelper从远程拉取最新的证书，结果交给onRemoteCertLoaded处理。<br>
     */
    protected void loadCertFromRemote() {
        LogUtil.d("SampleOaidCertProvider loadCertFromRemote start");
        final ApiEntity loadCertApi = ApiHelper.getUpdateCertApi(context);
        // The anonymous TypeToken subclass keeps the full generic type BaseTO<OaidCertTO>, which
        // Gson needs in order to build the nested data object.
        Type type = new TypeToken<BaseTO<OaidCertTO>>() {
        }.getType();

        HttpHelper.getInstance()
                .submit(loadCertApi.url,
                        ApiHelper.getHeaders(),
                        loadCertApi.getEncryptParams(),
                        new GsonHttpCallback<BaseTO<OaidCertTO>>(type) {

                            @Override
                            public void onFailure(int httpCode, String error) {
                                // An HTTP failure takes the same path as a response without data.
                                onRemoteCertLoaded(null);
                            }

                            @Override
                            public void onSuccess(BaseTO<OaidCertTO> result) {
                                onRemoteCertLoaded(result.getData());
                            }

                        });
    }

    protected final void onRemoteCertLoaded(OaidCertTO certTO) {
        OaidFacade.log("onRemoteCertLoaded: " + certTO);
        LogUtil.d("SampleOaidCertProvider onRemoteCertLoaded start certTO = " + certTO);
        // The cert info is saved before its content is checked, so a response with empty content
        // still updates the stored info, such as the new expiry date.
        if (certTO != null) {
            LogUtil.d("SampleOaidCertProvider onRemoteCertLoaded start certTO != null saveCertInfo");
            saveCertInfo(context, certTO);
        }

        // After a failure the state becomes false and remoteCert is cleared. This makes loadCert
        // fall back to the stored or asset certificate, and canUpdateCert stops fetching.
        if (certTO == null) {
            LogUtil.d("SampleOaidCertProvider onRemoteCertLoaded start certTO == null return");
            certUpdatedFromRemote = false;
            remoteCert = null;
            return;
        }
        String data = certTO.content;
        remoteCert = data;
        // True only for non-null, non-empty content. Only then is the certificate persisted and
        // the OAID refreshed.
        certUpdatedFromRemote = !TextUtils.isEmpty(data);
        if (certUpdatedFromRemote) {
            LogUtil.d("SampleOaidCertProvider onRemoteCertLoaded start getOaid");
            // The certificate is written under getSpName()/getSpCertKeyName(), which is where
            // loadSavedCert reads it on a later start.
            saveCert(data);
            OaidFacade.getOaid(context, new OaidCallback() {
                @Override
                public void onOaidResult(int code, String errorMsg, String oaid, String vaid, String aaid) {
                    LogUtil.d("SampleOaidCertProvider onRemoteCertLoaded start getOaid onOaidResult(" + code + ", " + errorMsg + ", " + oaid + ")");
                    OaidFacade.log("onRemoteCertLoaded, getOaid onOaidResult(" + code + ", " + errorMsg + ", " + oaid + ")");
                    // For code 198 the result is dropped and the subclass is not called.
                    if (code == 198) {
                        return;
                    }
                    onRefreshOaidResult(code, errorMsg, oaid, vaid, aaid);
                }
            });
        }
    }

    /**
     * Uses the overridable store and key names. saveCert and loadSavedCert must resolve to the
     * same pair.
     */
    protected void saveCert(String certStr) {
        SharedPreferences sp = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        sp.edit().putString(getSpCertKeyName(), certStr).apply();
    }

    /**
     * Returns null when nothing has been saved. loadCertFromLocal uses that null to fall through
     * to the asset.
     */
    protected String loadSavedCert() {
        SharedPreferences sp = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        String str = sp.getString(getSpCertKeyName(), null);
        return str;
    }

    /**
     * 读取Asset中的证书信息；若已保存的远程证书信息带有新的过期时间，则以其更新过期时间。<br>
     */
    public static OaidCertTO loadCertInfo(Context context) {
        Log.d("SampleOaidCertProvider", "loadCertInfo start");
        String certInfo = PluginEnvPatch.loadFromAssetFile(context, assetCertInfo);
        if (TextUtils.isEmpty(certInfo)) {
            Log.d("SampleOaidCertProvider", "loadCertInfo empty");
            return null;
        }

        OaidCertTO assetCertEntity = null;
        try {
            // If parsing fails, an empty OaidCertTO with default fields is used, so the expiry
            // update below still has an object to write into.
            assetCertEntity = new Gson().fromJson(certInfo, OaidCertTO.class);
        } catch (Exception e) {
            e.printStackTrace();
            assetCertEntity = new OaidCertTO();
        }

        Log.d("SampleOaidCertProvider", "loadCertInfo oaidVersion = " + assetCertEntity.oaidVersion);

        //以已保存的证书信息更新过期时间
        OaidCertTO sPCertEntity = null;
        SharedPreferences sp = context.getSharedPreferences("oaidFacade", Context.MODE_PRIVATE);
        String certInfoStr = sp.getString(spCertInfo, null);
        if (!TextUtils.isEmpty(certInfoStr)) {
            try {
                sPCertEntity = new Gson().fromJson(certInfoStr, OaidCertTO.class);
            } catch (Exception e) {
                e.printStackTrace();
                sPCertEntity = null;
            }
            if (sPCertEntity != null) {
                // A missing newExpireDate counts as 0, and 0 or below leaves the asset's
                // expireDate unchanged.
                long newExpireDate = sPCertEntity.newExpireDate == null ? 0 : sPCertEntity.newExpireDate;
                if (newExpireDate > 0) {
                    // The Long is formatted as epoch milliseconds in the default time zone and
                    // replaces the asset's expireDate.
                    assetCertEntity.expireDate = new SimpleDateFormat("yyyy-MM-dd").format(sPCertEntity.newExpireDate);
                }
            }
        }
        return assetCertEntity;
    }

    @Override
    public boolean certUpdated() {
        return false;
    }

    /**
     * An override hook. Changing it also changes where saveCert and loadSavedCert look.
     */
    protected String getSpCertKeyName() {
        return spCertKeyNameDefault;
    }

    protected String getSpName() {
        return spNameDefault;
    }

    /**
     * 远程证书拉取成功后，会使用新证书刷新一次oaid，并通过本接口异步地递送刷新结果（code为198时不回调）。<br>
     */
    protected abstract void onRefreshOaidResult(int code, String errorMsg, String oaid, String vaid, String aaid);

}
