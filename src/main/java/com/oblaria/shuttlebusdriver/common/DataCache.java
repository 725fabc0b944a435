/*
 * Keeps session values in memory for the life of the process through one eagerly created instance.
 * These are the auth token, app update details, the current user and a map trajectory flag.
 * Nothing here is saved to storage.
 */
package com.oblaria.shuttlebusdriver.common;

import android.os.Handler;
import android.os.Looper;

import com.oblaria.shuttlebusdriver.common.bean.User;

public class DataCache {
    private static final DataCache ourInstance = new DataCache();

    public static DataCache getInstance() {
        return ourInstance;
    }

    private DataCache() {
    }

    private String token;
    private String appDownUrl;//APP 下载的url
    private int lastVersion;//最后版本号
    private String AppUpdateInfo;//APP 更新信息


    //user相关操作
    private User userInfo;
    /**
     * Boxed Boolean that is null until set, so callers that unbox it must check for null first.
     */
    private Boolean isMapTrajectory;

    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Returns "" in place of null when no token is set or it has been invalidated.
     */
    public String getToken() {
        return (token == null) ? "" : token;
    }

    public void setToken(String tk) {
        token = tk;
    }

    /**
     * Clears the token only when tk matches the current one, so an outdated token cannot wipe a
     * newer one. tk must not be null.
     */
    public void invalidateToken(String tk) {
        if (tk.equals(token)) {
            token = null;
        }
    }


    public int getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(int lastVersion) {
        this.lastVersion = lastVersion;
    }

    public String getAppDownUrl() {
        return appDownUrl;
    }

    public void setAppDownUrl(String appDownUrl) {
        this.appDownUrl = appDownUrl;
    }

    public String getAppUpdateInfo() {
        return AppUpdateInfo;
    }

    public void setAppUpdateInfo(String appUpdateInfo) {
        AppUpdateInfo = appUpdateInfo;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }

    public Boolean getMapTrajectory() {
        return isMapTrajectory;
    }

    public void setMapTrajectory(Boolean mapTrajectory) {
        isMapTrajectory = mapTrajectory;
    }
}
