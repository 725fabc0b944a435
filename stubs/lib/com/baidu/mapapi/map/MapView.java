// Stand-in for the Baidu map SDK: the map view that layouts place. It renders nothing but a grey
// placeholder and only holds the map state (centre, labelled markers, one line, current-position
// mark) for MapUtil to set and a run to read.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    public static class Marker {
        public final LatLng position;
        public final String label;

        public Marker(LatLng position, String label) {
            this.position = position;
            this.label = label;
        }
    }

    private LatLng center = null;
    private final List<Marker> markers = new ArrayList<>();
    private List<LatLng> line = new ArrayList<>();
    private LatLng location = null;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    /** The live marker list: add to it or clear it. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<LatLng> getLine() {
        return line;
    }

    public void setLine(List<LatLng> line) {
        this.line = line;
    }

    /** The current-position mark, null when none. */
    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    /** Removes markers, line and current-position mark; the centre stays. */
    public void clear() {
        markers.clear();
        line = new ArrayList<>();
        location = null;
    }
}
