/*
 * A CosXmlSimpleService that also carries the CosConfig it was built from. CosServiceFactory
 * creates it, and ObjectUploadService reads the bucket from it.
 */
package com.wellevia.cos.manager.service;

import android.content.Context;

import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.xml.CosXmlServiceConfig;
import com.wellevia.cos.xml.CosXmlSimpleService;
import com.wellevia.qcloud.a.a.f;

public final class ConfiguredCosService extends CosXmlSimpleService {
    public CosConfig cosConfig;

    public ConfiguredCosService(Context context, CosXmlServiceConfig config, f credential, CosConfig cosConfig) {
        super(context, config, credential);
        this.cosConfig = cosConfig;
    }
}
