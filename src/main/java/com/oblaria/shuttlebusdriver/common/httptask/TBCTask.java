/*
 * Sets the base URL from the takebus.api system property, with a built-in default, and gives every
 * subclass its first parse step.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public abstract class TBCTask extends HttpTask {

    public TBCTask() {
        home_url = System.getProperty("takebus.api", "https://api.example/takeBus");
    }

    @Override
    public boolean parseBody(final JSONObject jbody) {
        if (jbody == null) {
            return false;
        }

        // The method returns true whatever the code is, so subclasses still parse a body with a
        // non-zero code, and ok rejects it later.
        if (jbody.containsKey("code")) {
            setErrCode(jbody.getIntValue("code"));
        }

        if (jbody.containsKey("msg")) {
            setErrMsg(jbody.getString("msg"));
        }

        jbody.getJSONObject("extra");
        return true;
    }
}
