package com.yunos.tvtaobao.biz.request.bo;

import org.json.JSONObject;

/**
 * The rebate of one goods entry: the coupon amount and the line shown beside it.
 */
public class RebateBo {
    private String itemId;
    private String coupon;
    private String couponMessage;

    public static RebateBo fromJson(JSONObject json) {
        RebateBo rebate = new RebateBo();
        rebate.itemId = json.optString("itemId");
        rebate.coupon = json.optString("coupon");
        rebate.couponMessage = json.optString("couponMessage");
        return rebate;
    }

    public String getItemId() {
        return itemId;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getCouponMessage() {
        return couponMessage;
    }
}
