/*
 * Passes keyword-column requests unchanged to its own BusinessRequest. The hot-word and suggestion
 * lists reach the listener on the main looper, or null when a request fails.
 */
package com.yunos.tvtaobao.search.model;

import com.yunos.tvtaobao.biz.request.BusinessRequest;

import java.util.ArrayList;

public class NewKeySearchModel {
    private final BusinessRequest businessRequest = new BusinessRequest();

    public void requestSearchDiscovery(String type, BusinessRequest.RequestListener<ArrayList<String>> listener) {
        businessRequest.requestSearchDiscovery(type, listener);
    }

    public void requestAssociateWord(String utdid, String text, BusinessRequest.RequestListener<ArrayList<String>> listener) {
        businessRequest.requestAssociateWord(utdid, text, listener);
    }
}
