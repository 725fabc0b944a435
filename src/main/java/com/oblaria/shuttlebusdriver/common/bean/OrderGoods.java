/*
 * Holds one goods order as plain getters and setters with no checks and nothing derived. It
 * carries the sender and receiver with their phone numbers, the boarding and alighting place
 * names, status and pay type as text, weight and price as BigDecimal, and a list of picture
 * strings. Every field starts null.
 */
package com.oblaria.shuttlebusdriver.common.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * One goods order. payMoney stays null until a price is set; picList holds picture URLs.
 */
public class OrderGoods {
    /**
     * The id is a boxed Long, so an order without one stays null rather than 0, and unboxing it to
     * long then throws NullPointerException.
     */
    private Long orderId;
    private String goodsName;
    /**
     * BigDecimal keeps the weight exact, but equals also compares scale, so 1.0 and 1.00 are not
     * equal; use compareTo to compare amounts.
     */
    private BigDecimal goodsWeight;
    private String deliver;
    private String deliverMobile;
    private String receiver;
    private String receiverMobile;
    private String getInName;
    private String getOffName;
    private String statusName;
    private String payType;
    /**
     * Before arithmetic or formatting, test payMoney for null, since it has no value until a price
     * is set.
     */
    private BigDecimal payMoney;
    private List<String> picList;

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public BigDecimal getGoodsWeight() {
        return goodsWeight;
    }

    public void setGoodsWeight(BigDecimal goodsWeight) {
        this.goodsWeight = goodsWeight;
    }

    public String getDeliver() {
        return deliver;
    }

    public void setDeliver(String deliver) {
        this.deliver = deliver;
    }

    public String getDeliverMobile() {
        return deliverMobile;
    }

    public void setDeliverMobile(String deliverMobile) {
        this.deliverMobile = deliverMobile;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public String getGetInName() {
        return getInName;
    }

    public void setGetInName(String getInName) {
        this.getInName = getInName;
    }

    public String getGetOffName() {
        return getOffName;
    }

    public void setGetOffName(String getOffName) {
        this.getOffName = getOffName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(BigDecimal payMoney) {
        this.payMoney = payMoney;
    }

    public List<String> getPicList() {
        return picList;
    }

    /**
     * The caller's list is stored itself, not copied, so later changes to that list show through
     * getPicList.
     */
    public void setPicList(List<String> picList) {
        this.picList = picList;
    }
}
