/*
 * Sends a phone number and type to the SMS code endpoint. Success is read from the code and
 * message set by the base parse.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class SendSmsCodeTask extends TBCTask {

    public SendSmsCodeTask(String phone, String type) {
        uri = "/app/driver/sendSmsCode";
        addParam("phone", phone);
        addParam("type", type);

    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if (!super.parseBody(jbody)) {
            return false;
        }
        return true;
    }
}
