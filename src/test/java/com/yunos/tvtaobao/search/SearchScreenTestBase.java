/*
 * Base class for Robolectric tests of the search result screen at a fixed TV-sized landscape
 * configuration, each test talking to its own local SearchServer. startServer runs before each
 * test and points the app's config at the new server; the test body then calls open, which builds
 * NewSearchResultActivity and polls until the first goods and a /rebate request have arrived. The
 * other helpers read what the screen and server hold (request counts, history rows, keyword rows,
 * focus) or drive it (keyboard clicks, D-pad presses). waitFor moves the paused main looper
 * forward in small steps while real time passes, so delayed UI work and replies from server
 * threads can both finish.
 */
package com.yunos.tvtaobao.search;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvotra.lib.keyboard.KeyboardContainer;
import com.yunos.tvtaobao.newsearch.adapter.SearchGoodsAdapter;
import com.yunos.tvtaobao.newsearch.fragment.SearchGoodsFragment;
import com.yunos.tvtaobao.search.activity.NewSearchResultActivity;
import com.yunos.tvtaobao.search.sqlite.SearchHistoryDao;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import searchserver.SearchServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen at TV size against a search server stand-in of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class SearchScreenTestBase {
    /**
     * A new instance per test from startServer; count reads its request log.
     */
    protected SearchServer server;
    /**
     * Null until open is called, and most helpers dereference it, so open must come first in each
     * test.
     */
    protected NewSearchResultActivity activity;

    /**
     * Runs before the test body, so the address is set before any open builds the activity.
     */
    @Before
    public void startServer() throws Exception {
        server = SearchServer.start();
        com.yunos.tv.core.config.Config.setServerAddress(server.getAddress());
    }

    @After
    public void stopServer() {
        // Each test therefore starts with a new server and an empty request log.
        server.stop();
    }

    /**
     * Opens the screen, with a "keywords" extra when keywords is not null, and waits for the goods
     * of the default keyword.
     */
    protected void open(String keywords) {
        Intent intent = new Intent();
        if (keywords != null) {
            intent.putExtra("keywords", keywords);
        }
        activity = Robolectric.buildActivity(NewSearchResultActivity.class, intent).setup().get();
        // Requiring a /rebate request as well as items means the test goes on only after that
        // request has reached the server, not just once goods appear; goodsAdapter gives null
        // until the list exists, so this can be polled from the start.
        waitFor("first goods", () -> goodsAdapter() != null && goodsAdapter().getItemCount() > 0
                && count("/rebate") > 0);
    }

    /**
     * Fails with an AssertionError once about 10 seconds of wall-clock time pass without the
     * condition becoming true; fail throws, which ends the loop.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs tasks posted on the main looper with delays up to 10 ms of its clock; the short
            // real sleep that follows gives the server's threads time to answer.
            idle(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Advances the main looper's clock and runs what falls due, while no real time passes, so
     * delayed posts run only through calls like this.
     */
    protected void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Prefix match on each recorded "path?decoded query". A trailing "&" in the argument pins the
     * whole value: "/suggest?q=S&" matches "/suggest?q=S&utdid=..." but not "/suggest?q=SH&...".
     * getRequests returns a copy, so requests arriving during the loop do not disturb it.
     */
    protected int count(String request) {
        int count = 0;
        for (String uri : server.getRequests()) {
            if (uri.startsWith(request)) {
                count++;
            }
        }
        return count;
    }

    protected int historyCount() {
        // The cursor comes from a new DAO on the activity and is closed by try-with-resources once
        // counted.
        try (Cursor cursor = new SearchHistoryDao(activity).queryHistory()) {
            return cursor.getCount();
        }
    }

    protected KeyboardContainer keyboard() {
        return activity.findViewById(R.id.keyboard);
    }

    /**
     * Clicks the full keyboard's keys one by one.
     */
    protected void type(String keys) {
        // Keys are found by their shown text inside the full keyboard's content grid; a character
        // no key shows makes findText return null and performClick throw a NullPointerException.
        ViewGroup grid = keyboard().findViewById(R.id.keyboard_full).findViewById(R.id.content);
        for (char key : keys.toCharArray()) {
            findText(grid, String.valueOf(key)).performClick();
        }
    }

    /**
     * The keyword column's rows on screen: titles in brackets, then keywords and the placeholder.
     */
    protected List<String> rows() {
        // Only children the list has attached are read. A child that is a ViewGroup counts as a
        // section title, labelled by its first child's text in brackets (e.g. "[历史搜索]"); a plain
        // TextView is a keyword or the placeholder; any other view is skipped.
        List<String> rows = new ArrayList<>();
        ViewGroup list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup) {
                rows.add("[" + ((TextView) ((ViewGroup) row).getChildAt(0)).getText() + "]");
            } else if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
            }
        }
        return rows;
    }

    protected View row(String text) {
        // Breadth-first over the list's rows in order, so when a word appears twice (手机 in history
        // and in hot words) this gives the earlier row.
        return findText(activity.findViewById(R.id.listView), text);
    }

    protected SearchGoodsFragment fragment() {
        // Looks the fragment up by its container id through the framework FragmentManager, not a
        // support one.
        return (SearchGoodsFragment) activity.getFragmentManager().findFragmentById(R.id.fl_right_layout);
    }

    protected RecyclerView goodsList() {
        return activity.findViewById(R.id.recycler_view);
    }

    protected SearchGoodsAdapter goodsAdapter() {
        RecyclerView list = goodsList();
        return list == null ? null : (SearchGoodsAdapter) list.getAdapter();
    }

    protected View focused() {
        // Null when no view in the window has focus.
        return activity.getWindow().getDecorView().findFocus();
    }

    /**
     * A D-pad press as the window handles it: the views may take the key, else focus moves.
     */
    protected void dpad(int keyCode, int direction) {
        // The focus is taken before the down event, so a key consumed by no view moves focus from
        // the view that held it when pressed; if nothing is focused and the key is not consumed,
        // this throws a NullPointerException.
        View focused = focused();
        if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        // The up event is sent either way, and the short idle then lets focus-change work posted
        // to the looper run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(10);
    }

    /**
     * The first view at or under root that shows text, breadth first.
     */
    protected static View findText(View root, String text) {
        // A list used as a FIFO queue, so shallower views are tried before deeper ones;
        // contentEquals compares the characters of the shown text, and null comes back when no
        // view matches.
        List<View> queue = new ArrayList<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View view = queue.remove(0);
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }
}
