/*
 * Binds upload calls to the bucket of the CosConfig held by a ConfiguredCosService. The config
 * reference is captured once at construction, so a later replacement in ConfigCache is not seen.
 * Both upload methods forward to inherited overloads, adding config.bucket in front.
 */
package com.wellevia.cos.manager;

import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.manager.service.ConfiguredCosService;
import com.wellevia.cos.xml.c.d;
import com.wellevia.cos.xml.d.g;
import com.wellevia.cos.xml.d.h;

public final class ObjectUploadService extends h {
    public CosConfig config;

    public ObjectUploadService(ConfiguredCosService service, g service1) {
        super(service, service1);
        config = service.cosConfig;
    }

    public final void uploadFile(String cosPath, String srcPath, String[] headers, d callback) {
        this.a(config.bucket, cosPath, srcPath, headers, callback);
    }

    public final void uploadBytes(String cosPath, byte[] data, String[] headers, d callback) {
        this.a(config.bucket, cosPath, data, headers, callback);
    }
}
