/*
 * Gson mapping of the certificate data; the JSON keys match the field names, and newExpireDate
 * stays null when absent.
 */
package com.dorrevik.device.oaid;

import com.google.gson.annotations.SerializedName;

class OaidCertTO {
    @SerializedName("expireDate")
    public String expireDate;
    @SerializedName("oaidVersion")
    public String oaidVersion;
    /* 新秘钥使用时间 */
    @SerializedName("newExpireDate")
    public Long newExpireDate;
    @SerializedName("content")
    public String content;
}
