// Stand-in for the GoogleDirection library's Leg model (Gson).
package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Leg {
    @SerializedName("steps")
    private List<Step> stepList;

    public List<Step> getStepList() {
        return stepList;
    }
}
