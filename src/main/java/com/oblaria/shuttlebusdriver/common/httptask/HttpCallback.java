/*
 * Receives a finished task, its success flag and a message.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

public interface HttpCallback {
    void onHttpCallback(final HttpTask task, boolean success, String msg);
}
