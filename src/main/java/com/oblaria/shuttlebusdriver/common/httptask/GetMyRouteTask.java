/*
 * Gets the route for a token by mapping the whole data object onto Route. route stays null unless
 * a response carrying data has been parsed.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.Route;

public class GetMyRouteTask extends TBCTask {
    private Route route;
    public GetMyRouteTask(String token)
	{
        this.uri = "/app/driver/myRoute";
        this.addParam("token", token);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;


        JSONObject body = jbody.getJSONObject("data");
        if(body == null){
            return false;
        }
        this.route = body.toJavaObject(Route.class);
        return true;
    }

    public Route getRoute() {
        return route;
    }
}
