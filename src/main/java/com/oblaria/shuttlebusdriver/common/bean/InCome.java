/*
 * Holds one income row, filled by GetMonthIncomeTask through toJavaObject. It has a day label, the
 * passenger and goods income as text, and the total for that day as a BigDecimal.
 */
package com.oblaria.shuttlebusdriver.common.bean;

import java.math.BigDecimal;

public class InCome {
    private String day;
    private String passengerIncome;
    private String goodsIncome;
    /**
     * This is the only numeric field. The two income parts stay strings, so no sum of them is
     * computed here.
     */
    private BigDecimal dayTotal;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getPassengerIncome() {
        return passengerIncome;
    }

    public void setPassengerIncome(String passengerIncome) {
        this.passengerIncome = passengerIncome;
    }

    public String getGoodsIncome() {
        return goodsIncome;
    }

    public void setGoodsIncome(String goodsIncome) {
        this.goodsIncome = goodsIncome;
    }

    public BigDecimal getDayTotal() {
        return dayTotal;
    }

    public void setDayTotal(BigDecimal dayTotal) {
        this.dayTotal = dayTotal;
    }
}
