/*
 * Collects a snapshot of device and app details. Language, device name and OS version come from
 * DeviceUtils2; device type, device id and package name come from KeFuCore; the time zone is a
 * short whole-hour UTC offset; and the SDK version is a fixed string. The rest of the class is
 * plain getters and setters, with a toString that lists every field.
 */
package com.tortatix.vipimsdk.core.bean;

import com.tortatix.vipimsdk.core.KeFuCore;
import com.tortatix.vipimsdk.core.util.DeviceUtils2;

import java.util.Calendar;

/**
 * Description: 设备信息
 */
public final class DeviceInfo {

    private String deviceLanguage;
    private String deviceName;
    private String deviceTimeZone;
    private String deviceType;
    private String deviceId;
    private String packageName;
    private String osVersion;
    private String sdkVersion;

    /**
     * Requires KeFuCore to hold a context, since its package name is read without a null check.
     * Each call builds a new object from current values, so a later locale or zone change appears
     * only in objects created afterwards.
     */
    public static DeviceInfo createDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceLanguage(DeviceUtils2.getLanguage(DeviceUtils2.getLocale()));
        deviceInfo.setDeviceName(DeviceUtils2.getDeviceName());
        deviceInfo.setDeviceTimeZone(getTimeZoneShort());
        deviceInfo.setDeviceType(KeFuCore.INSTANCE.getDeviceType());
        deviceInfo.setDeviceId(KeFuCore.INSTANCE.getDeviceId());
        deviceInfo.setPackageName(KeFuCore.INSTANCE.getContext().getPackageName());
        deviceInfo.setOsVersion(DeviceUtils2.getOsVersion());
        // sdkVersion is a fixed literal, so it changes only when this line is edited.
        deviceInfo.setSdkVersion("1.1.0");
        return deviceInfo;
    }

    /**
     * Returns the zone's standard offset from UTC in whole hours, with "+" for zero and positive
     * values. Daylight saving is not included, since only ZONE_OFFSET is read.
     */
    private static String getTimeZoneShort() {
        Calendar rightNow = Calendar.getInstance();
        // Example: at UTC+8 the zone offset is 28,800,000 ms, so the offset is
        // 28,800,000 / 3,600,000 = 8 and the result is "+8". Integer division drops half hours, so
        // UTC+5:30 gives "+5".
        Long offset = rightNow.get(Calendar.ZONE_OFFSET) / (60 * 60 * 1000l);//小时
        // Zero counts as non-negative and gets a "+", so UTC gives "+0". Negative offsets already
        // carry a minus sign from String.valueOf, so UTC-5 gives "-5".
        if (offset.intValue() >= 0) {
            return "+" + offset.intValue();
        } else {
            return String.valueOf(offset.intValue());
        }

    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceTimeZone() {
        return deviceTimeZone;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceTimeZone(String deviceTimeZone) {
        this.deviceTimeZone = deviceTimeZone;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" + "deviceLanguage='" + deviceLanguage + '\'' + ", deviceName='"
                + deviceName + '\'' + ", deviceTimeZone='" + deviceTimeZone + '\''
                + ", deviceType='" + deviceType + '\'' + ", deviceId='" + deviceId + '\''
                + ", packageName='" + packageName + '\'' + ", osVersion='" + osVersion + '\''
                + ", sdkVersion='" + sdkVersion + '\'' + '}';
    }
}
