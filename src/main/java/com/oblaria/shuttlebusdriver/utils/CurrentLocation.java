/*
 * Holds the latest longitude, latitude and location time in static fields.
 */
package com.oblaria.shuttlebusdriver.utils;

public class CurrentLocation {

    public static double longitude;
    public static double latitude;
    public static long locTime;
}
