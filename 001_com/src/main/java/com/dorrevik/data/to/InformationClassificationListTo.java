package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the news-category query: the ids of the categories that have news for this game
 * (1 news, 2/6 strategy, 3 activities, 5 reviews).
 */
public class InformationClassificationListTo extends BaseTO {

    @SerializedName("category_ids")
    private List<Integer> categoryIdList;

    public List<Integer> getCategoryIdList() {
        return categoryIdList;
    }

    public void setCategoryIdList(List<Integer> categoryIdList) {
        this.categoryIdList = categoryIdList;
    }
}
