/*
 * Requests order detail for a route at a given date and time, both passed as strings. It maps the
 * data object onto OrderDetail in one step, so response keys must match the bean's property names.
 * parseBody returns false only when the base parse fails or data is absent.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.OrderDetail;

public class GetOrderDetailTask extends TBCTask {

    /**
     * Stays null until a parse succeeds.
     */
    private OrderDetail orderDetail;

    public GetOrderDetailTask(String token, Integer routeId, String date, String time){
        uri = "/app/driver/orderDetail";

        addParam("token",token);
        addParam("routeId",routeId);
        addParam("date",date);
        addParam("time",time);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;

        JSONObject body = jbody.getJSONObject("data");
        if(body == null){
            return false;
        }

        orderDetail = body.toJavaObject(OrderDetail.class);
        return true;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }
}
