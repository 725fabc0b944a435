/*
 * Holds an order record with the same route, status, date, total and money fields as OrderDetail.
 * Its goods and passenger lists are named orderGoods and orderPassengers, so JSON mapped by
 * property name must use those keys, not orderGoodsList and orderPassengerList. Every total is a
 * string used as given. Both lists start empty when the object is created.
 */
package com.oblaria.shuttlebusdriver.common.bean;

import java.util.LinkedList;

public class PastOrder {
    private Route route;
    private String statusName;
    private String departureDate;
    private String totalPeoples;//总乘客数人数
    private String totalCarryWeight;//总货物
    private String totalPassengerMoney;
    private String totalGoodsMoney;
    /**
     * Text like the other money fields, so sorting or summing needs parsing first.
     */
    private String totalMoney;

    /**
     * Starts empty, so a record built without goods still returns a list. setOrderGoods replaces
     * this instance.
     */
    private LinkedList<OrderGoods> orderGoods=new LinkedList<>();
    /**
     * Starts empty like the goods list. The getter hands out the live list, so anything a caller
     * adds shows up in this object.
     */
    private LinkedList<OrderPassenger> orderPassengers=new LinkedList<>();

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

    public LinkedList<OrderGoods> getOrderGoods() {
        return orderGoods;
    }

    public void setOrderGoods(LinkedList<OrderGoods> orderGoods) {
        this.orderGoods = orderGoods;
    }

    public LinkedList<OrderPassenger> getOrderPassengers() {
        return orderPassengers;
    }

    public void setOrderPassengers(LinkedList<OrderPassenger> orderPassengers) {
        this.orderPassengers = orderPassengers;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}
