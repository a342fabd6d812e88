/*
 * Carries a task total and how many of those tasks are completed, mapped by Gson from count and
 * completed_count, and parcelled after BaseTO's data.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable.Creator;

import com.google.gson.annotations.SerializedName;

/**
 * 任务数量
 */
public class TaskTo extends BaseTO {
	@SerializedName("count")
	private int count;
	@SerializedName("completed_count")
	private int completedCount;

	public TaskTo() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is BaseTO's fields, then count, then completedCount; the Parcel constructor
		// reads them back in the same order.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.count);
		dest.writeInt(this.completedCount);
	}

	protected TaskTo(Parcel in) {
		super(in);
		this.count = in.readInt();
		this.completedCount = in.readInt();
	}

	public static final Creator<TaskTo> CREATOR = new Creator<TaskTo>() {
		@Override
		public TaskTo createFromParcel(Parcel source) {
			return new TaskTo(source);
		}

		@Override
		public TaskTo[] newArray(int size) {
			return new TaskTo[size];
		}
	};
}
