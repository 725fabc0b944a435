// Stand-in for the Baidu trace SDK: the latest point of an entity and its time in seconds.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

public class LatestPoint {

    private final LatLng location;
    private final long locTime;

    public LatestPoint(LatLng location, long locTime) {
        this.location = location;
        this.locTime = locTime;
    }

    public LatLng getLocation() {
        return location;
    }

    public long getLocTime() {
        return locTime;
    }
}
