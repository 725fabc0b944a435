/*
 * Holds what every task shares: a base URL, a path, extra headers and string parameters, plus the
 * error code, message and parse flag that are filled in from the response. Subclasses set uri and
 * their parameters in the constructor and implement parseBody. ok is true only when the code is
 * zero and the parse flag has been set.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class HttpTask {
    protected String home_url;
    protected String uri;
    private String errMsg;
    private int errCode;
    private boolean dataParseSuccess;
    private LinkedHashMap<String, String> params;

    /**
     * 自定义的Head
     */
    protected final LinkedList<Pair<String, String>> headers;

    protected HttpTask() {
        headers = new LinkedList<>();
        dataParseSuccess = false;
        // This is an access-ordered map: reading or rewriting a key moves it to the end of
        // iteration order. A repeated key keeps one entry, holding the last value.
        params = new LinkedHashMap<>(100, 0.75f, true);
        errMsg = "网络信号不好，请稍后再试";
        // Because ok needs code zero, these defaults keep ok false until a response sets a code.
        errCode = 9999;
    }

    public String url() {
        String url;
        // Adds a slash only when uri lacks one. Base h with uri a/b gives h/a/b, and with /a/b it
        // also gives h/a/b.
        if (uri.startsWith("/")) {
            url = home_url + uri;
        } else {
            url = home_url + "/" + uri;
        }
        return url;
    }

    public abstract boolean parseBody(JSONObject jbody);

    public List<Pair<String, String>> getHeaders() {
        return headers;
    }

    public void addParam(String k, String v) {
        params.put(k, v);
    }

    public void addParam(String k, Long v) {
        params.put(k, v.toString());
    }

    /**
     * Long and Integer values are stored as text through toString, so a null value throws
     * NullPointerException. The String overload stores null as it is.
     */
    public void addParam(String k, Integer v) {
        params.put(k, v.toString());
    }

    public LinkedHashMap<String, String> getParams() {
        return params;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public boolean ok() {
        return (errCode == 0) && dataParseSuccess;
    }

    public boolean isDataParseSuccess() {
        return dataParseSuccess;
    }

    public void setDataParseSuccess(boolean dataParseSuccess) {
        this.dataParseSuccess = dataParseSuccess;
    }

}
