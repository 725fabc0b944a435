/*
 * Sends one HTTP request per call through OkHttp and hands the outcome back on the Android main
 * thread. post, get and Delete each store the task, callback and URL in instance fields, build a
 * request and pass it to execute. execute adds the task's headers and enqueues the call with this
 * object as the OkHttp callback. onResponse or onFailure then reads those same fields, so a second
 * call on one instance before the first finishes makes the first result report against the second
 * task and URL. Response bodies may be un-gzipped, are parsed as JSON and are checked by the task
 * before success is reported.
 */
package com.oblaria.shuttlebusdriver.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.common.httptask.LogHelper;
import com.oblaria.shuttlebusdriver.common.httptask.TBCTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient implements Callback {
    /**
     * Compared with the first three bytes of a response body to decide whether to decompress it.
     */
    private static final byte[] gzip = new byte[]{(byte)0x1f, (byte)0x8b, (byte)0x08};
    private static final MediaType mtFormUrlEncode = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType mtBinary = MediaType.parse("application/octet-stream");

    /**
     * Applied in execute only to https requests of TBCTask tasks, and only when both are non-null.
     */
    private static SSLSocketFactory sslSocketFactory = null;
    private static X509TrustManager trustManager = null;

    /**
     * Per-request state written by post, get or Delete and read back later by the asynchronous
     * OkHttp callbacks.
     */
    private HttpCallback mCallback;
    private HttpTask mTask;
    private OkHttpClient mClient;
    private String mUrl;

    public HttpClient() {
    }

    public static void init(Context ctx) {
    }

    /**
     * Params become a url-encoded form body, and the URL is used exactly as task.url() returns it,
     * with no query added.
     */
    public void post(HttpTask task, HttpCallback cb) {
        mCallback = cb;
        mTask = task;
        mUrl = task.url();

        FormBody.Builder fb = new FormBody.Builder();
        for (Map.Entry<String, String> en : task.getParams().entrySet()) {
            fb.add(en.getKey(), en.getValue());
        }
        FormBody body = fb.build();
        Request.Builder req = new Request.Builder();
        req.post(body);
        LogHelper.debug("POST:" + mUrl);
        execute(req);
    }

    public void get(HttpTask task, HttpCallback cb) {
        mCallback = cb;
        mTask = task;

        Request.Builder req = new Request.Builder();

        mUrl = task.url();
        StringBuilder sb = new StringBuilder(mUrl.length() + 100);
        sb.append(mUrl);

        if (task.getParams().size() > 0) {
            int pos = mUrl.indexOf('?');
            // If a '?' appears past index 0, '&' is added only when it is not the last character,
            // so no doubled separator appears.
            if (pos > 0) {
                if (pos != mUrl.length() - 1) {
                    sb.append('&');
                }
            } else {
                sb.append('?');
            }

            for (Iterator<Map.Entry<String, String>> it = task.getParams().entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> en = it.next();
                sb.append(en.getKey());
                sb.append('=');
                sb.append(en.getValue());

                // A separator goes only between pairs, so the query never ends with '&'.
                if (it.hasNext())
                    sb.append('&');
            }
        }

        mUrl = sb.toString();
        LogHelper.debug("GET:" + mUrl);
        execute(req);
    }

    /**
     * Uses the same URL building as get, but the builder is switched to DELETE before the URL is
     * set.
     */
    public void Delete(HttpTask task, HttpCallback cb) {
        mCallback = cb;
        mTask = task;

        Request.Builder req = new Request.Builder().delete();

        mUrl = task.url();
        StringBuilder sb = new StringBuilder(mUrl.length() + 100);
        sb.append(mUrl);

        if (task.getParams().size() > 0) {
            int pos = mUrl.indexOf('?');
            if (pos > 0) {
                if (pos != mUrl.length() - 1) {
                    sb.append('&');
                }
            } else {
                sb.append('?');
            }

            for (Iterator<Map.Entry<String, String>> it = task.getParams().entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> en = it.next();
                sb.append(en.getKey());
                sb.append('=');
                sb.append(en.getValue());

                if (it.hasNext())
                    sb.append('&');
            }
        }

        mUrl = sb.toString();
        LogHelper.debug("DELETE:" + mUrl);
        execute(req);
    }

    /**
     * Requires mUrl and mTask to be set by the caller, because the URL is applied here and not in
     * post, get or Delete.
     */
    private void execute(Request.Builder reqBuilder) {
        reqBuilder.url(mUrl);
        for (Pair<String, String> hp : mTask.getHeaders()) {
            reqBuilder.addHeader(hp.first, hp.second);
        }
        Request req = reqBuilder.build();
        // A new client is built for every request, with 3 s to connect, 15 s per read or write,
        // and retry on connection failure.
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        if (mUrl.startsWith("https://")) {
            // The custom TLS setup applies only to TBCTask requests over https when both static
            // SSL fields are set. The verifier then accepts just the two host names listed and
            // rejects all others.
            if (mTask instanceof TBCTask) {
                if (sslSocketFactory != null && trustManager != null) {
                    b.hostnameVerifier((s, sslSession) -> {
                        if (s.equals("api.service.example")) {
                            return true;
                        } else {
                            if (s.equals("203.0.113.10")) {
                                return true;
                            }
                        }
                        return false;
                    });
                    b.sslSocketFactory(sslSocketFactory, trustManager);
                }
            }
        }

        this.mClient = b.build();
        // enqueue returns at once, and OkHttp later calls onResponse or onFailure on one of its
        // own worker threads.
        mClient.newCall(req).enqueue(this);
    }

    /**
     * Posts to the main looper so onHttpCallback runs on the UI thread. With no callback set, the
     * result is dropped.
     */
    private void callback(HttpTask task, boolean success, String body) {
        if (mCallback != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> mCallback.onHttpCallback(task, success, body));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The failure message carries the request URL and the exception text.
        this.callback(mTask, false, "请求失败：" + mUrl + "," + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody rbody = response.body();
        if (rbody == null) {
            callback(mTask, false, "ResponseBody is null");
            return;
        }

        try {
            String body;
            byte[] buf = rbody.bytes();
            // Decompresses only when the body is longer than three bytes and starts with the gzip
            // prefix. Otherwise the bytes are decoded as UTF-8.
            if (buf != null && buf.length > 3 && buf[0] == gzip[0] && buf[1] == gzip[1] && buf[2] == gzip[2]) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ByteArrayInputStream in = new ByteArrayInputStream(buf);
                GZIPInputStream gunzip = new GZIPInputStream(in);
                byte[] buffer = new byte[1024];
                int n;
                while ((n = gunzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
                body = out.toString("UTF-8");
            } else {
                body = new String(buf, StandardCharsets.UTF_8);
            }

            if (body == null) {
                callback(mTask, false, "body null");
                return;
            }

            // Parse errors here, along with read and gunzip errors, fall to the catch below and
            // are reported as a read exception instead of propagating.
            JSONObject jbody = JSON.parseObject(body);
            // parseBody decides success, and only then is the task flagged as parsed. The raw body
            // text is passed back in both cases.
            if (mTask.parseBody(jbody)) {
                mTask.setDataParseSuccess(true);
                callback(mTask, true, body);
            } else {
                callback(mTask, false, body);
            }
        } catch (Exception e) {
            callback(mTask, false, "body read exception");
        }
    }

}
