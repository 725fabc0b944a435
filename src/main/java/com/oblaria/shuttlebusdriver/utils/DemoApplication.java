package com.oblaria.shuttlebusdriver.utils;

import android.app.Application;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.OnTrackListener;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;

/**
 * The app's Application: sets up preferences and HTTP, and holds the one trace client the screens
 * share.
 */
public class DemoApplication extends Application {

    public LBSTraceClient mClient = null;

    /**
     * Set by TodayOrderFragment once its TrackReceiver is registered, so it registers only once.
     */
    public boolean isRegisterReceiver = false;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHelper.init(this);
        HttpClient.init(this);
        mClient = new LBSTraceClient(this);
    }

    /**
     * entityListener gets the device's real-time location; trackListener gets the latest point of
     * entityName, which exists only while a trace for it runs (otherwise a nonzero status).
     */
    public void getCurrentLocation(OnEntityListener entityListener, OnTrackListener trackListener, String entityName) {
        mClient.queryRealTimeLoc(entityListener);
        mClient.queryLatestPoint(entityName, trackListener);
    }
}
