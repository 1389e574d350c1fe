// Stand-in for the GoogleDirection library's RoutePolyline model (Gson; encoded points decoded by PolyUtil).
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.PolyUtil;

import java.util.List;

public class RoutePolyline {
    @SerializedName("points")
    private String rawPolyline;

    public List<LatLng> getPointList() {
        return PolyUtil.decode(rawPolyline);
    }
}
