/*
 * Draws the span's drawable centred between the line's top and bottom instead of at the alignment
 * ImageSpan would use.
 */
package com.yunos.tvtaobao.biz.request.bo.tvdetail.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan drawn vertically centred in its line, whatever the alignment given.
 */
public class ImageSpanCentre extends ImageSpan {

    public ImageSpanCentre(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // With top 0, bottom 40 and a 20 px high drawable, the offset is (40 − 0 − 20) / 2 = 10.
        // The drawable's bounds must be set, since only their height is used.
        canvas.translate(x, top + (bottom - top - drawable.getBounds().height()) / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
