/*
 * Requests per-day income for a date string. It keeps the response total as text plus one
 * InComeDay for each object in data.dayIncomeList. parseBody fails when data or the list is
 * missing, and returns true otherwise, even for an empty list.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.InComeDay;

import java.util.Iterator;
import java.util.LinkedList;

public class GetDaysIncomeTask extends TBCTask {
    private String total;
    private LinkedList<InComeDay> inComes =new LinkedList<>();
    public GetDaysIncomeTask(String token,String date) {
        this.uri = "/app/driver/dayIncomeList";
        this.addParam("token", token);
        this.addParam("date", date);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;


        JSONObject body = jbody.getJSONObject("data");
        if(body == null){
            return false;
        }
        // Read before the list check. A response that has a total but no dayIncomeList therefore
        // leaves total set even though parseBody returns false.
        total = body.getString("total");

        JSONArray list = body.getJSONArray("dayIncomeList");
        if(list == null){
            return false;
        }
        Iterator<Object> iterator = list.iterator();
        while (iterator.hasNext()) {
            JSONObject jo = (JSONObject) iterator.next();
            InComeDay inCome = jo.toJavaObject(InComeDay.class);
            inComes.add(inCome);
        }
        return true;
    }

    public LinkedList<InComeDay> getInComes() {
        return inComes;
    }

    public String getTotal() {
        return total;
    }
}
