// Stand-in for the SDK's HTTP host (the tsapi and shareapi hosts): a small HTTP server on
// 127.0.0.1 that answers each path the SDK calls with {errcode, errmsg, data}, computed from the
// request. It checks each signed request's scode, keeps its own clock and debug switch, and keeps
// the uploaded log text so that it can be read back. It keeps what the route controller uploads for
// an order (its state, the driver's position, the route of each state, made from the caller's route
// data or set as the passenger's choice) and answers the share-info, route-restore and
// passenger-position queries from it (car-sharing passengers by sub-order id, an intersection ahead
// with an upload's answer); the push link's log reports (v1/push/log) and the exchange data it
// sends through the host to the order's other party (v1/push/exchange) are kept like every request.
// Later paths are added with handle(path, ...).
package com.amap.sctx.stubs;

import com.amap.sctx.core.CoreConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TsApiServer {
    /** Answers one request of a path with the body to send back. */
    public interface Handler {
        String answer(Call call) throws Exception;
    }

    /** One request: its path (without the leading "/"), its query and form parameters, its headers. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Call(String path, Map<String, String> params, Map<String, String> headers) {
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        /** A value of the X-INFO header ("package=...&diu=..."). */
        public String xInfo(String name) {
            return parse(headers.get("x-info")).get(name);
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final List<String> uploadedLogs = Collections.synchronizedList(new ArrayList<>());
    private volatile Boolean debugSwitch;
    private volatile JSONObject logConfig;

    public TsApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        handle("v1/log/cc", call -> {
            JSONObject data = new JSONObject().put("serverTime", System.currentTimeMillis());
            if (debugSwitch != null) {
                data.put("debug", debugSwitch.booleanValue());
            }
            return ok(data.putOpt("logConfig", logConfig));
        });
        handle("v1/log/upload", call -> {
            JSONArray logs = new JSONArray(call.params.get("logs"));
            for (int i = 0; i < logs.length(); i++) {
                uploadedLogs.add(logs.get(i).toString());
            }
            return ok(new JSONObject().put("count", logs.length()));
        });
        handle("v1/log/chunk", call -> {
            String content = call.params.get("content");
            if (content == null || content.isEmpty()) {
                return fail(20001, "缺少content");
            }
            uploadedLogs.add(content);
            return ok(new JSONObject().put("size", content.length()));
        });
        handle("v1/aos/route/userinfo", call -> {
            if (call.params.get("orderID") == null || call.params.get("orderID").isEmpty()) {
                return fail(20001, "缺少orderID");
            }
            // The adiu is the asking device's id.
            return ok(new JSONObject().put("adiu", call.xInfo("diu")));
        });
        handle("v1/sctx/forbidparkingarea", call -> {
            List<double[]> points = points(call.params.get("points"));
            if (points.isEmpty()) {
                return fail(20001, "缺少points");
            }
            // One area: a square of about 60 m around the route's end, where the driver stops.
            double[] end = points.get(points.size() - 1);
            double d = AREA_HALF_SIDE;
            String outline = (end[0] - d) + "," + (end[1] - d) + ";" + (end[0] + d) + "," + (end[1] - d) + ";"
                    + (end[0] + d) + "," + (end[1] + d) + ";" + (end[0] - d) + "," + (end[1] + d);
            return ok(new JSONObject().put("areas", new JSONArray().put(new JSONObject().put("points", outline))));
        });
        handle("v1/sctx/historyaccident", call -> {
            List<double[]> points = points(call.params.get("points"));
            if (points.isEmpty()) {
                return fail(20001, "缺少points");
            }
            // An accident in the middle of each leg of the route.
            JSONArray accidents = new JSONArray();
            for (int i = 1; i < points.size(); i++) {
                double[] a = points.get(i - 1);
                double[] b = points.get(i);
                accidents.put(new JSONObject().put("position", (a[0] + b[0]) / 2 + "," + (a[1] + b[1]) / 2));
            }
            return ok(new JSONObject().put("accidents", accidents));
        });
        handle("v1/upload/driverPosition", call -> {
            if (call.params.get("lat") == null || call.params.get("lng") == null) {
                return fail(20001, "缺少lat或lng");
            }
            return ok(null);
        });
        // The driver's order: what the route controller uploads is kept by order id, the route by
        // order id and state, and the queries answer from it.
        handle("v1/sctx/driver/orderinfo", call -> {
            Map<String, String> order = order(call);
            if (order == null) {
                return fail(20001, "缺少orderId");
            }
            order.put("orderState", call.params.get("orderState"));
            return ok(new JSONObject().put("orderId", call.params.get("orderId")));
        });
        handle("v1/sctx/driver/upload", call -> {
            Map<String, String> order = order(call);
            if (order == null) {
                return fail(20001, "缺少orderId");
            }
            order.put("orderState", call.params.get("orderState"));
            String position = call.params.get("position");
            if (position != null && !position.isEmpty()) {
                order.put("position", position);
            }
            String route = call.params.get("points");
            if (route != null && !route.isEmpty()) {
                routes.put(call.params.get("orderId") + "_" + call.params.get("orderState"),
                        new JSONObject().put("routeNetId", call.params.get("routeNetId")).put("points", route));
            }
            // An intersection ahead is told once, with the next answer.
            return ok(new JSONObject().put("orderId", call.params.get("orderId"))
                    .putOpt("routeIntersectionInfo", intersections.remove(call.params.get("orderId"))));
        });
        handle("v1/sctx/driver/vdc", call -> {
            if (points(call.params.get("position")).isEmpty()) {
                return fail(20001, "缺少position");
            }
            return ok(null);
        });
        handle("v1/sctx/render/state", call -> ok(new JSONObject().put("messageId", call.params.get("messageId"))));
        handle("v1/sctx/driver/selectroute", call -> ok(new JSONObject().put("routeId", call.params.get("routeId"))));
        // The service's route of the order's state: from the driver's last position through the
        // caller's route data ("lon,lat;...") to the pick-up point (to the end in the trip). It
        // becomes the order's route of that state, which a restore then gives.
        handle("v1/sctx/selectroute/query", call -> {
            Map<String, String> order = order(call);
            if (order == null || order.get("position") == null) {
                return fail(30004, "没有司机位置");
            }
            String state = call.params.get("orderState");
            String route = order.get("position") + ";" + call.params.get("routeData") + ";"
                    + call.params.get("3".equals(state) ? "end" : "start");
            try {
                points(route);
            } catch (RuntimeException e) {
                return fail(20001, "路线数据无效");
            }
            setRoute(call.params.get("orderId"), state, route);
            return ok(new JSONObject().put("type", call.params.get("type")).put("points", route));
        });
        handle("v1/sctx/shareinfo", call -> {
            Map<String, String> order = orders.get(String.valueOf(call.params.get("orderId")));
            if (order == null) {
                return fail(30001, "订单不存在");
            }
            JSONObject route = routes.get(call.params.get("orderId") + "_" + order.get("orderState"));
            return ok(new JSONObject().put("orderState", order.get("orderState")).put("position", order.get("position"))
                    .put("routeNetId", route != null ? route.get("routeNetId") : null));
        });
        handle("v1/sctx/route/restore", call -> {
            JSONObject route = routes.get(call.params.get("orderId") + "_" + call.params.get("orderState"));
            return route != null ? ok(route) : fail(30002, "没有可还原的路线");
        });
        handle("v1/sctx/passenger/position", call -> {
            String location = passengers.get(String.valueOf(call.params.get("orderId")));
            Map<String, String> shared = subOrders.get(String.valueOf(call.params.get("orderId")));
            if (location == null && shared == null) {
                return fail(30003, "没有乘客位置");
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> subOrder : shared != null ? shared.entrySet() : Collections.<String, String>emptyMap().entrySet()) {
                list.put(new JSONObject().put("subOrderId", subOrder.getKey()).put("location", subOrder.getValue()));
            }
            return ok(new JSONObject().putOpt("location", location).put("subOrders", list));
        });
        handle("v1/push/log", call -> ok(null));
        handle("v1/push/exchange", call -> ok(null));
    }

    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> routes = new ConcurrentHashMap<>();
    private final Map<String, String> passengers = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> subOrders = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> intersections = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();

    private Map<String, String> order(Call call) {
        String orderId = call.params.get("orderId");
        return orderId == null || orderId.isEmpty() ? null : orders.computeIfAbsent(orderId, id -> new ConcurrentHashMap<>());
    }

    /** The passenger's position of an order, as the passenger side reports it to the host. */
    public void setPassengerPosition(String orderId, double lat, double lng) {
        passengers.put(orderId, lng + "," + lat);
    }

    /** A car-sharing passenger's position of an order, by sub-order id. */
    public void setSubOrderPosition(String orderId, String subOrderId, double lat, double lng) {
        subOrders.computeIfAbsent(orderId, id -> new ConcurrentHashMap<>()).put(subOrderId, lng + "," + lat);
    }

    /** An intersection ahead of an order's driver ({currLoc, nextActions, defActionIdx}), told once. */
    public void setRouteIntersection(String orderId, JSONObject info) {
        intersections.put(orderId, info);
    }

    /** The route ("lon,lat;...") of an order's state, as the passenger side's choice reaches the host. */
    public void setRoute(String orderId, Object orderState, String points) throws Exception {
        routes.put(orderId + "_" + orderState, new JSONObject().put("routeNetId", "host_" + points.hashCode())
                .put("points", points));
    }

    /** The parameters of each request of a path received so far. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> calls = received.get(path);
        if (calls == null) {
            return new ArrayList<>();
        }
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Half the side, in degrees, of a forbidden-parking area. */
    public static final double AREA_HALF_SIDE = 0.0003;

    // "lon,lat;lon,lat;..." as {lon, lat} pairs.
    private static List<double[]> points(String text) {
        List<double[]> points = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return points;
        }
        for (String pair : text.split(";")) {
            String[] parts = pair.split(",");
            points.add(new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])});
        }
        return points;
    }

    public TsApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, "http://127.0.0.1:port/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the SDK's test-server settings (CoreConfig) at this host. */
    public TsApiServer useForSdk() {
        CoreConfig.useTestServer = true;
        CoreConfig.testTsApiUrl = url();
        CoreConfig.testShareApiUrl = url();
        return this;
    }

    /** Adds or replaces the handler of a path such as "v1/log/cc". */
    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    /** Log entries (JSON) and log file batches received so far. */
    public List<String> uploadedLogs() {
        synchronized (uploadedLogs) {
            return new ArrayList<>(uploadedLogs);
        }
    }

    /** The debug switch sent with the log settings; null sends none. */
    public void setDebugSwitch(Boolean on) {
        debugSwitch = on;
    }

    /** The log config sent with the log settings; null sends none. */
    public void setLogConfig(JSONObject config) {
        logConfig = config;
    }

    public static String ok(Object data) throws Exception {
        return new JSONObject().put("errcode", 10000).put("errmsg", "OK").put("data", data == null ? JSONObject.NULL : data).toString();
    }

    public static String fail(int code, String message) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", message).toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        Call call = new Call(path, params, headers);
        received.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>())).add(params);
        Handler handler = handlers.get(path);
        int status = 200;
        String answer;
        try {
            if (handler == null) {
                status = 404;
                answer = "";
            } else if (params.containsKey("scode") && !params.get("scode").equals(scode(call))) {
                answer = fail(10007, "签名不正确");
            } else {
                answer = handler.answer(call);
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().add("gsid", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** MD5 hex of "package:ts:k=v&..." over the parameters other than ts and scode, in key order. */
    private static String scode(Call call) throws Exception {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(call.params).entrySet()) {
            if (e.getKey().equals("ts") || e.getKey().equals("scode")) {
                continue;
            }
            signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        String text = call.xInfo("package") + ":" + call.params.get("ts") + ":" + signed;
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
