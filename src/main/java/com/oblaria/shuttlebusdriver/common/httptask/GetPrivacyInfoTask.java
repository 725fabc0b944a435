/*
 * Fetches a privacy text with no request parameters and keeps data.privacy as a string. The parse
 * succeeds even when that key is absent, leaving getPrivacy null, and fails only when data is
 * missing.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class GetPrivacyInfoTask extends TBCTask {
    private String privacy;

    public GetPrivacyInfoTask() {
        uri = "/app/driver/getPrivacyInfo";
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

        privacy = body.getString("privacy");


        return true;
    }

    public String getPrivacy() {
        return privacy;
    }

}
