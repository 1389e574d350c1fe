// Stand-in for the GoogleDirection library's DirectionConverter: one map polyline per step,
// walking steps in the walking width and colour, the others in the transit ones (widths in dp).
package com.akexorcist.googledirection.util;

import android.content.Context;

import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class DirectionConverter {
    private DirectionConverter() {
    }

    public static ArrayList<PolylineOptions> createTransitPolyline(Context context, List<Step> stepList,
                                                                   int transitWidth, int transitColor,
                                                                   int walkingWidth, int walkingColor) {
        float density = context.getResources().getDisplayMetrics().density;
        ArrayList<PolylineOptions> polylines = new ArrayList<>();
        for (Step step : stepList) {
            boolean walking = "WALKING".equalsIgnoreCase(step.getTravelMode());
            polylines.add(new PolylineOptions()
                    .addAll(step.getPolyline().getPointList())
                    .width((walking ? walkingWidth : transitWidth) * density)
                    .color(walking ? walkingColor : transitColor));
        }
        return polylines;
    }
}
