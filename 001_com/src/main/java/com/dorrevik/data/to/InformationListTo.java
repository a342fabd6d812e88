/*
 * Holds one page of a news list response: the page count, the InformationListMsgTo items from the
 * newsList key and the record count, plus the BaseTO part. In a Parcel the list is nested: each
 * item is written by its own writeToParcel and rebuilt through InformationListMsgTo.CREATOR.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InformationListTo extends BaseTO {

    @SerializedName("pageCnt")
    private int pageCnt;

    /**
     * Null rather than empty when the JSON has no newsList key, so readers of the getter get null
     * in that case.
     */
    @SerializedName("newsList")
    private List<InformationListMsgTo> informationListMsg;

    @SerializedName("recordCnt")
    private int recordCnt;

    public int getPageCnt() {
        return pageCnt;
    }

    public void setPageCnt(int pageCnt) {
        this.pageCnt = pageCnt;
    }

    public List<InformationListMsgTo> getInformationListMsg() {
        return informationListMsg;
    }

    public void setInformationListMsg(List<InformationListMsgTo> informationListMsg) {
        this.informationListMsg = informationListMsg;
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
        // BaseTO's fields go first, then pageCnt, the list and recordCnt, and the reader uses the
        // same order. A null list is written as -1 and read back as null.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pageCnt);
        // Each item follows the size through InformationListMsgTo's own writeToParcel, so
        // recordCnt comes after the last item.
        dest.writeTypedList(informationListMsg);
        dest.writeInt(this.recordCnt);
    }

    /**
     * Private and used only by CREATOR. Its reads mirror writeToParcel step for step, so a new
     * field has to be added at the same position in both.
     */
    private InformationListTo(Parcel in) {
        super(in);
        this.pageCnt = in.readInt();
        this.informationListMsg =in.createTypedArrayList(InformationListMsgTo.CREATOR);
        this.recordCnt = in.readInt();
    }

    public static final Parcelable.Creator<InformationListTo> CREATOR = new Parcelable.Creator<InformationListTo>() {
        @Override
        public InformationListTo createFromParcel(Parcel source) {
            return new InformationListTo(source);
        }

        @Override
        public InformationListTo[] newArray(int size) {
            return new InformationListTo[size];
        }
    };

}
