/*
 * Passes search-result requests from the view to the model and returns the replies to the view.
 * One call asks for a page of goods. The other asks for rebates on goods already received. The
 * rebate call hands the goods page it was made for back to the view together with the reply, so
 * the view can pair the rebates with that page.
 */
package com.yunos.tvtaobao.search.presenter;

import android.content.Context;

import com.yunos.tvtaobao.biz.request.BusinessRequest;
import com.yunos.tvtaobao.biz.request.bo.GoodsSearchResultV2DO;
import com.yunos.tvtaobao.biz.request.bo.RebateBo;
import com.yunos.tvtaobao.search.contract.SearchResultContract;
import com.yunos.tvtaobao.search.model.SearchResultModel;

import java.util.List;

public class SearchResultPresenter {
    private final SearchResultModel model;
    private final SearchResultContract.View view;

    public SearchResultPresenter(SearchResultModel model, SearchResultContract.View view) {
        this.model = model;
        this.view = view;
    }

    /**
     * Asks for one page of goods. The ad count and interval, category, source and the two options
     * before isTmall are not taken by the search server, so they are not sent. A failed request
     * shows nothing new.
     */
    public void requestSearchProduct(Context context, String keyword, int pageSize, int pageNum, int ztcC,
                                     int ztcInterval, String sortField, String category, String from, String path,
                                     boolean option1, boolean option2, boolean isTmall) {
        model.requestSearchProduct(keyword, pageSize, pageNum, sortField, path, isTmall,
                new BusinessRequest.RequestListener<GoodsSearchResultV2DO>() {
                    @Override
                    public void onRequestDone(GoodsSearchResultV2DO data) {
                        if (data != null) {
                            view.setSearchResultData(data);
                        }
                    }
                });
    }

    /**
     * goodsJson describes the goods to price. data is not sent; it is returned with the reply. The
     * rebates are passed to the view exactly as received, with no null check, so the view sees a
     * null list as it comes.
     */
    public void requestSearchProductRebate(String goodsJson, String path, final GoodsSearchResultV2DO data,
                                           Context context) {
        model.requestSearchProductRebate(goodsJson, path, new BusinessRequest.RequestListener<List<RebateBo>>() {
            @Override
            public void onRequestDone(List<RebateBo> rebates) {
                view.setSearchRebateResult(data, rebates);
            }
        });
    }
}
