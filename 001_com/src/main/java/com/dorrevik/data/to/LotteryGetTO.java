/*
 * Adds no fields of its own, so it is parcelled exactly as BaseTO2 through the inherited
 * writeToParcel, and CREATOR rebuilds it through the matching super(in) constructor.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户当前游戏已抽中的奖品
 */
public class LotteryGetTO extends BaseTO2 implements Parcelable {
    public LotteryGetTO() {
        super();
    }

    protected LotteryGetTO(Parcel in) {
        // Reads only what the inherited writeToParcel wrote, since this class writes nothing
        // extra.
        super(in);
    }

    public static final Creator<LotteryGetTO> CREATOR = new Creator<LotteryGetTO>() {
        @Override
        public LotteryGetTO createFromParcel(Parcel in) {
            return new LotteryGetTO(in);
        }

        @Override
        public LotteryGetTO[] newArray(int size) {
            return new LotteryGetTO[size];
        }
    };
}
