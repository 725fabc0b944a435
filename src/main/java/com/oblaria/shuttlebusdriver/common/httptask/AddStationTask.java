/*
 * Sends addStation with a route id, a name, a time, coordinates and a type code, and succeeds
 * whenever the base parse does. Longitude and latitude go as strings that the caller formats.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class AddStationTask extends TBCTask {

    public AddStationTask(String token, Integer routeId, String getInName, String getInTime, String longitude, String latitude, Integer type){
        uri = "/app/driver/addStation";

        addParam("token",token);
        addParam("routeId",routeId);
        addParam("getInName",getInName);
        addParam("getInTime",getInTime);
        addParam("longitude",longitude);
        addParam("latitude",latitude);
        // The type value is passed through as given. Nothing here checks its range.
        addParam("type",type);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;
        return true;
    }
}
