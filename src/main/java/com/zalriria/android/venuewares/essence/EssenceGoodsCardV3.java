/*
 * Builds a goods card in code as a vertical stack: image, title, tag row, rebate line, price row
 * and shop name. Each row gets 10dp side margins and a 4dp top margin. The constructor creates
 * every child once, and callers fill them through the setters and getters. A reused card therefore
 * keeps whatever the caller does not reset. clearTags and appendTags manage the tag row and hide
 * the rebate line, setRebateNormal shows that line again, and setGoodsPrice splits a price string
 * across two text views. Text sizes and fixed dimensions go through dp, so they scale with display
 * density.
 */
package com.zalriria.android.venuewares.essence;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A focusable goods card: image with the ad badge, title, tags, rebate line, price (integer and
 * decimal part apart), sold text and shop name.
 */
public class EssenceGoodsCardV3 extends LinearLayout {
    private static final int TEXT_COLOR = 0xffffffff;
    private static final int SUB_TEXT_COLOR = 0xff87aac0;
    private static final int PRICE_COLOR = 0xffff6000;

    private final ImageView goodImg;
    private final ImageView ivTagAdv;
    private final TextView goodName;
    private final LinearLayout tags;
    private final LinearLayout rebate;
    private final TextView rebateCoupon;
    private final TextView rebateMessage;
    private final TextView goodsPrice;
    private final TextView goodsPriceDecimal;
    private final TextView sellCount;
    private final TextView shopName;

    public EssenceGoodsCardV3(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setFocusable(true);
        // The focused state is added first. StateListDrawable uses the first matching state set,
        // and the empty set matches every state, so the reverse order would never show the focus
        // colour.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(0xff2f6fa8));
        background.addState(new int[0], new ColorDrawable(0xff17324a));
        setBackgroundDrawable(background);

        FrameLayout imageBox = new FrameLayout(context);
        goodImg = new ImageView(context);
        goodImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageBox.addView(goodImg, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The ad badge starts hidden and is shown through getIvTagAdv. It is added after the
        // image, so the FrameLayout draws it over the image's top right corner.
        ivTagAdv = new ImageView(context);
        ivTagAdv.setVisibility(GONE);
        imageBox.addView(ivTagAdv, new FrameLayout.LayoutParams(dp(48), dp(24), Gravity.TOP | Gravity.RIGHT));
        // The image height is fixed at 224dp; its width follows the card.
        addView(imageBox, new LayoutParams(LayoutParams.MATCH_PARENT, dp(224)));

        goodName = text(18, TEXT_COLOR);
        goodName.setMaxLines(2);
        goodName.setEllipsize(TextUtils.TruncateAt.END);
        addView(goodName, row(LayoutParams.WRAP_CONTENT));

        tags = new LinearLayout(context);
        // The fixed 24dp height keeps the row's space even with no tags, so cards of different
        // goods line up.
        addView(tags, row(dp(24)));

        rebate = new LinearLayout(context);
        // Stays hidden until setRebateNormal is called, and clearTags hides it again.
        rebate.setVisibility(GONE);
        rebateCoupon = text(14, PRICE_COLOR);
        rebateMessage = text(14, SUB_TEXT_COLOR);
        rebateMessage.setPadding(dp(6), 0, 0, 0);
        rebate.addView(rebateCoupon);
        rebate.addView(rebateMessage);
        addView(rebate, row(LayoutParams.WRAP_CONTENT));

        LinearLayout priceRow = new LinearLayout(context);
        // Bottom gravity places the 16dp symbol, the decimal part and the sold text at the row's
        // bottom, beside the larger 26dp integer price rather than at its top.
        priceRow.setGravity(Gravity.BOTTOM);
        TextView yuan = text(16, PRICE_COLOR);
        yuan.setText("¥");
        priceRow.addView(yuan);
        goodsPrice = text(26, PRICE_COLOR);
        goodsPriceDecimal = text(16, PRICE_COLOR);
        sellCount = text(14, SUB_TEXT_COLOR);
        priceRow.addView(goodsPrice);
        priceRow.addView(goodsPriceDecimal);
        priceRow.addView(sellCount);
        addView(priceRow, row(LayoutParams.WRAP_CONTENT));

        shopName = text(14, SUB_TEXT_COLOR);
        shopName.setSingleLine(true);
        shopName.setEllipsize(TextUtils.TruncateAt.END);
        addView(shopName, row(LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to pixels for this view's display and truncates the result. At density 2.0,
     * dp(24) gives 48 and dp(10) gives 20.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView text(int dpSize, int color) {
        TextView textView = new TextView(getContext());
        // The size is set in pixels after the dp conversion. Text therefore scales with density
        // but not with the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(dpSize));
        textView.setTextColor(color);
        return textView;
    }

    private LayoutParams row(int height) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        lp.leftMargin = dp(10);
        lp.rightMargin = dp(10);
        lp.topMargin = dp(4);
        return lp;
    }

    public ImageView getGoodImg() {
        return goodImg;
    }

    public TextView getGoodName() {
        return goodName;
    }

    public TextView getShopName() {
        return shopName;
    }

    /**
     * Empties the tag row and hides the rebate line, which belongs to the same goods' marks.
     */
    public void clearTags() {
        // Call this before appending a new goods' tags on a reused card. Otherwise the old chips
        // remain after the new ones, and the previous goods' rebate line stays visible.
        tags.removeAllViews();
        rebate.setVisibility(GONE);
    }

    /**
     * The tag "empty" keeps the tag row's place without showing anything.
     */
    public void appendTags(String tag) {
        // Each call adds one chip to the end of the row. Chips are never reordered or removed
        // except by clearTags.
        TextView tagView = text(13, PRICE_COLOR);
        tagView.setText(tag);
        tagView.setGravity(Gravity.CENTER);
        tagView.setPadding(dp(4), 0, dp(4), 0);
        tagView.setBackgroundColor(0x33ff6000);
        tagView.setVisibility("empty".equals(tag) ? INVISIBLE : VISIBLE);
        // The chip fills the 24dp row's height, and the right margin spaces chips 6dp apart.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = dp(6);
        tags.addView(tagView, lp);
    }

    /**
     * The rebate line stays visible until the next clearTags.
     */
    public void setRebateNormal(String coupon, String message) {
        rebateCoupon.setText(coupon);
        rebateMessage.setText(message);
        rebate.setVisibility(VISIBLE);
    }

    /**
     * "59.90" shows "59" in the price and ".90" in the decimal part; "59" leaves the decimal empty.
     */
    public void setGoodsPrice(String price) {
        // Only the first dot counts, and a null price throws. An empty string has no dot, so both
        // parts become empty.
        int dot = price.indexOf('.');
        goodsPrice.setText(dot < 0 ? price : price.substring(0, dot));
        // substring(dot) keeps the dot itself in the decimal part. For example, "1599.50" gives
        // ".50".
        goodsPriceDecimal.setText(dot < 0 ? "" : price.substring(dot));
    }

    public TextView getGoodsPrice() {
        return goodsPrice;
    }

    public TextView getGoodsPriceDecimal() {
        return goodsPriceDecimal;
    }

    public TextView getSellCount() {
        return sellCount;
    }

    public View getIvTagAdv() {
        return ivTagAdv;
    }
}
