/*
 * Requests one page of the driver order list and turns each element of data.list into an
 * OrderDetail, appended to a list that callers read after parseBody returns true. The constructor
 * stores every request parameter, so the task is ready to send once built.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.OrderDetail;

import java.util.Iterator;
import java.util.LinkedList;

public class GetOrderFutureTask extends TBCTask {
    private LinkedList<OrderDetail> futureOrder = new LinkedList<OrderDetail>();

    public GetOrderFutureTask(String token,
                      Integer orderType,
                      Integer timeType,
                      Integer page,
                      Integer limit) {
        uri = "/app/driver/orderList";
        addParam("token", token);
        addParam("orderType", orderType);
        addParam("timeType", timeType);
        addParam("page", page);
        addParam("limit", limit);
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

        // Each element must be a JSON object or the cast fails. An empty list still succeeds with
        // no orders added, and parsing the same task again appends a second time.
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            JSONObject jo = (JSONObject) i.next();
            OrderDetail order = jo.toJavaObject(OrderDetail.class);
            futureOrder.add(order);
        }
        return true;
    }

    public LinkedList<OrderDetail> getFutureOrder() {
        return futureOrder;
    }
}
