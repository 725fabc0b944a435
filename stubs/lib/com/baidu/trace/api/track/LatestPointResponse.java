// Stand-in for the Baidu trace SDK: answer to a latest-point query; status 0 carries a point, any
// other status none.
package com.baidu.trace.api.track;

public class LatestPointResponse {

    private final int status;
    private final LatestPoint latestPoint;

    public LatestPointResponse(int status, LatestPoint latestPoint) {
        this.status = status;
        this.latestPoint = latestPoint;
    }

    public int getStatus() {
        return status;
    }

    public LatestPoint getLatestPoint() {
        return latestPoint;
    }
}
