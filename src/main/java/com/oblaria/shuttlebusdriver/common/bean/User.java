/*
 * Holds the driver's profile fields and money figures, each with a plain getter and setter.
 * Nothing is checked, converted or derived, so a value shows exactly what the reply gave, and a
 * field the reply lacks stays null.
 */
package com.oblaria.shuttlebusdriver.common.bean;

import java.math.BigDecimal;

/**
 * The logged-in driver, mapped from the whole data object of the user-info reply. The money
 * figures are BigDecimal and stay null when the reply lacks them.
 */
public class User {
    /**
     * The names usernameTo and avator must stay as they are, since each getter and setter pair is
     * named after its field.
     */
    private String username;
    private String usernameTo;
    private String mobile;
    private String avator;
    private String routeName;
    private String busNo;
    /**
     * Only the card number is kept here as text; the bank card screens work with BankCard objects.
     */
    private String bankcard;
    /**
     * Before add, compareTo or formatting, each of these three BigDecimal figures needs a null
     * check, since any of them can be missing.
     */
    private BigDecimal todayIncome;
    private BigDecimal monthIncome;
    /**
     * surplus is kept apart from the two income figures and is not computed from them in this
     * class.
     */
    private BigDecimal surplus;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsernameTo() {
        return usernameTo;
    }

    public void setUsernameTo(String usernameTo) {
        this.usernameTo = usernameTo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getBusNo() {
        return busNo;
    }

    public void setBusNo(String busNo) {
        this.busNo = busNo;
    }

    public String getBankcard() {
        return bankcard;
    }

    public void setBankcard(String bankcard) {
        this.bankcard = bankcard;
    }

    public BigDecimal getTodayIncome() {
        return todayIncome;
    }

    public void setTodayIncome(BigDecimal todayIncome) {
        this.todayIncome = todayIncome;
    }

    public BigDecimal getMonthIncome() {
        return monthIncome;
    }

    public void setMonthIncome(BigDecimal monthIncome) {
        this.monthIncome = monthIncome;
    }

    public BigDecimal getSurplus() {
        return surplus;
    }

    public void setSurplus(BigDecimal surplus) {
        this.surplus = surplus;
    }
}
