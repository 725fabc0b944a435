/*
 * Holds one withdrawal: its id, the card number and bank name, the amount, the status code and two
 * Date times. Each field has a plain getter and setter, with no checks and no values derived.
 */
package com.oblaria.shuttlebusdriver.common.bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One withdrawal record. status 0 means not yet handled, so operateTime may be null then.
 */
public class Withdraw {
    private Long id;
    private String bankcard;
    private String bankName;
    /**
     * The spelling withdarwMoney must stay, because the getter and setter are named after it.
     */
    private BigDecimal withdarwMoney;
    /**
     * Integer, so an unset status is null; compare it with equals or unbox it only after a null
     * check.
     */
    private Integer status;
    /**
     * java.util.Date is mutable and is stored and returned as the same object, so changing a
     * returned Date changes this record.
     */
    private Date createTime;
    private Date operateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBankcard() {
        return bankcard;
    }

    public void setBankcard(String bankcard) {
        this.bankcard = bankcard;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public BigDecimal getWithdarwMoney() {
        return withdarwMoney;
    }

    public void setWithdarwMoney(BigDecimal withdarwMoney) {
        this.withdarwMoney = withdarwMoney;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Check for null before formatting, since a record whose status is 0 may have no operateTime.
     */
    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }
}
