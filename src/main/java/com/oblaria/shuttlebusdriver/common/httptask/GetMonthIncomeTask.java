/*
 * Requests income for a year and a month, both given as strings. It keeps the response total and
 * one InCome for each object in data.monthIncomeList, following the same steps as
 * GetDaysIncomeTask but with a different bean and list key. A missing data object or list returns
 * false, and an empty list returns true.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.InCome;

import java.util.Iterator;
import java.util.LinkedList;

public class GetMonthIncomeTask extends TBCTask {
    private String total;
    private LinkedList<InCome> inComes =new LinkedList<>();
    public GetMonthIncomeTask(String token,String year,String month) {

        this.uri = "/app/driver/monthIncomeList";
        this.addParam("token", token);
        this.addParam("year", year);
        this.addParam("month", month);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;


        JSONObject body = jbody.getJSONObject("data");
        if(body == null){
            return false;
        }
        // Set before the list is checked, so total may already hold the server's value when
        // parseBody returns false.
        total = body.getString("total");

        JSONArray list = body.getJSONArray("monthIncomeList");
        if(list == null){
            return false;
        }
        Iterator<Object> iterator = list.iterator();
        while (iterator.hasNext()) {
            JSONObject jo = (JSONObject) iterator.next();
            InCome inCome = jo.toJavaObject(InCome.class);
            inComes.add(inCome);
        }
        return true;
    }

    public LinkedList<InCome> getInComes() {
        return inComes;
    }

    public String getTotal() {
        return total;
    }
}
