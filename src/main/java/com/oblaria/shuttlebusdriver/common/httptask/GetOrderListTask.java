/*
 * Requests the driver order list but reads only the first entry of data.list, as one trip summary:
 * its date, totals, status text and goods order count as strings, its route, and its goods and
 * passenger orders. parseBody fails when data, list, the first entry or its route is missing. The
 * two order arrays may be absent, and then they stay empty. Until a parse reaches the matching
 * step, the getters return null or empty results.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.OrderGoods;
import com.oblaria.shuttlebusdriver.common.bean.OrderPassenger;
import com.oblaria.shuttlebusdriver.common.bean.Route;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class GetOrderListTask extends TBCTask {
    /**
     * Filled from orderGoodsList by appending, so it keeps earlier items if the same task is
     * parsed more than once.
     */
    private LinkedList<OrderGoods> orderGoods = new LinkedList<OrderGoods>();
    private LinkedList<OrderPassenger> orderPassengers = new LinkedList<OrderPassenger>();
    private Route route;
    private String departureDate;
    private String totalCarryWeight;
    private String totalGoodsMoney;
    private String totalPassengerMoney;
    private String totalPeoples;
    private String totalMoney;
    private String statusName;
    private String goodsOrderNums;

    public GetOrderListTask(String token,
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

        // Entries after the first are ignored. An empty list gives null here and ends the parse as
        // a failure.
        JSONObject object = list.isEmpty() ? null : (JSONObject) list.get(0);

        if (object == null) {
            return false;
        }

        // Each total is read with getString, so a missing key leaves its field null without
        // failing the parse, and a JSON number is kept as its text.
        departureDate = object.getString("departureDate");

        totalPeoples = object.getString("totalPeoples");

        totalCarryWeight = object.getString("totalCarryWeight");

        totalPassengerMoney = object.getString("totalPassengerMoney");

        totalGoodsMoney = object.getString("totalGoodsMoney");

        totalMoney = object.getString("totalMoney");

        statusName = object.getString("statusName");

        goodsOrderNums = object.getString("goodsOrderNums");

        JSONObject jRoute = object.getJSONObject("route");
        // An absent route key gives null here, so toJavaObject is never called on null.
        route = jRoute == null ? null : jRoute.toJavaObject(Route.class);
        // A missing route fails the parse, after the totals are already stored.
        if (route == null) {
            return false;
        }

        JSONArray listGoods = object.getJSONArray("orderGoodsList");

        // A missing orderGoodsList becomes an empty iterator, so the goods list stays empty and
        // parsing goes on to the passengers. Each element must be a JSON object or the cast fails.
        for (Iterator i = listGoods == null ? Collections.emptyIterator() : listGoods.iterator(); i.hasNext(); ) {
            JSONObject jo = (JSONObject) i.next();
            OrderGoods orderGoods1 = jo.toJavaObject(OrderGoods.class);
            orderGoods.add(orderGoods1);
        }

        JSONArray listPass = object.getJSONArray("orderPassengerList");

        // The same rule holds for orderPassengerList: an absent array means no passengers, not a
        // failure.
        for (Iterator i = listPass == null ? Collections.emptyIterator() : listPass.iterator(); i.hasNext(); ) {
            JSONObject jo = (JSONObject) i.next();
            OrderPassenger orderPassenger = jo.toJavaObject(OrderPassenger.class);
            orderPassengers.add(orderPassenger);
        }

        return true;
    }

    public Route getRoute() { return route; }

    public LinkedList<OrderGoods> getOrderGoods() {
        return orderGoods;
    }

    public LinkedList<OrderPassenger> getOrderPassengers() {
        return orderPassengers;
    }

    public String getDepartureDate() { return departureDate; }

    public String getTotalCarryWeight() { return totalCarryWeight; }

    public String getTotalGoodsMoney() { return totalGoodsMoney; }

    public String getTotalPassengerMoney() { return totalPassengerMoney; }

    public String getTotalPeoples() { return totalPeoples; }

    public String getTotalMoney() { return totalMoney; }

    public String getStatusName() { return statusName; }

    public String getGoodsOrderNums() { return goodsOrderNums; }

}
