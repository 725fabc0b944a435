package com.oblaria.shuttlebusdriver.common.bean;

/**
 * One help video: its title and the address the player loads.
 */
public class Movie {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
