/*
 * Fetches bank card types without sending any parameter and maps each entry of data.list into a
 * BankCardType held in this task. If data or list is missing, parseBody returns false and adds
 * nothing. An empty list returns true with no entries.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.BankCardType;

import java.util.Iterator;
import java.util.LinkedList;

public class GetBankCardTypeTask extends TBCTask {
    private LinkedList<BankCardType> bankCardTypes =new LinkedList<>();
    public GetBankCardTypeTask() {
        this.uri = "/app/driver/bankcardTypeList";
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;

        JSONObject body = jbody.getJSONObject("data");
        if(body == null){
            return false;
        }
        JSONArray list = body.getJSONArray("list");
        if(list == null){
            return false;
        }
        Iterator<Object> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Each element must be a JSON object. Any other value fails this cast with a
            // ClassCastException.
            JSONObject jo = (JSONObject) iterator.next();
            BankCardType bankCardType = jo.toJavaObject(BankCardType.class);
            bankCardTypes.add(bankCardType);
        }
        return true;
    }

    public LinkedList<BankCardType> getBankCardTypes() {
        return bankCardTypes;
    }
}
