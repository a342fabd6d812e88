/*
 * Carries a list of VideoListItemTo entries plus a record count, mapped from JSON by Gson and
 * passed between Android components as a Parcelable. It extends BaseTO, but writeToParcel writes
 * only the list and the count, and the Parcel constructor reads only those two. The base class's
 * part therefore does not travel through the Parcel.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoListTo extends BaseTO {

    @SerializedName("videoList")
    private List<VideoListItemTo> videoListItemToList;
    /**
     * Gson reads this from its own JSON key, apart from the list, so it need not equal the list's
     * size.
     */
    @SerializedName("recordCnt")
    private int recordCnt;

    public List<VideoListItemTo> getVideoListItemToList() {
        return videoListItemToList;
    }

    public void setVideoListItemToList(List<VideoListItemTo> videoListItemToList) {
        this.videoListItemToList = videoListItemToList;
    }

    public int getRecordCnt() {
        return recordCnt;
    }

    public void setRecordCnt(int recordCnt) {
        this.recordCnt = recordCnt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1, which createTypedArrayList turns back into
        // null rather than an empty list.
        dest.writeTypedList(this.videoListItemToList);
        dest.writeInt(this.recordCnt);
    }

    /**
     * This is the only constructor and it is private, so code outside this class cannot create an
     * instance with new. Rebuilding goes through CREATOR.
     */
    private VideoListTo(Parcel in) {
        this.videoListItemToList = in.createTypedArrayList(VideoListItemTo.CREATOR);
        this.recordCnt = in.readInt();
    }

    public static final Parcelable.Creator<VideoListTo> CREATOR = new Parcelable.Creator<VideoListTo>() {
        @Override
        public VideoListTo createFromParcel(Parcel source) {
            return new VideoListTo(source);
        }

        @Override
        public VideoListTo[] newArray(int size) {
            return new VideoListTo[size];
        }
    };
}
