/*
 * Holds one message type, filled from JSON by Gson through the serialized field names, and carried
 * between Android components as a Parcel whose field order is fixed by the parcel constructor and
 * writeToParcel.
 */
package com.dorrevik.data.to.msgv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A message type of the message centre (tab and list tag): id, name, icon, and the tag's text and
 * background colours ("#rrggbb" or "#aarrggbb").
 */
public class MsgTypeTO implements Parcelable {

    /**
     * Keys match the JSON fields; a key missing from the JSON leaves id at 0 and the strings null.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("fontColor")
    private String fontColor;
    @SerializedName("backgroundColor")
    private String backgroundColor;

    public MsgTypeTO() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: int id, then name, icon,
     * fontColor, backgroundColor; reordering either side shifts each string into the wrong field.
     */
    protected MsgTypeTO(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.fontColor = in.readString();
        this.backgroundColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.fontColor);
        dest.writeString(this.backgroundColor);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents flags.
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances and arrays; newArray leaves its elements null.
     */
    public static final Parcelable.Creator<MsgTypeTO> CREATOR = new Parcelable.Creator<MsgTypeTO>() {
        @Override
        public MsgTypeTO createFromParcel(Parcel source) {
            return new MsgTypeTO(source);
        }

        @Override
        public MsgTypeTO[] newArray(int size) {
            return new MsgTypeTO[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
