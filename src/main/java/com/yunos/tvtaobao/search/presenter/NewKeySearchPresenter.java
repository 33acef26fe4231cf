/*
 * Connects the keyword search view to its model and to the saved search history. Suggestions and
 * discovery words come back through request callbacks. History is read at once from the DAO's
 * cursor. The presenter holds one cursor at a time: getSearchHistory closes the previous one
 * before it queries again, and setCursorClose releases the last one when the screen is done with
 * it.
 */
package com.yunos.tvtaobao.search.presenter;

import android.content.Context;
import android.database.Cursor;

import com.yunos.tvtaobao.biz.request.BusinessRequest;
import com.yunos.tvtaobao.search.contract.NewKeySearchContract;
import com.yunos.tvtaobao.search.model.NewKeySearchModel;
import com.yunos.tvtaobao.search.sqlite.SearchHistoryDao;

import java.util.ArrayList;

public class NewKeySearchPresenter {
    private final NewKeySearchModel model;
    private final NewKeySearchContract.View view;
    private final SearchHistoryDao searchHistoryDao;
    /**
     * The last history cursor. It stays open after getSearchHistory returns, until the next read
     * or setCursorClose.
     */
    private Cursor cursor;

    public NewKeySearchPresenter(Context context, NewKeySearchModel model, NewKeySearchContract.View view,
                                 SearchHistoryDao searchHistoryDao) {
        this.model = model;
        this.view = view;
        this.searchHistoryDao = searchHistoryDao;
    }

    /**
     * The reply names the text it answers, so the view can drop it once the input has moved on. A
     * failed request counts as no suggestions.
     */
    public void requestAssociateWord(Context context, String utdid, final String text) {
        model.requestAssociateWord(utdid, text, new BusinessRequest.RequestListener<ArrayList<String>>() {
            @Override
            public void onRequestDone(ArrayList<String> data) {
                view.setAssociateWord(text, data == null ? new ArrayList<String>() : data);
            }
        });
    }

    /**
     * Discovery words for the given type. A null or empty reply is sent to the view as the no-data
     * case, so the view is told either way.
     */
    public void requestSearchDiscovery(String type, Context context) {
        model.requestSearchDiscovery(type, new BusinessRequest.RequestListener<ArrayList<String>>() {
            @Override
            public void onRequestDone(ArrayList<String> data) {
                if (data != null && !data.isEmpty()) {
                    view.setSearchDiscoveryData(data);
                } else {
                    view.setSearchDiscoveryNoData();
                }
            }
        });
    }

    /**
     * Reads the history, newest first, and hands it to the view.
     */
    public void getSearchHistory(boolean isSelectImmediately) {
        // The earlier read's cursor is closed before the field is replaced, so at most one stays
        // open.
        setCursorClose();
        cursor = searchHistoryDao.queryHistory();
        ArrayList<String> history = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column 0 is "history", the only column queryHistory selects.
            history.add(cursor.getString(0));
        }
        // isSelectImmediately is passed through unchanged on both branches. Only the presence of
        // rows decides which view method runs.
        if (history.isEmpty()) {
            view.setSearchHistoryNoData(isSelectImmediately);
        } else {
            view.setSearchHistoryData(history, isSelectImmediately);
        }
    }

    public void setCursorClose() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
