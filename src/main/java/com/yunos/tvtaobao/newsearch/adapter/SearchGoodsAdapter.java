/*
 * Shows product search results in a RecyclerView: a filter header row, an optional
 * recommended-shop row, goods cards, and a closing footer, all indexed around getGoodsStart().
 * setData and addData fill goodsList. The RecyclerView then asks getItemCount and getItemViewType
 * for the row layout, and onBindViewHolder fills each row. The header's four options keep the
 * chosen type and sort in curSelectTypeView/selectType and curSelectSortView/selectSort. Goods
 * cards read that same state when they take focus, to repaint the header. Focusing a header option
 * fires OnRefreshListener, and clicking one fires OnHeadTypeClickListener. Clicking a goods card
 * reports a tracking hit, saves history and opens the item's detail page with an ACTION_VIEW
 * intent.
 */
package com.yunos.tvtaobao.newsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tvlife.imageloader.core.DisplayImageOptions;
import com.tvlife.imageloader.core.listener.SimpleImageLoadingListener;
import com.zalriria.android.venuewares.essence.EssenceGoodsCardV3;
import com.yunos.tv.core.common.ImageLoaderManager;
import com.yunos.tv.core.config.AppInfo;
import com.yunos.tv.core.config.Config;
import com.yunos.tv.core.util.NetWorkUtil;
import com.yunos.tv.core.util.Utils;
import com.yunos.tvtaobao.biz.request.bo.GoodsSearchResultDo;
import com.yunos.tvtaobao.biz.request.bo.RecommendShop;
import com.yunos.tvtaobao.biz.request.bo.SearchedGoods;
import com.yunos.tvtaobao.biz.request.bo.tvdetail.util.ImageSpanCentre;
import com.yunos.tvtaobao.biz.request.info.GlobalConfigInfo;
import com.yunos.tvtaobao.newsearch.view.RecommendShopView;
import com.yunos.tvtaobao.search.R;
import com.zhiping.dev.android.logger.ZpLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row view types returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value makes onCreateViewHolder return null.
     */
    public static final int VIEW_TYPE_FOOTER = 0x0001;
    public static final int VIEW_TYPE_GOODS = 0x0002;
    public static final int VIEW_TYPE_HEADER = 0x0003;
    public static final int VIEW_TYPE_SHOP = 0x0004;


    /**
     * selectType and selectSort are compared against these constants by reference in getIsTmall
     * and getSelectSort, so those fields must only ever be assigned these constants or null.
     */
    public static final String SEARCH_TYPE_ALL = "all";
    public static final String SEARCH_TYPE_TMALL = "tmall";
    public static final String SEARCH_SORT_COMPLEX = "complex";
    public static final String SEARCH_SORT_SALES = "sales";

    /**
     * Shared loader used both to display goods pictures directly and to load tag icons through a
     * callback.
     */
    private ImageLoaderManager imageLoader;

    private Context context;
    /**
     * Options for tag icon loads only; goods pictures are displayed without them.
     */
    private DisplayImageOptions mImageOptions;
    /**
     * Holders currently attached to the window, kept in step by onViewAttachedToWindow and
     * onViewDetachedFromWindow.
     */
    private ArrayList<RecyclerView.ViewHolder> attachItems;
    private ArrayList<SearchedGoods> goodsList;
    /**
     * Set each time onCreateViewHolder builds a header row, so it is null until the header has
     * been created at least once.
     */
    private HeaderViewHolder headerViewHolder;
    /**
     * Last focused type option (all or tmall) and last focused sort option (complex or sales);
     * showHeaderView defaults them to tvAll and tvComplex on first bind, and the header focus
     * listeners read their ids.
     */
    private TextView curSelectTypeView;
    private TextView curSelectSortView;
    private OnRefreshListener onRefreshListener;
    /**
     * Null until a header option is focused or after clearSelect, and both null states read as
     * "all" and "complex".
     */
    private String selectType;
    private String selectSort;
    private OnHeadTypeClickListener onHeadTypeClickListener;
    /**
     * Card bound at getGoodsStart(); clicking a sort option moves focus here.
     */
    private View firstGoodsView;
    /**
     * One-shot flag from setData: the first goods card bound afterwards requests focus and clears
     * it.
     */
    private boolean isHaveFocus;
    private OnSaveHistoryListener saveHistoryListener;
    private String keyword;
    /**
     * Optional shop shown at position 1; its presence shifts every goods position by one via
     * getGoodsStart().
     */
    private RecommendShop recommendShop;

    public interface OnSaveHistoryListener{
        public void onSave();
    }
    /**
     * Builds empty lists and image options once; the options depend on the global config's beta
     * flag at construction time.
     */
    public SearchGoodsAdapter(Context context) {
        this.context =context;
        attachItems = new ArrayList<>();
        imageLoader=ImageLoaderManager.get();
        goodsList=new ArrayList<>();
        // With no global config beta stays false, so icons are cached in memory only; in beta they
        // go to disk instead of memory.
        if(mImageOptions == null){
            boolean beta = false;
            if(GlobalConfigInfo.getInstance().getGlobalConfig()!=null){
                beta = GlobalConfigInfo.getInstance().getGlobalConfig().isBeta();
            }
            mImageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc(beta)
                    .cacheInMemory(!beta)
                    .build();
        }

    }

    /**
     * Appends a further page of goods to the end of the list. A null or empty goods array leaves
     * the list unchanged and sends no notification.
     */
    public void addData(GoodsSearchResultDo data){
        if(data.getGoodList()!=null && data.getGoodList().length>0){
            goodsList.addAll(Arrays.asList(data.getGoodList()));
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list with data and redraws everything. The recommendShop field is left as
     * it is, so a shop set earlier through the three-argument overload stays.
     */
    public void setData(boolean isHaveFocus,List<SearchedGoods> data){
        this.isHaveFocus = isHaveFocus;
        int size=data.size();
        goodsList.clear();
        notifyItemRangeRemoved(0,size);
        goodsList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Like setData(boolean, List), with the shop shown at position 1 when it is not null.
     */
    public void setData(boolean isHaveFocus, List<SearchedGoods> data, RecommendShop recommendShop){
        this.recommendShop = recommendShop;
        setData(isHaveFocus, data);
    }

    /**
     * A non-null shop adds one row and moves goods start from 1 to 2.
     */
    public boolean hasRecommendShop(){
        return recommendShop != null;
    }

    public RecommendShop getRecommendShop(){
        return recommendShop;
    }

    /**
     * Stored only for callers to read back through getKeyword; nothing in this adapter uses it.
     */
    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    public String getKeyword(){
        return keyword;
    }

    /**
     * The first goods position: after the header, and after the shop row when there is one.
     */
    public int getGoodsStart(){
        return hasRecommendShop() ? 2 : 1;
    }

    public void setSaveHistoryListener(OnSaveHistoryListener saveHistoryListener){
        this.saveHistoryListener=saveHistoryListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == VIEW_TYPE_HEADER){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tvtaosearch_goods_header_view, parent, false);
            // Kept in a field so that goods focus listeners and clearSelect can reach the header's
            // options.
            headerViewHolder = new HeaderViewHolder(view);
            holder = headerViewHolder;
        }else if(viewType==VIEW_TYPE_GOODS){
            EssenceGoodsCardV3 essenceGoodsCardV3 = new EssenceGoodsCardV3(parent.getContext());
            holder = new GoodsViewHolder(essenceGoodsCardV3);
        }else if(viewType==VIEW_TYPE_FOOTER){
            holder=new FooterHolder(new TextView(context));
        }else if(viewType==VIEW_TYPE_SHOP){
            RecommendShopView shopView = new RecommendShopView(parent.getContext());
            shopView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.values_dp_160)));
            holder=new ShopViewHolder(shopView);
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof  HeaderViewHolder){
            showHeaderView((HeaderViewHolder) holder);
        } else if(holder instanceof GoodsViewHolder){
            // Position 0 is the header and position 1 the shop row when there is one, so goods
            // are offset by getGoodsStart().
            showGoodsView((GoodsViewHolder) holder, goodsList.get(position-getGoodsStart()), position);
        } else if(holder instanceof ShopViewHolder){
            ((RecommendShopView) holder.itemView).setRecommendShop(recommendShop);
        }
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public int getItemCount() {
        // The list holds the header at position 0, the shop row at 1 when there is one, and the
        // footer at the last position, with goods in between. With 10 goods and no shop the count
        // is 12: goods sit at positions 1 to 10 and the footer at 11. An empty or null list gives
        // 0, so the header is not shown either.
        return (goodsList!=null && goodsList.size()>0)?(goodsList.size()+getGoodsStart()+1):0;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return VIEW_TYPE_HEADER;
        }else if(position == 1 && hasRecommendShop()){
            return VIEW_TYPE_SHOP;
        }else if (position ==getItemCount()-1){
                return VIEW_TYPE_FOOTER;
        }else{
            return VIEW_TYPE_GOODS;
        }
    }

    /**
     * True only after the tmall option last took focus; null or "all" give false.
     */
    public boolean getIsTmall(){
        return selectType == SEARCH_TYPE_TMALL;
    }

    /**
     * Reports only the sales sort; complex and no choice both come back as null.
     */
    public String getSelectSort(){
        return (selectSort == SEARCH_SORT_SALES)?SEARCH_SORT_SALES:null;
    }



    /**
     * Fills a reused goods card completely for one item. Every field is either set or cleared in
     * both branches, so nothing from the card's previous item shows. The method also installs
     * click and focus listeners that capture this item and position.
     */
    private void showGoodsView(GoodsViewHolder holder, final SearchedGoods searchedGoods, final int position) {
        // The goods picture is requested with a size suffix appended to its URL.
        imageLoader.displayImage(searchedGoods.getImgUrl() + "_300x300.jpg", holder.essenceGoodsCardV3.getGoodImg());
        final String iconTag = searchedGoods.getTagPicUrl();
        // The tag is the marker the icon callback compares by identity, so it must be set before
        // the load starts.
        holder.essenceGoodsCardV3.getGoodName().setTag(searchedGoods);
        if (!TextUtils.isEmpty(iconTag)) {
            // The plain title shows until the tag icon arrives, and stays if its load fails or is
            // cancelled (loads of one icon at once all but one end cancelled). The load callback
            // puts the icon before the title; if the bitmap is null or the title is empty, the
            // title is cleared. A callback that comes after the card was bound to other goods is
            // ignored.
            holder.essenceGoodsCardV3.getGoodName().setText(searchedGoods.getTitle());
            imageLoader.loadImage(iconTag, mImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (holder.essenceGoodsCardV3.getGoodName().getTag() != searchedGoods) {
                        return;
                    }
                    if (loadedImage != null && !TextUtils.isEmpty(searchedGoods.getTitle())) {
                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();
                        int viewHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp_18);
                        // Scales the icon to the fixed title height while keeping its aspect
                        // ratio. With viewHeight 18 px and a 40x20 bitmap, w = 18 * 40 / 20 = 36
                        // px.
                        int w = viewHeight * width / height;
                        // The span covers only the first of the two leading spaces, so the icon
                        // replaces that character and the second space separates icon and title.
                        String contentText = "  " + searchedGoods.getTitle();
                        SpannableString spannableString = new SpannableString(contentText);
                        Drawable drawable = new BitmapDrawable(loadedImage);
                        drawable.setBounds(0, 0, w, viewHeight);
                        ImageSpanCentre imageSpan = new ImageSpanCentre(drawable, DynamicDrawableSpan.ALIGN_CENTER);
                        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.essenceGoodsCardV3.getGoodName().setText(spannableString);
                    } else {
                        holder.essenceGoodsCardV3.getGoodName().setText("");
                    }
                }
            });
        } else {
            if (!TextUtils.isEmpty(searchedGoods.getTitle())) {
                holder.essenceGoodsCardV3.getGoodName().setText(searchedGoods.getTitle());
            } else {
                holder.essenceGoodsCardV3.getGoodName().setText("");
            }
        }
        if (!TextUtils.isEmpty(searchedGoods.getShopTitle())) {
            holder.essenceGoodsCardV3.getShopName().setText(searchedGoods.getShopTitle());
        } else {
            holder.essenceGoodsCardV3.getShopName().setText(R.string.shop_name);
        }
        holder.essenceGoodsCardV3.getShopName().setVisibility(View.VISIBLE);
        // Tags are cleared first because the card may still hold those of the item it showed
        // before.
        holder.essenceGoodsCardV3.clearTags();
        boolean isHaveTag = false;
        List<String> tagNames = searchedGoods.getTagNames();
        if (tagNames != null && tagNames.size() > 0) {
            for (String tagName : tagNames) {
                // Tags equal to "广告" are skipped and do not count towards isHaveTag.
                if ("广告".equals(tagName)) {
                    continue;
                }
                isHaveTag = true;
                holder.essenceGoodsCardV3.appendTags(tagName);
            }
        }
        if (searchedGoods.getRebateBo() != null) {
            // When a rebate exists but no tag was added, the placeholder tag "empty" is appended
            // before the rebate is set.
            if (!isHaveTag) {
                holder.essenceGoodsCardV3.appendTags("empty");
            }
            holder.essenceGoodsCardV3.setRebateNormal(searchedGoods.getRebateBo().getCoupon(), searchedGoods.getRebateBo().getCouponMessage());
        }
        // An empty price clears the one a reused card still shows.
        if (!TextUtils.isEmpty(searchedGoods.getWmPrice())) {
            holder.essenceGoodsCardV3.setGoodsPrice(searchedGoods.getWmPrice());
            holder.essenceGoodsCardV3.getGoodsPrice().setVisibility(View.VISIBLE);
        } else {
            holder.essenceGoodsCardV3.setGoodsPrice("");
        }

        if (!TextUtils.isEmpty(searchedGoods.getSoldText())) {
            holder.essenceGoodsCardV3.getSellCount().setText(searchedGoods.getSoldText());
        } else {
            holder.essenceGoodsCardV3.getSellCount().setText("");
        }


        // Read after setGoodsPrice has been called for this item. A non-empty decimal part gives
        // the sell count a left padding of dp_8, otherwise dp_5, while the right padding is dp_8
        // either way.
        if (!TextUtils.isEmpty(holder.essenceGoodsCardV3.getGoodsPriceDecimal().getText())) {
            holder.essenceGoodsCardV3.getSellCount().setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp_8)
                    , 0, context.getResources().getDimensionPixelSize(R.dimen.dp_8), 0);
        } else {
            holder.essenceGoodsCardV3.getSellCount().setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp_5),
                    0, context.getResources().getDimensionPixelSize(R.dimen.dp_8), 0);

        }

        //logo
        if ("ztc".equals(searchedGoods.getType())) {
            holder.essenceGoodsCardV3.getIvTagAdv().setVisibility(View.VISIBLE);
            holder.essenceGoodsCardV3.getIvTagAdv().setBackgroundResource(R.drawable.venuewares_tag_adv_bg);
        } else {
            holder.essenceGoodsCardV3.getIvTagAdv().setVisibility(View.GONE);
        }

        // Listeners are set on every bind, replacing those of the card's previous item, so each
        // captures the current item and position.
        setGoodsCardV3OnClickListener(holder,searchedGoods,position);
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                    // Goods are laid out four per row from getGoodsStart(), so without a shop
                    // positions 1, 5, 9 and so on are the first column. Focusing one of them
                    // repaints the header to show the current choice: the chosen option in orange
                    // and the other in grey-blue.
                    if(hasFocus && (position-getGoodsStart())%4==0){
                        //第一列
                        if(SEARCH_SORT_SALES.equals(selectSort)){
                            getHeaderViewHolder().getTvComplex().setTextColor(context.getResources().getColor(R.color.color_87aac0));
                            getHeaderViewHolder().getTvSales().setTextColor(context.getResources().getColor(R.color.color_ff6000));
                        }else{
                            getHeaderViewHolder().getTvComplex().setTextColor(context.getResources().getColor(R.color.color_ff6000));
                            getHeaderViewHolder().getTvSales().setTextColor(context.getResources().getColor(R.color.color_87aac0));
                        }

                        if(getIsTmall()){
                            getHeaderViewHolder().getTvAll().setTextColor(context.getResources().getColor(R.color.color_87aac0));
                            getHeaderViewHolder().getTvTmall().setTextColor(context.getResources().getColor(R.color.color_ff6000));
                        }else{
                            getHeaderViewHolder().getTvAll().setTextColor(context.getResources().getColor(R.color.color_ff6000));
                            getHeaderViewHolder().getTvTmall().setTextColor(context.getResources().getColor(R.color.color_87aac0));
                        }
                    }
            }
        });

        // The first goods card is kept so that clicking a sort option can move focus to it.
        if(position ==getGoodsStart()){
            firstGoodsView = holder.itemView;
        }

        // The one-shot focus only fires when the first goods row is bound; if that row is not
        // bound after setData, the flag stays set for a later bind.
        if(isHaveFocus && position ==getGoodsStart()){
            holder.itemView.requestFocus();
            isHaveFocus = false;
        }
    }

    /**
     * Installs the card's click handler. On click it builds tracking properties, reports the hit,
     * tells the history listener to save, and then opens the detail page. "ztc" items also pass
     * the isZTC extra and their sdkurl and eurl.
     */
    private void setGoodsCardV3OnClickListener(final GoodsViewHolder holder, final SearchedGoods searchedGoods, final int position) {
        holder.essenceGoodsCardV3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from initTBSProperty so the hit carries appkey, version and this spm
                // alongside the item fields.
                Map<String, String> properties = initTBSProperty("a2o0j.11561617.item.p_name");
                if (!TextUtils.isEmpty(searchedGoods.getItemId())) {
                    properties.put("item_id", searchedGoods.getItemId());
                }
                if (!TextUtils.isEmpty(searchedGoods.getShopId())) {
                    properties.put("shop_id", searchedGoods.getShopId());
                }
                // The reported position is zero-based among goods, which is why the header (and
                // shop row) offset is subtracted.
                properties.put("p", (position - getGoodsStart()) + "");
                if ("ztc".equals(searchedGoods.getType())) {
                    properties.put("KM", "true");
                }else {
                    properties.put("KM", "false");
                }
                Utils.utControlHit("Page_TbGoodsSeachResult", "Button_ItemList", properties);
                // History is saved before navigation starts, so it is recorded even when the
                // detail page then fails to open.
                saveHistoryListener.onSave();
                if ("ztc".equals(searchedGoods.getType())) {
                    Map<String, String> exparams = new HashMap<String, String>();
                    exparams.put("isZTC", "true");
                    enterDisplayDetail(searchedGoods.getItemId(), exparams, searchedGoods.getSdkurl(), searchedGoods.getEurl());
                } else {
                    enterDisplayDetail(searchedGoods.getItemId(), null, null, null);
                }
            }
        });
    }

    /**
     * Opens the item detail page, or shows a toast instead. An empty itemId gives the "not open"
     * toast, no network gives the network error toast, and a failing start also gives "not open".
     * Null sdkurl and eurl travel as empty extras.
     */
    protected void enterDisplayDetail(final String itemId, final Map<String, String> exParams, final String sdkurl, final String eurl){
        ZpLogger.i(TAG,"enterDisplayDetail itemId = "+itemId+"is");
        if (TextUtils.isEmpty(itemId)) {
            String name = context.getResources().getString(com.yunos.tvtaobao.businessview.R.string.ytbv_not_open);
            Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
        } else {
                if (!NetWorkUtil.isNetWorkAvailable()) {
                    String name = context.getResources().getString(com.yunos.tvtaobao.businessview.R.string.ytbv_network_connect_err);
                    Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        StringBuilder urlBuilder = new StringBuilder("zalriria://home?app=taobaosdk&module=detail&itemId=");
                        urlBuilder.append(itemId);
                        if (exParams != null) {
                            for (String key : exParams.keySet()) {
                                // Each extra parameter is appended as key=value exactly as given.
                                // itemId "123" with isZTC=true gives the prefix followed by
                                // 123&isZTC=true.
                                urlBuilder.append(String.format("&%s=%s", key, exParams.get(key)));
                            }
                        }
                        String url = urlBuilder.toString();

                        ZpLogger.i("url", "url = " + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse(url);
                        intent.setData(data);
                        intent.putExtra("zalriria_from_app", "zalriria");
                        //转链接参数
                        intent.putExtra("sdkurl", sdkurl == null ? "" : sdkurl);
                        intent.putExtra("eurl", eurl == null ? "" : eurl);

                        // Any exception from building or starting the intent, such as no activity
                        // handling the URI, is caught below and turned into the "not open" toast.
                        context.startActivity(intent);
                    } catch(Exception ex){
                        String name = context.getResources().getString(R.string.ytbv_not_open);
                        Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
                    }

            }


        }


    }




    //设置 顶部筛选栏
    private void showHeaderView(HeaderViewHolder holder) {

        // Defaults apply only on the first bind; later binds keep the options chosen since, and
        // clearSelect resets them.
        if(curSelectTypeView==null){
        curSelectTypeView=holder.tvAll;
        }
        if(curSelectSortView==null){
            curSelectSortView=holder.tvComplex;
        }
        // All four options get the same listener pair; each listener tells the options apart by
        // view id.
        setListener(holder,holder.tvAll);
        setListener(holder, holder.tvTmall);
        setListener(holder,holder.tvComplex);
        setListener(holder, holder.tvSales);
    }

    /**
     * Ties focus and click behaviour to one header option. Focus recolours the options, records
     * the choice and asks for a refresh. Click moves focus away from the header and reports the
     * click.
     */
    public void setListener(final HeaderViewHolder holder,final TextView view){
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The option losing focus turns orange and the one gaining it turns white. The
                // branches below then whiten the other option of the same group and the unchosen
                // option of the other group, so only the chosen one in the other group stays as it
                // was.
                if(!hasFocus){
                    view.setTextColor(context.getResources().getColor(R.color.color_ff6000));
                }else{
                    view.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                }

                if(v.getId() == R.id.tv_all){
                    if(hasFocus){
                        // Focus alone changes the chosen type; no click is needed.
                        curSelectTypeView=view;
                         selectType=SEARCH_TYPE_ALL;
                        holder.tvTmall.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        // Reads curSelectSortView, which showHeaderView sets on first bind, so the
                        // header must have been bound before these listeners fire.
                        if(curSelectSortView.getId() ==R.id.tv_complex){
                            holder.tvSales.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        }else{
                            holder.tvComplex.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        }
                    }

                }else if(v.getId() == R.id.tv_tmall){
                    if(hasFocus){
                        curSelectTypeView=view;
                        selectType=SEARCH_TYPE_TMALL;
                        holder.tvAll.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        if(curSelectSortView.getId() ==R.id.tv_complex){
                            holder.tvSales.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        }else{
                            holder.tvComplex.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        }

                    }

                }else if(v.getId() == R.id.tv_complex){
                    if(hasFocus){
                        curSelectSortView=view;
                        selectSort = SEARCH_SORT_COMPLEX;
                        holder.tvSales.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        if(curSelectTypeView.getId() == R.id.tv_all){
                            holder.tvTmall.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        }else {
                            holder.tvAll.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        }
                    }
                }else if(v.getId() == R.id.tv_sales){
                    if(hasFocus){
                        curSelectSortView = view;
                        selectSort= SEARCH_SORT_SALES;
                        holder.tvComplex.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        if(curSelectTypeView.getId() == R.id.tv_all){
                            holder.tvTmall.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        }else {
                            holder.tvAll.setTextColor(context.getResources().getColor(R.color.values_color_ffffff));
                        }
                    }
                }
                // Every focus gain on any option asks for a refresh, even when the option was
                // already the chosen one.
                if(hasFocus){
                    onRefreshListener.onRefresh(v);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type click sends focus to the chosen sort option and a sort click sends it to
                // the first goods card. The click is only reported when that target view exists.
                if(((v.getId() == R.id.tv_all)||(v.getId() == R.id.tv_tmall)) && curSelectSortView !=null){
                    curSelectSortView.requestFocus();
                    onHeadTypeClickListener.onClick(v);
                }
                if((v.getId() == R.id.tv_complex || v.getId() == R.id.tv_sales) && firstGoodsView != null){
                    firstGoodsView.requestFocus();
                    onHeadTypeClickListener.onClick(v);
                }

            }
        });
    }

    //筛选项获焦时刷新
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    //顶部类型点击刷新
    public void setOnHeadTypeClickListener(OnHeadTypeClickListener onHeadTypeClickListener) {
        this.onHeadTypeClickListener = onHeadTypeClickListener;
    }

    //获取 选择的类型 天猫 全部 (ui)
    public TextView getCurSelectTypeView() {
        return curSelectTypeView;
    }

    //获取 选择的类型 综合 销量 (ui)
    public TextView getCurSelectSortView() {
        return curSelectSortView;
    }



    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        attachItems.add(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        attachItems.remove(holder);
    }

    /**
     * Returns the live list, not a copy; callers see holders come and go as rows attach and
     * detach.
     */
    public ArrayList<RecyclerView.ViewHolder> getAttachItems() {
        return attachItems == null ? new ArrayList<RecyclerView.ViewHolder>() : attachItems;
    }

    /**
     * Returns the adapter's own list, so changes made through it are not announced to the
     * RecyclerView.
     */
    public ArrayList<SearchedGoods> getGoodsList() {
        return goodsList == null ? new ArrayList<SearchedGoods>() : goodsList;
    }

    /**
     * Called each time a header option gains focus, with the option's view.
     */
    public interface OnRefreshListener{
        public void onRefresh(View v);
    }

    /**
     * Called when a header option is clicked and the focus target for that click exists.
     */
    public interface OnHeadTypeClickListener{
        public void onClick(View v);
    }

    /**
     * The footer is a single centred line of fixed text, set up once when the holder is made.
     */
    private class FooterHolder extends RecyclerView.ViewHolder{
        private TextView footerText;

        public FooterHolder(View itemView){
            super(itemView);
            // Top and bottom margins of dp_71 and dp_56 space the text away from the last goods
            // row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin =(int)context.getResources().getDimension(R.dimen.dp_71);
            lp.bottomMargin = (int)context.getResources().getDimension(R.dimen.dp_56);
            footerText = (TextView) itemView;
            footerText.setText(R.string.search_result_back);
            footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.sp_20));
            // Alpha 0x7F on white gives text at about half opacity.
            footerText.setTextColor(Color.parseColor("#7Fffffff"));
            footerText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            footerText.setLayoutParams(lp);
        }
    }

    //筛选栏
    public static class HeaderViewHolder extends RecyclerView.ViewHolder{
        private TextView tvAll;
        private TextView tvTmall;
        private TextView tvComplex;
        private TextView tvSales;

        HeaderViewHolder(View view){
            super(view);
            tvAll=view.findViewById(R.id.tv_all);
            tvTmall=view.findViewById(R.id.tv_tmall);
            tvComplex=view.findViewById(R.id.tv_complex);
            tvSales=view.findViewById(R.id.tv_sales);

        }

        public TextView getTvAll() {
            return tvAll;
        }

        public TextView getTvTmall() {
            return tvTmall;
        }

        public TextView getTvComplex() {
            return tvComplex;
        }

        public TextView getTvSales() {
            return tvSales;
        }
    }

    /**
     * Only marks the row type; binding passes recommendShop straight to the RecommendShopView.
     */
    private static class ShopViewHolder extends RecyclerView.ViewHolder{
        ShopViewHolder(RecommendShopView itemView){
            super(itemView);
        }
    }

    //商品项
    public static class GoodsViewHolder extends RecyclerView.ViewHolder{
        EssenceGoodsCardV3 essenceGoodsCardV3;
        GoodsViewHolder(EssenceGoodsCardV3  itemView){
            super(itemView);
            essenceGoodsCardV3 = itemView;
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = itemView.getResources().getDimensionPixelOffset(R.dimen.values_dp_224);
            lp.height = itemView.getResources().getDimensionPixelOffset(R.dimen.values_dp_402);
            essenceGoodsCardV3.setLayoutParams(lp);
        }
    }


    private static final String TAG = "SearchGoodsAdapter";


    /**
     * Builds the base tracking map for a hit. It starts from Utils.getProperties() and adds
     * appkey, version and spm, each only when non-empty.
     */
    public Map<String,String> initTBSProperty(final String spm){
        Map<String, String> properties = Utils.getProperties();
        String appKey = Config.getAppKey();
        if (!TextUtils.isEmpty(appKey)) {

            properties.put("appkey", appKey);
        }
        try {
            String appVerName = AppInfo.getAppVersionName();
            if (!TextUtils.isEmpty(appVerName)) {

                properties.put("version", appVerName);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(spm)) {
            properties.put("spm", spm);
        }
        return properties;
    }


    /**
     * Null until onCreateViewHolder has made a header row; goods focus listeners and clearSelect
     * read it.
     */
    public HeaderViewHolder getHeaderViewHolder() {
        return headerViewHolder;
    }

    /**
     * Resets to "all" and "complex". After this, getIsTmall() is false and getSelectSort() is
     * null. Colours are reset only once the header holder has been created.
     */
    public void clearSelect(){
        selectType=null;
        selectSort=null;
        if(headerViewHolder!=null) {
            curSelectTypeView=headerViewHolder.getTvAll();
            curSelectSortView=headerViewHolder.getTvComplex();
            curSelectTypeView.setTextColor(context.getResources().getColor(R.color.color_ff6000));
            curSelectSortView.setTextColor(context.getResources().getColor(R.color.color_ff6000));
            headerViewHolder.getTvTmall().setTextColor(context.getResources().getColor(R.color.color_87aac0));
            headerViewHolder.getTvSales().setTextColor(context.getResources().getColor(R.color.color_87aac0));
        }

    }

}
