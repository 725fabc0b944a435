/*
 * Reads a phone number sent directly as the data string. If data is absent, phone stays null but
 * parseBody still returns true.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class GetCustomerMobileTask extends TBCTask {

    public GetCustomerMobileTask(){
        uri = "/app/getCustomerMobile";
    }

    private String phone;

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;

        phone = jbody.getString("data");

        return true;
    }

    public String getPhone() {
        return phone;
    }
}
