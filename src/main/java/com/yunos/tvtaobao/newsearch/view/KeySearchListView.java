/*
 * A RecyclerView that remembers the item that last held focus and offers only that item when focus
 * comes back into the list from outside. requestChildFocus records the focused view and the
 * adapter position of its direct child. When the list has no focus, addFocusables looks up the
 * view now laid out at that position, so the item returned is whatever sits there now. All three
 * constructors zero the item animations, and only the context-only one also turns off overscroll.
 */
package com.yunos.tvtaobao.newsearch.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class KeySearchListView extends RecyclerView{
    private static final String TAG = "KeySearchListView";
    private View mLastFocusView = null;
    private int mLastFocusPosition = 0;

    public KeySearchListView(Context context) {
        super(context);
        closeDefaultAnimator();
        setFocusable(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public KeySearchListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        closeDefaultAnimator();
    }

    public KeySearchListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(false);
        closeDefaultAnimator();
    }

    /**
     * Sets all four durations to zero and turns off change animations, so updated items redraw in
     * place. The cast works because the default animator extends SimpleItemAnimator.
     */
    public void closeDefaultAnimator(){
        getItemAnimator().setAddDuration(0);
        getItemAnimator().setChangeDuration(0);
        getItemAnimator().setMoveDuration(0);
        getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator)getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if(!hasFocus() && mLastFocusView != null){
            // mLastFocusView only marks that some item was focused before. If the position holds
            // no laid-out view (for example NO_POSITION, -1), the default focusables are used.
            View lastFocused = getLayoutManager().findViewByPosition(mLastFocusPosition);
            if(lastFocused != null){
                views.add(lastFocused);
            }else{
                super.addFocusables(views, direction, focusableMode);
            }
        }else{
            super.addFocusables(views, direction, focusableMode);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        if(child != null){
            mLastFocusView = focused;
            // getAdapterPosition can be NO_POSITION while adapter updates are pending.
            // addFocusables then finds no view and falls back.
            mLastFocusPosition = getChildViewHolder(child).getAdapterPosition();
        }
        super.requestChildFocus(child, focused);
    }
}
