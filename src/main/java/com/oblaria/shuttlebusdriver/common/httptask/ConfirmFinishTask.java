/*
 * Sends confirmFinish with the token and an order id. Success is whatever the base parse reports.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class ConfirmFinishTask extends TBCTask {

    public ConfirmFinishTask(String token,Integer orderId){
        uri = "/app/driver/confirmFinish";

        addParam("token",token);
        addParam("orderId",orderId);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;
        return true;
    }
}
