package com.oblaria.shuttlebusdriver.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CommonUtil {

    /**
     * 0,0 is what a location without a fix reports.
     */
    public static boolean isZeroPoint(double latitude, double longitude) {
        return latitude == 0.0 && longitude == 0.0;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to seconds since the epoch, the unit of a trace point's locTime. Text
     * that does not parse gives 0.
     */
    public static long toTimeStamp(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
