/*
 * A horizontal scroll view that can hand every focus-search result to an optional FocusIntercepter
 * for replacement and that turns off its own arrow-key scrolling. It also logs focus lookups and
 * key dispatch.
 */
package com.yunos.tvtaobao.newsearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.zhiping.dev.android.logger.ZpLogger;

public class SlideView extends HorizontalScrollView {

    private static final String TAG  = "SlideView";

    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private FocusIntercepter focusIntercepter;


    public void setFocusIntercepter(FocusIntercepter focusIntercepter) {
        this.focusIntercepter = focusIntercepter;
    }

    @Override
    public View focusSearch(int direction) {
        ZpLogger.i(TAG, TAG+".focusSearch direction = "+direction);
        return super.focusSearch(direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View nextFocus = super.focusSearch(focused, direction);
        if(focusIntercepter != null){
            // The intercepter sees the default candidate, which may be null, and its return value
            // is used as is, null included.
            nextFocus = focusIntercepter.getNextFocusChildren(this,direction,focused,nextFocus);
        }
        return nextFocus;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ZpLogger.i(TAG, TAG+".dispatchKeyEvent");
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View findFocus() {
        View focusedChild = getFocusedChild();
        ZpLogger.i(TAG, TAG+".findFocus getFocusedChild "+focusedChild);
        View focus = super.findFocus();
        ZpLogger.i(TAG, TAG+".findFocus view "+focus);
        return focus;
    }

    @Override
    public boolean arrowScroll(int direction) {
        return false;
    }

    /**
     * Gets this view, the direction, the focused view and the default candidate, and returns the
     * view that should take focus.
     */
    public interface FocusIntercepter {
        public View getNextFocusChildren(SlideView parent, int direction, View focused, View focus);
    }
}
