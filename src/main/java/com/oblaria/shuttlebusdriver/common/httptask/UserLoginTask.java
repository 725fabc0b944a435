/*
 * Logs in by username and password in the same way as the mobile login. A token in data is
 * required, and it is then cached in DataCache and saved in preferences as the last token.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.Const;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;

public class UserLoginTask extends TBCTask {
    private String token;

    public UserLoginTask(String username, String password) {
        uri = "/app/driver/usernameLogin";
        addParam("username", username);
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

        // The code and msg inside data replace the top-level values, and a missing code becomes 0
        // through getIntValue.
        setErrCode(body.getIntValue("code"));
        setErrMsg(body.getString("msg"));
        DataCache.getInstance().setToken(token);
        PreferenceHelper.put(Const.PREFS_LAST_TOKEN, token);
        return true;
    }
}
