/*
 * Starts the search server, points Config at it and opens NewSearchResultActivity with the
 * "keywords" extra. It then pumps the main looper until the goods list has rows and the server has
 * logged both a rebate request and a tag-image request, or until 8 seconds pass. After a short
 * settle it draws the window into target/search-screen.png and prints the keyword column and the
 * adapter's goods. The server is stopped whatever happens.
 */
package com.yunos.tvtaobao.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvtaobao.biz.request.bo.SearchedGoods;
import com.yunos.tvtaobao.newsearch.adapter.SearchGoodsAdapter;
import com.yunos.tvtaobao.search.activity.NewSearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import searchserver.SearchServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the search screen under Robolectric against the search server stand-in, writes
 * target/search-screen.png and prints the keyword column and the goods. Not a test; run it with
 * mvn test -Dtest=SearchScreenLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchScreenLauncher {

    @Test
    public void start() throws Exception {
        SearchServer server = SearchServer.start();
        // The address must be set before the activity is built, because BusinessRequest reads
        // Config.getServerAddress() each time it builds a request URI.
        com.yunos.tv.core.config.Config.setServerAddress(server.getAddress());
        try {
            Intent intent = new Intent().putExtra("keywords", "手机");
            // setup() drives the activity through create, start and resume, so the view tree
            // exists once get() returns.
            NewSearchResultActivity activity = Robolectric.buildActivity(NewSearchResultActivity.class, intent)
                    .setup().get();
            RecyclerView goods = null;
            // Let the hot words, history, the default pick, its goods, rebates and images arrive.
            for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
                // idleFor runs main-looper tasks due within 50 ms of simulated time, which is
                // where BusinessRequest posts its listener calls. The real sleep gives its
                // executor threads time to finish network work.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
                // Looked up on every pass because the list may only appear or fill after later
                // replies.
                goods = activity.findViewById(R.id.recycler_view);
                // If the 8000 ms run out first, the code goes on anyway and captures whatever is
                // shown; goods may then be null or empty.
                if (goods != null && goods.getChildCount() > 0
                        && server.getRequests().toString().contains("/rebate")
                        && server.getRequests().toString().contains("/img/tag")) {
                    break;
                }
            }
            // Twenty more rounds, about one second of real time plus one second of simulated time,
            // let work started by the last replies, such as image loads, land before drawing.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }

            View decor = activity.getWindow().getDecorView();
            // At mdpi one dp is one pixel, so under the 1280x720 dp qualifiers the bitmap matches
            // the window's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/search-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("Screenshot: " + png.getAbsolutePath());
            System.out.println("Keyword column:");
            ViewGroup keywords = activity.findViewById(R.id.listView);
            // A row that is a group prints its first child, cast to TextView, in brackets; a bare
            // TextView row prints indented; any other view is skipped.
            for (int i = 0; i < keywords.getChildCount(); i++) {
                View row = keywords.getChildAt(i);
                if (row instanceof ViewGroup) {
                    row = ((ViewGroup) row).getChildAt(0);
                    System.out.println("  [" + ((TextView) row).getText() + "]");
                } else if (row instanceof TextView) {
                    System.out.println("    " + ((TextView) row).getText());
                }
            }
            System.out.println("Goods:");
            // goods is null when the wait ended before the list existed, and the adapter check
            // skips printing in that case.
            if (goods != null && goods.getAdapter() instanceof SearchGoodsAdapter) {
                for (SearchedGoods item : ((SearchGoodsAdapter) goods.getAdapter()).getGoodsList()) {
                    System.out.println("    " + item.getTitle() + "  ¥" + item.getWmPrice());
                }
            }
        } finally {
            // In finally so the server is shut down even when waiting, drawing or writing the file
            // throws.
            server.stop();
        }
    }
}
