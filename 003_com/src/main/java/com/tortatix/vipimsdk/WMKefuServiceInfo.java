/*
 * A mutable bean with one getter and setter per field and no checks. Every string stays null and
 * online stays false until set, so a fresh instance reads as an offline agent with no name,
 * avatar, level, mood or id.
 */
package com.tortatix.vipimsdk;

/** The player's VIP customer-service agent as the game shows it, and whether the agent is online. */
public class WMKefuServiceInfo {
    /**
     * A plain boolean copied in when the info is filled; it does not follow later online or
     * offline changes.
     */
    private boolean online;
    private String serviceAvatar;
    private String serviceLevel;
    /**
     * Stored and returned unchanged like the other strings; nothing in this class ties it to the
     * id that messages are sent to.
     */
    private String serviceGsImId;
    private String serviceMood;
    private String serviceName;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getServiceAvatar() {
        return serviceAvatar;
    }

    public void setServiceAvatar(String serviceAvatar) {
        this.serviceAvatar = serviceAvatar;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public String getServiceGsImId() {
        return serviceGsImId;
    }

    public void setServiceGsImId(String serviceGsImId) {
        this.serviceGsImId = serviceGsImId;
    }

    public String getServiceMood() {
        return serviceMood;
    }

    public void setServiceMood(String serviceMood) {
        this.serviceMood = serviceMood;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
