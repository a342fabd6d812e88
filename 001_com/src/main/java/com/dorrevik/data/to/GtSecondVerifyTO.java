/*
 * Carries the three strings sent under the geetest_challenge, geetest_validate and geetest_seccode
 * keys on top of the BaseTO part. writeToParcel and the Parcel constructor move them in the same
 * order, after that part.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * BaseTO supplies the writeToParcel and Parcel constructor that this class chains to with super.
 */
public class GtSecondVerifyTO extends BaseTO {
    @SerializedName("geetest_challenge")
    private String geetest_challenge;
    @SerializedName("geetest_validate")
    private String geetest_validate;
    @SerializedName("geetest_seccode")
    private String geetest_seccode;

    public String getGeetest_challenge() {
        return geetest_challenge;
    }

    public void setGeetest_challenge(String geetest_challenge) {
        this.geetest_challenge = geetest_challenge;
    }

    public String getGeetest_validate() {
        return geetest_validate;
    }

    public void setGeetest_validate(String geetest_validate) {
        this.geetest_validate = geetest_validate;
    }

    public String getGeetest_seccode() {
        return geetest_seccode;
    }

    public void setGeetest_seccode(String geetest_seccode) {
        this.geetest_seccode = geetest_seccode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseTO part goes first to match the super(in) call that opens the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.geetest_challenge);
        dest.writeString(this.geetest_validate);
        dest.writeString(this.geetest_seccode);
    }

    /**
     * Leaves all three strings null until they are set.
     */
    public GtSecondVerifyTO() {
    }

    /**
     * Reads challenge, validate and seccode in the order writeToParcel wrote them.
     */
    protected GtSecondVerifyTO(Parcel in) {
        super(in);
        this.geetest_challenge = in.readString();
        this.geetest_validate = in.readString();
        this.geetest_seccode = in.readString();
    }

    public static final Parcelable.Creator<GtSecondVerifyTO> CREATOR = new Parcelable.Creator<GtSecondVerifyTO>() {
        @Override
        public GtSecondVerifyTO createFromParcel(Parcel source) {
            return new GtSecondVerifyTO(source);
        }

        @Override
        public GtSecondVerifyTO[] newArray(int size) {
            return new GtSecondVerifyTO[size];
        }
    };
}
