/*
 * Removes one route stop by routeStopId using the caller's token. No response data is read, so the
 * boolean from parseBody is the whole result.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class DelRouteStopTask extends TBCTask {

    public DelRouteStopTask(String token, Integer routeStopId){
        uri = "/app/driver/delRouteStop";

        addParam("token",token);
        addParam("routeStopId",routeStopId);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;
        return true;
    }
}
