/*
 * Holds one goods entry parsed by fromJson. Every string field is "" when absent from the reply,
 * and tagNames is always a list, possibly empty. rebateBo is not read from the reply: it stays
 * null until setRebateBo attaches one, which makes it the only field that can change after
 * parsing.
 */
package com.yunos.tvtaobao.biz.request.bo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One goods entry of a search reply. Type "ztc" marks an ad, which opens through sdkurl and eurl.
 */
public class SearchedGoods {
    private String itemId;
    private String shopId;
    private String title;
    private String shopTitle;
    private String imgUrl;
    private String tagPicUrl;
    private List<String> tagNames;
    private String wmPrice;
    private String soldText;
    private String type;
    private String sdkurl;
    private String eurl;
    private RebateBo rebateBo;

    public static SearchedGoods fromJson(JSONObject json) {
        SearchedGoods goods = new SearchedGoods();
        goods.itemId = json.optString("itemId");
        goods.shopId = json.optString("shopId");
        goods.title = json.optString("title");
        goods.shopTitle = json.optString("shopTitle");
        goods.imgUrl = json.optString("imgUrl");
        goods.tagPicUrl = json.optString("tagPicUrl");
        goods.wmPrice = json.optString("wmPrice");
        goods.soldText = json.optString("soldText");
        goods.type = json.optString("type");
        goods.sdkurl = json.optString("sdkurl");
        goods.eurl = json.optString("eurl");
        // A fresh list on every parse, so callers never see null even when the reply has no tags.
        goods.tagNames = new ArrayList<>();
        JSONArray tags = json.optJSONArray("tagNames");
        // A "tagNames" value that is missing or is not an array counts as no tags.
        for (int i = 0; tags != null && i < tags.length(); i++) {
            goods.tagNames.add(tags.optString(i));
        }
        return goods;
    }

    public String getItemId() {
        return itemId;
    }

    public String getShopId() {
        return shopId;
    }

    public String getTitle() {
        return title;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTagPicUrl() {
        return tagPicUrl;
    }

    public List<String> getTagNames() {
        return tagNames;
    }

    public String getWmPrice() {
        return wmPrice;
    }

    public String getSoldText() {
        return soldText;
    }

    public String getType() {
        return type;
    }

    public String getSdkurl() {
        return sdkurl;
    }

    public String getEurl() {
        return eurl;
    }

    public RebateBo getRebateBo() {
        return rebateBo;
    }

    /**
     * This is the only mutator. A RebateBo from requestSearchProductRebate can be attached here
     * after the goods have been parsed.
     */
    public void setRebateBo(RebateBo rebateBo) {
        this.rebateBo = rebateBo;
    }
}
