/*
 * Builds a horizontal row in code: a fixed label followed by a shop name, on a background that
 * changes colour while the row has focus. setRecommendShop fills in only the name.
 */
package com.yunos.tvtaobao.newsearch.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tvtaobao.biz.request.bo.RecommendShop;

/**
 * A focusable row for the shop the server recommends with a keyword's first page.
 */
public class RecommendShopView extends LinearLayout {
    private final TextView shopName;

    public RecommendShopView(Context context) {
        super(context);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        StateListDrawable background = new StateListDrawable();
        // The focused state must be added before the empty state set. A StateListDrawable uses the
        // first match, and an empty set matches every state.
        background.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(0xff2f6fa8));
        background.addState(new int[0], new ColorDrawable(0xff17324a));
        setBackgroundDrawable(background);
        int padding = dp(20);
        setPadding(padding, 0, padding, 0);

        TextView label = new TextView(context);
        label.setText("推荐店铺");
        label.setTextColor(0xffff6000);
        // Sizes are converted with dp() and applied as raw pixels, so they scale with density; 18
        // becomes 18 px at mdpi and 36 px at xhdpi.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(18));
        addView(label);
        shopName = new TextView(context);
        shopName.setTextColor(0xffffffff);
        shopName.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(24));
        shopName.setPadding(padding, 0, 0, 0);
        addView(shopName);
    }

    private int dp(int value) {
        // The cast truncates any fractional pixel.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setRecommendShop(RecommendShop shop) {
        // shop must not be null. A missing name shows as "", which leaves only the label visible.
        shopName.setText(shop.shopName);
    }
}
