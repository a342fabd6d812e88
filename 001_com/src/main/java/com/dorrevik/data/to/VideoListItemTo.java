/*
 * Holds one video of a list page, which Gson fills from the list JSON, including the nested tag
 * and category labels and the source object. It is Parcelable, so an item can pass between
 * components together with its play state. The three transient fields are skipped by Gson but are
 * written to the parcel. A parcelled item therefore keeps its play state, while a freshly parsed
 * one starts with all three at 0: stopped, muted and progress hidden.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One video of a video list page (VideoListTo.videoList). Besides the server's data it carries
 * the list's play state for the item: state (0 stopped, 1 playing, 2 paused), muteState
 * (0 muted, 1 sound on) and showProgress (0/1); those are not read from the JSON.
 */
public class VideoListItemTo implements Parcelable {

    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("snapshot")
    private String snapshot;
    /** Length in seconds. */
    @SerializedName("duration")
    private int duration;
    @SerializedName("likeCnt")
    private int likeCnt;
    @SerializedName("commentCnt")
    private int commentCnt;
    @SerializedName("hasLike")
    private boolean hasLike;
    @SerializedName("onTop")
    private boolean onTop;
    @SerializedName("resourceId")
    private String resourceId;
    @SerializedName("resourceType")
    private int resourceType;
    @SerializedName("videoTag")
    private LabelTo videoTagTo;
    @SerializedName("videoCategory")
    private LabelTo videoCategoryTo;
    @SerializedName("videoSource")
    private VideoSourceTo videoSourceTo;

    /**
     * transient keeps Gson from reading or writing these three fields. writeToParcel still writes
     * them, as the last three values.
     */
    private transient int state;
    private transient int muteState;
    private transient int showProgress;

    public VideoListItemTo() {
    }

    /**
     * Must mirror writeToParcel exactly: the long id, three strings, three ints, two booleans as
     * bytes, a string and an int, three nested parcelables, then the three play-state ints.
     */
    protected VideoListItemTo(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.url = in.readString();
        this.snapshot = in.readString();
        this.duration = in.readInt();
        this.likeCnt = in.readInt();
        this.commentCnt = in.readInt();
        // The writer stores each boolean as a byte of 1 or 0, so any nonzero byte reads back as
        // true.
        this.hasLike = in.readByte() != 0;
        this.onTop = in.readByte() != 0;
        this.resourceId = in.readString();
        this.resourceType = in.readInt();
        // Each nested object is read with the class loader of its own class. When the server sent
        // no tag, the null written by writeParcelable reads back here as null.
        this.videoTagTo = in.readParcelable(LabelTo.class.getClassLoader());
        this.videoCategoryTo = in.readParcelable(LabelTo.class.getClassLoader());
        this.videoSourceTo = in.readParcelable(VideoSourceTo.class.getClassLoader());
        // The play state is read after the nested objects, matching where writeToParcel puts it.
        this.state = in.readInt();
        this.muteState = in.readInt();
        this.showProgress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.snapshot);
        dest.writeInt(this.duration);
        dest.writeInt(this.likeCnt);
        dest.writeInt(this.commentCnt);
        // There is no boolean write here; each boolean becomes a byte of 1 or 0, which the
        // constructor decodes with readByte() != 0.
        dest.writeByte((byte) (this.hasLike ? 1 : 0));
        dest.writeByte((byte) (this.onTop ? 1 : 0));
        dest.writeString(this.resourceId);
        dest.writeInt(this.resourceType);
        // The same flags go to the nested objects, so they are written under the same conditions
        // as this item.
        dest.writeParcelable(this.videoTagTo, flags);
        dest.writeParcelable(this.videoCategoryTo, flags);
        dest.writeParcelable(this.videoSourceTo, flags);
        dest.writeInt(this.state);
        dest.writeInt(this.muteState);
        dest.writeInt(this.showProgress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its name when it unparcels the item, including inside lists. It
     * must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<VideoListItemTo> CREATOR = new Parcelable.Creator<VideoListItemTo>() {
        @Override
        public VideoListItemTo createFromParcel(Parcel source) {
            return new VideoListItemTo(source);
        }

        @Override
        public VideoListItemTo[] newArray(int size) {
            return new VideoListItemTo[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    public void setLikeCnt(int likeCnt) {
        this.likeCnt = likeCnt;
    }

    public int getCommentCnt() {
        return commentCnt;
    }

    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }

    public boolean isHasLike() {
        return hasLike;
    }

    public void setHasLike(boolean hasLike) {
        this.hasLike = hasLike;
    }

    public boolean isOnTop() {
        return onTop;
    }

    public void setOnTop(boolean onTop) {
        this.onTop = onTop;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public LabelTo getVideoTagTo() {
        return videoTagTo;
    }

    public void setVideoTagTo(LabelTo videoTagTo) {
        this.videoTagTo = videoTagTo;
    }

    public LabelTo getVideoCategoryTo() {
        return videoCategoryTo;
    }

    public void setVideoCategoryTo(LabelTo videoCategoryTo) {
        this.videoCategoryTo = videoCategoryTo;
    }

    public VideoSourceTo getVideoSourceTo() {
        return videoSourceTo;
    }

    public void setVideoSourceTo(VideoSourceTo videoSourceTo) {
        this.videoSourceTo = videoSourceTo;
    }

    /**
     * The value is never checked against the 0, 1 and 2 of the class comment; any int stored by
     * setState comes back as it is.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMuteState() {
        return muteState;
    }

    public void setMuteState(int muteState) {
        this.muteState = muteState;
    }

    /** 1 while the item's progress bar is shown, else 0. */
    public int isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(int showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * A tag or category a video is filed under.
     */
    public static class LabelTo implements Parcelable {
        @SerializedName("id")
        private long id;
        @SerializedName("name")
        private String name;

        public LabelTo() {
        }

        /**
         * Reads the id and then the name, the same order LabelTo.writeToParcel uses.
         */
        protected LabelTo(Parcel in) {
            this.id = in.readLong();
            this.name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<LabelTo> CREATOR = new Parcelable.Creator<LabelTo>() {
            @Override
            public LabelTo createFromParcel(Parcel source) {
                return new LabelTo(source);
            }

            @Override
            public LabelTo[] newArray(int size) {
                return new LabelTo[size];
            }
        };

        /**
         * LabelTo has no id setter, so the id comes only from Gson or from a parcel.
         */
        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
