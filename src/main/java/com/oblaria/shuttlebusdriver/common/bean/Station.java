package com.oblaria.shuttlebusdriver.common.bean;

/**
 * One stop of a route. Coordinates are kept as text as sent. type 1 is boarding, 2 alighting;
 * category 1 marks the start and 2 the end. nums and goodsNums are filled on the device from the
 * day's orders.
 */
public class Station {
    private Long stationId;
    private String getInName;
    private String getInTime;
    private String latitude;
    private String longitude;
    private Integer type;
    private Integer category;
    private Integer nums;
    private Integer goodsNums;

    public Long getStationId() {
        return stationId;
    }

    public void setStationId(Long stationId) {
        this.stationId = stationId;
    }

    public String getGetInName() {
        return getInName;
    }

    public void setGetInName(String getInName) {
        this.getInName = getInName;
    }

    public String getGetInTime() {
        return getInTime;
    }

    public void setGetInTime(String getInTime) {
        this.getInTime = getInTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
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
