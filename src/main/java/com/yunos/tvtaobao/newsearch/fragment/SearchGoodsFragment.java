/*
 * Shows search results for a keyword as a four-column grid of goods, with header, recommended-shop
 * and footer rows, and loads further pages as the list nears its end. setKeyword resets paging and
 * sort state, then either replays a cached first page or asks the presenter for page one. The
 * presenter answers through setSearchResultData, which fills the adapter and then requests
 * rebates; setSearchRebateResult merges those rebates into the goods gathered so far and rebuilds
 * the grid. Answers whose keyword, sort or isTmall flag no longer match the current query are
 * dropped, and header sort or type changes are debounced through a handler before a new first-page
 * request goes out. Goods seen on screen are collected in an exposure map and reported, along with
 * the shop, before a new first page replaces them and when the fragment is destroyed.
 */
package com.yunos.tvtaobao.newsearch.fragment;

import android.app.Fragment;
import android.content.ContentValues;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalriria.android.values.ValuesUtil;
import com.zalriria.android.venuewares.essence.EssenceGoodsCardV3;
import com.yunos.tv.core.util.ActivityPathRecorder;
import com.yunos.tv.core.util.Utils;
import com.yunos.tvtaobao.biz.activity.BaseActivity;
import com.yunos.tvtaobao.biz.request.BusinessRequest;
import com.yunos.tvtaobao.biz.request.bo.GoodsSearchResultV2DO;
import com.yunos.tvtaobao.biz.request.bo.RebateBo;
import com.yunos.tvtaobao.biz.request.bo.RecommendShop;
import com.yunos.tvtaobao.biz.request.bo.SearchedGoods;
import com.yunos.tvtaobao.newsearch.adapter.SearchGoodsAdapter;
import com.yunos.tvtaobao.newsearch.view.RecommendShopView;
import com.yunos.tvtaobao.newsearch.view.SearchGoodsRecyclerView;
import com.yunos.tvtaobao.search.R;
import com.yunos.tvtaobao.search.contract.SearchResultContract;
import com.yunos.tvtaobao.search.model.SearchResultModel;
import com.yunos.tvtaobao.search.presenter.SearchResultPresenter;
import com.yunos.tvtaobao.search.sqlite.SearchHistoryDao;
import com.yunos.tvtaobao.search.sqlite.SearchHistoryDbHelper;
import com.zhiping.dev.android.logger.ZpLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsFragment extends Fragment implements SearchResultContract.View, SearchGoodsRecyclerView.OnLoadMoreListener {
    public static final String TAG = "SearchGoodsFragment";
    /**
     * Number of goods asked for in each page request, passed to the presenter on every call.
     */
    private int pageSize = 30;
    /**
     * Passed to the presenter unchanged after the page number in every request.
     */
    private int ztcC = 10;
    private SearchResultPresenter mPresenter;
    private SearchGoodsRecyclerView recyclerView;
    private SearchGoodsAdapter searchGoodsAdapter;
    private TextView emptyView;
   /**
    * Current search keyword. init requests page one with whatever keyword is held when the view is
    * created, which is empty unless setKeyword ran first.
    */
   private String keyword = "";
   /**
    * 1-based page of the latest request. A value of 1 makes the next accepted result replace the
    * grid; any higher value appends to it.
    */
   private int currentPage = 1;
   /**
    * Copied from each accepted result. onLoadMore does nothing while this is false.
    */
   private boolean hasNextPage;
    public BusinessRequest mBusinessRequest;
   /**
    * Goods gathered across pages for the current query. setSearchRebateResult appends each page
    * and rebuilds the adapter from this whole list, so the list is cleared whenever page one comes
    * back.
    */
   ArrayList<SearchedGoods> goodsWithRebateList;
   private SearchHistoryDao searchHistoryDao;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tvtaosearch_fragment_search_goods, container, false);
        initView(rootView);
        init();
        return rootView;
    }

    public void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.emptyView);
        recyclerView.setItemAnimator(null);
        recyclerView.setEnableLoadMore(true);
        recyclerView.setOnLoadMoreListener(this);
        // The list itself is not focusable; focus is handled through its children in
        // onRequestChildFocus below.
        recyclerView.setFocusable(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // An IndexOutOfBoundsException raised during layout is printed and swallowed, so
                // that layout pass stops early instead of crashing the app.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
                // Scrolls the list itself so the focused view is centred vertically, and returns
                // true so the default scroll does not also run. Example: a parent centre of 540
                // and a focused-view centre of 800 give dy 260, a scroll down of 260 pixels.
                if (child != null) {
                    try {
                        Rect parentRect = new Rect();
                        parent.getDrawingRect(parentRect);
                        Rect childRect = new Rect();
                        focused.getDrawingRect(childRect);
                        parent.offsetDescendantRectToMyCoords(focused, childRect);
                        int dx = 0;
                        int dy = childRect.centerY() - parentRect.centerY();
                        // The first positions (below 5, or below 2 when the adapter has a shop
                        // row) are treated as the top of the list. For them the scroll is
                        // childRect.top minus the screen height, a negative value that pulls the
                        // list back toward its start rather than centring it. Example: top 300 on
                        // a 1080-pixel screen scrolls by -780.
                        int pos = parent.getChildAdapterPosition(child);
                        int count=5;
                        if (searchGoodsAdapter.hasRecommendShop()){
                            count =2;
                        }
                        if (pos<count) {
                            parent.smoothScrollBy(dx,childRect.top-ValuesUtil.getScreenHeight());
                        }else if (dy != 0) {
                            parent.smoothScrollBy(dx, dy);
                        }
                        return true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return super.onRequestChildFocus(parent, state, child, focused);
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer, header and shop rows span the whole row of 4. Goods take one cell.
                return searchGoodsAdapter.getItemViewType(position) == SearchGoodsAdapter.VIEW_TYPE_FOOTER || searchGoodsAdapter.getItemViewType(position) == SearchGoodsAdapter.VIEW_TYPE_HEADER ||searchGoodsAdapter.getItemViewType(position) == SearchGoodsAdapter.VIEW_TYPE_SHOP  ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // Goods cards and shop rows get the same spacing: 20dp above, 12dp below and on the left,
        // and 1dp on the right. All other rows, such as the header and footer, get none. The pixel
        // sizes are read from dimension resources once, when the decoration is created.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int dp1 = getResources().getDimensionPixelOffset(R.dimen.values_dp_1);
            int dp12 = getResources().getDimensionPixelOffset(R.dimen.values_dp_12);
            int dp20 = getResources().getDimensionPixelOffset(R.dimen.values_dp_20);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (view instanceof EssenceGoodsCardV3) {
                    outRect.top = dp20;
                    outRect.bottom = dp12;
                    outRect.left = dp12;
                    outRect.right = dp1;
                }else if (view instanceof RecommendShopView) {
                    outRect.top = dp20;
                    outRect.bottom = dp12;
                    outRect.left = dp12;
                    outRect.right = dp1;
                }
            }
        });


    }

    /**
     * Must run after initView because it sets the adapter on recyclerView. The presenter is built
     * with this fragment as its view, so results come back through setSearchResultData and
     * setSearchRebateResult.
     */
    public void init() {
        goodsWithRebateList = new ArrayList<>();
        mBusinessRequest = new BusinessRequest();
        searchHistoryDao =new SearchHistoryDao(getActivity());
        mPresenter = new SearchResultPresenter(new SearchResultModel(), this);
        searchGoodsAdapter = new SearchGoodsAdapter(getActivity());
        // Stable ids are on. getVisibleExposureList reads a holder's item id and, after
        // subtracting getGoodsStart, uses it as an index into the goods list.
        searchGoodsAdapter.setHasStableIds(true);
        searchGoodsAdapter.setSaveHistoryListener(new SearchGoodsAdapter.OnSaveHistoryListener() {
            @Override
            public void onSave() {
                // keyword starts as an empty string, but setKeyword can store null; a null keyword
                // is not saved.
                if (keyword!=null) {
                    saveHistory(keyword);
                }
            }
        });
        recyclerView.setAdapter(searchGoodsAdapter);
        // The handler is built on the thread that runs init, so its messages are handled there. It
        // holds the fragment only through a WeakReference, so a queued message does not keep the
        // fragment reachable.
        delayHandler =new DelayHandler(new WeakReference<SearchGoodsFragment>(this));
        // The first request is page one with no sort and isTmall false. This matches the initial
        // curSort null and curIsTmall false, so setSearchResultData accepts the answer.
        requestSearchProduct(keyword,1,null,false);
        searchGoodsAdapter.setOnRefreshListener(new SearchGoodsAdapter.OnRefreshListener() {
            @Override
            public void onRefresh(View view) {
                ZpLogger.d("SearchGoodsFragment",  "SearchGoodsFragment.onRefresh start");
                ZpLogger.d("SearchGoodsFragment",  " curSort = "+curSort+",CurIsTmall = "+curIsTmall);
                ZpLogger.d("SearchGoodsFragment",  "searchGoodsAdapter sort = "+searchGoodsAdapter.getSelectSort()+",searchGoodsAdapter isTmall = "+searchGoodsAdapter.getIsTmall());
                // Acts only when the header's sort or isTmall choice differs from the one last
                // requested; landing again on the same choice does nothing.
                if (!(TextUtils.equals(searchGoodsAdapter.getSelectSort(),curSort)&&searchGoodsAdapter.getIsTmall()==curIsTmall)){
                    ZpLogger.d("SearchGoodsFragment",  "SearchGoodsFragment.onRefresh doing");
                    long curTime = System.currentTimeMillis();
                    // Debounce step: a change within focusedDelayTime (50 ms) of the previous one
                    // cancels the request still queued, so quick moves across header choices send
                    // a single request for the last choice. Example: changes at 0 ms and 30 ms
                    // send only the second request, at 80 ms.
                    if (curTime - lastFocusedTime < focusedDelayTime && delayHandler != null) {
                        delayHandler.removeMessages(0);
                    }
                    utClickHead(view);
                    // Paging is reset and curSort and curIsTmall are updated before the request is
                    // queued. Any answer still arriving for the earlier choice then fails the
                    // match in setSearchResultData.
                    hasNextPage = false;
                    currentPage = 1;
                    curSort = searchGoodsAdapter.getSelectSort();
                    curIsTmall = searchGoodsAdapter.getIsTmall();
                    if (delayHandler != null) {
                        // The map holds the keyword and choices as they are at the moment of the
                        // change, and DelayHandler reads them back when the delay ends.
                        Map<String, String> stringMap = new HashMap<>();
                        stringMap.put("keyword", keyword);
                        stringMap.put("selectSort", searchGoodsAdapter.getSelectSort());
                        stringMap.put("isTmall", searchGoodsAdapter.getIsTmall() + "");
                        delayHandler.sendMessageDelayed(delayHandler.obtainMessage(0, stringMap), focusedDelayTime);
                    }
                    lastFocusedTime = curTime;
                }
            }
        });

        searchGoodsAdapter.setOnHeadTypeClickListener(new SearchGoodsAdapter.OnHeadTypeClickListener() {
            @Override
            public void onClick(View view) {
                // Type choices (all or isTmall) and sort choices (complex or sales) form two
                // separate groups, and each group's selection is passed to the list.
                if (view.getId() == R.id.tv_all || view.getId() == R.id.tv_tmall) {
                    recyclerView.setTvSelectType(view);
                } else if (view.getId() == R.id.tv_complex || view.getId() == R.id.tv_sales) {
                    recyclerView.setTvSelectSort(view);
                }

            }
        });

        // On every scroll, each attached goods holder whose view is visible on screen is stored in
        // exposureGoodsMap under its item id, so an item seen many times is reported once.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (exposureGoodsMap == null) {
                    exposureGoodsMap = new HashMap<>();
                }

                List<SearchedGoods> goodsArrayList = searchGoodsAdapter.getGoodsList();
                if (goodsArrayList != null && goodsArrayList.size() > 0) {
                    ZpLogger.i(TAG, "onScrolled");
                    ArrayList<RecyclerView.ViewHolder> attachItems = searchGoodsAdapter.getAttachItems();
                    if (attachItems != null && attachItems.size() > 0 && goodsArrayList.size() > 0) {
                        for (RecyclerView.ViewHolder item : attachItems) {
                            if (item != null && item instanceof SearchGoodsAdapter.GoodsViewHolder && innerCheckExposureData(item.itemView)) {
                                ZpLogger.d(TAG, "item.getHolder().getItemId()=  " + item.getItemId());
                                int start = searchGoodsAdapter.getGoodsStart();
                                // Adapter positions count the rows placed before the goods
                                // (getGoodsStart), so position minus start gives the goods index;
                                // positions outside the list are skipped. Example: start 2 and
                                // position 5 map to goods index 3.
                                if (item.getAdapterPosition()>=start&&item.getAdapterPosition()-start<goodsArrayList.size()) {
                                    SearchedGoods searchedGoods = goodsArrayList.get(item.getAdapterPosition()-start);

                                    if (searchedGoods != null) {
                                        ZpLogger.d(TAG, "item searchedGoods.getItemId() =  " + searchedGoods.getItemId());
                                        exposureGoodsMap.put(searchedGoods.getItemId(), searchedGoods);
                                    }

                                }

                            }
                        }

                    }
                }
                ZpLogger.d(TAG, "exposureGoodsMap.size() =  " + exposureGoodsMap.size());
            }
        });
        // Data changes also feed the exposure map, which covers items visible right after a
        // refresh when no scroll has happened yet.
        searchGoodsAdapter.registerAdapterDataObserver(observer);
    }
    /**
     * A view counts as exposed only when some part of it is on screen (getGlobalVisibleRect
     * returns true) and its own visibility is VISIBLE.
     */
    private boolean innerCheckExposureData(View view) {
        Rect rect = new Rect();
        boolean exposure = view.getGlobalVisibleRect(rect);
        return exposure && view.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setSearchResultData(GoodsSearchResultV2DO data) {
        if (data!=null&&isEqualsConditions(data.getKeyword(),keyword)&&isEqualsConditions(data.getSort(),curSort)&&data.isTmall()==curIsTmall){
            hasNextPage = data.hasNextPage();
            if (searchGoodsAdapter!=null) {
                List<SearchedGoods> arrayList = new ArrayList<>(Arrays.asList(data.getGoodList()));
                searchGoodsAdapter.setKeyword(data.getKeyword());
                // Page one replaces the grid. The boolean passed to setData is true only when
                // focus sits on a goods card or a shop row.
                if (currentPage== 1 ){
                    if (recyclerView.hasFocus()){
                        View focusedChild   = recyclerView.getFocusedChild();
                        ZpLogger.d(TAG, "setSearchResultData focusedChild = "+focusedChild);
                        if (focusedChild != null && focusedChild instanceof EssenceGoodsCardV3 || focusedChild instanceof RecommendShopView){
                            searchGoodsAdapter.setData(true,arrayList,data.getRecommendShop());
                        }else{
                            searchGoodsAdapter.setData(false,arrayList,data.getRecommendShop());

                        }
                    } else {
                        searchGoodsAdapter.setData(false,arrayList,data.getRecommendShop());

                    }
                    // After a replace, the grid returns to the top, and the empty view shows in
                    // place of the grid when the page has no goods.
                    recyclerView.scrollToPosition(0);
                    if (data.getGoodList() == null || data.getGoodList().length == 0) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                }else{
                    // Later pages are appended from the raw result. setSearchRebateResult rebuilds
                    // the grid again from goodsWithRebateList once rebates arrive.
                    searchGoodsAdapter.addData(data);
                }
                // Every accepted page, first or later, then sends its goods as a JSON array of
                // objects with itemId and price keys to ask for rebates. The result object goes
                // along with the request so the rebate answer can be checked against the current
                // query again.
                if (arrayList!=null&&arrayList.size()>0) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < arrayList.size(); i++) {
                            SearchedGoods goodsData = arrayList.get(i);
                            String itemId = goodsData.getItemId();
                            String price = goodsData.getWmPrice();
                            ZpLogger.e(TAG, "Rebate itemId = " + itemId + " , price =" + price);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("itemId", itemId);
                            jsonObject.put("price", price);
                            jsonArray.put(jsonObject);
                        }
                        ZpLogger.e(TAG, "Rebate" + jsonArray.toString());
                        mPresenter.requestSearchProductRebate(jsonArray.toString(),
                                ActivityPathRecorder.getInstance().getCurrentPath((BaseActivity) getActivity()), data,
                                getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void setSearchRebateResult(GoodsSearchResultV2DO goodsSearchResultDo, List<RebateBo> data) {
        if (isEqualsConditions(goodsSearchResultDo.getKeyword(),keyword)&&isEqualsConditions(goodsSearchResultDo.getSort(),curSort)&&goodsSearchResultDo.isTmall()==curIsTmall){
            // The gathered list restarts when either this fragment or the answered result is on
            // page one.
            if ((this.currentPage == 1) || goodsSearchResultDo.getCurrentPageNo() == 1) {
                this.goodsWithRebateList.clear();
            }
            List<SearchedGoods> searchResultList = Arrays.asList(goodsSearchResultDo.getGoodList());
            this.goodsWithRebateList.addAll(searchResultList);
            // The adapter is refreshed only when the rebate response has entries. An empty or
            // null rebate list leaves the adapter as setSearchResultData left it.
            if (data != null && data.size() > 0) {
                // Each rebate is attached to the first goods item on this page with the same item
                // id; rebates with no matching goods are skipped.
                for (RebateBo rebateBo : data) {
                    for (SearchedGoods searchedGoods : searchResultList) {
                        if (rebateBo != null && searchedGoods != null) {
                            if (rebateBo.getItemId().equals(searchedGoods.getItemId())) {
                                searchedGoods.setRebateBo(rebateBo);
                                break;
                            }
                        }
                    }
                }
                // Rebuilds the adapter from the whole gathered list, not just this page. The shop
                // row comes from this response on page one and is kept from the adapter on later
                // pages.
                searchGoodsAdapter.setData(false,this.goodsWithRebateList,goodsSearchResultDo.getCurrentPageNo()==1? goodsSearchResultDo.getRecommendShop():searchGoodsAdapter.getRecommendShop());
               // Only a first page of the default query (no sort, isTmall false) is cached, and
               // only once per keyword. setKeyword later shows it without any request.
               if (this.currentPage == 1 && goodsCache!=null&&goodsCache.get(keyword) == null &&TextUtils.isEmpty(this.curSort)&&!this.curIsTmall){
                    this.goodsCache.put(keyword,goodsSearchResultDo);
                }

            }
        }
    }
    /**
     * Goods seen on screen since the last report, keyed by item id. It is created lazily by the
     * scroll listener or the data observer.
     */
    private Map<String,SearchedGoods> exposureGoodsMap;
    /**
     * Holds at most 25 first-page results; past that, LruCache drops the keyword used least
     * recently.
     */
    LruCache<String,GoodsSearchResultV2DO> goodsCache = new LruCache<>(20+5);

    public void showProgressDialog(boolean show) {

    }
    /**
     * Before a first page is requested, the goods and shop seen so far are reported and cleared,
     * so exposures belong to the query that showed them. This check reads the currentPage field,
     * not pageNum, so callers set currentPage before calling.
     */
    public void requestSearchProduct(String keyword, int pageNum, String sortField, boolean isTmall){
        showProgressDialog(true);

        if (this.currentPage == 1 && exposureGoodsMap != null && exposureGoodsMap.size() > 0) {
            exposureVisibleGoods(exposureGoodsMap);
            RecommendShop recommendShop = searchGoodsAdapter.getRecommendShop();
            if (recommendShop!=null){
                exposureShop(recommendShop,searchGoodsAdapter.getKeyword());
            }
            exposureGoodsMap.clear();
            // The adapter's attached-holder list is cleared too, so the scroll listener starts
            // fresh on the new results.
            searchGoodsAdapter.getAttachItems().clear();
        }


        if (mPresenter!=null){
            // Only the keyword, page number, sortField and isTmall vary between calls; the other
            // arguments are the same every time.
            mPresenter.requestSearchProduct(getActivity(), keyword, pageSize,
                    pageNum, ztcC, 4, sortField, null, "r", ActivityPathRecorder.getInstance().getCurrentPath((BaseActivity)getActivity()), false, false,isTmall);

        }

    }

    @Override
    public void onLoadMore() {
        ZpLogger.d(TAG,  "SearchGoodsFragment.onLoadMore");
        if (hasNextPage) {
            currentPage++;
            requestSearchProduct(keyword,currentPage,searchGoodsAdapter.getSelectSort(),searchGoodsAdapter.getIsTmall());
        }
    }

    /**
     * Handles back while the list has focus. With focus on the cl_result row, it greys the
     * unselected choice in each header group with color_87aac0 and returns false. Otherwise it
     * scrolls to the top, focuses the selected type choice (or tv_all when there is none) and
     * returns true. Without list focus it returns false.
     */
    public boolean isBackScrollToTop() {
        boolean isScroll= false;
        if (recyclerView!=null&&recyclerView.hasFocus()) {
            View view = recyclerView.getFocusedChild();
            if ((view != null && view.getId() == R.id.cl_result)) {
                TextView selectedView = searchGoodsAdapter.getCurSelectTypeView();
                if (selectedView != null && selectedView.getId() == R.id.tv_all) {
                    if (searchGoodsAdapter.getHeaderViewHolder()!=null&&searchGoodsAdapter.getHeaderViewHolder().getTvTmall()!=null) {
                        searchGoodsAdapter.getHeaderViewHolder().getTvTmall().setTextColor(getResources().getColor(R.color.color_87aac0));
                    }

                } else {
                    if (searchGoodsAdapter.getHeaderViewHolder()!=null&&searchGoodsAdapter.getHeaderViewHolder().getTvAll()!=null) {
                        searchGoodsAdapter.getHeaderViewHolder().getTvAll().setTextColor(getResources().getColor(R.color.color_87aac0));
                    }

                }
                selectedView =searchGoodsAdapter.getCurSelectSortView();
                if (selectedView != null && selectedView.getId() == R.id.tv_complex) {
                    if (searchGoodsAdapter.getHeaderViewHolder()!=null&&searchGoodsAdapter.getHeaderViewHolder().getTvSales()!=null) {
                        searchGoodsAdapter.getHeaderViewHolder().getTvSales().setTextColor(getResources().getColor(R.color.color_87aac0));
                    }
                } else {
                    if (searchGoodsAdapter.getHeaderViewHolder()!=null&&searchGoodsAdapter.getHeaderViewHolder().getTvComplex()!=null) {
                        searchGoodsAdapter.getHeaderViewHolder().getTvComplex().setTextColor(getResources().getColor(R.color.color_87aac0));
                    }
                }
            }else{
                if (searchGoodsAdapter.getCurSelectTypeView()!=null) {
                    recyclerView.scrollToPosition(0);
                    searchGoodsAdapter.getCurSelectTypeView().requestFocus();
                    isScroll = true;
                }else{
                    recyclerView.scrollToPosition(0);
                    searchGoodsAdapter.getHeaderViewHolder().getTvAll().requestFocus();
                    isScroll = true;
                }

            }
        }
        return isScroll;
    }
    /**
     * Treats null and empty as equal, so a result with a null sort matches a curSort of null or of
     * an empty string. Example: (null, "") gives true, while ("sales", null) gives false.
     */
    public boolean isEqualsConditions(String requestSort, String sort) {
        if (TextUtils.isEmpty(requestSort)){
            requestSort="";
        }
        if (TextUtils.isEmpty(sort)){
            sort="";
        }

     return    TextUtils.equals(requestSort,sort) ;
    }
    /**
     * Sort and type of the query now shown. Results and rebates for any other combination are
     * ignored.
     */
    private String curSort=null;
    private boolean curIsTmall=false;
    /**
     * Resets paging, sort and header selection for a new keyword. A cached first page is shown at
     * once after the old exposures are reported; otherwise page one is requested with the default
     * sort.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        ZpLogger.d(TAG,  "setKeyword keyword = "+keyword);

        hasNextPage=false;
        currentPage=1;
        curSort=null;
        curIsTmall=false;
        if (searchGoodsAdapter!=null)
        searchGoodsAdapter.clearSelect();
        if (recyclerView!=null){
            recyclerView.clearSelect();
        }
        if (goodsCache!=null&&goodsCache.get(keyword) != null){
            GoodsSearchResultV2DO data = goodsCache.get(keyword);
            hasNextPage = data.hasNextPage();
            // This path sends no request, neither for goods nor for rebates. hasNextPage comes
            // from the cached result, so loading more continues from page two.
            List<SearchedGoods> searchedGoods = Arrays.asList(data.getGoodList());
            if (searchedGoods != null&&searchedGoods.size()>0) {
                this.goodsWithRebateList.clear();
                this.goodsWithRebateList.addAll(searchedGoods);
                if (exposureGoodsMap != null && exposureGoodsMap.size() > 0) {
                    exposureVisibleGoods(exposureGoodsMap);
                    RecommendShop recommendShop = searchGoodsAdapter.getRecommendShop();
                    if (recommendShop!=null){
                        exposureShop(recommendShop,searchGoodsAdapter.getKeyword());
                    }
                    exposureGoodsMap.clear();
                    searchGoodsAdapter.getAttachItems().clear();
                }
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                if (recyclerView.hasFocus()) {
                    View focusedChild   = recyclerView.getFocusedChild();
                    ZpLogger.d(TAG, "setSearchResultData focusedChild = "+focusedChild);
                    if (focusedChild != null && focusedChild instanceof EssenceGoodsCardV3 || focusedChild instanceof RecommendShopView) {
                        searchGoodsAdapter.setData(true, searchedGoods,data.getRecommendShop());
                    } else {
                        searchGoodsAdapter.setData(false, searchedGoods,data.getRecommendShop());

                    }
                } else {
                    searchGoodsAdapter.setData(false, searchedGoods,data.getRecommendShop());

                }
                recyclerView.scrollToPosition(0);
            }else{
                // A cached result with no goods falls back to a normal first-page request.
                requestSearchProduct(keyword,currentPage,null,false);
            }
        }else{
            requestSearchProduct(keyword,currentPage,null,false);
        }

    }
    /**
     * Sends one exposure event listing every item id joined with commas, with the trailing comma
     * cut off. Example: ids 11 and 12 give "11,12", in map order rather than screen order. A null
     * or empty map sends nothing.
     */
    public void exposureVisibleGoods(Map<String, SearchedGoods> exposureMap) {
        if (exposureMap != null && exposureMap.size() > 0) {
            StringBuffer stringBufferItemId = new StringBuffer();
            for (SearchedGoods searchedGoods : exposureMap.values()) {
                stringBufferItemId.append(searchedGoods.getItemId() + ",");
            }
            Map<String, String> utmap = Utils.getProperties();
            if (stringBufferItemId.length() > 0) {
                utmap.put("itemId", stringBufferItemId.substring(0, stringBufferItemId.length() - 1));
            }
            Utils.utExposeHit(((BaseActivity) getActivity()).getFullPageName(), "Expose_ItemList_Search", utmap);
        }
    }

    /**
     * Seller id, shop id and keyword are added only when they are non-empty. The shop's own utArgs
     * come next and can overwrite those keys, and spm-cnt is set last, so it always wins. A null
     * shop sends nothing.
     */
    public void exposureShop(RecommendShop recommendShop,String keyword) {
        if (recommendShop!=null){
            Map<String, String> utmap = Utils.getProperties();
            if (!TextUtils.isEmpty(recommendShop.sellerId)) {
                utmap.put("seller_id",recommendShop.sellerId);
            }
            if (!TextUtils.isEmpty(recommendShop.shopId)) {
                utmap.put("shop_id",recommendShop.shopId);
            }
            if (!TextUtils.isEmpty(keyword)){
                utmap.put("keyword",keyword);
            }
            if (recommendShop.utArgs!=null){
                utmap.putAll(recommendShop.utArgs);
            }
            utmap.put("spm-cnt","a2o0j.b17972577.SearchAd");
            Utils.utExposeHit(((BaseActivity) getActivity()).getFullPageName(), "Expose_SearchAd", utmap);
        }
    }


    private DelayHandler delayHandler;
    private long focusedDelayTime = 50;
    private long lastFocusedTime = 0;

    /**
     * Runs the debounced first-page request from the map built in onRefresh, always on page one.
     */
    static class DelayHandler extends Handler {
        private WeakReference<SearchGoodsFragment> searchGoodsFragmentWeakReference;
        public DelayHandler(WeakReference<SearchGoodsFragment> searchGoodsFragmentWeakReference){
            this.searchGoodsFragmentWeakReference=searchGoodsFragmentWeakReference;
        }
        @Override
        public void handleMessage(Message msg) {
            ZpLogger.d(TAG,  "SearchGoodsFragment.handleMessage");
            final  Map<String,String> stringMap =(Map<String, String>) msg.obj;
           searchGoodsFragmentWeakReference.get().requestSearchProduct(stringMap.get("keyword"),1,stringMap.get("selectSort"),Boolean.parseBoolean(stringMap.get("isTmall")));
        }
    }



    /**
     * Walks the children laid out right now instead of the adapter's attached list. Each goods
     * holder's stable id minus getGoodsStart is used as a goods-list index, and ids outside the
     * list are skipped.
     */
    public Map<String, SearchedGoods> getVisibleExposureList() {
        Map<String, SearchedGoods> exposureVisibleMap = new HashMap<>();
        List<SearchedGoods>  goodsList =  searchGoodsAdapter.getGoodsList();
        ZpLogger.d(TAG, "goodsList.size() = "+goodsList.size());
        for (int i = 0; i <= recyclerView.getChildCount() - 1; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof SearchGoodsAdapter.GoodsViewHolder
                    && innerCheckExposureData(child)) {
                int start = searchGoodsAdapter.getGoodsStart();
                if (goodsList.size()>0&&viewHolder.getItemId()>=start&&viewHolder.getItemId()-start<goodsList.size()) {
                    SearchedGoods searchedGoods = goodsList.get((int) viewHolder.getItemId()-start);
                    exposureVisibleMap.put(searchedGoods.getItemId(), searchedGoods);
                }
            }
        }
        ZpLogger.d(TAG, "exposureVisibleMap.size() = "+exposureVisibleMap.size());
        return exposureVisibleMap;
    }


    /**
     * Both callbacks add whatever is visible after a data change to exposureGoodsMap; putAll keeps
     * a single entry per item id.
     */
    RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged(){
            super.onChanged();
            ZpLogger.d(TAG, "SearchGoodsFragmentobserver.onChanged -----------------------------");
            if (exposureGoodsMap == null) {
                exposureGoodsMap = new HashMap<>();
            }
            exposureGoodsMap.putAll(getVisibleExposureList());
            ZpLogger.d(TAG, "SearchGoodsFragmentobserver.onChanged \u2014\u2014-------------------------------- ");
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount){
            super.onItemRangeChanged(positionStart, itemCount);
            ZpLogger.d(TAG, "SearchGoodsFragmentobserver.onItemRangeChanged -----------------------------");
            if (exposureGoodsMap == null) {
                exposureGoodsMap = new HashMap<>();
            }
            exposureGoodsMap.putAll(getVisibleExposureList());
            ZpLogger.d(TAG, "SearchGoodsFragmentobserver.onChanged \u2014\u2014-------------------------------- ");
        }


    };

    @Override
    public void onDestroy() {
        delayHandler.removeCallbacksAndMessages(null);
        this.goodsCache.evictAll();
        searchGoodsAdapter.unregisterAdapterDataObserver(observer);
        exposureVisibleGoods(exposureGoodsMap);
        exposureShop(searchGoodsAdapter.getRecommendShop(),searchGoodsAdapter.getKeyword());
        super.onDestroy();

    }

    /**
     * Maps the header view id to a control event name; any id other than the four leaves the name
     * null.
     */
    private void utClickHead(View view) {
        Map<String, String> utmap = Utils.getProperties();
        String key = null;
        if (view.getId() == R.id.tv_all) {
            key = "Button_All";
        } else if (view.getId() == R.id.tv_tmall) {
            key = "Button_Tmall";
        } else if (view.getId() == R.id.tv_complex) {
            key = "Button_Composite";
        } else if (view.getId() == R.id.tv_sales) {
            key = "Button_Sale";
        }
        Utils.utControlHit(((BaseActivity) getActivity()).getFullPageName(), key, utmap);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Inserts one row with a history column into the history table each time the adapter's save
     * callback fires; repeated keywords are not filtered here.
     */
    public void saveHistory(final String history) {
        ContentValues cv = new ContentValues();
        cv.put("history", history);
        searchHistoryDao.insert(SearchHistoryDbHelper.DB_NAME,cv);
    }
}
