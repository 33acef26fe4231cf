/*
 * Turns each call into a URI made of Config.getServerAddress(), one path segment and query
 * parameters, then hands it to send. send runs fetch on a shared thread pool, parses the JSON
 * reply with a per-request Parser, and posts the result to the listener on the main looper. The
 * public methods differ only in path, parameters, body and parser. Only the rebate request carries
 * a body and so is a POST.
 */
package com.yunos.tvtaobao.biz.request;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.yunos.tv.core.config.Config;
import com.yunos.tvtaobao.biz.request.bo.GoodsSearchResultV2DO;
import com.yunos.tvtaobao.biz.request.bo.RebateBo;
import com.zhiping.dev.android.logger.ZpLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the search server at Config.getServerAddress(). Each request runs off the main thread
 * and its result is handed to the listener on the main looper; a failed request hands over null.
 */
public class BusinessRequest {
    private static final String TAG = "BusinessRequest";
    private static final int TIMEOUT = 10000;
    /**
     * Static, so every BusinessRequest instance shares it. The cached pool starts threads as
     * needed and reuses idle ones, so concurrent requests do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface RequestListener<T> {
        void onRequestDone(T data);
    }

    private interface Parser<T> {
        /**
         * Allowed to throw; send catches any exception and hands null to the listener instead.
         */
        T parse(JSONObject json) throws Exception;
    }

    /**
     * The "words" list of a hot-word or suggestion reply.
     */
    private static final Parser<ArrayList<String>> WORDS = new Parser<ArrayList<String>>() {
        @Override
        public ArrayList<String> parse(JSONObject json) {
            return toStrings(json.optJSONArray("words"));
        }
    };

    /**
     * Hot words ("搜索发现") of the given type.
     */
    public void requestSearchDiscovery(String type, RequestListener<ArrayList<String>> listener) {
        Uri uri = baseUri("hotwords").appendQueryParameter("type", type).build();
        send(uri, null, WORDS, listener);
    }

    /**
     * Keywords suggested for the typed text.
     */
    public void requestAssociateWord(String utdid, String text, RequestListener<ArrayList<String>> listener) {
        // appendQueryParameter percent-encodes the text, so non-ASCII keywords and spaces travel
        // intact.
        Uri uri = baseUri("suggest").appendQueryParameter("q", text).appendQueryParameter("utdid", utdid).build();
        send(uri, null, WORDS, listener);
    }

    /**
     * One page of goods for the keyword; a null sortField keeps the default order.
     */
    public void requestSearchProduct(String keyword, int pageSize, int pageNum, String sortField, String path,
                                     boolean isTmall, RequestListener<GoodsSearchResultV2DO> listener) {
        // For keyword "k", pageSize 20, pageNum 2 and isTmall false this gives
        // /search?q=k&pageSize=20&page=2&tmall=false&path=…, and &sort= is added only when
        // sortField is not null.
        Uri.Builder builder = baseUri("search")
                .appendQueryParameter("q", keyword)
                .appendQueryParameter("pageSize", String.valueOf(pageSize))
                .appendQueryParameter("page", String.valueOf(pageNum))
                .appendQueryParameter("tmall", String.valueOf(isTmall))
                .appendQueryParameter("path", path);
        if (sortField != null) {
            builder.appendQueryParameter("sort", sortField);
        }
        send(builder.build(), null, new Parser<GoodsSearchResultV2DO>() {
            @Override
            public GoodsSearchResultV2DO parse(JSONObject json) {
                return GoodsSearchResultV2DO.fromJson(json);
            }
        }, listener);
    }

    /**
     * Rebates for goods, posted as the JSON array [{"itemId", "price"}, ...].
     */
    public void requestSearchProductRebate(String goodsJson, String path, RequestListener<List<RebateBo>> listener) {
        Uri uri = baseUri("rebate").appendQueryParameter("path", path).build();
        // Passing goodsJson as the body makes fetch POST it, while path still travels in the query
        // string.
        send(uri, goodsJson, new Parser<List<RebateBo>>() {
            @Override
            public List<RebateBo> parse(JSONObject json) {
                List<RebateBo> rebates = new ArrayList<>();
                JSONArray array = json.optJSONArray("rebates");
                // A reply without a "rebates" array gives an empty list rather than null; null
                // reaches the listener only when send's try fails.
                for (int i = 0; array != null && i < array.length(); i++) {
                    rebates.add(RebateBo.fromJson(array.optJSONObject(i)));
                }
                return rebates;
            }
        }, listener);
    }

    private static Uri.Builder baseUri(String api) {
        // appendPath adds to any path already in the address, so an address with a path prefix
        // keeps it ahead of the api segment.
        return Uri.parse(Config.getServerAddress()).buildUpon().appendPath(api);
    }

    private static ArrayList<String> toStrings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * GET, or POST of body when it is not null; the reply is parsed off the main thread.
     */
    private static <T> void send(final Uri uri, final String body, final Parser<T> parser,
                                 final RequestListener<T> listener) {
        // Bound to the main looper rather than the caller's thread, so send may be called from any
        // thread and listeners always run on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    // Network errors, non-200 replies, malformed JSON and parser exceptions all
                    // end here and leave result null.
                    result = parser.parse(new JSONObject(fetch(uri.toString(), body)));
                } catch (Exception e) {
                    ZpLogger.e(TAG, "request " + uri + " failed: " + e);
                }
                final T data = result;
                // Posted on failure too, so the listener gets exactly one call for each request
                // that reaches this point.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestDone(data);
                    }
                });
            }
        });
    }

    private static String fetch(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // setDoOutput must come before getOutputStream. Writing the body is what sends the
            // request as a POST.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getResponseCode completes the exchange. Any status other than 200, including other
            // 2xx codes, is treated as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream. Collecting all bytes before decoding keeps
            // multi-byte UTF-8 characters that span two 4096-byte chunks intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on both success and exception, so the connection is released either way.
            connection.disconnect();
        }
    }
}
