// Stand-in for the Baidu trace SDK: receives the device's real-time location.
package com.baidu.trace.api.entity;

import com.baidu.trace.model.TraceLocation;

public interface OnEntityListener {

    void onReceiveLocation(TraceLocation location);
}
