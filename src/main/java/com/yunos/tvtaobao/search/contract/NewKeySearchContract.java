package com.yunos.tvtaobao.search.contract;

import java.util.ArrayList;

/**
 * The keyword column: history, hot words and suggestions.
 */
public interface NewKeySearchContract {

    interface View {
        void setSearchHistoryData(ArrayList<String> keywordList, boolean isSelectImmediately);

        void setSearchHistoryNoData(boolean isSelectImmediately);

        void setSearchDiscoveryData(ArrayList<String> keywordList);

        void setSearchDiscoveryNoData();

        /**
         * keyword is the text the suggestions were asked for.
         */
        void setAssociateWord(String keyword, ArrayList<String> associate);
    }
}
