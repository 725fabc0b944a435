/*
 * Holds one boarding point's name, its latitude and longitude, and two counts, nums and goodsNums,
 * each with a plain getter and setter. Nothing is checked or derived, and every field stays null
 * until set.
 */
package com.oblaria.shuttlebusdriver.common.bean;

/**
 * Today's orders summed for one boarding point, with that point's coordinates as numbers.
 */
public class HomeOrder {
    private String getInName;
    /**
     * These are Double, unlike the text coordinates of Station, so a null one unboxed to double
     * throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    private Integer nums;
    private Integer goodsNums;

    public String getGetInName() {
        return getInName;
    }

    public void setGetInName(String getInName) {
        this.getInName = getInName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getNums() {
        return nums;
    }

    public void setNums(Integer nums) {
        this.nums = nums;
    }

    public Integer getGoodsNums() {
        return goodsNums;
    }

    public void setGoodsNums(Integer goodsNums) {
        this.goodsNums = goodsNums;
    }
}
