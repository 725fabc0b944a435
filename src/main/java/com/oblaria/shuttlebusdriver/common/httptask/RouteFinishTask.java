/*
 * Sends the token, route id and departure date to the route-finish endpoint. parseBody only
 * applies the base parse, so callers judge the result by the stored code and message.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class RouteFinishTask extends TBCTask {

    public RouteFinishTask(String token, Integer routeId, String departureDate) {
        uri = "/app/driver/routeFinish";
        addParam("token", token);
        addParam("routeId", routeId);
        addParam("departureDate", departureDate);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if (!super.parseBody(jbody)) {
            return false;
        }
        return true;
    }
}
