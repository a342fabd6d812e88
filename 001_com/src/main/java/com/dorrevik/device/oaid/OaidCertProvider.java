package com.dorrevik.device.oaid;

/**
 * oaid 证书提供者
 */
public interface OaidCertProvider {

    /* 证书是否可以更新 */
    boolean canUpdateCert();

    /* 证书是否已更新 */
    boolean certUpdated();

    /* 获取证书 */
    String loadCert();

}
