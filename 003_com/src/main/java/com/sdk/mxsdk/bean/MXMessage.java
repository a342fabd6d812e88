/*
 * A Gson-mapped IM message. Header fields hold the ids, the parties, the time, the flags and the
 * push and send state. A separate field for each content kind holds the body, and the one to read
 * is picked by msgType. Each field carries @SerializedName and @Expose, so a Gson set to skip
 * unexposed fields still maps every field. The setters change one field each and never keep
 * msgType and the body fields in step.
 */
package com.sdk.mxsdk.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;
import com.sdk.mxsdk.bean.body.MXCustomMsg;
import com.sdk.mxsdk.bean.body.MXFaceMsg;
import com.sdk.mxsdk.bean.body.MXFileMsg;
import com.sdk.mxsdk.bean.body.MXImageMsg;
import com.sdk.mxsdk.bean.body.MXLocationMsg;
import com.sdk.mxsdk.bean.body.MXPassMsg;
import com.sdk.mxsdk.bean.body.MXSoundMsg;
import com.sdk.mxsdk.bean.body.MXTextMsg;
import com.sdk.mxsdk.bean.body.MXVideoMsg;

/** An IM message: its ids, parties, state and the body of its msgType (1 text, 2 face, 3 image, 4 location, 5 sound, 6 video, 7 file, 9 pass-through, 100 custom). type: 1 one-to-one, 2 group. */
public class MXMessage implements com.sdk.mxsdk.IProguard {
    /**
     * A primitive, so a JSON without this key reads as 0, which matches neither chat kind.
     */
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("fromMe")
    @Expose
    private boolean fromMe;
    /**
     * The numeric id the server answers with. MXMessageCallbackResult carries it together with
     * clientMsgId, so clientMsgId is what links a sent message to its later outcome.
     */
    @SerializedName("msgId")
    @Expose
    private long msgId;
    /**
     * A string, unlike msgId. MXMessageResult gives it back as soon as a send is made.
     */
    @SerializedName("msgSeq")
    @Expose
    private String msgSeq;
    /**
     * The same id MXMessageResult and MXMessageCallbackResult report, which lets a caller match a
     * message across those two results.
     */
    @SerializedName("clientMsgId")
    @Expose
    private String clientMsgId;
    /**
     * Kept separately from to, so both the group id and a peer id can be read from one message.
     */
    @SerializedName("gid")
    @Expose
    private String gid;
    @SerializedName("to")
    @Expose
    private String to;
    @SerializedName("from")
    @Expose
    private String from;
    /**
     * atMe and atAll are independent flags, and both read false when the JSON omits them.
     */
    @SerializedName("atMe")
    @Expose
    private boolean atMe;
    @SerializedName("atAll")
    @Expose
    private boolean atAll;
    @SerializedName("msgTime")
    @Expose
    private long msgTime;
    /**
     * An opaque string passed through as is; nothing in this class parses it.
     */
    @SerializedName("ext")
    @Expose
    private String ext;
    /**
     * Picks which body field holds the content. A code with no matching body field, or 0 from a
     * missing key, leaves every body unused.
     */
    @SerializedName("msgType")
    @Expose
    private int msgType;
    @SerializedName("cancel")
    @Expose
    private boolean cancel;
    @SerializedName("pushType")
    @Expose
    private int pushType;
    /**
     * A primitive int, so a missing key reads as 0.
     */
    @SerializedName("sendStatus")
    @Expose
    private int sendStatus;
    /**
     * Each kind has its own nullable field and key rather than one polymorphic field, so Gson maps
     * bodies without a custom type adapter. Bodies whose keys are absent stay null.
     */
    @SerializedName("textMsg")
    @Expose
    private MXTextMsg textMsg;
    @SerializedName("faceMsg")
    @Expose
    private MXFaceMsg faceMsg;
    @SerializedName("imageMsg")
    @Expose
    private MXImageMsg imageMsg;
    @SerializedName("locationMsg")
    @Expose
    private MXLocationMsg locationMsg;
    @SerializedName("soundMsg")
    @Expose
    private MXSoundMsg soundMsg;
    @SerializedName("videoMsg")
    @Expose
    private MXVideoMsg videoMsg;
    @SerializedName("fileMsg")
    @Expose
    private MXFileMsg fileMsg;
    /**
     * The pass-through body holds raw bytes; Gson maps a byte array as a JSON array of numbers.
     */
    @SerializedName("passMsg")
    @Expose
    private MXPassMsg passMsg;
    @SerializedName("customMsg")
    @Expose
    private MXCustomMsg customMsg;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(String msgSeq) {
        this.msgSeq = msgSeq;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isAtMe() {
        return atMe;
    }

    public void setAtMe(boolean atMe) {
        this.atMe = atMe;
    }

    public boolean isAtAll() {
        return atAll;
    }

    public void setAtAll(boolean atAll) {
        this.atAll = atAll;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * Changing msgType does not move or clear any body field, so the matching body has to be set
     * separately.
     */
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public MXTextMsg getTextMsg() {
        return textMsg;
    }

    /**
     * Setting a body changes neither msgType nor any other body, so a message can hold more than
     * one non-null body.
     */
    public void setTextMsg(MXTextMsg textMsg) {
        this.textMsg = textMsg;
    }

    public MXFaceMsg getFaceMsg() {
        return faceMsg;
    }

    public void setFaceMsg(MXFaceMsg faceMsg) {
        this.faceMsg = faceMsg;
    }

    public MXImageMsg getImageMsg() {
        return imageMsg;
    }

    public void setImageMsg(MXImageMsg imageMsg) {
        this.imageMsg = imageMsg;
    }

    public MXLocationMsg getLocationMsg() {
        return locationMsg;
    }

    public void setLocationMsg(MXLocationMsg locationMsg) {
        this.locationMsg = locationMsg;
    }

    public MXSoundMsg getSoundMsg() {
        return soundMsg;
    }

    public void setSoundMsg(MXSoundMsg soundMsg) {
        this.soundMsg = soundMsg;
    }

    public MXVideoMsg getVideoMsg() {
        return videoMsg;
    }

    public void setVideoMsg(MXVideoMsg videoMsg) {
        this.videoMsg = videoMsg;
    }

    public MXFileMsg getFileMsg() {
        return fileMsg;
    }

    public void setFileMsg(MXFileMsg fileMsg) {
        this.fileMsg = fileMsg;
    }

    public MXPassMsg getPassMsg() {
        return passMsg;
    }

    public void setPassMsg(MXPassMsg passMsg) {
        this.passMsg = passMsg;
    }

    public MXCustomMsg getCustomMsg() {
        return customMsg;
    }

    public void setCustomMsg(MXCustomMsg customMsg) {
        this.customMsg = customMsg;
    }
}
