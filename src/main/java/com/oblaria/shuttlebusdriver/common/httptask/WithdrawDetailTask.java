/*
 * Sends the token and a withdrawal id, and converts the data object into a Withdraw.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.Withdraw;

public class WithdrawDetailTask extends TBCTask {
    /**
     * Starts as an empty Withdraw, so getWithdraw returns an object, not null, when parseBody
     * returns false early or never runs.
     */
    private Withdraw withdraw = new Withdraw();

    public WithdrawDetailTask(String token, Integer withdrawId) {
        uri = "/app/driver/withdrawDetail";
        addParam("token", token);
        addParam("withdrawId", withdrawId);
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
        withdraw = body.toJavaObject(Withdraw.class);
        return true;
    }

    public Withdraw getWithdraw() {
        return withdraw;
    }
}
