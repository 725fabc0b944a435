/*
 * Logs in with a mobile number and password. On success it stores the returned token in DataCache
 * and in preferences under the last-token key.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.Const;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;

public class LoginTask extends TBCTask {
    private String token;

    public LoginTask(String mobile, String password) {
        uri = "/app/driver/login";
        addParam("mobile", mobile);
        addParam("password", password);
    }

    @Override
    public boolean parseBody(final JSONObject jbody) {
        if (!super.parseBody(jbody)) {
            return false;
        }

        final JSONObject body = jbody.getJSONObject("data");
        if (body == null) {
            return false;
        }

        token = body.getString("token");
        if (token == null) {
            return false;
        }

        // The code and msg inside data overwrite the top-level ones from the base parse.
        // getIntValue gives 0 when data has no code, and a missing msg sets null.
        setErrCode(body.getIntValue("code"));
        setErrMsg(body.getString("msg"));
        DataCache.getInstance().setToken(token);
        PreferenceHelper.put(Const.PREFS_LAST_TOKEN, token);
        return true;
    }
}
