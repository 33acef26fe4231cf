/*
 * End-to-end checks of the search result screen against the local server, each starting from
 * open("手机"). They read the keyword column through rows, count requests by path and decoded query,
 * follow focus through simulated D-pad and back presses, and search logged hit messages for
 * expected substrings. Together they cover the initial history and hot-word layout, suggestions
 * from both keyboards including the delay before a request and the dropping of stale replies, the
 * placeholder on an empty or failed reply, goods loading only after focus rests, history deletion,
 * the back key, and logged control hits.
 */
package com.yunos.tvtaobao.search.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvotra.lib.keyboard.ImeExpandView;
import com.yunos.tv.core.util.Utils;
import com.yunos.tvtaobao.newsearch.view.RecommendShopView;
import com.yunos.tvtaobao.search.R;
import com.yunos.tvtaobao.search.SearchScreenTestBase;
import com.zalriria.android.venuewares.essence.EssenceGoodsCardV3;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewSearchResultActivityTest extends SearchScreenTestBase {

    /**
     * Collects messages Robolectric's ShadowLog captured under Utils.TAG; tests join them with
     * toString and look for substrings, so order and any other text in a message do not matter.
     */
    private List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Utils.TAG)) {
            hits.add(item.msg);
        }
        return hits;
    }

    @Test
    public void opensWithHistoryAndHotWordsAndPicksTheFirstKeyword() {
        open("手机");

        // The opened keyword is already in history, under its own title, ahead of the hot-word
        // section.
        assertEquals(List.of("[历史搜索]", "手机", "[搜索发现]", "手机", "连衣裙", "零食", "电视机", "运动鞋"), rows());
        // row finds the history 手机, the earlier of the two 手机 rows.
        assertEquals(0xffff6000, ((TextView) row("手机")).getCurrentTextColor());
        assertEquals("手机", goodsAdapter().getKeyword());
        // The trailing "&" stops longer keywords such as 手机壳 from being counted here.
        assertEquals(1, count("/search?q=手机&"));
    }

    @Test
    public void typingOnEitherKeyboardBringsSuggestionsOrThePlaceholder() {
        open("手机");
        // Focusing the switch shows the T9 keyboard; clicking key 7 opens its letter popup, and
        // the down press there chooses the letter that gives the single q=S request checked below.
        keyboard().findViewById(R.id.switch_t9).requestFocus();
        keyboard().findViewById(R.id.item7).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImeExpandView ime = (ImeExpandView) popup.getContentView();
        ime.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        ime.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        waitFor("suggestions", () -> rows().contains("[猜你想搜]"));
        assertEquals(List.of("[猜你想搜]", "手机", "手机壳", "手表"), rows());
        assertEquals(1, count("/suggest?q=S&"));

        keyboard().findViewById(R.id.switch_full).requestFocus();
        // Typing 7 after S leaves text no keyword matches, so the suggestions title stays with the
        // placeholder under it and the hot-word section follows.
        type("7");
        waitFor("placeholder", () -> rows().contains("暂无相关内容"));
        assertEquals(List.of("[猜你想搜]", "暂无相关内容", "[搜索发现]"), rows().subList(0, 3));

        // Clearing the input brings back the history view and removes the suggestions section.
        keyboard().getClearButton().performClick();
        waitFor("history", () -> rows().contains("[历史搜索]"));
        assertFalse(rows().contains("[猜你想搜]"));
    }

    @Test
    public void suggestionsAskedOnceAfterFastTypingAndLateRepliesDropped() {
        open("手机");
        // The three clicks happen with no idle between them, so no delayed request for S or SH has
        // come due; waitFor then lets the one for SHO fire.
        type("SHO");
        waitFor("suggestions", () -> rows().contains("[猜你想搜]"));
        assertEquals(0, count("/suggest?q=S&") + count("/suggest?q=SH&"));
        assertEquals(1, count("/suggest?q=SHO&"));

        ArrayList<String> late = new ArrayList<>(List.of("连衣裙"));
        // A reply for the older text SH is fed in directly after SHO's suggestions are shown; the
        // rows must not change.
        activity.setAssociateWord("SH", late);
        assertEquals(List.of("[猜你想搜]", "手机", "手机壳", "手表"), rows());
    }

    @Test
    public void failedSuggestionRequestShowsThePlaceholder() {
        open("手机");
        // With the server stopped the suggestion request fails, and the placeholder appears under
        // the suggestions title.
        server.stop();
        type("SH");
        waitFor("placeholder", () -> rows().contains("暂无相关内容"));
        assertEquals("[猜你想搜]", rows().get(0));
    }

    @Test
    public void restingOnAKeywordLoadsItsGoodsOnce() {
        open("手机");
        keyboard().getBackButton().requestFocus();
        // RIGHT from the keyboard's back button lands on the first keyword row; the two DOWN
        // presses then move through the rows, the first followed by a 300 ms rest.
        dpad(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        dpad(KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        idle(300);
        dpad(KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        assertEquals("连衣裙", ((TextView) focused()).getText().toString());
        // Focus stays on 连衣裙 only 100 ms before moving on, and the counts below show no search for
        // it, while 零食 gets exactly one after focus rests there.
        idle(100);
        dpad(KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        idle(200);
        waitFor("零食 goods", () -> "零食".equals(goodsAdapter().getKeyword()));

        // The 300 ms rest on a 手机 row did not bring a second search for 手机.
        assertEquals(1, count("/search?q=手机&"));
        assertEquals(0, count("/search?q=连衣裙&"));
        assertEquals(1, count("/search?q=零食&"));
    }

    @Test
    public void deleteButtonEmptiesHistory() {
        open("手机");
        // The list's first child is the history title row, and its second child is clicked as the
        // delete button.
        ViewGroup title = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.listView)).getChildAt(0);
        title.getChildAt(1).performClick();
        // Lets the deletion and the list refresh posted to the looper run before checking.
        idle(300);

        assertEquals("[搜索发现]", rows().get(0));
        assertEquals(0, historyCount());
        assertTrue(hits().toString().contains("name=button_forget"));
    }

    @Test
    public void backDeletesTypedTextThenMovesFocusBackOrCloses() {
        open("手机");
        findText(keyboard(), "A").requestFocus();
        type("AB");
        // Back with typed text on the keyboard removes only the last character.
        activity.onBackPressed();
        assertEquals("A", keyboard().getInputText());

        keyboard().getBackButton().requestFocus();
        dpad(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        assertTrue(activity.findViewById(R.id.listView).hasFocus());
        // Back from the keyword column returns focus to the keyboard's back button and does not
        // finish the activity.
        activity.onBackPressed();
        assertTrue(keyboard().getBackButton().hasFocus());
        assertFalse(activity.isFinishing());

        // The next back, with focus on the keyboard's back button, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dpadMovesFromKeyboardToKeywordsToGoodsAndBack() {
        open("手机");
        keyboard().getBackButton().requestFocus();
        dpad(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        // Kept so later moves can check that focus comes back to this same row, not just to any
        // keyword.
        View keyword = focused();
        assertEquals("手机", ((TextView) keyword).getText().toString());

        // RIGHT from a keyword goes to the shop card at the top of the goods.
        dpad(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        assertTrue(focused() instanceof RecommendShopView);

        dpad(KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT);
        assertEquals(keyword, focused());

        dpad(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        dpad(KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        assertTrue(focused() instanceof EssenceGoodsCardV3);
        // below the shop row the fourth column is position 5: left stays in the grid
        goodsList().findViewHolderForAdapterPosition(5).itemView.requestFocus();
        dpad(KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT);
        assertEquals(4, goodsList().getChildAdapterPosition(focused()));
        goodsList().findViewHolderForAdapterPosition(2).itemView.requestFocus();
        // From position 2, LEFT leaves the grid and returns to the remembered keyword row.
        dpad(KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT);
        assertEquals(keyword, focused());

        dpad(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        // Back from the goods moves focus to the tv_all view; a second back returns it to the
        // keyboard's back button.
        activity.onBackPressed();
        assertEquals(R.id.tv_all, focused().getId());
        activity.onBackPressed();
        assertTrue(keyboard().getBackButton().hasFocus());
    }

    @Test
    public void controlHitsGoToTheLog() {
        open("手机");
        keyboard().getBackButton().performClick();
        keyboard().getClearButton().performClick();
        row("手机").performClick();

        String hits = hits().toString();
        assertTrue(hits.contains("name=button_back"));
        assertTrue(hits.contains("name=button_clear"));
        assertTrue(hits.contains("name=keywords_history_p_name"));
        // Besides the control names, the hits carry these spm-cnt and channel parameters.
        assertTrue(hits.contains("spm-cnt=a2o0j.b17972577.0.0"));
        assertTrue(hits.contains("channel=SEARCH"));

        // Setting a keyword on the fragment directly; the expose hits are looked for only after
        // this call.
        fragment().setKeyword("连衣裙");
        hits = hits().toString();
        assertTrue(hits.contains("name=Expose_ItemList_Search"));
        assertTrue(hits.contains("name=Expose_SearchAd"));
    }
}
