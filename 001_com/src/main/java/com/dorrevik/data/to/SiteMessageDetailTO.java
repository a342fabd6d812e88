/*
 * Holds one page of site messages as parsed by Gson: the item list plus five paging ints named
 * after their JSON keys. It is Parcelable, writing and reading its own fields directly without
 * calling BaseTO's parcel methods, so the writer and the Parcel constructor only need to agree
 * with each other. Only the item list has a getter.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SiteMessageDetailTO extends BaseTO {
    @SerializedName("datas")
    private List<SiteMessageDetailListTO> datas;
    @SerializedName("firstResult")
    private int firstResult;
    @SerializedName("pageNo")
    private int pageNo;
    @SerializedName("pageSize")
    private int pageSize;
    @SerializedName("totalCount")
    private int totalCount;
    @SerializedName("totalPage")
    private int totalPage;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1 and comes back as null from
        // createTypedArrayList, so null survives the round trip. Each item is flattened by its own
        // writeToParcel.
        dest.writeTypedList(this.datas);
        dest.writeInt(this.firstResult);
        dest.writeInt(this.pageNo);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.totalPage);
    }

    public SiteMessageDetailTO() {
    }

    protected SiteMessageDetailTO(Parcel in) {
        // Reads must mirror writeToParcel's order: the list first, then the five ints from
        // firstResult to totalPage.
        this.datas = in.createTypedArrayList(SiteMessageDetailListTO.CREATOR);
        this.firstResult = in.readInt();
        this.pageNo = in.readInt();
        this.pageSize = in.readInt();
        this.totalCount = in.readInt();
        this.totalPage = in.readInt();
    }

    public static final Parcelable.Creator<SiteMessageDetailTO> CREATOR = new Parcelable.Creator<SiteMessageDetailTO>() {
        @Override
        public SiteMessageDetailTO createFromParcel(Parcel source) {
            return new SiteMessageDetailTO(source);
        }

        @Override
        public SiteMessageDetailTO[] newArray(int size) {
            return new SiteMessageDetailTO[size];
        }
    };

    public List<SiteMessageDetailListTO> getDatas() {
        return datas;
    }

    @Override
    public String toString() {
        return "SiteMessageDetailTO{" +
                "datas=" + datas +
                ", firstResult=" + firstResult +
                ", pageNo=" + pageNo +
                ", pageSize=" + pageSize +
                ", totalCount=" + totalCount +
                ", totalPage=" + totalPage +
                '}';
    }
}
