/*
 * Sends applyWithdraw with a bank card id and an amount, both as strings. No result data is read,
 * so callers learn only whether it succeeded or failed.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class ApplyWithdrawTask extends TBCTask {

    public ApplyWithdrawTask(String token,String bankcardId,String money){
        uri = "/app/driver/applyWithdraw";

        addParam("token",token);
        addParam("bankcardId",bankcardId);
        addParam("money",money);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;
        return true;
    }
}
