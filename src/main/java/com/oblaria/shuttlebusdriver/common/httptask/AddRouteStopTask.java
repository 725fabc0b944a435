/*
 * Sends addRouteStop with a routeId and a stopDate string in whatever format the caller supplies.
 * The base parse alone decides success.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class AddRouteStopTask extends TBCTask {

    public AddRouteStopTask(String token, Integer routeId, String stopDate){
        uri = "/app/driver/addRouteStop";

        addParam("token",token);
        addParam("routeId",routeId);
        addParam("stopDate",stopDate);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;
        return true;
    }
}
