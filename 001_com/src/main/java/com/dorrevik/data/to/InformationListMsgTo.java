/*
 * Describes one item of a news list: an int id, the wapTitle and captions strings, a long
 * startDate and an int view count, each under the JSON key of the same name. The class implements
 * Parcelable directly with no base-class part, so writeToParcel and the private Parcel constructor
 * cover exactly these five values in one order. InformationListTo rebuilds whole lists of these
 * items through CREATOR.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InformationListMsgTo implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("wapTitle")
    private String wapTitle;

    @SerializedName("captions")
    private String captions;

    /**
     * Kept as a raw long; this class sets no unit or time zone for it.
     */
    @SerializedName("startDate")
    private long startDate;

    @SerializedName("views")
    private int views;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWapTitle() {
        return wapTitle;
    }

    public void setWapTitle(String wapTitle) {
        this.wapTitle = wapTitle;
    }

    public String getCaptions() {
        return captions;
    }

    public void setCaptions(String captions) {
        this.captions = captions;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, wapTitle, captions, startDate, views, and the Parcel constructor must
        // read in the same order. startDate is the only long, so moving it out of place would
        // misread the int that follows.
        dest.writeInt(this.id);
        dest.writeString(this.wapTitle);
        dest.writeString(this.captions);
        dest.writeLong(this.startDate);
        dest.writeInt(this.views);
    }

    /**
     * Private, so inside the class only CREATOR calls it, and InformationListTo's
     * createTypedArrayList reaches it through CREATOR.
     */
    private InformationListMsgTo(Parcel in) {
        this.id = in.readInt();
        this.wapTitle = in.readString();
        this.captions = in.readString();
        this.startDate = in.readLong();
        this.views = in.readInt();
    }

    public static final Parcelable.Creator<InformationListMsgTo> CREATOR = new Parcelable.Creator<InformationListMsgTo>() {
        @Override
        public InformationListMsgTo createFromParcel(Parcel source) {
            return new InformationListMsgTo(source);
        }

        @Override
        public InformationListMsgTo[] newArray(int size) {
            return new InformationListMsgTo[size];
        }
    };

}
