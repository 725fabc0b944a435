/*
 * Holds constants shared across the app: base URLs for HTTPS, plain HTTP and the websocket
 * endpoint, an app id, SharedPreferences key names, and a ten-hour duration in milliseconds.
 */
package com.oblaria.shuttlebusdriver.common;

public class Const {

    public static final String WX_APPID = "YOUR_WX_APPID";

    public final static String API_HTTPS_BASE = "https://api.backend.example/takeBus";
    public final static String API_HTTP_BASE = "http://192.168.1.8:8086/takeBus";
    public final static String API_WSS_URL = "https://api.service.example:8443/api/ws";

    //SharedPreferences Keys
    public static final String PREFS_LAST_LOGIN_PHONE = "last_login_phone";
    /**
     * Each value is the stored preference key, so renaming one leaves data saved under the old
     * name unreachable.
     */
    public static final String PREFS_UP_DOWN_COLOR = "up_down_color";
    public static final String PREFS_KLINECHARTVIEW_PARMARY = "klineview_parimary";
    public static final String PREFS_KLINECHARTVIEW_SECONDARY = "klineview_secondary";
    public static final String PREFS_FAVORITE_SYMBOLS = "favorite_symbols";
    public static final String PREFS_RECENT_VIEW_SYMBOLS = "recent_view_symbols";
    public static final String PREFS_LAST_TIME_CHECK_VERSION = "last_time_check_version";
    public static final String PREFS_LAST_KLINE = "last_kline_type";
    public static final String PREFS_PERMISSONS_REQUESTED = "permissions_requested";
    public static final String PREFS_LAST_TOKEN = "last_token";
    public static final String PREFS_TO_USER_NAME = "to_user_name";
    /**
     * 10 h × 3,600 s × 1,000 ms = 36,000,000 ms.
     */
    public static final long MS_10HOURS = 36000000L;
}
