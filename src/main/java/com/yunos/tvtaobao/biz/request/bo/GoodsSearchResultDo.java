package com.yunos.tvtaobao.biz.request.bo;

/**
 * The goods of one search reply, never null.
 */
public class GoodsSearchResultDo {
    protected SearchedGoods[] goodList = new SearchedGoods[0];

    public SearchedGoods[] getGoodList() {
        return goodList;
    }
}
