/*
 * Pairs a seat number with a flag saying whether that seat is sold. Both fields are boxed, so
 * either may be null when unset.
 */
package com.oblaria.shuttlebusdriver.common.bean;

public class SeatsSale {
    private Integer setNo;
    private Boolean sale;

    public Integer getSetNo() {
        return setNo;
    }

    public void setSetNo(Integer setNo) {
        this.setNo = setNo;
    }

    public Boolean getSale() {
        return sale;
    }

    public void setSale(Boolean sale) {
        this.sale = sale;
    }
}
