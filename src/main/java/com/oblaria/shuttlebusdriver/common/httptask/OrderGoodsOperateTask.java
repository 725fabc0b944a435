/*
 * Sends the token, an order id and a price for a goods order and reads nothing beyond the base
 * parse. The outcome therefore lives in the error code and message.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class OrderGoodsOperateTask extends TBCTask {

    public OrderGoodsOperateTask(String token, Integer orderId, Integer price) {
        uri = "/app/driver/orderGoodsOperate";
        addParam("token", token);
        addParam("orderId", orderId);
        addParam("price", price);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if (!super.parseBody(jbody)) {
            return false;
        }
        return true;
    }
}
