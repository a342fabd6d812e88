/*
 * Wraps the privacy-change block of a response. The outer class holds one PrivacyChangedTO under
 * JSON key busChange. The nested class carries the agreement and privacy-policy URLs, their
 * numeric versions and two title/tip pairs. Only the nested class is Parcelable, and the outer
 * wrapper has no Parcel support of its own. The nested class writes eight fields in a fixed order,
 * and both its Parcel constructor and readFromParcel read them back in that order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PrivacyUpdateTO {

    /**
     * Static nested, so it can be created and parcelled without an outer instance.
     */
    public static class PrivacyChangedTO implements Parcelable {
        @SerializedName("agreementUrl")
        private String agreementUrl;

        @SerializedName("privacyPolicyUrl")
        private String privacyPolicyUrl;

        /**
         * Both versions are longs: they go out with writeLong and must be read with readLong, or
         * the following strings are misread.
         */
        @SerializedName("agreementVersion")
        private long agreementVersion;

        @SerializedName("privacyPolicyVersion")
        private long privacyPolicyVersion;

        /**
         * changeTitle/changeTip and defaultTitle/defaultTip are two separate text pairs; this
         * class stores both and chooses neither.
         */
        @SerializedName("changeTitle")
        private String changeTitle;

        @SerializedName("changeTip")
        private String changeTip;

        @SerializedName("defaultTitle")
        private String defaultTitle;

        @SerializedName("defaultTip")
        private String defaultTip;

        public String getAgreementUrl() {
            return agreementUrl;
        }

        public void setAgreementUrl(String agreementUrl) {
            this.agreementUrl = agreementUrl;
        }

        public String getPrivacyPolicyUrl() {
            return privacyPolicyUrl;
        }

        public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
        }

        public long getAgreementVersion() {
            return agreementVersion;
        }

        public void setAgreementVersion(long agreementVersion) {
            this.agreementVersion = agreementVersion;
        }

        public long getPrivacyPolicyVersion() {
            return privacyPolicyVersion;
        }

        public void setPrivacyPolicyVersion(long privacyPolicyVersion) {
            this.privacyPolicyVersion = privacyPolicyVersion;
        }

        public String getChangeTitle() {
            return changeTitle;
        }

        public void setChangeTitle(String changeTitle) {
            this.changeTitle = changeTitle;
        }

        public String getChangeTip() {
            return changeTip;
        }

        public void setChangeTip(String changeTip) {
            this.changeTip = changeTip;
        }

        public String getDefaultTitle() {
            return defaultTitle;
        }

        public String getDefaultTip() {
            return defaultTip;
        }

        public void setDefaultTitle(String defaultTitle) {
            this.defaultTitle = defaultTitle;
        }

        public void setDefaultTip(String defaultTip) {
            this.defaultTip = defaultTip;
        }
        /**
         * 0: no file descriptors in the parcelled form.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Layout is two strings, two longs, then four strings; readFromParcel and the Parcel
            // constructor both depend on it.
            dest.writeString(this.agreementUrl);
            dest.writeString(this.privacyPolicyUrl);
            dest.writeLong(this.agreementVersion);
            dest.writeLong(this.privacyPolicyVersion);
            dest.writeString(this.changeTitle);
            dest.writeString(this.changeTip);
            dest.writeString(this.defaultTitle);
            dest.writeString(this.defaultTip);
        }

        /**
         * Refills an existing instance instead of creating a new one, overwriting all eight
         * fields; the parcel must be positioned at data written by writeToParcel.
         */
        public void readFromParcel(Parcel source) {
            this.agreementUrl = source.readString();
            this.privacyPolicyUrl = source.readString();
            this.agreementVersion = source.readLong();
            this.privacyPolicyVersion = source.readLong();
            this.changeTitle = source.readString();
            this.changeTip = source.readString();
            this.defaultTitle = source.readString();
            this.defaultTip = source.readString();
        }

        /**
         * CREATOR goes through the constructor, not readFromParcel, so a layout change must be
         * made in both readers.
         */
        public static final Creator<PrivacyChangedTO> CREATOR = new Creator<PrivacyChangedTO>() {
            @Override
            public PrivacyChangedTO createFromParcel(Parcel source) {
                return new PrivacyChangedTO(source);
            }

            @Override
            public PrivacyChangedTO[] newArray(int size) {
                return new PrivacyChangedTO[size];
            }
        };

        /**
         * Empty instance, filled by Gson or setters.
         */
        public PrivacyChangedTO() {
        }

        protected PrivacyChangedTO(Parcel in) {
            this.agreementUrl = in.readString();
            this.privacyPolicyUrl = in.readString();
            this.agreementVersion = in.readLong();
            this.privacyPolicyVersion = in.readLong();
            this.changeTitle = in.readString();
            this.changeTip = in.readString();
            this.defaultTitle = in.readString();
            this.defaultTip = in.readString();
        }
    }

    /**
     * Bound to JSON key busChange; Gson leaves it null when the key is absent.
     */
    @SerializedName("busChange")
    private PrivacyChangedTO privacy;

    public PrivacyChangedTO getPrivacy() {
        return privacy;
    }

    public void setPrivacy(PrivacyChangedTO privacy) {
        this.privacy = privacy;
    }

}
