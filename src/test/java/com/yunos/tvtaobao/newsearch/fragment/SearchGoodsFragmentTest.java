/*
 * Tests the goods list on the search result screen against a local search server. It uses helpers
 * from SearchScreenTestBase: open, waitFor, idle, request counts by path, and accessors for the
 * list, adapter and fragment. The list puts a header at position 0, an optional recommended-shop
 * card next, then the goods cards and a footer, so adapter positions run one or two above goods
 * indices. The tests check card binding, sort and Tmall requests, dropped stale replies, paging,
 * rebates, the per-keyword cache, and what a card click starts or toasts.
 */
package com.yunos.tvtaobao.newsearch.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.yunos.tv.core.config.Config;
import com.yunos.tvtaobao.biz.request.bo.SearchedGoods;
import com.yunos.tvtaobao.newsearch.adapter.SearchGoodsAdapter;
import com.yunos.tvtaobao.newsearch.view.RecommendShopView;
import com.yunos.tvtaobao.search.R;
import com.yunos.tvtaobao.search.SearchScreenTestBase;
import com.yunos.tvtaobao.search.activity.NewSearchResultActivity;
import com.zalriria.android.venuewares.essence.EssenceGoodsCardV3;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import searchserver.SearchServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchGoodsFragmentTest extends SearchScreenTestBase {

    /**
     * Null when the position has no bound holder, for example when it is off screen.
     */
    private View holderView(int position) {
        RecyclerView.ViewHolder holder = goodsList().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * The adapter's own list, so changes made through it reach what the adapter binds.
     */
    private List<SearchedGoods> goods() {
        return goodsAdapter().getGoodsList();
    }

    /**
     * Puts other goods at a card's position and lets the list bind them to the same card.
     */
    private void rebind(int position, JSONObject goods) {
        // getGoodsStart is subtracted to turn the adapter position into a goods index. With a shop
        // card, position 2 is goods 0.
        goods().set(position - goodsAdapter().getGoodsStart(), SearchedGoods.fromJson(goods));
        goodsAdapter().notifyItemChanged(position);
        // Gives the list time to run the change and rebind the same holder.
        idle(10);
    }

    private void showKeyword(String keyword) {
        fragment().setKeyword(keyword);
        // Done once the adapter carries the new keyword and the server has seen at least one
        // rebate request.
        waitFor(keyword + " goods", () -> keyword.equals(goodsAdapter().getKeyword()) && count("/rebate") > 0);
    }

    @Test
    public void showsHeaderShopCardsAndFooter() {
        open("手机");
        SearchGoodsAdapter adapter = goodsAdapter();
        // Header, shop card, 30 goods and footer make 33 items, so the footer is last at 32.
        assertEquals(30 + 3, adapter.getItemCount());
        assertEquals(SearchGoodsAdapter.VIEW_TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(SearchGoodsAdapter.VIEW_TYPE_FOOTER, adapter.getItemViewType(32));
        assertNotNull(holderView(0).findViewById(R.id.tv_sales));
        assertTrue(holderView(1) instanceof RecommendShopView);
        assertNotNull(findText(holderView(1), "数码手机旗舰店"));

        EssenceGoodsCardV3 card = (EssenceGoodsCardV3) holderView(3);
        assertEquals("小米 5G智能手机 8+256G", card.getGoodName().getText().toString());
        assertEquals("小米官方旗舰店", card.getShopName().getText().toString());
        assertEquals("2999", card.getGoodsPrice().getText().toString());
        assertEquals("已售1196件", card.getSellCount().getText().toString());
        // Position 2 is the first goods. Its price 1599.50 splits into "1599" and ".50".
        EssenceGoodsCardV3 first = (EssenceGoodsCardV3) holderView(2);
        assertEquals("1599", first.getGoodsPrice().getText().toString());
        assertEquals(".50", first.getGoodsPriceDecimal().getText().toString());
        assertEquals("淘宝店铺", first.getShopName().getText().toString());
        // Something is placed before the title once the tag icon loads, so only the title's end is
        // compared, after waiting.
        waitFor("title after the tag icon", () -> first.getGoodName().getText().toString().endsWith("华为 5G智能手机 8+256G"));
        // The goods at position 5 is an ad and shows the badge; the one at position 3 does not.
        assertEquals(View.VISIBLE, ((EssenceGoodsCardV3) holderView(5)).getIvTagAdv().getVisibility());
        assertEquals(View.GONE, card.getIvTagAdv().getVisibility());
    }

    @Test
    public void aCardBoundToOtherGoodsShowsNothingOfTheOld() throws Exception {
        open("手机");
        // Waits until the rebate has arrived, so the old goods' price and rebate are bound before
        // the card is reused.
        waitFor("rebate", () -> goods().get(0).getRebateBo() != null);
        idle(10);
        EssenceGoodsCardV3 card = (EssenceGoodsCardV3) holderView(2);
        rebind(2, new JSONObject().put("title", "无价商品"));
        // Goods with only a title must clear the previous goods' price and decimal rather than
        // keep them.
        assertEquals("", card.getGoodsPrice().getText().toString());
        assertEquals("", card.getGoodsPriceDecimal().getText().toString());

        // the tag icon of the goods before arrives after the card shows goods without one
        String icon = server.getAddress() + "/img/tag?late";
        rebind(2, new JSONObject().put("title", "迟到图标商品").put("tagPicUrl", icon));
        rebind(2, new JSONObject().put("title", "无图标商品"));
        // Once the late icon is in the memory cache, its load has finished. The extra 300ms lets
        // its callback run, and that callback must not change the title of the goods now bound.
        waitFor("the late icon", () -> !MemoryCacheUtils.findCacheKeysForImageUri(icon, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        long end = System.currentTimeMillis() + 300;
        waitFor("its callback", () -> System.currentTimeMillis() > end);
        assertEquals("无图标商品", card.getGoodName().getText().toString());
    }

    @Test
    public void keywordWithoutGoodsShowsTheEmptyView() {
        open("手机");
        // 羽绒服 returns no goods. The list becomes INVISIBLE with zero items, and the empty view is
        // shown.
        fragment().setKeyword("羽绒服");
        waitFor("empty view", () -> activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, goodsList().getVisibility());
        assertEquals(0, goodsAdapter().getItemCount());
    }

    @Test
    public void goodsWithoutShopStartRightUnderTheHeader() {
        open("连衣裙");
        // No shop card here: header, three goods and footer, so the first goods sits at position
        // 1.
        assertEquals(3 + 2, goodsAdapter().getItemCount());
        assertTrue(holderView(1) instanceof EssenceGoodsCardV3);
        assertEquals("碎花雪纺连衣裙 夏季新款", goods().get(0).getTitle());
        assertNull(findText(goodsList(), "推荐店铺"));
    }

    @Test
    public void focusingSalesOrTmallAsksForPageOneWithThatFilter() {
        open("手机");
        goodsAdapter().getHeaderViewHolder().getTvSales().requestFocus();
        // Focusing a filter sends nothing within 49ms, so its request is delayed. It is then sent
        // exactly once, for page 1.
        idle(49);
        assertEquals(0, count("/search?q=手机&pageSize=30&page=1&tmall=false&path=Page_Search&sort=sales"));
        waitFor("sorted goods", () -> count("/search?q=手机&pageSize=30&page=1&tmall=false&path=Page_Search&sort=sales") == 1
                && "手机壳 透明防摔硅胶保护套".equals(goods().get(0).getTitle()));

        goodsAdapter().getHeaderViewHolder().getTvTmall().requestFocus();
        // The Tmall reply holds 20 goods, and every one carries the tag icon url.
        waitFor("Tmall goods", () -> count("/search?q=手机&pageSize=30&page=1&tmall=true") == 1
                && goods().size() == 20 && "华为 长续航游戏手机".equals(goods().get(0).getTitle()));
        for (SearchedGoods item : goods()) {
            assertTrue(item.getTagPicUrl().endsWith("/img/tag"));
        }
    }

    @Test
    public void repliesForOtherConditionsAreDropped() {
        open("手机");
        goodsAdapter().getHeaderViewHolder().getTvSales().requestFocus();
        // Complex takes focus right after sales, before the delay ends, so the sales request is
        // never sent. Only open's search and complex's reach the server, and the first goods stays
        // the same as at open.
        goodsAdapter().getHeaderViewHolder().getTvComplex().requestFocus();
        waitFor("complex order", () -> count("/search?q=手机&") == 2 && count("/rebate") == 2);
        idle(500);
        assertEquals("华为 5G智能手机 8+256G", goods().get(0).getTitle());
        assertEquals(0, count("/search?q=手机&pageSize=30&page=1&tmall=false&path=Page_Search&sort=sales"));
    }

    @Test
    public void scrollingNearTheEndAppendsTheNextPage() {
        open("手机");
        RecyclerView list = goodsList();
        // Scrolling to the footer and reporting idle asks for page 2, which adds 11 goods to the
        // 30.
        list.scrollToPosition(goodsAdapter().getItemCount() - 1);
        idle(10);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor("page 2", () -> goods().size() == 41);
        assertEquals("手机壳 透明防摔硅胶保护套", goods().get(40).getTitle());

        // Another idle report at the end does not request page 3, and page 2 is asked for only
        // once.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        idle(300);
        assertEquals(0, count("/search?q=手机&pageSize=30&page=3"));
        assertEquals(1, count("/search?q=手机&pageSize=30&page=2"));
    }

    @Test
    public void goodsOfAPageWithoutRebatesStayWhenALaterPageHasThem() throws Exception {
        // A server that is started and then stopped leaves an address with nothing listening.
        SearchServer down = SearchServer.start();
        down.stop();
        activity = Robolectric.buildActivity(NewSearchResultActivity.class).setup().get();
        // one task at a time until page 1 is asked for; its rebate request then finds no server
        for (long end = System.currentTimeMillis() + 10000; goodsAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(1)) {
            shadowOf(getMainLooper()).runOneTask();
        }
        // Switched after page 1's search is sent, so only its rebate request goes to the dead
        // address.
        Config.setServerAddress(down.getAddress());
        waitFor("page 1", () -> goods().size() == 30);
        // A log under the BusinessRequest tag marks the failed rebate call. The working address is
        // restored only after that.
        waitFor("its failed rebate request", () -> !ShadowLog.getLogsForTag("BusinessRequest").isEmpty());
        Config.setServerAddress(server.getAddress());

        RecyclerView list = goodsList();
        list.scrollToPosition(goodsAdapter().getItemCount() - 1);
        idle(10);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Page 2's rebates arrive while page 1's goods, which have none, stay in place: 41 goods,
        // with the first unchanged.
        waitFor("page 2 rebates", () -> goods().stream().anyMatch(item -> item.getRebateBo() != null));
        assertEquals(41, goods().size());
        assertEquals("华为 5G智能手机 8+256G", goods().get(0).getTitle());
    }

    @Test
    public void rebatedGoodsShowTheirCoupon() {
        open("手机");
        waitFor("rebate", () -> goods().get(0).getRebateBo() != null);
        idle(10);
        EssenceGoodsCardV3 card = (EssenceGoodsCardV3) holderView(2);
        // The card shows the rebate amount with the ¥ sign and its message text.
        assertNotNull(findText(card, "¥79.98"));
        assertNotNull(findText(card, "下单返现"));
    }

    @Test
    public void keywordSeenBeforeShowsFromTheCache() {
        open("手机");
        waitFor("rebate", () -> goods().get(0).getRebateBo() != null);
        showKeyword("连衣裙");
        // Switching back to 手机 fills the list immediately with 30 goods, rebates included. No
        // second search for it is sent even after 300ms.
        fragment().setKeyword("手机");
        assertEquals(30, goods().size());
        assertEquals("华为 5G智能手机 8+256G", goods().get(0).getTitle());
        assertNotNull(goods().get(0).getRebateBo());
        idle(300);
        assertEquals(1, count("/search?q=手机&"));
    }

    @Test
    public void clickingACardSavesTheKeywordAndOpensTheGoods() {
        open(null);
        // A click opens the goods' detail through an ACTION_VIEW uri holding its itemId, and saves
        // one history row.
        holderView(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("zalriria://home?app=taobaosdk&module=detail&itemId=1001", intent.getDataString());
        assertEquals(1, historyCount());

        // An ad card adds isZTC=true to the uri and carries its two ad urls as extras.
        holderView(5).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("zalriria://home?app=taobaosdk&module=detail&itemId=1004&isZTC=true", intent.getDataString());
        assertEquals("ztc-sdk-1004", intent.getStringExtra("sdkurl"));
        assertEquals("ztc-e-1004", intent.getStringExtra("eurl"));
    }

    @Test
    public void cardsWithoutItemIdOrNetworkShowAToast() {
        open("运动鞋");
        // 运动鞋's goods at position 2 has no itemId, so the click only shows a toast.
        holderView(2).performClick();
        assertEquals(activity.getString(R.string.ytbv_not_open), ShadowToast.getTextOfLatestToast());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // With no active network, the click only shows the connection error toast. Neither click
        // started an activity.
        holderView(1).performClick();
        assertEquals(activity.getString(R.string.ytbv_network_connect_err), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
