/*
 * Holds the reserve-server settings that Gson parses from the init reply and that are passed as a
 * Parcel between components. shouldSwtichServer combines the flag with the host into one decision
 * rather than relying on switchServer alone. The Parcel constructor reads an int and five strings
 * in the order writeToParcel writes them, so the two must change together.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Reserve ("simple") server settings from the init reply (simple_config): when switch_server is 1
 * the SDK moves to server_host / pay_server_host; it also names the game-centre package to offer
 * (gc_url, gc_md5, gc_file_size).
 */
public class ReservedServerTO implements Parcelable {

    @SerializedName("switch_server")
    private int switchServer;
    @SerializedName("server_host")
    private String serverHost;
    @SerializedName("pay_server_host")
    private String payServerHost;
    @SerializedName("gc_url")
    private String gcUrl;
    @SerializedName("gc_md5")
    private String gcMd5;
    /**
     * A string, not a number: it is kept exactly as the JSON gives it, and no parsing happens
     * here.
     */
    @SerializedName("gc_file_size")
    private String gcFileSize;

    public ReservedServerTO() {
    }

    /**
     * A null host written by writeToParcel reads back as null, which shouldSwtichServer treats as
     * no switch.
     */
    protected ReservedServerTO(Parcel in) {
        this.switchServer = in.readInt();
        this.serverHost = in.readString();
        this.payServerHost = in.readString();
        this.gcUrl = in.readString();
        this.gcMd5 = in.readString();
        this.gcFileSize = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.switchServer);
        dest.writeString(this.serverHost);
        dest.writeString(this.payServerHost);
        dest.writeString(this.gcUrl);
        dest.writeString(this.gcMd5);
        dest.writeString(this.gcFileSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds single instances and typed arrays for the Parcel framework.
     */
    public static final Parcelable.Creator<ReservedServerTO> CREATOR = new Parcelable.Creator<ReservedServerTO>() {
        @Override
        public ReservedServerTO createFromParcel(Parcel source) {
            return new ReservedServerTO(source);
        }

        @Override
        public ReservedServerTO[] newArray(int size) {
            return new ReservedServerTO[size];
        }
    };

    /**
     * True when the server asks to move to the reserve hosts and names one.
     */
    public boolean shouldSwtichServer() {
        // All three conditions must hold. switchServer 1 with serverHost "" or null gives false,
        // and switchServer 2 with a host also gives false. payServerHost is not checked, so it may
        // be null even when this returns true.
        return switchServer == 1 && serverHost != null && serverHost.length() > 0;
    }

    public int getSwitchServer() {
        return switchServer;
    }

    public void setSwitchServer(int switchServer) {
        this.switchServer = switchServer;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getPayServerHost() {
        return payServerHost;
    }

    public void setPayServerHost(String payServerHost) {
        this.payServerHost = payServerHost;
    }

    public String getGcUrl() {
        return gcUrl;
    }

    public void setGcUrl(String gcUrl) {
        this.gcUrl = gcUrl;
    }

    public String getGcMd5() {
        return gcMd5;
    }

    public void setGcMd5(String gcMd5) {
        this.gcMd5 = gcMd5;
    }

    public String getGcFileSize() {
        return gcFileSize;
    }

    public void setGcFileSize(String gcFileSize) {
        this.gcFileSize = gcFileSize;
    }
}
