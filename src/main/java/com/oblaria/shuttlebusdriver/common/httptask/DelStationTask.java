/*
 * Removes a station by stationId through deleteStation with the token. It keeps nothing from the
 * response and reports only the base parse result.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class DelStationTask extends TBCTask {

    public DelStationTask(String token, Integer stationId){
        uri = "/app/driver/deleteStation";

        addParam("token",token);
        addParam("stationId",stationId);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;
        return true;
    }
}
