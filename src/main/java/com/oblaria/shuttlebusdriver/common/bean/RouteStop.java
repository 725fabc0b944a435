package com.oblaria.shuttlebusdriver.common.bean;

/**
 * One day on which a route does not run. stopDate is text as sent.
 */
public class RouteStop {
    private Long id;
    private String routeName;
    private String stopDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getStopDate() {
        return stopDate;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }
}
