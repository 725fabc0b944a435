/*
 * Exercises HttpClient against a server. First come the default server's replies to the poetry and
 * customer-mobile calls. Then a local echo server shows how GET, POST and DELETE carry parameters
 * and how failures reach the callback. Last comes GetOrderListTask's parsing. echoServer starts a
 * JDK HttpServer and points the client at it through the takebus.api property, so every later call
 * in that test goes there. burst aims a TBCBurstTask at a chosen path, and echo returns what the
 * server saw.
 */
package com.oblaria.shuttlebusdriver;

import com.alibaba.fastjson.JSON;
import com.oblaria.shuttlebusdriver.common.httptask.GetBankcardTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetCustomerMobileTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetOrderListTask;
import com.oblaria.shuttlebusdriver.common.httptask.TBCBurstTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The public calls to the server, then HttpClient and the task parsing they rest on. */
public class HttpClientTest extends MoneyAppTest {

    @Test
    public void poetryAndCustomerMobileFromTheServer() {
        TBCBurstTask poem = new TBCBurstTask();
        send("GET", poem);
        assertTrue(poem.ok());
        assertEquals("江作青罗带，山如碧玉簪。", poem.getDates());
        // A second request for the poem gets a different line than the first.
        TBCBurstTask second = new TBCBurstTask();
        send("GET", second);
        assertEquals("桂林山水甲天下，阳朔山水甲桂林。", second.getDates());
        GetCustomerMobileTask mobile = new GetCustomerMobileTask();
        send("GET", mobile);
        assertTrue(mobile.ok());
        assertEquals("0773-5801234", mobile.getPhone());
    }

    @Test
    public void getPostAndDeleteWithGzipBodies() throws IOException {
        echoServer();
        // The echo gives method, URI and body separated by spaces, so a trailing space means an
        // empty body. GET and DELETE add b=2&c=3 to the query, joining any existing query with &.
        // POST leaves the URI alone and sends them as the body.
        assertEquals("GET /echo?a=1&b=2&c=3 ", echo("GET", "/echo?a=1"));
        // A path without the leading slash and with a bare ? still reaches /echo with a single ?.
        assertEquals("GET /echo?b=2&c=3 ", echo("GET", "echo?"));
        assertEquals("POST /echo b=2&c=3", echo("POST", "/echo"));
        assertEquals("DELETE /echo?b=2&c=3 ", echo("DELETE", "/echo"));
    }

    @Test
    public void failedRepliesReachTheCallbackAsFailures() throws IOException {
        GetBankcardTask stale = new GetBankcardTask("stale");
        // A refusal arrives as success false with the raw reply body, and the task keeps the code
        // and message from that body.
        assertArrayEquals(new String[]{"false", "{\"code\":401,\"msg\":\"登录已过期，请重新登录\"}"}, send("GET", stale));
        assertEquals(401, stale.getErrCode());
        assertEquals("登录已过期，请重新登录", stale.getErrMsg());
        assertFalse(stale.ok());

        HttpServer server = echoServer();
        TBCBurstTask noData = burst("/nodata");
        // Code 0 without a data field still counts as a failure.
        assertArrayEquals(new String[]{"false", "{\"code\":0,\"msg\":\"ok\"}"}, send("GET", noData));
        assertEquals(0, noData.getErrCode());
        assertFalse(noData.ok());
        // A reply that is not gzipped JSON fails with the fixed text body read exception.
        assertArrayEquals(new String[]{"false", "body read exception"}, send("GET", burst("/plain")));
        server.stop(0);
        // With the server stopped the connection fails, and the body carries that error after a
        // fixed prefix.
        assertTrue(send("GET", burst("/echo"))[1].startsWith("请求失败："));
    }

    @Test
    public void orderListEntryWithoutOrdersParsesAndOneWithoutRouteFails() {
        GetOrderListTask noOrders = new GetOrderListTask("t", 1, 1, 1, 1);
        assertTrue(noOrders.parseBody(JSON.parseObject("{\"code\":0,\"data\":{\"list\":[{\"statusName\":\"待发车\",\"route\":{\"routeId\":1}}]}}")));
        assertTrue(noOrders.getOrderGoods().isEmpty());
        assertTrue(noOrders.getOrderPassengers().isEmpty());
        GetOrderListTask noRoute = new GetOrderListTask("t", 1, 1, 1, 1);
        assertFalse(noRoute.parseBody(JSON.parseObject("{\"code\":0,\"data\":{\"list\":[{\"statusName\":\"待发车\",\"orderGoodsList\":[]}]}}")));
    }

    /** A server on 127.0.0.1 replying to /echo with the request seen, gzipped; /nodata lacks data; /plain is not JSON. */
    private static HttpServer echoServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            String seen = x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), UTF_8);
            byte[] out = path.equals("/plain") ? "<html>busy</html>".getBytes(UTF_8)
                    : gzip(path.equals("/nodata") ? "{\"code\":0,\"msg\":\"ok\"}" : "{\"code\":0,\"msg\":\"ok\",\"data\":\"" + seen + "\"}");
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        System.setProperty("takebus.api", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    private static byte[] gzip(String s) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(b)) {
            z.write(s.getBytes(UTF_8));
        }
        return b.toByteArray();
    }

    private static TBCBurstTask burst(String path) {
        // The anonymous subclass's instance initialiser sets the inherited uri field to the chosen
        // path.
        return new TBCBurstTask() {{
            uri = path;
        }};
    }

    /** Sends b=2, c=3 to the path and returns what the server saw. */
    private static String echo(String method, String path) {
        TBCBurstTask task = burst(path);
        task.addParam("b", "2");
        task.addParam("c", "3");
        send(method, task);
        assertTrue(task.ok());
        return task.getDates();
    }
}
