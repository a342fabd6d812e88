/*
 * Holds one ad as Gson parses it from the reply and as it moves between components in a Parcel.
 * Gson matches JSON keys to fields by SerializedName. A missing trigger_point or lottery_id
 * therefore stays 0, which by the class rule means no trigger moment and no lottery. writeToParcel
 * and the Parcel constructor share one fixed field order, so a new field has to go at the same
 * place in both.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One pop-up ad from the init reply (advs), kept in the adv table. trigger_point is a bit set of
 * the moments it may show at (1 init, 2 login, 4 exit, 64 float banner); lottery_id > 0 makes a
 * tap open that lottery instead of url / scheme_url.
 */
public class AdvTO implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("pic")
    private String pic;
    @SerializedName("url")
    private String url;
    @SerializedName("scheme_url")
    private String schemeUrl;
    /**
     * A bit set, so several moments combine: 6 is 2 | 4, login and exit, and 0 matches no moment.
     */
    @SerializedName("trigger_point")
    private int triggerPoint;
    @SerializedName("lottery_id")
    private long lottery_id;

    public AdvTO() {
    }

    /**
     * Reads an int, four strings, an int and a long, in exactly the order writeToParcel writes
     * them; any mismatch shifts all later values.
     */
    protected AdvTO(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.pic = in.readString();
        this.url = in.readString();
        this.schemeUrl = in.readString();
        this.triggerPoint = in.readInt();
        this.lottery_id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.pic);
        dest.writeString(this.url);
        dest.writeString(this.schemeUrl);
        dest.writeInt(this.triggerPoint);
        dest.writeLong(this.lottery_id);
    }

    /**
     * 0 means the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AdvTO> CREATOR = new Parcelable.Creator<AdvTO>() {
        @Override
        public AdvTO createFromParcel(Parcel source) {
            return new AdvTO(source);
        }

        @Override
        public AdvTO[] newArray(int size) {
            return new AdvTO[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public void setSchemeUrl(String schemeUrl) {
        this.schemeUrl = schemeUrl;
    }

    public int getTriggerPoint() {
        return triggerPoint;
    }

    public void setTriggerPoint(int triggerPoint) {
        this.triggerPoint = triggerPoint;
    }

    public long getLottery_id() {
        return lottery_id;
    }

    public void setLottery_id(long lottery_id) {
        this.lottery_id = lottery_id;
    }

    /**
     * Prints only id, title, triggerPoint and lottery_id; pic, url and schemeUrl are left out.
     */
    @Override
    public String toString() {
        return "AdvTO{id=" + id + ", title='" + title + "', triggerPoint=" + triggerPoint
                + ", lottery_id=" + lottery_id + '}';
    }
}
