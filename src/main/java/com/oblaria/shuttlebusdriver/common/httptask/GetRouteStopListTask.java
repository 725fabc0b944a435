/*
 * Sends the token, route id and month, then maps each element of data.list to a RouteStop and
 * appends it to the list read through getRouteStops. The base parse runs first, so the response
 * code and message are stored even when data or list is missing and false is returned.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.RouteStop;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Asks for the stops of one route in one month, with the month string passed through unchanged.
 */
public class GetRouteStopListTask extends TBCTask {
    private LinkedList<RouteStop> routeStops = new LinkedList<RouteStop>();

    public GetRouteStopListTask(String token, Integer routeId, String month) {
        uri = "/app/driver/routeStopList";
        addParam("token", token);
        addParam("routeId", routeId);
        addParam("month", month);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if (!super.parseBody(jbody)) {
            return false;
        }

        JSONObject body = jbody.getJSONObject("data");
        if (body == null) {
            return false;
        }


        JSONArray list = body.getJSONArray("list");
        if (list == null) {
            return false;
        }


        // An empty list is a success with no stops. Each element must be a JSON object for the
        // cast to hold.
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            JSONObject jo = (JSONObject) i.next();

            RouteStop routeStop = jo.toJavaObject(RouteStop.class);
            routeStops.add(routeStop);
        }
        return true;
    }

    public LinkedList<RouteStop> getRouteStops() {
        return routeStops;
    }
}
