/*
 * Runs a TV search screen made of three panes inside a horizontally sliding container: an
 * on-screen keyboard, a keyword list and a goods-results fragment. Typed text is debounced into
 * association-word requests to the presenter. The presenter's callbacks (history, hot words,
 * suggestions) are merged into one adapter, and selecting a keyword is debounced into selectKey,
 * which creates the goods fragment on first use and hands it the keyword. A SlideView focus
 * interceptor and a custom layout manager move focus between panes. Fields such as currentKeyPos
 * and currentFocusGoodsView remember the last keyword and goods card so focus returns to them; all
 * of this runs through one main-thread Handler.
 */
package com.yunos.tvtaobao.search.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvotra.lib.keyboard.KeyboardContainer;
import com.zalriria.android.venuewares.essence.EssenceGoodsCardV3;
import com.ut.device.UTDevice;
import com.yunos.tv.core.config.TvOptionsChannel;
import com.yunos.tv.core.config.TvOptionsConfig;
import com.yunos.tv.core.util.IntentDataUtil;
import com.yunos.tv.core.util.Utils;
import com.yunos.tvtaobao.biz.base.BaseMVPActivity;
import com.yunos.tvtaobao.newsearch.adapter.KeywordsAdapter;
import com.yunos.tvtaobao.newsearch.fragment.SearchGoodsFragment;
import com.yunos.tvtaobao.newsearch.view.KeySearchListView;
import com.yunos.tvtaobao.newsearch.view.RecommendShopView;
import com.yunos.tvtaobao.newsearch.view.SearchGoodsRecyclerView;
import com.yunos.tvtaobao.newsearch.view.SlideView;
import com.yunos.tvtaobao.search.R;
import com.yunos.tvtaobao.search.contract.NewKeySearchContract;
import com.yunos.tvtaobao.search.model.NewKeySearchModel;
import com.yunos.tvtaobao.search.presenter.NewKeySearchPresenter;
import com.yunos.tvtaobao.search.sqlite.SearchHistoryDao;
import com.yunos.tvtaobao.search.sqlite.SearchHistoryDbHelper;
import com.zhiping.dev.android.logger.ZpLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the View side of the keyword-search contract: the presenter built in createPresenter
 * calls back into the set...Data / set...NoData methods below, each of which rebuilds the adapter
 * from the three keyword lists.
 */
public class NewSearchResultActivity extends BaseMVPActivity<NewKeySearchPresenter> implements NewKeySearchContract.View {
    private KeyboardContainer keyBoard;
    private SlideView slideView;
    private ViewGroup goodContainer;
    private KeySearchListView keywordList;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private LinearLayoutManager lm;
    /**
     * currentKey is the keyword whose results the goods pane is showing; targetKey is the latest
     * selected keyword still waiting for selectKey. selectKey reloads goods only when the two
     * differ.
     */
    private String currentKey;
    private String targetKey;
    /**
     * These three lists are handed to the adapter together on every refresh; a section with no
     * data is passed as null (history, hot words) or as an emptied list (suggestions).
     */
    private List<String> history;
    private List<String> hotWords;
    private List<String> suggests;
    private Handler handler;
    private KeywordsAdapter adapter;
    SearchHistoryDao searchHistoryDao;

    /**
     * currentFocusKeyView is the keyword row that had focus when focus moved into the goods pane,
     * and back navigation returns to it; currentFocusGoodsView and its position remember the last
     * goods card, with -1 meaning none.
     */
    private View currentFocusKeyView = null;
    private View currentFocusGoodsView = null;
    /**
     * focusKeyItem is the keyboard key that had focus before moving right into the list, so moving
     * left can land on it again.
     */
    private View focusKeyItem = null;
    private int currentFocusGoodsViewPosition = -1;
    /**
     * currentKeyPos is the adapter position of the highlighted keyword, and -1 means nothing is
     * selected yet; targetKeyPos is the position paired with targetKey until selectKey copies it
     * over.
     */
    private int currentKeyPos = -1;
    private int targetKeyPos = -1;

    SearchGoodsFragment searchGoodsFragment;
    public static final String TAG = NewSearchResultActivity.class.getSimpleName();
    private LinearLayout scrollContainer;

    /**
     * Passed to getSearchHistory in onResume; it is true for the first resume only.
     */
    boolean firstResume = true;

    private int selectedKeywordPosition = -1;

    /**
     * Posted 200 ms after a non-reset keyword selection and cancelled by every newer selection, so
     * moving quickly through the list loads goods only for the keyword where focus stops.
     */
    private Runnable searchFragmentRunnable = new Runnable() {

        @Override
        public void run() {
            selectKey();
        }
    };

    /**
     * Runs 50 ms after the last keystroke. Non-empty input asks the presenter for association
     * words for the text now in the keyboard. Empty input drops the suggestions and falls back to
     * history and hot words with the default keyword.
     */
    private Runnable suggestRunnable = new Runnable() {

        @Override
        public void run() {
            if (!TextUtils.isEmpty(keyBoard.getInputText())) {
                mPresenter.requestAssociateWord(NewSearchResultActivity.this, UTDevice.getUtdid(NewSearchResultActivity.this), keyBoard.getInputText());
            } else {
                keywordList.stopScroll();
                try {
                    if (suggests != null) {
                        suggests.clear();
                    }
                    adapter.setData(history, hotWords, suggests, false);
                    adapter.notifyDataSetChanged();
                    // Clearing the selection before posting selectDefaultKeywordRunnable lets the
                    // adapter choose a default. A pending keyword search is cancelled so it cannot
                    // load results for a suggestion that is gone.
                    currentKeyPos = -1;
                    handler.removeCallbacks(selectDefaultKeywordRunnable);
                    handler.removeCallbacks(searchFragmentRunnable);
                    handler.postDelayed(selectDefaultKeywordRunnable, 100);
                } catch (Throwable e) {
                }
            }
        }
    };
    /**
     * Scrolls the keyword list back to its first row and lets the adapter pick its default entry.
     * Callers always cancel any pending copy first, so only one runs.
     */
    private Runnable selectDefaultKeywordRunnable = new Runnable() {

        @Override
        public void run() {
            lm.scrollToPositionWithOffset(0, 0);
            adapter.selectDefaultSuggest();
        }
    };

    protected int provideContentViewId() {
        return R.layout.activity_new_search_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the caller's "from" extra and the SEARCH channel in the shared TV options config
        // as soon as the activity is created.
        TvOptionsConfig.setTvOptionVoiceSystem(getIntent().getStringExtra("from"));
        TvOptionsConfig.setTvOptionsChannel(TvOptionsChannel.SEARCH);
        handler = new Handler();
        keyBoard = findViewById(R.id.keyboard);
        slideView = findViewById(R.id.slideView);
        scrollContainer = findViewById(R.id.scrollContainer);
        goodContainer = findViewById(R.id.fl_right_layout);
        keyBoard.setButtonClickListerForUT(new KeyboardContainer.ButtonClickListerForUT(){

            @Override
            public void onBackButtonClicked() {
                Utils.utControlHit("button_back", getPageProperties());
            }

            @Override
            public void onClearButtonClicked() {
                Utils.utControlHit("button_clear", getPageProperties());
            }
        });
        keyBoard.setKeyboardSelector(getResources().getDrawable(R.drawable.keyboard_selector));
        keyBoard.setBtnSelector(getResources().getDrawable(R.drawable.keypad_btn_selector));
        keywordList = findViewById(R.id.listView);
        fragmentManager = getFragmentManager();

        // The vertical layout manager for the keyword list centres the focused row and stops focus
        // from leaving the list at its ends.
        lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
                super.onRequestChildFocus(parent, state, child, focused);
                // keep the focused child vertically centred
                int childHeight = child.getHeight();
                // Worked example: a RecyclerView of 600 px after padding and a 100 px child give
                // delta 250; a child whose top is 400 gives wantedDelta 150, so the list scrolls
                // 150 px and the child's top ends at 250. Returning true tells RecyclerView that
                // the scroll has already been handled.
                int parentHeight = parent.getHeight() - getPaddingTop() - getPaddingBottom();
                int delta = parentHeight / 2 - childHeight / 2;
                int currentTop = child.getTop();
                int wantedDelta = currentTop - delta;
                if (wantedDelta != 0) {
                    parent.smoothScrollBy(0, wantedDelta);
                }
                return true;
            }

            @Override
            public View onInterceptFocusSearch(View focused, int direction) {
                if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
                    // The position comes from the focused view itself when it is a direct row, or
                    // else from its parent, for focusables nested inside a row. When that parent
                    // is not a row, getPosition throws, the exception is swallowed and the
                    // position stays -1.
                    int position = -1;
                    if (focused.getParent() == keywordList) {
                        position = getPosition(focused);
                    } else if (focused.getParent() instanceof View) {
                        try {
                            position = getPosition((View) focused.getParent());
                        } catch (Exception e) {

                        }
                    }
                    boolean intercept = false;
                    // Returning the focused view keeps focus in place. Up is blocked on an
                    // ImageView in row 0, and on a TextView in row 1 when row 0 has nothing
                    // focusable. Down is blocked on the last row.
                    if (direction == View.FOCUS_UP) {
                        if ((focused instanceof ImageView) && (position == 0)) {
                            intercept = true;
                        } else if ((focused instanceof TextView) && (position == 1) && (!keywordList.getChildAt(0).hasFocusable())) {
                            intercept = true;
                        }
                    } else {
                        if (position == getItemCount() - 1) {
                            intercept = true;
                        }
                    }
                    if (intercept) {
                        return focused;
                    }
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
        };

        keyBoard.setInputTextWatcher(new KeyboardContainer.InputTextWatcher() {

            @Override
            public void onTextChanged(KeyboardContainer keyboardContainer, String text) {
                // Each keystroke cancels the pending request and restarts the 50 ms timer, so
                // association words are requested only for the text left after typing pauses.
                handler.removeCallbacks(suggestRunnable);
                handler.postDelayed(suggestRunnable, 50);
            }

        });

        slideView.setFocusIntercepter(new SlideView.FocusIntercepter() {

            @Override
            public View getNextFocusChildren(SlideView parent, int direction,
                                             View focused, View defaultView) {
                // Every case that sets no override returns the framework's choice, defaultView,
                // unchanged.
                View nextFocus = defaultView;
                if (keyBoard.hasFocus()) {
                    // Moving right out of the keyboard is handled here when focus is on the back
                    // button, or when the default target lies outside the keyboard. The list row
                    // gets focus only if the list has something focusable; otherwise focus stays
                    // on the current key.
                    if (direction == View.FOCUS_RIGHT && (focused == keyBoard.getBackButton() || !isDescendant(defaultView, keyBoard))) {
                        if (keywordList.hasFocusable()) {
                            focusKeyItem = keyBoard.findFocus();
                            //获取到滚动位置
                            parent.smoothScrollTo(keywordList.getLeft(), 0);
                            adapter.setFocusState(true);
                            // The highlighted keyword row wins. With no selection, the first
                            // focusable TextView row is used. If the selected row is scrolled
                            // off-screen, findViewByPosition returns null and the default target
                            // stays.
                            if (currentKeyPos > -1) {
                                View selectView = lm.findViewByPosition(currentKeyPos);
                                if (selectView != null && selectView.hasFocusable()) {
                                    nextFocus = selectView;
                                }
                            } else if (currentKeyPos == -1) {
                                for (int i = 0; i < keywordList.getChildCount(); i++) {
                                    View view = keywordList.getChildAt(i);
                                    if ((view instanceof TextView) && view.isFocusable()) {
                                        nextFocus = view;
                                        break;
                                    }
                                }
                            }
                        } else {
                            nextFocus = keyBoard.findFocus();
                        }
                    }
                } else if (keywordList.hasFocus()) {
                    // Moving left from the list slides the panes back to the keyboard and restores
                    // the key that was focused before leaving it.
                    if (direction == View.FOCUS_LEFT) {
                        parent.smoothScrollTo(0, 0);
                        adapter.setFocusState(false);
                        if (focusKeyItem != null) {
                            nextFocus = focusKeyItem;
                        }
                    } else if (direction == View.FOCUS_RIGHT) {
                        // Moving right into goods happens only when the goods pane has something
                        // focusable. The current keyword row is saved first, so back navigation
                        // can return to it.
                        if (goodContainer.hasFocusable()) {
                            adapter.setFocusState(false);
                            currentFocusKeyView = keywordList.findFocus();
                            View view = goodContainer.findViewById(R.id.recycler_view);
                            if (view != null && (view instanceof SearchGoodsRecyclerView)) {
                                //获取当前Item数目
                                int itemCount = ((SearchGoodsRecyclerView) view).getAdapter().getItemCount();
                                //优先选择当前选择话
                                if (currentFocusGoodsViewPosition < itemCount - 1 && currentFocusGoodsView != null && currentFocusGoodsView.hasFocusable() && currentFocusGoodsView.getParent() instanceof RecyclerView) {
                                    nextFocus = currentFocusGoodsView;
                                } else {
                                    view = goodContainer.findViewById(R.id.recycler_view);
                                    if (view != null && (view instanceof SearchGoodsRecyclerView)) {
                                        View child = null;
                                        for (int i = 0; i < itemCount; i++) {
                                            child = ((SearchGoodsRecyclerView) view).getChildAt(i);
                                            if ((child instanceof RecommendShopView || child instanceof EssenceGoodsCardV3) && child.isFocusable()) {
                                                currentFocusGoodsView = child;
                                                currentFocusGoodsViewPosition = i;
                                                nextFocus = child;
                                                break;
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    } else if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
                        // Up or down inside the list keeps the current row whenever the default
                        // target is missing or is not a direct row of keywordList, so vertical
                        // moves never leave the list.
                        RecyclerView defaultParent = null;
                        if (defaultView != null) {
                            if (defaultView.getParent() instanceof RecyclerView) {
                                defaultParent = (RecyclerView) defaultView.getParent();
                            }
                        }
                        if (defaultView == null || defaultParent != keywordList) {
                            nextFocus = keywordList.findFocus();
                        }
                    }
                } else if (goodContainer.hasFocus()) {
                    ZpLogger.d(TAG, "setFocusIntercepter");
                    //更新当前
                    if (goodContainer.findFocus() instanceof EssenceGoodsCardV3 || goodContainer.findFocus() instanceof RecommendShopView) {
                        currentFocusGoodsView = goodContainer.findFocus();
                        View view = goodContainer.findViewById(R.id.recycler_view);
                        if (view != null && (view instanceof SearchGoodsRecyclerView)) {
                            currentFocusGoodsViewPosition = ((SearchGoodsRecyclerView) view).getChildAdapterPosition(currentFocusGoodsView);
                        }
                    }
                    // Moving left from goods uses the same rule as moving right from the keyboard:
                    // the selected keyword row first, otherwise the first focusable TextView row.
                    if (direction == View.FOCUS_LEFT) {
                        adapter.setFocusState(true);
                        //焦点恢复到记住的焦点的View
                        if (currentKeyPos > -1) {
                            View selectView = lm.findViewByPosition(currentKeyPos);
                            if (selectView != null && selectView.hasFocusable()) {
                                nextFocus = selectView;
                            }
                        } else if (currentKeyPos == -1) {
                            for (int i = 0; i < keywordList.getChildCount(); i++) {
                                View view = keywordList.getChildAt(i);
                                if ((view instanceof TextView) && view.isFocusable()) {
                                    nextFocus = view;
                                    break;
                                }
                            }
                        }
                    }
                }
                return nextFocus;
            }

        });
        keywordList.setLayoutManager(lm);
        adapter = new KeywordsAdapter();
        // Stable ids let the RecyclerView keep row views and focus across the frequent
        // notifyDataSetChanged calls below.
        adapter.setHasStableIds(true);
        adapter.setSelector(getResources().getDrawable(R.drawable.searchlist_selector));
        adapter.setDeleteBtnBgSelector(getResources().getDrawable(R.drawable.keylist_deletebtn_bg));
        adapter.setDeleteBtnIconSelector(getResources().getDrawable(R.drawable.keylist_deletebtn_icon));
        // The delete button wipes all stored history, then records an analytics hit.
        adapter.setDeleteBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteHistory();
                Utils.utControlHit("button_forget", getPageProperties());
            }

        });
        adapter.setItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click first reports analytics, with the keyword text and its position within
                // its section taken from getItemPos. Any exception there is swallowed, so moving
                // focus into goods below still runs.
                try {
                    int pos = keywordList.getChildAdapterPosition(v);
                    if (pos != RecyclerView.NO_POSITION) {
                        Object data = adapter.getData(pos);
                        if (data instanceof KeywordsAdapter.KeywordsData) {
                            int realPos = adapter.getItemPos(pos);
                            Map<String, String> params = getPageProperties();
                            params.put("name", ((KeywordsAdapter.KeywordsData) data).text);
                            params.put("p", realPos + "");
                            // History, hot words and suggestions each report under their own
                            // name. Other types are not reported.
                            switch (((KeywordsAdapter.KeywordsData) data).type) {
                                case KeywordsAdapter.HISTORY:
                                    Utils.utControlHit("keywords_history_p_name", params);
                                    break;
                                case KeywordsAdapter.HOTWORDS:
                                    Utils.utControlHit("keywords_recommend_p_name", params);
                                    break;
                                case KeywordsAdapter.SUGGEST:
                                    Utils.utControlHit("listitem_p_name", params);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {

                }

                // Then focus jumps into the goods list. It reuses the remembered card if its
                // position is below itemCount - 1 and it still has something focusable; otherwise
                // it takes the first focusable EssenceGoodsCardV3 child. Unlike the focus-right
                // path, this click path does not pick RecommendShopView children.
                View view = goodContainer.findViewById(R.id.recycler_view);
                if (view != null && (view instanceof SearchGoodsRecyclerView)) {
                    //有和商品选项
                    adapter.setFocusState(false);
                    currentFocusKeyView = keywordList.findFocus();
                    int itemCount = ((SearchGoodsRecyclerView) view).getAdapter().getItemCount();
                    if (itemCount != 0) {
                        //优先选择当前选择话
                        if (currentFocusGoodsViewPosition < itemCount - 1 && currentFocusGoodsView != null && currentFocusGoodsView.hasFocusable()) {
                            currentFocusGoodsView.requestFocus();
                            adapter.setFocusState(false);
                        } else {
                            view = goodContainer.findViewById(R.id.recycler_view);
                            if (view != null && (view instanceof SearchGoodsRecyclerView) && ((SearchGoodsRecyclerView) view).getChildCount() != 0) {
                                View child = null;
                                for (int i = 0; i < itemCount; i++) {
                                    child = ((SearchGoodsRecyclerView) view).getChildAt(i);
                                    if ((child instanceof EssenceGoodsCardV3) && child.isFocusable()) {
                                        currentFocusGoodsView = child;
                                        currentFocusGoodsViewPosition = i;
                                        child.requestFocus();
                                        adapter.setFocusState(false);
                                        break;
                                    }

                                }
                            }
                        }
                    }
                }
            }

        });
        keywordList.setAdapter(adapter);
        // Every selection cancels pending default-selection and search runnables. When reset is
        // false, loading waits 200 ms; when reset is true, selectKey runs at once.
        adapter.setKeywordSelectedListener(new KeywordsAdapter.OnKeywordSelectedListener() {
            @Override
            public void onKeyWordSelected(int position, String keyword, boolean reset) {
                handler.removeCallbacks(searchFragmentRunnable);
                handler.removeCallbacks(selectDefaultKeywordRunnable);
                if (!reset) {
                    targetKey = keyword;
                    targetKeyPos = position;
                    handler.postDelayed(searchFragmentRunnable, 200);
                } else {
                    targetKey = keyword;
                    targetKeyPos = position;
                    selectKey();
                }
            }
        });
        // Requests hot words once views and listeners are ready; history is loaded separately in
        // onResume.
        init();
    }

    /**
     * Passing a null where clause deletes every history row. The list is then refreshed without
     * history and without immediate selection. A failure leaves the list untouched, because the
     * exception is swallowed.
     */
    private void deleteHistory() {
        try {
            searchHistoryDao.delete(SearchHistoryDbHelper.DB_NAME, null, null);
            setSearchHistoryNoData(false);
        } catch (Exception e) {
        }
    }

    /**
     * Walks up the parent chain from child and returns true only when parent is a strict ancestor.
     * A view is not its own descendant, and a null on either side gives false. For example, a key
     * inside a row inside the keyboard returns true for the keyboard.
     */
    private boolean isDescendant(View child, View parent) {
        if ((child == null) || (parent == null)) {
            return false;
        }
        View ancestor = child;
        while (ancestor.getParent() instanceof View) {
            if (ancestor.getParent() == parent) {
                break;
            }
            ancestor = (View) ancestor.getParent();
        }
        if (ancestor.getParent() == parent) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected NewKeySearchPresenter createPresenter() {
        // The DAO is created here and shared with the presenter, and deleteHistory depends on this
        // assignment. A non-empty "keywords" intent extra is stored as a history row first, so the
        // history that is later loaded includes it.
        searchHistoryDao = new SearchHistoryDao(this);
        String keywords = IntentDataUtil.getString(getIntent(), "keywords", null);
        if (!TextUtils.isEmpty(keywords)) {
            ContentValues values = new ContentValues();
            values.put("history", keywords);
            searchHistoryDao.insert(SearchHistoryDbHelper.DB_NAME, values);
        }
        return new NewKeySearchPresenter(this, new NewKeySearchModel(), this, searchHistoryDao);
    }

    private void selectKey() {
        // The highlighted position is updated on every call. Goods reload only for a non-null
        // keyword different from currentKey, so selecting "a" twice loads once.
        currentKeyPos = targetKeyPos;
        adapter.setCurrentSelectPos(currentKeyPos);
        if (targetKey != null && !targetKey.equals(currentKey)) {
            currentKey = targetKey;
            // The goods fragment is created on the first real keyword and replaces the contents of
            // fl_right_layout. Remembered goods focus is then cleared, because those cards
            // belonged to the previous result set.
            if (searchGoodsFragment == null) {
                transaction = fragmentManager.beginTransaction();
                searchGoodsFragment = new SearchGoodsFragment();
                transaction.replace(R.id.fl_right_layout, searchGoodsFragment);
                transaction.commit();
            }
            currentFocusGoodsView = null;
            currentFocusGoodsViewPosition = -1;
            searchGoodsFragment.setKeyword(currentKey);
        }
    }

    private void init() {
        // Starts the hot-word request; its reply arrives in setSearchDiscoveryData or
        // setSearchDiscoveryNoData.
        mPresenter.requestSearchDiscovery("1", this);
    }

    @Override
    public void onBackPressed() {
        // 键盘
        if (keyBoard.hasFocus() && !keyBoard.getBackButton().hasFocus() && !keyBoard.getClearButton().hasFocus() && !TextUtils.isEmpty(keyBoard.getInputText())) {
            keyBoard.backSpace();
        } else if (keywordList.hasFocus()) {
            adapter.setFocusState(false);
            keyBoard.getBackButton().requestFocus();
            slideView.smoothScrollTo(0, 0);
        } else if (goodContainer.hasFocus()) {
            // If a TextView in the goods pane has focus, back scrolls the fragment to top and
            // returns to the keyboard. For other goods views, a true result from isBackScrollToTop
            // clears the remembered card. A false result returns to the saved keyword row, or
            // leaves the activity if no row was saved.
            if (goodContainer.findFocus() instanceof TextView) {
                searchGoodsFragment.isBackScrollToTop();
                keyBoard.getBackButton().requestFocus();
                slideView.smoothScrollTo(0, 0);
            } else {
                if(searchGoodsFragment.isBackScrollToTop()) {
                    //滑动到最顶部
                    currentFocusGoodsViewPosition = -1;
                    currentFocusGoodsView = null;
                } else {
                    if(currentFocusKeyView != null){
                        currentFocusKeyView.requestFocus();
                    }else {
                        super.onBackPressed();
                    }
                }
            }

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Delegates to the base activity's wait dialog; isCancel is passed through unchanged.
     */
    public void showProgressDialog(boolean isCancel) {
        OnWaitProgressDialog(isCancel);
    }

    @Override
    public void setSearchHistoryData(ArrayList<String> keywordList, boolean isSelectImmediately) {
        history = keywordList;
        adapter.setData(history, hotWords, suggests, !TextUtils.isEmpty(keyBoard.getInputText()), isSelectImmediately);
        if (!isSelectImmediately) {
            currentKeyPos = adapter.getCurrentSelectPos();
        }
        adapter.notifyDataSetChanged();
        if (currentKeyPos == -1) {
            handler.removeCallbacks(selectDefaultKeywordRunnable);
            handler.removeCallbacks(searchFragmentRunnable);
            handler.postDelayed(selectDefaultKeywordRunnable, 200);
        }
    }

    @Override
    public void setSearchHistoryNoData(boolean isSelectImmediately) {
        history = null;
        adapter.setData(history, hotWords, suggests, !TextUtils.isEmpty(keyBoard.getInputText()), isSelectImmediately);
        currentKeyPos = adapter.getCurrentSelectPos();
        adapter.notifyDataSetChanged();
        if (currentKeyPos == -1) {
            handler.removeCallbacks(selectDefaultKeywordRunnable);
            handler.removeCallbacks(searchFragmentRunnable);
            handler.postDelayed(selectDefaultKeywordRunnable, 200);
        }
    }

    @Override
    public void setSearchDiscoveryData(ArrayList<String> keywordList) {
        hotWords = keywordList;
        adapter.setData(history, hotWords, suggests, !TextUtils.isEmpty(keyBoard.getInputText()), currentKeyPos == -1);
        if (currentKeyPos != -1) {
            currentKeyPos = adapter.getCurrentSelectPos();
        }
        adapter.notifyDataSetChanged();
        if (currentKeyPos == -1) {
            handler.removeCallbacks(selectDefaultKeywordRunnable);
            handler.removeCallbacks(searchFragmentRunnable);
            handler.postDelayed(selectDefaultKeywordRunnable, 200);
        }
    }

    @Override
    public void setSearchDiscoveryNoData() {
        hotWords = null;
        adapter.setData(history, hotWords, suggests, !TextUtils.isEmpty(keyBoard.getInputText()), currentKeyPos == -1);
        if (currentKeyPos != -1) {
            currentKeyPos = adapter.getCurrentSelectPos();
        }
        adapter.notifyDataSetChanged();
        if (currentKeyPos == -1) {
            handler.removeCallbacks(selectDefaultKeywordRunnable);
            handler.removeCallbacks(searchFragmentRunnable);
            handler.postDelayed(selectDefaultKeywordRunnable, 200);
        }
    }

    @Override
    public void setAssociateWord(String keyword, ArrayList<String> associate) {
        // A reply is applied only if its keyword still equals the current input. A late reply for
        // earlier text is therefore dropped, and cannot overwrite newer suggestions.
        if (!TextUtils.isEmpty(keyBoard.getInputText()) && keyBoard.getInputText().equals(keyword)) {
            suggests = associate;
            adapter.setData(history, hotWords, suggests, !TextUtils.isEmpty(keyBoard.getInputText()), currentKeyPos == -1);
            if (currentKeyPos != -1) {
                currentKeyPos = adapter.getCurrentSelectPos();
            }
            adapter.notifyDataSetChanged();
            // Pending runnables are always cancelled here, even when a keyword stays selected; a
            // new default is scheduled only when nothing is selected.
            handler.removeCallbacks(selectDefaultKeywordRunnable);
            handler.removeCallbacks(searchFragmentRunnable);
            if (currentKeyPos == -1) {
                handler.postDelayed(selectDefaultKeywordRunnable, 200);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded on every resume, so entries added while away appear; the flag is
        // true only on the first resume.
        mPresenter.getSearchHistory(firstResume);
        firstResume = false;
    }

    @Override
    protected void onDestroy() {
        // The presenter's cursor is closed and every pending runnable is removed. This stops the
        // delayed callbacks from touching views after the activity is gone.
        mPresenter.setCursorClose();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public String getBizCode() {
        return "search";
    }

    @Override
    public Map<String, String> getPageProperties() {
        Map<String, String> pageProperties = super.getPageProperties();
        // The page's fixed analytics identifier is added to the base page properties on every
        // call.
        pageProperties.put("spm-cnt", "a2o0j.b17972577.0.0");
        return pageProperties;
    }

    @Override
    public String getFullPageName() {
        return "Page_Search";
    }
}
