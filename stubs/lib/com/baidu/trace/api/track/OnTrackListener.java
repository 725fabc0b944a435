// Stand-in for the Baidu trace SDK: receives the latest point of a traced entity.
package com.baidu.trace.api.track;

public interface OnTrackListener {

    void onLatestPointCallback(LatestPointResponse response);
}
