/*
 * Carries a server reply made of a status code, a message and an update payload. Gson fills it
 * from the JSON keys code, msg and data, and it passes between Android components as a Parcelable.
 */
package com.dorrevik.util.dbcache;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrevik.data.to.BaseTO;
import com.google.gson.annotations.SerializedName;

public class DbToolUpdateResultTO extends BaseTO {

	@SerializedName("code")
	private int code;

	@SerializedName("msg")
	private String message;

	@SerializedName("data")
	private DbToolUpdateTO data;

	public int getCode() {
		return code;
	}

	public DbToolUpdateTO getData() {
		return data;
	}


	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		super.writeToParcel(parcel, flag);
		parcel.writeInt(code);
		parcel.writeString(message);
		parcel.writeParcelable(data, flag);
	}

	public DbToolUpdateResultTO() {
		super();
	}

	protected DbToolUpdateResultTO(Parcel in) {
		super(in);
		code = in.readInt();
		message = in.readString();
		// Reading with DbToolUpdateTO's class loader lets the nested payload be rebuilt.
		data = in.readParcelable(DbToolUpdateTO.class.getClassLoader());
	}

	public static final Parcelable.Creator<DbToolUpdateResultTO> CREATOR = new Parcelable.Creator<DbToolUpdateResultTO>() {
		public DbToolUpdateResultTO createFromParcel(Parcel in) {
			return new DbToolUpdateResultTO(in);
		}

		public DbToolUpdateResultTO[] newArray(int size) {
			return new DbToolUpdateResultTO[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
