/*
 * Passes goods and rebate requests unchanged to its own BusinessRequest. The search reply and the
 * rebate list each reach the listener on the main looper, or null when the request failed.
 */
package com.yunos.tvtaobao.search.model;

import com.yunos.tvtaobao.biz.request.BusinessRequest;
import com.yunos.tvtaobao.biz.request.bo.GoodsSearchResultV2DO;
import com.yunos.tvtaobao.biz.request.bo.RebateBo;

import java.util.List;

public class SearchResultModel {
    private final BusinessRequest businessRequest = new BusinessRequest();

    public void requestSearchProduct(String keyword, int pageSize, int pageNum, String sortField, String path,
                                     boolean isTmall, BusinessRequest.RequestListener<GoodsSearchResultV2DO> listener) {
        businessRequest.requestSearchProduct(keyword, pageSize, pageNum, sortField, path, isTmall, listener);
    }

    /**
     * goodsJson goes out as the POST body, a JSON array with one itemId and price object per goods
     * entry.
     */
    public void requestSearchProductRebate(String goodsJson, String path, BusinessRequest.RequestListener<List<RebateBo>> listener) {
        businessRequest.requestSearchProductRebate(goodsJson, path, listener);
    }
}
