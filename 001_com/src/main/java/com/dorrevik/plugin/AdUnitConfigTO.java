/*
 * Holds a server reply listing candidate ad units for one requested unit, mapped from JSON by Gson
 * through the @SerializedName keys. InterstitialAdLoader sorts the Config list by sort, highest
 * first, and tries each entry in turn. Before passing an entry to an ad implementation, it writes
 * fxAdUnitId and uuid into it.
 */
package com.dorrevik.plugin;

import android.annotation.SuppressLint;

import com.dorrevik.data.to.BaseTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Silences Android lint's ParcelCreator check for this class, which declares no CREATOR field.
 */
@SuppressLint("ParcelCreator")
public class AdUnitConfigTO extends BaseTO {
    /**
     * Stays null when the reply lacks this key; InterstitialAdLoader treats a null list as a
     * failed fetch.
     */
    @SerializedName("adUnitConfigs")
    private List<Config> adUnitConfigs;

    public List<Config> getAdUnitConfigs() {
        return adUnitConfigs;
    }

    public void setAdUnitConfigs(List<Config> adUnitConfigs) {
        this.adUnitConfigs = adUnitConfigs;
    }

    public static class Config {
        @SerializedName("adUnitConfigId")
        private int adUnitConfigId;
        @SerializedName("adPlatformId")
        private int adPlatformId;
        @SerializedName("platformAdUnitId")
        private String platformAdUnitId;
        /**
         * Ordering weight: the loader sorts descending, so a Config with sort 5 is tried before
         * one with sort 3.
         */
        @SerializedName("sort")
        private int sort;
        @SerializedName("fxAdUnitId")
        private String fxAdUnitId;
        @SerializedName("uuid")
        private String uuid;
        private int adUnitType;

        public int getAdUnitConfigId() {
            return adUnitConfigId;
        }

        public void setAdUnitConfigId(int adUnitConfigId) {
            this.adUnitConfigId = adUnitConfigId;
        }

        public int getAdPlatformId() {
            return adPlatformId;
        }

        public void setAdPlatformId(int adPlatformId) {
            this.adPlatformId = adPlatformId;
        }

        public String getPlatformAdUnitId() {
            return platformAdUnitId;
        }

        public void setPlatformAdUnitId(String platformAdUnitId) {
            this.platformAdUnitId = platformAdUnitId;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getFxAdUnitId() {
            return fxAdUnitId;
        }

        public void setFxAdUnitId(String fxAdUnitId) {
            this.fxAdUnitId = fxAdUnitId;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getAdUnitType() {
            return adUnitType;
        }

        public void setAdUnitType(int adUnitType) {
            this.adUnitType = adUnitType;
        }
    }
}
