/*
 * Loads the bank cards for a token. Each object in data.list becomes a BankCard appended to
 * bankCardList, which getBankCardList returns live. parseBody returns false when data or list is
 * absent, and true otherwise, even when there are zero cards.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.BankCard;

import java.util.Iterator;
import java.util.LinkedList;

public class GetBankcardTask extends TBCTask {
    private LinkedList<BankCard> bankCardList =new LinkedList<>();
    public GetBankcardTask(String token) {
        this.uri = "/app/driver/bankcardList";
        this.addParam("token", token);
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
        // Results are appended, never replaced, so parsing a second response with the same task
        // adds to the cards it already holds.
        Iterator<Object> iterator = list.iterator();
        while (iterator.hasNext()) {
            JSONObject jo = (JSONObject) iterator.next();
            BankCard bankCard = jo.toJavaObject(BankCard.class);
            bankCardList.add(bankCard);
        }
        return true;
    }

    public LinkedList<BankCard> getBankCardList() {
        return bankCardList;
    }
}
