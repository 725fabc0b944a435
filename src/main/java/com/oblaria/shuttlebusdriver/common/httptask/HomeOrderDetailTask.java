/*
 * Sends only the token to the home order detail endpoint and maps each element of data.list to a
 * HomeOrder, appended to the list that getOrders returns. A missing data or list returns false,
 * and an empty list returns true with no orders.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.HomeOrder;

import java.util.Iterator;
import java.util.LinkedList;

public class HomeOrderDetailTask extends TBCTask {
    private LinkedList<HomeOrder> orders = new LinkedList<HomeOrder>();

    public HomeOrderDetailTask(String token) {
        uri = "/app/driver/homeOrderDetail";
        addParam("token", token);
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

        JSONArray list = body.getJSONArray("list");
        if (list == null) {
            return false;
        }

        // Each element must be a JSON object for the cast, and a second parse on the same task
        // appends again.
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            JSONObject jo = (JSONObject) i.next();
            HomeOrder homeOrder = jo.toJavaObject(HomeOrder.class);
            orders.add(homeOrder);
        }
        return true;
    }

    public LinkedList<HomeOrder> getOrders() {
        return orders;
    }
}
