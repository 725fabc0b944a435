/*
 * Sends the same order-list request as the other order tasks, with identical parameters, but maps
 * each element of data.list to a PastOrder. A missing data object or list makes parseBody return
 * false, after the base class has already recorded the response code and message.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.PastOrder;

import java.util.Iterator;
import java.util.LinkedList;

public class GetPastOrderTask extends TBCTask {
    private LinkedList<PastOrder> pastOrders = new LinkedList<PastOrder>();

    public GetPastOrderTask(String token,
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

        // Items are appended to the list created with the task, so reusing one instance for
        // another parse mixes both pages. An empty list succeeds with nothing added.
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            JSONObject jo = (JSONObject) i.next();
            PastOrder pastOrder = jo.toJavaObject(PastOrder.class);
            pastOrders.add(pastOrder);
        }
        return true;
    }

    public LinkedList<PastOrder> getPastOrders() {
        return pastOrders;
    }
}
