/*
 * Requests one year of income for the driver: the year's total as a string, and one InCome per
 * element of data.monthIncomeList, appended to a list.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.InCome;

import java.util.Iterator;
import java.util.LinkedList;

public class GetYearIncomeTask extends TBCTask {
    private String total;
    private LinkedList<InCome> inComes = new LinkedList<InCome>();

    public GetYearIncomeTask(String token, String year) {
        uri = "/app/driver/yearIncomeList";
        addParam("token", token);
        addParam("year", year);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if (!super.parseBody(jbody)) {
            return false;
        }

        JSONObject body = jbody.getJSONObject("data");
        if (body == null) {
            return false;
        }

        // The total is stored before the list check, so a response without monthIncomeList returns
        // false yet leaves getTotal holding the value read here.
        total = body.getString("total");

        JSONArray list = body.getJSONArray("monthIncomeList");
        if (list == null) {
            return false;
        }

        // An empty month list succeeds with no entries.
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            JSONObject jo = (JSONObject) i.next();
            InCome inCome = jo.toJavaObject(InCome.class);
            inComes.add(inCome);
        }
        return true;
    }

    public LinkedList<InCome> getInComes() {
        return inComes;
    }

    public String getTotal() { return total; }
}
