/*
 * Holds the split .so file version, download address and checksum, together with the reserved
 * server configuration. Gson fills these from the same JSON keys that InitInfoTO uses for these
 * values. writeToParcel and the Parcel constructor make it Parcelable by handling only these four
 * fields.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("serial")
public class SoFileInfoTO extends BaseTO {
    /**
     * 拆分so文件的版本号
     */
    @SerializedName("sov")
    private String sov;
    /**
     * 拆分so文件的下载地址
     */
    @SerializedName("so_url")
    private String soUrl;
    /**
     * 拆分so文件的校验码
     */
    @SerializedName("so_md5")
    private String soMd5;
    /** 简单服的配置信息 */
    @SerializedName("simple_config")
    private ReservedServerTO reservedServer;

    /**
     * The order is sov, soUrl, soMd5, reservedServer, and the constructor reads in that same
     * order. Neither side touches BaseTO's parcelled part, and the two must stay symmetric.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sov);
        dest.writeString(this.soUrl);
        dest.writeString(this.soMd5);
        // reservedServer may be null; writeParcelable records this, and readParcelable returns
        // null for it.
        dest.writeParcelable(this.reservedServer,flags);
    }

    public SoFileInfoTO() {
    }

    protected SoFileInfoTO(Parcel in) {
        this.sov = in.readString();
        this.soUrl = in.readString();
        this.soMd5 = in.readString();
        // ReservedServerTO's class loader is needed to re-create the nested object from its
        // recorded class name.
        this.reservedServer = in.readParcelable(ReservedServerTO.class.getClassLoader());
    }

    /**
     * Android rebuilds instances through this CREATOR, which hands the parcel to the protected
     * constructor.
     */
    public static final Parcelable.Creator<SoFileInfoTO> CREATOR = new Parcelable.Creator<SoFileInfoTO>() {
        @Override
        public SoFileInfoTO createFromParcel(Parcel source) {
            return new SoFileInfoTO(source);
        }

        @Override
        public SoFileInfoTO[] newArray(int size) {
            return new SoFileInfoTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    public String getSov() {
        return sov;
    }

    public void setSov(String sov) {
        this.sov = sov;
    }

    public String getSoUrl() {
        return soUrl;
    }

    public void setSoUrl(String soUrl) {
        this.soUrl = soUrl;
    }

    public String getSoMd5() {
        return soMd5;
    }

    public void setSoMd5(String soMd5) {
        this.soMd5 = soMd5;
    }

    public ReservedServerTO getReservedServer() {
        return reservedServer;
    }

    public void setReservedServer(ReservedServerTO reservedServer) {
        this.reservedServer = reservedServer;
    }
}
