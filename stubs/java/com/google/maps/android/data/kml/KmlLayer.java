// Stand-in for android-maps-utils' KmlLayer with the (map, stream, context, zIndex) constructor the app calls:
// reads the KML's LineString coordinates (lon,lat[,alt] tuples) and adds each line to the map as a polyline.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KmlLayer {
    private final GoogleMap map;
    private final int zIndex;
    private final List<List<LatLng>> lines = new ArrayList<>();

    public KmlLayer(GoogleMap map, InputStream stream, Context context, int zIndex) throws XmlPullParserException, IOException {
        this.map = map;
        this.zIndex = zIndex;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        boolean inLine = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "LineString".equals(parser.getName())) {
                inLine = true;
            } else if (event == XmlPullParser.END_TAG && "LineString".equals(parser.getName())) {
                inLine = false;
            } else if (inLine && event == XmlPullParser.START_TAG && "coordinates".equals(parser.getName())) {
                lines.add(parseCoordinates(parser.nextText()));
            }
        }
    }

    private static List<LatLng> parseCoordinates(String text) {
        List<LatLng> points = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            String[] values = tuple.split(",");
            if (values.length >= 2) {
                points.add(new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
            }
        }
        return points;
    }

    public void addLayerToMap() {
        for (List<LatLng> line : lines) {
            map.addPolyline(new PolylineOptions().addAll(line).zIndex(zIndex));
        }
    }
}
