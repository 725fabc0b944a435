/*
 * Carries the detail that GetOrderDetailTask maps from the response's data object: a route, a
 * status label, a departure date, totals for passengers and cargo, and money totals, along with
 * goods and passenger line lists. Every total is kept as the text the server sent, so callers must
 * parse it before doing any arithmetic. Both line lists are created empty. A response that omits
 * them therefore still yields lists that can be iterated.
 */
package com.oblaria.shuttlebusdriver.common.bean;

import java.util.LinkedList;

public class OrderDetail {
    private Route route;
    private String statusName;
    private String departureDate;
    private String totalPeoples;//总乘客数人数
    private String totalCarryWeight;//总货物
    private String totalPassengerMoney;
    private String totalGoodsMoney;
    /**
     * Kept as text like the two part totals above it. Nothing here checks that it equals their
     * sum.
     */
    private String totalMoney;

    /**
     * Starts as an empty list, not null. The setter swaps in a new list, so a caller still holding
     * the old reference will not see the replacement.
     */
    private LinkedList<OrderGoods> orderGoodsList = new LinkedList<>();

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getTotalPeoples() {
        return totalPeoples;
    }

    public void setTotalPeoples(String totalPeoples) {
        this.totalPeoples = totalPeoples;
    }

    public String getTotalCarryWeight() {
        return totalCarryWeight;
    }

    public void setTotalCarryWeight(String totalCarryWeight) {
        this.totalCarryWeight = totalCarryWeight;
    }

    public String getTotalPassengerMoney() {
        return totalPassengerMoney;
    }

    public void setTotalPassengerMoney(String totalPassengerMoney) {
        this.totalPassengerMoney = totalPassengerMoney;
    }

    public String getTotalGoodsMoney() {
        return totalGoodsMoney;
    }

    public void setTotalGoodsMoney(String totalGoodsMoney) {
        this.totalGoodsMoney = totalGoodsMoney;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public LinkedList<OrderGoods> getOrderGoodsList() {
        return orderGoodsList;
    }

    public void setOrderGoodsList(LinkedList<OrderGoods> orderGoodsList) {
        this.orderGoodsList = orderGoodsList;
    }

    /**
     * Declared after the accessors. Like the goods list, it begins empty, and its setter replaces
     * the whole list.
     */
    private LinkedList<OrderPassenger> orderPassengerList = new LinkedList<>();

    public LinkedList<OrderPassenger> getOrderPassengerList() {
        return orderPassengerList;
    }

    public void setOrderPassengerList(LinkedList<OrderPassenger> orderPassengerList) {
        this.orderPassengerList = orderPassengerList;
    }
}
