/*
 * Fetches from /singlePoetry and keeps the data field as a string, which getDates returns. The
 * parse fails when data is absent.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class TBCBurstTask extends TBCTask {
    private String poetry;

    public TBCBurstTask() {
        uri = "/singlePoetry";
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if (!super.parseBody(jbody)) {
            return false;
        }
        poetry = jbody.getString("data");
        return (poetry != null);
    }

    public String getDates() {
        return poetry;
    }
}
