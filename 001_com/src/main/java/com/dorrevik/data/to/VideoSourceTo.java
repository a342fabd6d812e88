/*
 * Holds one video's duration plus a URL and a size for each of three resolutions, filled from JSON
 * by Gson and passed between Android components as a Parcelable. writeToParcel writes the seven
 * fields in declaration order: the int, then the three URLs, then the three sizes. The private
 * Parcel constructor reads them back in the same order. No public constructor exists, so code
 * outside the class creates instances through CREATOR.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoSourceTo implements Parcelable {
    /**
     * 视频时长
     */
    @SerializedName("sourceDuration")
    private int sourceDuration;

    /**
     * 标清视频地址
     */
    @SerializedName("url480")
    private String url480;

    /**
     * 高清视频地址
     */
    @SerializedName("url720")
    private String url720;

    /**
     * 超清视频地址
     */
    @SerializedName("url1080")
    private String url1080;


    /**
     * 标清视频大小
     */
    @SerializedName("size480")
    private double size480;


    /**
     * 高清视频大小
     */
    @SerializedName("size720")
    private double size720;

    /**
     * 超清视频大小
     */
    @SerializedName("size1080")
    private double size1080;

    public int getSourceDuration() {
        return sourceDuration;
    }

    public void setSourceDuration(int sourceDuration) {
        this.sourceDuration = sourceDuration;
    }

    public String getUrl480() {
        return url480;
    }

    public void setUrl480(String url480) {
        this.url480 = url480;
    }

    public String getUrl720() {
        return url720;
    }

    public void setUrl720(String url720) {
        this.url720 = url720;
    }

    public String getUrl1080() {
        return url1080;
    }

    public void setUrl1080(String url1080) {
        this.url1080 = url1080;
    }

    public double getSize480() {
        return size480;
    }

    public void setSize480(double size480) {
        this.size480 = size480;
    }

    public double getSize720() {
        return size720;
    }

    public void setSize720(double size720) {
        this.size720 = size720;
    }

    public double getSize1080() {
        return size1080;
    }

    public void setSize1080(double size1080) {
        this.size1080 = size1080;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both the URLs and the sizes go from the lowest to the highest resolution: 480, then 720,
        // then 1080.
        dest.writeInt(this.sourceDuration);
        dest.writeString(this.url480);
        dest.writeString(this.url720);
        dest.writeString(this.url1080);
        dest.writeDouble(this.size480);
        dest.writeDouble(this.size720);
        dest.writeDouble(this.size1080);
    }

    /**
     * The three URLs share a type, and so do the three sizes. If two reads were swapped, nothing
     * would fail, but values would quietly move, for example url720 would receive the 1080
     * address.
     */
    private VideoSourceTo(Parcel in) {
        this.sourceDuration = in.readInt();
        this.url480 = in.readString();
        this.url720 = in.readString();
        this.url1080 = in.readString();
        this.size480 = in.readDouble();
        this.size720 = in.readDouble();
        this.size1080 = in.readDouble();
    }

    /**
     * CREATOR is the only route by which a Parcel is turned back into an instance, because the
     * constructor it calls is private.
     */
    public static final Creator<VideoSourceTo> CREATOR = new Creator<VideoSourceTo>() {
        @Override
        public VideoSourceTo createFromParcel(Parcel source) {
            return new VideoSourceTo(source);
        }

        @Override
        public VideoSourceTo[] newArray(int size) {
            return new VideoSourceTo[size];
        }
    };
}
