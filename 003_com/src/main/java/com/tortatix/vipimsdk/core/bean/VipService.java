/*
 * A mutable bean filled from the data in the account-query answer and stored in KeFuCore.
 * ChatSession treats a missing instance as "not VIP", and startChat and MessageSender both refuse
 * to work until one is stored. Every field stays null until set, and none of them is validated
 * here.
 */
package com.tortatix.vipimsdk.core.bean;

/** The VIP agent assigned to the player, as the KeFu server answers it. */
public class VipService {
    /**
     * The IM user id that MessageSender passes to MXSdk as the recipient of every player message.
     */
    private String gsImId;
    private String gsGameAvatar;
    private String gsGameMood;
    private String roleServiceLevel;
    private String serviceManagerName;
    private String gsGameDefaultMsg;

    public String getGsImId() {
        return gsImId;
    }

    public void setGsImId(String gsImId) {
        this.gsImId = gsImId;
    }

    public String getGsGameAvatar() {
        return gsGameAvatar;
    }

    public void setGsGameAvatar(String gsGameAvatar) {
        this.gsGameAvatar = gsGameAvatar;
    }

    public String getGsGameMood() {
        return gsGameMood;
    }

    public void setGsGameMood(String gsGameMood) {
        this.gsGameMood = gsGameMood;
    }

    public String getRoleServiceLevel() {
        return roleServiceLevel;
    }

    public void setRoleServiceLevel(String roleServiceLevel) {
        this.roleServiceLevel = roleServiceLevel;
    }

    public String getServiceManagerName() {
        return serviceManagerName;
    }

    public void setServiceManagerName(String serviceManagerName) {
        this.serviceManagerName = serviceManagerName;
    }

    public String getGsGameDefaultMsg() {
        return gsGameDefaultMsg;
    }

    public void setGsGameDefaultMsg(String gsGameDefaultMsg) {
        this.gsGameDefaultMsg = gsGameDefaultMsg;
    }
}
