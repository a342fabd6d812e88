/*
 * Paged list of announcement details as Gson reads it, with the paging values kept as strings just
 * as the JSON gives them, and copied through a Parcel.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnnouncementContent implements Parcelable {
	
	@SerializedName("datas")
    private List<AnnouncementDetailTO> datas;
	@SerializedName("firstResult")
	private String firstResult;
	@SerializedName("pageNo")
	private String pageNo;
	@SerializedName("pageSize")
	private String pageSize;
	/**
	 * The counts are strings, so callers must parse them; Gson also accepts a JSON number here and
	 * stores its text.
	 */
	@SerializedName("totalCount")
	private String totalCount;
	@SerializedName("totalPage")
    private String totalPage;
	
    public List<AnnouncementDetailTO> getDatas() {
		return datas;
	}

	public void setDatas(List<AnnouncementDetailTO> datas) {
		this.datas = datas;
	}

	public String getFirstResult() {
		return firstResult;
	}

	public void setFirstResult(String firstResult) {
		this.firstResult = firstResult;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each detail through its own writeToParcel; a null list is written
        // as length -1, which createTypedArrayList reads back as null.
        dest.writeTypedList(datas);
        dest.writeString(firstResult);
        dest.writeString(pageNo);
        dest.writeString(pageSize);
        dest.writeString(totalCount);
        dest.writeString(totalPage);
    }

    public AnnouncementContent() {
    }

    /**
     * Reads in the write order, the list first and then the five strings; the list comes back as
     * an ArrayList built with AnnouncementDetailTO.CREATOR.
     */
    protected AnnouncementContent(Parcel in) {
    	datas = in.createTypedArrayList(AnnouncementDetailTO.CREATOR);
        firstResult = in.readString();
        pageNo = in.readString();
        pageSize = in.readString();
        totalCount = in.readString();
        totalPage = in.readString();
    }

    public static final Creator<AnnouncementContent> CREATOR = new Creator<AnnouncementContent>() {
        public AnnouncementContent createFromParcel(Parcel source) {
            return new AnnouncementContent(source);
        }

        public AnnouncementContent[] newArray(int size) {
            return new AnnouncementContent[size];
        }
    };

	@Override
	public String toString() {
		// The list is printed through each detail's own toString.
		return "AnnouncementContent{" +
				"datas=" + datas +
				", firstResult='" + firstResult + '\'' +
				", pageNo='" + pageNo + '\'' +
				", pageSize='" + pageSize + '\'' +
				", totalCount='" + totalCount + '\'' +
				", totalPage='" + totalPage + '\'' +
				'}';
	}
}
