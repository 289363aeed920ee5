/*
 * Gson-filled holder for a JSON object whose "items" array becomes a list of
 * SecurityQuestiomItemModel entries; items stays null when that key is absent.
 */
package com.belrivik.myearthlink.mfamodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SecurityQuestionModel {
    @SerializedName("items")
    @Expose
    private List<SecurityQuestiomItemModel> items = null;

    public List<SecurityQuestiomItemModel> getItems() {
        return items;
    }

    public void setItems(List<SecurityQuestiomItemModel> items) {
        this.items = items;
    }
}
