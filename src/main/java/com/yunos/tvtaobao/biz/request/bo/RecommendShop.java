/*
 * Parses a recommended-shop object from a search reply; sellerId, shopId and shopName are "" when
 * absent.
 */
package com.yunos.tvtaobao.biz.request.bo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A shop the server recommends for the keyword; utArgs go with its exposure hit.
 */
public class RecommendShop {
    public String sellerId;
    public String shopId;
    public String shopName;
    public Map<String, String> utArgs;

    public static RecommendShop fromJson(JSONObject json) {
        RecommendShop shop = new RecommendShop();
        shop.sellerId = json.optString("sellerId");
        shop.shopId = json.optString("shopId");
        shop.shopName = json.optString("shopName");
        JSONObject args = json.optJSONObject("utArgs");
        if (args != null) {
            // utArgs stays null when the reply has no "utArgs" object. Each value is kept in
            // string form, so a number 3 is stored as "3".
            shop.utArgs = new HashMap<>();
            for (Iterator<String> keys = args.keys(); keys.hasNext(); ) {
                String key = keys.next();
                shop.utArgs.put(key, args.optString(key));
            }
        }
        return shop;
    }
}
