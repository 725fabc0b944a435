package com.oblaria.shuttlebusdriver.common.bean;

import java.math.BigDecimal;

/**
 * One income entry of a day. createTime is text as sent, money a BigDecimal.
 */
public class InComeDay {
    private String createTime;
    private String title;
    private BigDecimal money;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }
}
