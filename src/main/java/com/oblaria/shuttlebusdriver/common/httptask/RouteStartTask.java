/*
 * Posts the token, route id and departure date to the route-start endpoint. Success is read from
 * the code and message that the base parse stores, since nothing else is parsed.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class RouteStartTask extends TBCTask {

    public RouteStartTask(String token, Integer routeId, String departureDate) {
        uri = "/app/driver/routeStart";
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
