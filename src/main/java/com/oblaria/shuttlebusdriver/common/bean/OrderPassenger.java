/*
 * Holds one passenger order: the seat number, name, phone, ID card, boarding and alighting places,
 * the fare and the pay type name. Each field has a plain getter and setter, and every field stays
 * null until set.
 */
package com.oblaria.shuttlebusdriver.common.bean;

import java.math.BigDecimal;

/**
 * One passenger order on a numbered seat. idCard may be null.
 */
public class OrderPassenger {
    /**
     * Integer, so a missing seat number is null, and unboxing it to int, for sorting or indexing,
     * throws NullPointerException.
     */
    private Integer seatNo;
    private String name;
    private String mobile;
    private String idCard;
    private String getInPlace;
    private String getOffPlace;
    /**
     * BigDecimal keeps the fare exact; sum fares with add, and compare them with compareTo rather
     * than equals, which also weighs scale.
     */
    private BigDecimal money;
    private String payTypeName;

    public Integer getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(Integer seatNo) {
        this.seatNo = seatNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getGetInPlace() {
        return getInPlace;
    }

    public void setGetInPlace(String getInPlace) {
        this.getInPlace = getInPlace;
    }

    public String getGetOffPlace() {
        return getOffPlace;
    }

    public void setGetOffPlace(String getOffPlace) {
        this.getOffPlace = getOffPlace;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }
}
