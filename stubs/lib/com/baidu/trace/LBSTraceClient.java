// Stand-in for the Baidu trace SDK: the trace client, with no tracking server. Locations are the
// host's last known GPS fix; while a trace runs, its entity's latest point is the last fix read.
// Trace and gather calls answer status 0 through the main looper; queries answer at once.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.TraceLocation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LBSTraceClient {

    /** Status of an answer without a location. */
    private static final int NO_LOCATION = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationManager locationManager;
    private String tracedEntity = null;
    private Location latestFix = null;

    public LBSTraceClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The stand-in reads the fix only when asked. */
    public void setInterval(int gatherInterval, int packInterval) {
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        tracedEntity = trace.getEntityName();
        latestFix = null;
        handler.post(() -> listener.onStartTraceCallback(0, "trace started"));
    }

    public void stopTrace(Trace trace, OnTraceListener listener) {
        tracedEntity = null;
        handler.post(() -> listener.onStopTraceCallback(0, "trace stopped"));
    }

    public void startGather(OnTraceListener listener) {
        handler.post(() -> listener.onStartGatherCallback(0, "gather started"));
    }

    public void stopGather(OnTraceListener listener) {
        handler.post(() -> listener.onStopGatherCallback(0, "gather stopped"));
    }

    /** The stand-in runs no location loop. */
    public void stopRealTimeLoc() {
    }

    /** Answers the device's current fix, or NO_LOCATION. */
    public void queryRealTimeLoc(OnEntityListener listener) {
        Location fix = lastFix();
        if (null == fix) {
            listener.onReceiveLocation(new TraceLocation(NO_LOCATION, 0, 0, null));
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(fix.getTime()));
        listener.onReceiveLocation(new TraceLocation(0, fix.getLatitude(), fix.getLongitude(), time));
    }

    /** Answers the latest point of entityName while its trace runs, else NO_LOCATION. */
    public void queryLatestPoint(String entityName, OnTrackListener listener) {
        lastFix();
        if (null == entityName || !entityName.equals(tracedEntity) || null == latestFix) {
            listener.onLatestPointCallback(new LatestPointResponse(NO_LOCATION, null));
            return;
        }
        LatLng location = new LatLng(latestFix.getLatitude(), latestFix.getLongitude());
        listener.onLatestPointCallback(new LatestPointResponse(0, new LatestPoint(location, latestFix.getTime() / 1000)));
    }

    /** Also records the fix as the traced entity's latest point. No permission: no fix. */
    private Location lastFix() {
        Location fix;
        try {
            fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            fix = null;
        }
        if (null != fix && null != tracedEntity) {
            latestFix = fix;
        }
        return fix;
    }
}
