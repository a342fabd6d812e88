/*
 * Builds and caches one ConfiguredCosService per key from the CosConfig that ConfigCache holds for
 * that key. A parallel objectServices map is cleared together with the service cache by
 * removeService. Both maps are plain HashMaps with no locking. Because the credential provider
 * keeps a reference to the config object, it reflects any later field changes on that same
 * instance.
 */
package com.wellevia.cos.manager;

import android.content.Context;

import com.one.networksdk.utils.Logger;
import com.wellevia.cos.api.request.UploadRequestParam;
import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.config.ConfigCache;
import com.wellevia.cos.manager.service.ConfiguredCosService;
import com.wellevia.cos.xml.CosXmlServiceConfig;
import com.wellevia.qcloud.a.a.f;
import com.wellevia.qcloud.a.a.h;
import com.wellevia.qcloud.a.a.n;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class CosServiceFactory {
    private static final CosServiceFactory instance = new CosServiceFactory();
    private final Map<String, ConfiguredCosService> serviceCache = new HashMap<>();
    public final Map<String, ObjectUploadService> objectServices = new HashMap<>();

    private CosServiceFactory() {
    }

    public static CosServiceFactory getInstance() {
        return instance;
    }

    public static f createCredentialProvider(CosConfig configProvider) {
        return new CredentialProvider(configProvider);
    }

    static final class CredentialProvider extends com.wellevia.qcloud.a.a.a {
        CosConfig config;

        public CredentialProvider(CosConfig config) {
            this.config = config;
        }

        /**
         * Reads the config fields on every call, so it picks up changes made to this CosConfig
         * instance after construction.
         */
        @Override
        public final h a() {
            String tmpSecretId = config.tmpSecretId;
            String tmpSecretKey = config.tmpSecretKey;
            String token = config.sessionToken;
            long expirationDate = config.expiredTime;
            return new n(tmpSecretId, tmpSecretKey, token, expirationDate);
        }
    }

    /**
     * A cached service is returned as-is, even if param differs from the one used to build it. A
     * missing config raises IllegalStateException before anything is cached.
     */
    public final ConfiguredCosService getOrCreateService(Context context, String uniqueID, UploadRequestParam param) {
        ConfiguredCosService cosService = serviceCache.get(uniqueID);
        if (cosService == null) {
            CosConfig config = ConfigCache.getInstance().getConfig(uniqueID);
            if (config == null) {
                throw new IllegalStateException("uniqueID:[" + uniqueID + "] match to empty config");
            }

            String host = config.bucket + "." + config.uploadHost;
            String region = config.region;
            CosXmlServiceConfig.Builder builder = new CosXmlServiceConfig.Builder();
            builder.a = region;
            builder = builder.a(true);
            builder.e = host;
            CosXmlServiceConfig serviceConfig = builder.a();
            if (param != null) {
                String localPath = param.getAbsolutePath();
                URI uri = null;

                try {
                    uri = new URI(localPath);
                } catch (URISyntaxException e1) {
                    throw new IllegalArgumentException("absolute path is not a valid URI: " + localPath, e1);
                }

                String cdnHost = uri.getHost();
                // Re-stores the same object, so the host written on the next line is also visible
                // through ConfigCache.
                ConfigCache.getInstance().putConfig(uniqueID, config);
                config.host = cdnHost;
                CosXmlServiceConfig.Builder hostBuilder = serviceConfig.a();
                hostBuilder.c = localPath;
                hostBuilder.e = null;
                hostBuilder.b_3 = cdnHost;
                serviceConfig = hostBuilder.a();
            }

            f credential = CosServiceFactory.createCredentialProvider(config);
            cosService = new ConfiguredCosService(context, serviceConfig, credential, config);
            // The service is cached only after a full build, so a thrown exception leaves no entry
            // behind.
            serviceCache.put(uniqueID, cosService);
        }

        return cosService;
    }

    /**
     * Returns the removed service, or null if none was cached for this key.
     */
    public final ConfiguredCosService removeService(String uniqueID) {
        Logger.w("CosServiceFactory clear uniqueID=" + uniqueID);
        objectServices.remove(uniqueID);
        return serviceCache.remove(uniqueID);
    }
}
