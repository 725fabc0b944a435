// Stand-in for the app's REST server, for local runs and tests only; it is not part of the app.
package takebus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The driver API under /takeBus on 127.0.0.1: state in memory, seeded from seed.json at each
 * start, replies {"code":0,"msg":…,"data":…}, refusals a nonzero code with a readable msg.
 * Parameters come from the query string and from a form body alike, whatever the method.
 */
public class TakeBusServer implements HttpHandler {
    static final String CTX = "/takeBus";
    static final String[] STATUS = {"", "待发车", "行驶中", "已完成"};
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final LocalDate start = LocalDate.now();
    final JSONObject seed;
    final List<JSONObject> drivers, routes, trips, stops, cardTypes, cards, withdrawals;
    final Map<String, Integer> fares = new HashMap<>();
    final Map<String, JSONObject> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Random random = new Random();
    long seq = 1000;
    int poem;
    String base = "";

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(port);
        System.out.println("TakeBusServer listening on http://127.0.0.1:" + port + CTX);
    }

    /** Starts a server with fresh state from the seed; 0 takes a free port. Returns the port. */
    public static int start(int port) {
        try {
            String file = System.getProperty("takebus.seed", "stubs/server/seed.json");
            TakeBusServer t = new TakeBusServer(new String(Files.readAllBytes(Paths.get(file)), UTF_8));
            // Binds to the loopback address only, so this server answers requests from the same
            // machine alone; port 0 lets the system pick a free port, and the port actually bound
            // is read back after start.
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.createContext(CTX, t);
            s.start();
            int bound = s.getAddress().getPort();
            // Every "{base}" in a JSON reply, including those in seeded text, is replaced with
            // this loopback URL when the reply is written, so links built from it lead back to
            // this server, for example to the generated /img/ pictures.
            t.base = "http://127.0.0.1:" + bound + CTX;
            return bound;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    TakeBusServer(String json) {
        seed = JSON.parseObject(json);
        drivers = objs(seed, "drivers");
        routes = objs(seed, "routes");
        trips = objs(seed, "trips");
        stops = objs(seed, "routeStops");
        cardTypes = objs(seed, "bankcardTypes");
        cards = objs(seed, "bankcards");
        withdrawals = objs(seed, "withdrawals");
        for (Object o : seed.getJSONArray("fares")) {
            JSONArray f = (JSONArray) o;
            fares.put(f.getLong(0) + "-" + f.getLong(1), f.getInteger(2));
        }
        for (JSONObject t : trips) {
            t.put("departureDate", start.plusDays(t.getIntValue("dayOffset")).toString());
            for (JSONObject p : objs(t, "orderPassengerList")) {
                fillPlaces(p, "getInPlace", "getOffPlace");
                p.put("money", new BigDecimal(fare(p.getLongValue("fromStationId"), p.getLongValue("endStationId"))));
            }
            for (JSONObject g : objs(t, "orderGoodsList")) {
                fillPlaces(g, "getInName", "getOffName");
                g.put("orderId", ++seq);
            }
        }
        for (JSONObject s : stops) {
            LocalDate d = start.plusDays(s.getIntValue("dayOffset"));
            if (d.getMonth() != start.getMonth()) {
                // For example, a start of 30 January with a day offset of 3 gives 2 February,
                // which is moved back 28 days to 5 January.
                d = d.minusDays(28); // keep the seeded stop days inside this month
            }
            s.put("stopDate", d.toString());
            s.put("routeName", route(s.getLongValue("routeId")).getString("routeName"));
            s.put("id", ++seq);
        }
        for (JSONObject c : cards) {
            c.put("id", ++seq);
            c.put("bankName", cardType(c.getIntValue("bankTypeId")).getString("typeName"));
        }
        for (JSONObject w : withdrawals) {
            JSONObject c = card(w.getLongValue("driverId"), w.getString("bankcardNo"));
            w.put("id", ++seq);
            w.put("bankcard", c.getString("bankcardNo"));
            w.put("bankName", c.getString("bankName"));
            w.put("createTime", start + " " + w.getString("createTime"));
            if (w.containsKey("operateTime")) {
                w.put("operateTime", start + " " + w.getString("operateTime"));
            }
        }
    }

    @Override
    public synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(CTX.length());
        String type = "application/json; charset=utf-8";
        int http = 200;
        JSONObject r = new JSONObject(true);
        byte[] out;
        try {
            if (path.startsWith("/img/")) {
                out = png(path);
                type = "image/png";
            } else {
                Map<String, String> p = params(x.getRequestURI().getRawQuery());
                p.putAll(params(new String(x.getRequestBody().readAllBytes(), UTF_8)));
                Object data = call(path, p);
                r.put("code", 0);
                r.put("msg", "操作成功");
                r.put("data", data);
                out = null;
            }
        } catch (Refused e) {
            http = e.code == 404 ? 404 : 200;
            r.put("code", e.code);
            r.put("msg", e.getMessage());
            out = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            r.put("code", 500);
            r.put("msg", "服务器错误：" + e);
            out = null;
        }
        if (out == null) {
            out = JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect,
                    SerializerFeature.WriteBigDecimalAsPlain).replace("{base}", base).getBytes(UTF_8);
            // Logs each JSON reply to standard output with its method, path, code and message;
            // image replies are not logged.
            System.out.println("[takebus] " + x.getRequestMethod() + " " + path + " -> " + r.get("code") + " " + r.get("msg"));
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(http, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    Object call(String path, Map<String, String> p) {
        switch (path) {
            case "/singlePoetry":
                return seed.getJSONArray("poetry").getString(poem++ % seed.getJSONArray("poetry").size());
            case "/app/getCustomerMobile":
                return seed.getString("customerMobile");
            case "/app/driver/getPrivacyInfo":
                return obj("privacy", seed.getString("privacy"));
            case "/app/driver/getCustomerService":
                return obj("customer", seed.getString("customer"));
            case "/app/driver/getMovie":
                return seed.getJSONObject("movie");
            case "/app/driver/getMovieList":
                return obj("movieList", seed.getJSONArray("movies"));
            case "/app/driver/bankcardTypeList":
                return obj("list", cardTypes);
            case "/app/driver/login":
                return login(driver("mobile", str(p, "mobile")), str(p, "password"));
            case "/app/driver/usernameLogin":
                return login(driver("username", str(p, "username")), str(p, "password"));
            case "/app/driver/sendSmsCode": {
                String phone = str(p, "phone");
                if (driver("mobile", phone) == null) {
                    throw no("该手机号未注册");
                }
                // No message is sent: the six-digit code is only printed to standard output. It
                // has no time limit and stays valid until a codeLogin with it succeeds, which
                // removes it; sending again replaces the earlier code for that phone.
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("[takebus] SMS code for " + phone + ": " + code);
                return null;
            }
            case "/app/driver/codeLogin": {
                String mobile = str(p, "mobile");
                String code = smsCodes.get(mobile);
                if (code == null || !code.equals(str(p, "code"))) {
                    throw no("验证码错误或已失效");
                }
                smsCodes.remove(mobile);
                return token(driver("mobile", mobile));
            }
            case "/app/driver/getTicketPrice":
                return obj("price", fare(num(p, "departStationId"), num(p, "destinationStationId")));
            case "/app/driver/seatsSaleList": {
                JSONObject route = route(num(p, "routeId"));
                String date = str(p, "departDate");
                Set<Integer> sold = sold(trip(route.getLongValue("routeId"), date == null ? today() : date));
                JSONArray list = new JSONArray();
                for (int i = 1; i <= route.getIntValue("seats"); i++) {
                    list.add(obj("setNo", i, "sale", sold.contains(i)));
                }
                return obj("list", list);
            }
            case "/app/driver/changePassword": {
                String pw = str(p, "password");
                JSONObject me = me(p);
                if (pw == null || pw.length() < 4) {
                    throw no("密码太短了");
                }
                me.put("password", pw);
                return null;
            }
            case "/app/driver/userInfo":
                return userInfo(me(p));
            case "/app/driver/myRoute":
                return myRoute(me(p));
            case "/app/driver/addStation":
                return addStation(route(me(p), p), p);
            case "/app/driver/deleteStation": {
                JSONObject route = myRoute(me(p));
                JSONObject s = station(num(p, "stationId"));
                if (s == null || !objs(route, "stationList").contains(s)) {
                    throw no("站点不存在");
                }
                if (s.getIntValue("category") == 1 || s.getIntValue("category") == 2) {
                    throw no("起点和终点不允许删除！");
                }
                objs(route, "stationList").remove(s);
                return null;
            }
            case "/app/driver/routeStopList": {
                JSONObject route = route(me(p), p);
                String month = str(p, "month");
                return obj("list", stops.stream().filter(s -> s.get("routeId").equals(route.get("routeId"))
                                && month != null && s.getString("stopDate").startsWith(month))
                        .sorted(Comparator.comparing(s -> s.getString("stopDate"))).collect(Collectors.toList()));
            }
            case "/app/driver/addRouteStop": {
                JSONObject route = route(me(p), p);
                String date;
                try {
                    date = LocalDate.parse(str(p, "stopDate")).toString();
                } catch (RuntimeException e) {
                    throw no("请选择停运日期");
                }
                for (JSONObject s : stops) {
                    if (s.get("routeId").equals(route.get("routeId")) && s.getString("stopDate").equals(date)) {
                        throw no("该日期已设置停运");
                    }
                }
                stops.add(obj("id", ++seq, "routeId", route.get("routeId"), "routeName", route.get("routeName"), "stopDate", date));
                return null;
            }
            case "/app/driver/delRouteStop": {
                JSONObject me = me(p);
                long id = num(p, "routeStopId");
                if (!stops.removeIf(s -> s.getLongValue("id") == id && s.get("routeId").equals(me.get("routeId")))) {
                    throw no("停运记录不存在");
                }
                return null;
            }
            case "/app/driver/orderList":
                return orderList(me(p), p);
            case "/app/driver/orderDetail": {
                JSONObject route = route(me(p), p);
                JSONObject t = trip(route.getLongValue("routeId"), str(p, "date"));
                if (t == null) {
                    throw no("未找到该班次的订单");
                }
                return entry(t);
            }
            case "/app/driver/homeOrderDetail":
                return homeOrders(me(p));
            case "/app/driver/routeStart":
                return setStatus(me(p), p, 1, 2, "当前班次不是待发车状态，不能发车");
            case "/app/driver/routeFinish":
                return setStatus(me(p), p, 2, 3, "当前班次尚未发车，不能结束行程");
            case "/app/driver/orderGoodsOperate": {
                JSONObject g = goods(me(p), num(p, "orderId"));
                long price = num(p, "price");
                if ("已支付".equals(g.getString("statusName")) || "已完成".equals(g.getString("statusName"))) {
                    throw no("该货物订单已" + g.getString("statusName").substring(1) + "，不能修改价格");
                }
                if (price <= 0) {
                    throw no("价格必须大于0");
                }
                g.put("payMoney", new BigDecimal(price));
                g.put("statusName", "待支付");
                return null;
            }
            case "/app/driver/confirmFinish": {
                JSONObject g = goods(me(p), num(p, "orderId"));
                String status = g.getString("statusName");
                if ("已完成".equals(status)) {
                    throw no("该货物已送达");
                }
                if (g.get("payMoney") == null || g.getString("payType") == null) {
                    throw no("客户尚未选择支付方式，不能确认送达");
                }
                if ("在线支付".equals(g.getString("payType")) && !"已支付".equals(status)) {
                    throw no("客户尚未完成在线支付，不能确认送达");
                }
                g.put("statusName", "已完成");
                return null;
            }
            case "/app/driver/addEasyOrder":
                return sell(route(me(p), p), p);
            case "/app/driver/bankcardList": {
                JSONObject me = me(p);
                return obj("list", cards.stream().filter(c -> c.get("driverId").equals(me.get("driverId"))).collect(Collectors.toList()));
            }
            case "/app/driver/addBankcard":
                return addCard(me(p), p);
            case "/app/driver/applyWithdraw":
                return withdraw(me(p), p);
            case "/app/driver/withdrawRecords": {
                JSONObject me = me(p);
                String month = str(p, "month");
                return obj("list", withdrawals.stream().filter(w -> w.get("driverId").equals(me.get("driverId"))
                                && month != null && w.getString("createTime").startsWith(month))
                        .sorted(Comparator.comparing((JSONObject w) -> w.getString("createTime")).reversed())
                        .collect(Collectors.toList()));
            }
            case "/app/driver/withdrawDetail": {
                JSONObject me = me(p);
                long id = num(p, "withdrawId");
                return withdrawals.stream().filter(w -> w.getLongValue("id") == id && w.get("driverId").equals(me.get("driverId")))
                        .findFirst().orElseThrow(() -> no("提现记录不存在"));
            }
            case "/app/driver/yearIncomeList": {
                JSONObject me = me(p);
                return incomeRows(me, String.valueOf(num(p, "year")), 7, "monthIncomeList");
            }
            case "/app/driver/monthIncomeList": {
                JSONObject me = me(p);
                return incomeRows(me, String.format("%d-%02d", num(p, "year"), num(p, "month")), 10, "monthIncomeList");
            }
            case "/app/driver/dayIncomeList": {
                JSONObject me = me(p);
                String date = str(p, "date");
                JSONArray list = new JSONArray();
                BigDecimal total = BigDecimal.ZERO;
                for (JSONObject e : incomes(me)) {
                    if (e.getString("createTime").substring(0, 10).equals(date)) {
                        e.remove("kind");
                        list.add(e);
                        total = total.add(e.getBigDecimal("money"));
                    }
                }
                return obj("dayIncomeList", list, "total", total.toPlainString());
            }
            default:
                throw new Refused(404, "接口不存在：" + path);
        }
    }

    // ---- accounts ----

    JSONObject login(JSONObject d, String password) {
        if (d == null) {
            throw no("账号不存在");
        }
        if (!d.getString("password").equals(password)) {
            throw no("密码错误");
        }
        return token(d);
    }

    JSONObject token(JSONObject d) {
        // Tokens live only in this map for the life of the process and never expire here; a
        // restart drops them all, and each login adds a new token without removing the driver's
        // older ones.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, d);
        return obj("token", token, "code", 0, "msg", "登录成功");
    }

    /** The driver behind the token parameter; every call that sends a token comes through here. */
    JSONObject me(Map<String, String> p) {
        String token = str(p, "token");
        if (token == null) {
            throw new Refused(401, "请先登录");
        }
        JSONObject d = tokens.get(token);
        if (d == null) {
            throw new Refused(401, "登录已过期，请重新登录");
        }
        return d;
    }

    JSONObject driver(String key, String value) {
        return drivers.stream().filter(d -> d.getString(key).equals(value)).findFirst().orElse(null);
    }

    JSONObject userInfo(JSONObject me) {
        JSONObject route = me.get("routeId") == null ? new JSONObject() : route(me.getLongValue("routeId"));
        String today = today();
        JSONObject card = cards.stream().filter(c -> c.get("driverId").equals(me.get("driverId"))).findFirst().orElse(new JSONObject());
        return obj("username", me.get("username"), "usernameTo", me.get("username"), "name", me.get("name"),
                "mobile", me.get("mobile"), "avator", me.get("avator"), "routeName", route.get("routeName"),
                "busNo", route.get("busNumber"), "bankcard", card.get("bankcardNo"),
                "todayIncome", income(me, today), "monthIncome", income(me, today.substring(0, 7)), "surplus", balance(me));
    }

    // ---- route and stations ----

    JSONObject route(long id) {
        return routes.stream().filter(r -> r.getLongValue("routeId") == id).findFirst().orElseThrow(() -> no("线路不存在"));
    }

    JSONObject myRoute(JSONObject me) {
        if (me.get("routeId") == null) {
            throw no("当前账号无线路");
        }
        return route(me.getLongValue("routeId"));
    }

    /** The route named by the routeId parameter, which must be the driver's own. */
    JSONObject route(JSONObject me, Map<String, String> p) {
        if (!Long.valueOf(num(p, "routeId")).equals(me.getLong("routeId"))) {
            throw no("线路不存在");
        }
        return myRoute(me);
    }

    JSONObject station(long id) {
        for (JSONObject r : routes) {
            for (JSONObject s : objs(r, "stationList")) {
                if (s.getLongValue("stationId") == id) {
                    return s;
                }
            }
        }
        return null;
    }

    Object addStation(JSONObject route, Map<String, String> p) {
        String name = str(p, "getInName");
        int type = (int) num(p, "type");
        if (name == null || name.trim().isEmpty()) {
            throw no("请输入站点名称");
        }
        if (type != 1 && type != 2) {
            throw no("站点类型只能是上车点或下车点");
        }
        try {
            Double.parseDouble(p.get("latitude"));
            Double.parseDouble(p.get("longitude"));
        } catch (RuntimeException e) {
            throw no("站点坐标无效");
        }
        List<JSONObject> list = objs(route, "stationList");
        list.add(obj("stationId", ++seq, "getInName", name.trim(), "getInTime", str(p, "getInTime"),
                "latitude", p.get("latitude"), "longitude", p.get("longitude"), "type", type, "category", 0));
        // Boarding before alighting; the start first and the end last; then by time.
        list.sort(Comparator.comparing((JSONObject s) -> s.getIntValue("type") * 10 + (s.getIntValue("category") == 1 ? 0
                : s.getIntValue("category") == 2 ? 2 : 1)).thenComparing(s -> s.getString("getInTime") == null ? "99:99" : s.getString("getInTime")));
        return null;
    }

    int fare(long from, long to) {
        Integer f = fares.get(from + "-" + to);
        if (f == null) {
            throw no("暂无该区间票价");
        }
        return f;
    }

    void fillPlaces(JSONObject order, String fromKey, String toKey) {
        order.put(fromKey, station(order.getLongValue("fromStationId")).getString("getInName"));
        order.put(toKey, station(order.getLongValue("endStationId")).getString("getInName"));
    }

    // ---- trips and orders ----

    String today() {
        return LocalDate.now().toString();
    }

    JSONObject trip(long routeId, String date) {
        return trips.stream().filter(t -> t.getLongValue("routeId") == routeId && t.getString("departureDate").equals(date))
                .findFirst().orElse(null);
    }

    List<JSONObject> myTrips(JSONObject me) {
        return trips.stream().filter(t -> t.get("routeId").equals(me.get("routeId"))).collect(Collectors.toList());
    }

    Set<Integer> sold(JSONObject trip) {
        Set<Integer> sold = new HashSet<>();
        if (trip != null) {
            for (JSONObject p : objs(trip, "orderPassengerList")) {
                sold.add(p.getInteger("seatNo"));
            }
        }
        return sold;
    }

    /** One trip as the order screens read it: totals, route, status and both order lists. */
    JSONObject entry(JSONObject t) {
        List<JSONObject> ps = objs(t, "orderPassengerList"), gs = objs(t, "orderGoodsList");
        BigDecimal pm = sum(ps, "money"), gm = sum(gs, "payMoney");
        return obj("route", route(t.getLongValue("routeId")), "departureDate", t.get("departureDate"),
                "statusName", STATUS[t.getIntValue("status")], "totalPeoples", ps.size(),
                "totalCarryWeight", sum(gs, "goodsWeight"), "totalPassengerMoney", pm, "totalGoodsMoney", gm,
                "totalMoney", pm.add(gm), "goodsOrderNums", gs.size(), "orderPassengerList", ps, "orderGoodsList", gs);
    }

    Object orderList(JSONObject me, Map<String, String> p) {
        long timeType = num(p, "timeType");
        String today = today();
        Comparator<JSONObject> byDate = Comparator.comparing(t -> t.getString("departureDate"));
        List<JSONObject> list = myTrips(me).stream().filter(t -> {
            int c = t.getString("departureDate").compareTo(today);
            return timeType == 1 ? c == 0 : timeType == 2 ? c > 0 : c < 0;
        }).sorted(timeType == 3 ? byDate.reversed() : byDate).map(this::entry).collect(Collectors.toList());
        int limit = p.containsKey("limit") ? (int) num(p, "limit") : list.size();
        int from = p.containsKey("page") ? ((int) num(p, "page") - 1) * limit : 0;
        return obj("list", list.subList(Math.min(Math.max(from, 0), list.size()), Math.min(Math.max(from, 0) + limit, list.size())));
    }

    /** Today's orders summed per boarding point, with the point's coordinates. */
    Object homeOrders(JSONObject me) {
        Map<String, JSONObject> points = new LinkedHashMap<>();
        for (JSONObject t : myTrips(me)) {
            if (!t.getString("departureDate").equals(today())) {
                continue;
            }
            for (JSONObject o : objs(t, "orderPassengerList")) {
                addPoint(points, o, o.getString("getInPlace"), "nums");
            }
            for (JSONObject o : objs(t, "orderGoodsList")) {
                addPoint(points, o, o.getString("getInName"), "goodsNums");
            }
        }
        return obj("list", new ArrayList<>(points.values()));
    }

    void addPoint(Map<String, JSONObject> points, JSONObject order, String name, String key) {
        JSONObject s = station(order.getLongValue("fromStationId"));
        if (s == null) {
            return; // the boarding station was deleted since
        }
        JSONObject h = points.computeIfAbsent(name, n -> obj("getInName", n, "latitude", s.getDouble("latitude"),
                "longitude", s.getDouble("longitude"), "nums", 0, "goodsNums", 0));
        h.put(key, h.getIntValue(key) + 1);
    }

    Object setStatus(JSONObject me, Map<String, String> p, int from, int to, String refusal) {
        JSONObject t = trip(route(me, p).getLongValue("routeId"), str(p, "departureDate"));
        if (t == null) {
            throw no("未找到该班次");
        }
        if (t.getIntValue("status") != from) {
            throw no(refusal);
        }
        t.put("status", to);
        return null;
    }

    JSONObject goods(JSONObject me, long orderId) {
        for (JSONObject t : myTrips(me)) {
            for (JSONObject g : objs(t, "orderGoodsList")) {
                if (g.getLongValue("orderId") == orderId) {
                    return g;
                }
            }
        }
        throw no("货物订单不存在");
    }

    /** Sells the listed seats of today's trip, one passenger order per seat. */
    Object sell(JSONObject route, Map<String, String> p) {
        JSONObject t = trip(route.getLongValue("routeId"), today());
        if (t == null) {
            throw no("今日无班次");
        }
        if (t.getIntValue("status") == 3) {
            throw no("本班次已结束，不能售票");
        }
        JSONObject from = station(num(p, "fromStationId")), to = station(num(p, "endStationId"));
        List<JSONObject> stations = objs(route, "stationList");
        if (!stations.contains(from) || !stations.contains(to) || from.getIntValue("type") != 1 || to.getIntValue("type") != 2) {
            throw no("上车或下车站点不存在");
        }
        List<Integer> seats = new ArrayList<>();
        Set<Integer> sold = sold(t);
        for (String s : String.valueOf(str(p, "seats")).split(",")) {
            int n;
            try {
                n = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                throw no("座位号无效：" + s);
            }
            if (n < 1 || n > route.getIntValue("seats")) {
                throw no("座位号无效：" + n);
            }
            if (sold.contains(n) || seats.contains(n)) {
                throw no(n + "号座位已售出");
            }
            seats.add(n);
        }
        BigDecimal money = new BigDecimal(num(p, "money")), n = new BigDecimal(seats.size());
        BigDecimal each = money.remainder(n).signum() == 0 ? money.divide(n) : money.divide(n, 2, RoundingMode.HALF_UP);
        for (int seat : seats) {
            objs(t, "orderPassengerList").add(obj("seatNo", seat, "name", "现场购票", "mobile", "",
                    "fromStationId", from.get("stationId"), "endStationId", to.get("stationId"),
                    "getInPlace", from.get("getInName"), "getOffPlace", to.get("getInName"), "money", each, "payTypeName", "现金支付"));
        }
        return null;
    }

    // ---- money ----

    /** One entry per fare and per priced goods order of the driver's finished trips. */
    List<JSONObject> incomes(JSONObject me) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : myTrips(me)) {
            if (t.getIntValue("status") != 3) {
                continue;
            }
            String time = t.getString("departureDate") + " " + route(t.getLongValue("routeId")).getString("departureTime");
            for (JSONObject o : objs(t, "orderPassengerList")) {
                list.add(obj("createTime", time, "title", "车票 " + o.get("seatNo") + "号座 " + o.get("getInPlace") + "—" + o.get("getOffPlace"),
                        "money", o.getBigDecimal("money"), "kind", 0));
            }
            for (JSONObject o : objs(t, "orderGoodsList")) {
                if (o.get("payMoney") != null) {
                    list.add(obj("createTime", time, "title", "货物 " + o.get("goodsName") + " " + o.get("getInName") + "—" + o.get("getOffName"),
                            "money", o.getBigDecimal("payMoney"), "kind", 1));
                }
            }
        }
        return list;
    }

    BigDecimal income(JSONObject me, String prefix) {
        return incomes(me).stream().filter(e -> e.getString("createTime").startsWith(prefix))
                .map(e -> e.getBigDecimal("money")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    BigDecimal balance(JSONObject me) {
        BigDecimal out = withdrawals.stream().filter(w -> w.get("driverId").equals(me.get("driverId")))
                .map(w -> w.getBigDecimal("withdarwMoney")).reduce(BigDecimal.ZERO, BigDecimal::add);
        return income(me, "").subtract(out);
    }

    /** Income rows grouped by the first keyLength characters of the date (month or day), newest first. */
    Object incomeRows(JSONObject me, String prefix, int keyLength, String listKey) {
        Map<String, BigDecimal[]> rows = new TreeMap<>(Comparator.reverseOrder());
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject e : incomes(me)) {
            String t = e.getString("createTime");
            if (t.startsWith(prefix)) {
                BigDecimal[] v = rows.computeIfAbsent(t.substring(0, keyLength), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                v[e.getIntValue("kind")] = v[e.getIntValue("kind")].add(e.getBigDecimal("money"));
                total = total.add(e.getBigDecimal("money"));
            }
        }
        JSONArray list = new JSONArray();
        rows.forEach((day, v) -> list.add(obj("day", day, "passengerIncome", v[0].toPlainString(),
                "goodsIncome", v[1].toPlainString(), "dayTotal", v[0].add(v[1]))));
        return obj(listKey, list, "total", total.toPlainString());
    }

    JSONObject cardType(long id) {
        return cardTypes.stream().filter(c -> c.getLongValue("id") == id).findFirst().orElseThrow(() -> no("银行卡类型不存在"));
    }

    /** The driver's card by its number or by its id. */
    JSONObject card(long driverId, String numberOrId) {
        return cards.stream().filter(c -> c.getLongValue("driverId") == driverId
                && (c.getString("bankcardNo").equals(numberOrId) || c.getString("id").equals(numberOrId)))
                .findFirst().orElseThrow(() -> no("银行卡不存在"));
    }

    Object addCard(JSONObject me, Map<String, String> p) {
        String holder = str(p, "cardholder"), no = str(p, "bankcardNo");
        if (holder == null) {
            throw no("请输入持卡人姓名");
        }
        if (no == null || !no.matches("\\d{16,19}")) {
            throw no("银行卡号应为16到19位数字");
        }
        JSONObject type = cardType(num(p, "bankTypeId"));
        if (cards.stream().anyMatch(c -> c.getString("bankcardNo").equals(no))) {
            throw no("该银行卡已绑定");
        }
        cards.add(obj("id", ++seq, "driverId", me.get("driverId"), "cardholder", holder, "bankcardNo", no,
                "bankTypeId", type.get("id"), "bankName", type.get("typeName"), "mobile", str(p, "mobile")));
        return null;
    }

    Object withdraw(JSONObject me, Map<String, String> p) {
        JSONObject c = card(me.getLongValue("driverId"), str(p, "bankcardId"));
        BigDecimal money;
        try {
            money = new BigDecimal(str(p, "money"));
        } catch (RuntimeException e) {
            throw no("提现金额无效");
        }
        if (money.signum() <= 0) {
            throw no("提现金额必须大于0");
        }
        BigDecimal balance = balance(me);
        if (money.compareTo(balance) > 0) {
            throw no("提现金额超过可提现余额（" + balance.toPlainString() + "）");
        }
        // A new withdrawal is stored with status 0, and nothing in this server changes that status
        // later; its amount counts against the balance as soon as it is added.
        withdrawals.add(obj("id", ++seq, "driverId", me.get("driverId"), "bankcard", c.get("bankcardNo"),
                "bankName", c.get("bankName"), "withdarwMoney", money, "status", 0,
                "createTime", LocalDateTime.now().format(DT)));
        return null;
    }

    // ---- helpers ----

    static byte[] png(String path) throws IOException {
        // Each /img/ path gets a generated 96 by 96 PNG of diagonal stripes, 12 pixels wide, in a
        // colour taken from the path's hash, and nothing is read from disk. OR-ing with 0x606060
        // puts every channel at 0x60 or above, and the alternate stripe clears bit 0x20 of each
        // channel to make it darker.
        BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() | 0x606060;
        for (int i = 0; i < 96 * 96; i++) {
            im.setRGB(i % 96, i / 96, (i % 96 + i / 96) % 24 < 12 ? rgb : rgb & 0xdfdfdf);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                }
            }
        }
        return m;
    }

    /** The client sends GET and DELETE values unencoded, so a value that does not decode is kept as is. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A parameter, or null when it is missing, empty or the text "null". */
    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    static long num(Map<String, String> p, String key) {
        try {
            return Long.parseLong(str(p, key).trim());
        } catch (RuntimeException e) {
            throw no("参数错误：" + key);
        }
    }

    static BigDecimal sum(List<JSONObject> list, String key) {
        return list.stream().filter(o -> o.get(key) != null).map(o -> o.getBigDecimal(key)).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> objs(JSONObject o, String key) {
        if (o.getJSONArray(key) == null) {
            o.put(key, new JSONArray());
        }
        return (List<JSONObject>) (List<?>) o.getJSONArray(key);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static Refused no(String msg) {
        return new Refused(1, msg);
    }

    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }
}
