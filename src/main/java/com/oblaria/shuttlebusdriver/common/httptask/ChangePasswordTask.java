/*
 * Sends the token and a new password to changePassword. The boolean returned by parseBody is the
 * only outcome, because no data is read.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class ChangePasswordTask extends TBCTask {

    public ChangePasswordTask(String token,String password){
        uri = "/app/driver/changePassword";

        addParam("token",token);
        addParam("password",password);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;
        return true;
    }
}
