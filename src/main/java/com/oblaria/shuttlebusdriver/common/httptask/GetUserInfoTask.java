/*
 * Sends the token and converts the whole data object into the User that getUser returns. The
 * result is null until a parse gets that far.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.User;

public class GetUserInfoTask extends TBCTask {
    private User user;

    public GetUserInfoTask(String token) {
        uri = "/app/driver/userInfo";
        addParam("token", token);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if (!super.parseBody(jbody)) {
            return false;
        }

        JSONObject jUser = jbody.getJSONObject("data");
        user = jUser.toJavaObject(User.class);
        // A null conversion result is the only failure checked after the base parse.
        if (user == null) {
            return false;
        }
        return true;
    }

    public User getUser() {
        return this.user;
    }

}
