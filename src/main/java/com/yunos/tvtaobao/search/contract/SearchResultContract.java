package com.yunos.tvtaobao.search.contract;

import com.yunos.tvtaobao.biz.request.bo.GoodsSearchResultV2DO;
import com.yunos.tvtaobao.biz.request.bo.RebateBo;

import java.util.List;

/**
 * The goods area: search replies and the rebates for their goods.
 */
public interface SearchResultContract {

    interface View {
        void setSearchResultData(GoodsSearchResultV2DO data);

        /**
         * data is the reply the rebates were asked for; rebates is null when the request failed.
         */
        void setSearchRebateResult(GoodsSearchResultV2DO data, List<RebateBo> rebates);
    }
}
