/*
 * Sends an addEasyOrder request for a route, with boarding and alighting station ids, a count, a
 * seats string and an integer money amount. Success depends only on the base parse, and no
 * response data is kept.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class AddEasyOrderTask extends TBCTask {

    public AddEasyOrderTask(String token, Integer routeId, Integer fromStationId, Integer endStationId, Integer nums, String seats, Integer money){
        uri = "/app/driver/addEasyOrder";

        addParam("token",token);
        addParam("routeId",routeId);
        addParam("fromStationId",fromStationId);
        addParam("endStationId",endStationId);
        addParam("nums",nums);
        addParam("seats",seats);
        // The amount is an Integer here, unlike the string amount that ApplyWithdrawTask sends.
        addParam("money",money);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;

        return true;
    }
}
