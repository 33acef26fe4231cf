/*
 * Parses one search reply into its conditions, paging flag, goods and optional shop. Absent
 * strings become "", absent flags become false, and an absent page number becomes 1.
 */
package com.yunos.tvtaobao.biz.request.bo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a search reply with the conditions it answers (keyword, sort, Tmall only, page),
 * whether a next page exists, and the recommended shop if any.
 */
public class GoodsSearchResultV2DO extends GoodsSearchResultDo {
    private String keyword;
    private String sort;
    private boolean tmall;
    private boolean hasNextPage;
    private int currentPageNo;
    private RecommendShop recommendShop;

    public static GoodsSearchResultV2DO fromJson(JSONObject json) {
        GoodsSearchResultV2DO result = new GoodsSearchResultV2DO();
        result.keyword = json.optString("keyword");
        result.sort = json.optString("sort");
        result.tmall = json.optBoolean("tmall");
        result.hasNextPage = json.optBoolean("hasNext");
        // Falls back to 1 when "page" is missing or not a number.
        result.currentPageNo = json.optInt("page", 1);
        JSONArray goods = json.optJSONArray("goods");
        // Without a "goods" array the inherited empty array stays, so getGoodList never returns
        // null. An empty array likewise gives length 0.
        if (goods != null) {
            result.goodList = new SearchedGoods[goods.length()];
            for (int i = 0; i < goods.length(); i++) {
                result.goodList[i] = SearchedGoods.fromJson(goods.optJSONObject(i));
            }
        }
        JSONObject shop = json.optJSONObject("shop");
        // recommendShop stays null when the reply has no "shop" object.
        if (shop != null) {
            result.recommendShop = RecommendShop.fromJson(shop);
        }
        return result;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSort() {
        return sort;
    }

    public boolean isTmall() {
        return tmall;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public int getCurrentPageNo() {
        return currentPageNo;
    }

    public RecommendShop getRecommendShop() {
        return recommendShop;
    }
}
