package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class TBCBurstTask extends TBCTask {
    private String s;

    public TBCBurstTask() {
        uri = "/singlePoetry";
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if (!super.parseBody(jbody)) {
            return false;
        }
        // data is read as a plain string here, and its absence fails the parse.
        s = jbody.getString("data");
        return (s != null);
    }

    public String getDates() {
        return s;
    }
}
