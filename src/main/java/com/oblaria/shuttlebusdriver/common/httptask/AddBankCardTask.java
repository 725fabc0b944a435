/*
 * Builds the addBankcard request with the token, holder name, card number, bank type id and mobile
 * number. parseBody accepts whatever the base parse accepts and reads nothing back.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class AddBankCardTask extends TBCTask {

    public AddBankCardTask(String token,String cardholder,String bankcardNo,Integer bankTypeId,String mobile){
        uri = "/app/driver/addBankcard";

        addParam("token",token);
        addParam("cardholder",cardholder);
        addParam("bankcardNo",bankcardNo);
        addParam("bankTypeId",bankTypeId);
        addParam("mobile",mobile);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;

        return true;
    }
}
