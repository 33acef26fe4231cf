/*
 * Stand-in for the search server the app's BusinessRequest talks to, which can't be had here: a
 * small HTTP server (com.sun.net.httpserver) on the loopback address and a free port, answering
 * from catalog.json beside this file.
 *
 * Wire format (all replies are UTF-8 JSON but the images):
 *   GET  /hotwords?type=T            {"words": [hot word, ...]}
 *   GET  /suggest?q=TEXT&utdid=ID    {"words": [keyword, ...]}  keywords whose text or pinyin
 *                                    starts with TEXT, any case
 *   GET  /search?q=K&page=P&pageSize=N[&sort=sales]&tmall=true|false&path=PATH
 *        {"keyword": K, "sort": "sales" or "", "tmall": bool, "page": P, "hasNext": bool,
 *         "goods": [{"itemId", "title", "shopId", "shopTitle", "imgUrl", "tagPicUrl", "tagNames",
 *                    "wmPrice", "soldText", "type", "sdkurl", "eurl"}, ...],
 *         "shop": {"shopId", "sellerId", "shopName", "utArgs": {...}}  (page 1 only, if any)}
 *        goods whose title contains K or whose keywords hold K; tmall=true keeps Tmall goods
 *        only; sort=sales orders by units sold, most first
 *   POST /rebate?path=PATH  body [{"itemId", "price"}, ...]
 *        {"rebates": [{"itemId", "coupon", "couponMessage"}, ...]}  for each posted price of at
 *        least rebate.minPrice, a coupon of price x rebate.rate
 *   GET  /img/tag                    the Tmall tag icon (PNG)
 *   GET  /img/ANY                    the goods placeholder image (PNG)
 */
package searchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchServer {
    private final HttpServer server;
    private final JSONObject catalog;
    private final String address;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private SearchServer() throws Exception {
        catalog = new JSONObject(new String(resource("catalog.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        address = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts a server on a free loopback port.
     */
    public static SearchServer start() throws Exception {
        return new SearchServer();
    }

    /**
     * The base address to give the app, e.g. http://127.0.0.1:PORT.
     */
    public String getAddress() {
        return address;
    }

    /**
     * The path and decoded query of each request served so far, oldest first.
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String decodedQuery = exchange.getRequestURI().getQuery();
        requests.add(path + (decodedQuery == null ? "" : "?" + decodedQuery));
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/img/")) {
                reply(exchange, 200, "image/png", resource(path.equals("/img/tag") ? "tag.png" : "goods.png"));
                return;
            }
            JSONObject body;
            if (path.equals("/hotwords")) {
                body = new JSONObject().put("words", catalog.getJSONArray("hotWords"));
            } else if (path.equals("/suggest")) {
                body = new JSONObject().put("words", suggest(query.get("q")));
            } else if (path.equals("/search")) {
                body = search(query);
            } else if (path.equals("/rebate")) {
                body = rebate(new JSONArray(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONArray suggest(String text) throws Exception {
        JSONArray words = new JSONArray();
        String prefix = text == null ? "" : text.toLowerCase(Locale.ROOT);
        JSONArray keywords = catalog.getJSONArray("keywords");
        for (int i = 0; i < keywords.length() && !prefix.isEmpty(); i++) {
            JSONObject keyword = keywords.getJSONObject(i);
            String word = keyword.getString("word");
            if (word.toLowerCase(Locale.ROOT).startsWith(prefix) || keyword.getString("pinyin").startsWith(prefix)) {
                words.put(word);
            }
        }
        return words;
    }

    private JSONObject search(Map<String, String> query) throws Exception {
        String keyword = query.containsKey("q") ? query.get("q") : "";
        String sort = query.containsKey("sort") ? query.get("sort") : "";
        boolean tmall = Boolean.parseBoolean(query.get("tmall"));
        int page = Math.max(1, Integer.parseInt(query.get("page")));
        int pageSize = Math.max(1, Integer.parseInt(query.get("pageSize")));

        List<JSONObject> found = new ArrayList<>();
        JSONArray goods = catalog.getJSONArray("goods");
        String lower = keyword.toLowerCase(Locale.ROOT);
        for (int i = 0; i < goods.length() && !keyword.isEmpty(); i++) {
            JSONObject item = goods.getJSONObject(i);
            boolean match = item.getString("title").toLowerCase(Locale.ROOT).contains(lower)
                    || contains(item.getJSONArray("keywords"), keyword);
            if (match && (!tmall || item.getBoolean("tmall"))) {
                found.add(item);
            }
        }
        if ("sales".equals(sort)) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Integer.compare(b.optInt("sold"), a.optInt("sold"));
                }
            });
        }
        int from = Math.min(found.size(), (page - 1) * pageSize);
        int to = Math.min(found.size(), from + pageSize);
        JSONArray list = new JSONArray();
        for (JSONObject item : found.subList(from, to)) {
            list.put(toGoods(item));
        }
        JSONObject result = new JSONObject()
                .put("keyword", keyword).put("sort", sort).put("tmall", tmall)
                .put("page", page).put("hasNext", to < found.size()).put("goods", list);
        JSONArray shops = catalog.getJSONArray("shops");
        for (int i = 0; i < shops.length() && page == 1; i++) {
            JSONObject shop = shops.getJSONObject(i);
            if (contains(shop.getJSONArray("keywords"), keyword)) {
                result.put("shop", new JSONObject().put("shopId", shop.getString("shopId"))
                        .put("sellerId", shop.getString("sellerId")).put("shopName", shop.getString("shopName"))
                        .put("utArgs", new JSONObject().put("keyword", keyword)));
                break;
            }
        }
        return result;
    }

    private JSONObject toGoods(JSONObject item) throws Exception {
        String itemId = item.getString("itemId");
        return new JSONObject()
                .put("itemId", itemId)
                .put("title", item.getString("title"))
                .put("shopId", item.getString("shopId"))
                .put("shopTitle", item.getString("shopTitle"))
                .put("imgUrl", address + "/img/" + itemId)
                .put("tagPicUrl", item.getBoolean("tmall") ? address + "/img/tag" : "")
                .put("tagNames", item.getJSONArray("tags"))
                .put("wmPrice", item.getString("price"))
                .put("soldText", "已售" + item.getInt("sold") + "件")
                .put("type", item.optString("type"))
                .put("sdkurl", item.optString("sdkurl"))
                .put("eurl", item.optString("eurl"));
    }

    private JSONObject rebate(JSONArray posted) throws Exception {
        JSONObject rule = catalog.getJSONObject("rebate");
        JSONArray rebates = new JSONArray();
        for (int i = 0; i < posted.length(); i++) {
            JSONObject item = posted.getJSONObject(i);
            double price = Double.parseDouble(item.getString("price"));
            if (price >= rule.getDouble("minPrice")) {
                rebates.put(new JSONObject().put("itemId", item.getString("itemId"))
                        .put("coupon", String.format(Locale.ROOT, "¥%.2f", price * rule.getDouble("rate")))
                        .put("couponMessage", rule.getString("message")));
            }
        }
        return new JSONObject().put("rebates", rebates);
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = SearchServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing " + name);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
