package com.oblaria.shuttlebusdriver.utils;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.model.TraceLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts on the MapView last passed to init, the map of the newest screen.
 */
public class MapUtil {

    private static MapUtil INSTANCE = new MapUtil();

    private MapView mapView = null;

    private MapUtil() {
    }

    public static MapUtil getInstance() {
        return INSTANCE;
    }

    public void init(MapView view) {
        mapView = view;
    }

    public void SetCenter(LatLng point) {
        mapView.setCenter(point);
    }

    /**
     * 添加订单标记（带文字）
     */
    public void addOrderDeile(LatLng point, String label) {
        mapView.getMarkers().add(new MapView.Marker(point, label));
    }

    /**
     * Replaces the map's line with a copy of the points.
     */
    public void drawPolyline(List<LatLng> points) {
        mapView.setLine(new ArrayList<>(points));
    }

    /**
     * Draws a route: a marker at every point (replacing the markers) and the line through them.
     */
    public void drawTravel(List<LatLng> points) {
        mapView.getMarkers().clear();
        for (LatLng point : points) {
            mapView.getMarkers().add(new MapView.Marker(point, null));
        }
        drawPolyline(points);
    }

    /**
     * Moves the current-position mark to currentPoint, or removes it when showMarker is false.
     */
    public void updateStatus(LatLng currentPoint, boolean showMarker) {
        mapView.setLocation(showMarker ? currentPoint : null);
    }

    public void clear() {
        mapView.clear();
    }

    /**
     * Trace and map share coordinates: only a missing or out-of-range point gives null.
     */
    public static LatLng convertTraceLocation2Map(TraceLocation location) {
        if (null == location) {
            return null;
        }
        return convert(location.getLatitude(), location.getLongitude());
    }

    public static LatLng convertTrace2Map(com.baidu.trace.model.LatLng traceLatLng) {
        if (null == traceLatLng) {
            return null;
        }
        return convert(traceLatLng.getLatitude(), traceLatLng.getLongitude());
    }

    private static LatLng convert(double latitude, double longitude) {
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return null;
        }
        return new LatLng(latitude, longitude);
    }
}
