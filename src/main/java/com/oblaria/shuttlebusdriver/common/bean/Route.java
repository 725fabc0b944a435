/*
 * Holds one route with its id, the start and end cities, the departure time as text, the bus
 * number and description, the seat count and an optional list of Station. Each field has a plain
 * getter and setter, and nothing is checked or derived.
 */
package com.oblaria.shuttlebusdriver.common.bean;

import java.util.List;

/**
 * A driver's route. stationList is only filled when the reply carries that key; it stays null
 * otherwise.
 */
public class Route {
    private Long routeId;
    private String startCity;
    private String endCity;
    private String departureTime;
    private String busNumber;
    private String busInfo;
    /**
     * Integer, so a route sent without a seat count gives null here, and unboxing it to int throws
     * NullPointerException.
     */
    private Integer seats;
    private List<Station> stationList;

    public Long getRouteId() {
        return routeId;
    }

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getEndCity() {
        return endCity;
    }

    public void setEndCity(String endCity) {
        this.endCity = endCity;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }

    public String getBusInfo() {
        return busInfo;
    }

    public void setBusInfo(String busInfo) {
        this.busInfo = busInfo;
    }

    public Integer getSeats() {
        return seats;
    }

    public void setSeats(Integer seats) {
        this.seats = seats;
    }

    /**
     * Callers must test for null before iterating, since a reply without the key leaves this null
     * rather than empty.
     */
    public List<Station> getStationList() {
        return stationList;
    }

    /**
     * Stores the given list itself, so later changes to it, such as setting counts on its Station
     * objects, show through this Route.
     */
    public void setStationList(List<Station> stationList) {
        this.stationList = stationList;
    }
}
