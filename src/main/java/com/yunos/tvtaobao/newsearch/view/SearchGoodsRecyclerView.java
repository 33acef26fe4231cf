/*
 * A RecyclerView for goods search results whose header row holds type items (tv_all/tv_tmall) and
 * sort items (tv_complex/tv_sales). It calls a load-more listener when scrolling stops near the
 * end of the adapter. It also rewrites D-pad focus moves so that going up or down into the header
 * lands on the last-chosen type or sort item, and it lets through at most one up/down press per
 * 200 ms. focusSearch records tvSelectType and tvSelectSort. dispatchKeyEvent, the setters and
 * clearSelect read or replace that same state. requestChildFocus adds a scroll that centres the
 * focused item vertically.
 */
package com.yunos.tvtaobao.newsearch.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import com.zalriria.android.values.ValuesUtil;
import com.zalriria.android.venuewares.essence.EssenceGoodsCardV3;
import com.yunos.tvtaobao.newsearch.adapter.SearchGoodsAdapter;
import com.yunos.tvtaobao.search.R;
import com.zhiping.dev.android.logger.ZpLogger;

public class SearchGoodsRecyclerView extends RecyclerView {

    private final String TAG = "SearchGoodsRecyclerView";
    private boolean enableLoadMore = false;
    /**
     * How many items before the end the load-more check starts to fire.
     */
    private int loadMoreBeforehandCount = 16;
    private OnLoadMoreListener onLoadMoreListener;
    private View tvSelectType;
    private View tvSelectSort;
    private long lastKeyDownTime;
    /**
     * Milliseconds, compared against differences of System.currentTimeMillis().
     */
    private final static float KeyDownIntervalTime = 200;

    public SearchGoodsRecyclerView(Context context) {
        super(context);
    }

    public SearchGoodsRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchGoodsRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if(enableLoadMore && state == SCROLL_STATE_IDLE) {
            final int lastVisiblePosition = getLastVisiblePosition();
            // With 100 items and a count of 16, the listener fires once the last visible position
            // is 83 or more. It fires again on every later idle state while that stays true.
            if(onLoadMoreListener != null && lastVisiblePosition >= getAdapter().getItemCount() - (loadMoreBeforehandCount+1)) {
                onLoadMoreListener.onLoadMore();
            }
        }
        super.onScrollStateChanged(state);
    }

    public int getLastVisiblePosition() {
        int childCount = getChildCount();
        // Takes the last child in layout order, not the highest position. Returns 0 when nothing
        // is laid out.
        return childCount == 0 ? 0 : getChildAdapterPosition(getChildAt(childCount-1));
    }

    @Override
    public View focusSearch(int direction) {
        return super.focusSearch(direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        ZpLogger.i(TAG,TAG+".focusSearch focused : "+focused+" ,direction : "+direction);
        View nextFocus = super.focusSearch(focused, direction);
        ZpLogger.i(TAG,TAG+".focusSearch nextFocus : "+nextFocus);
        ZpLogger.i(TAG,TAG+".focusSearch tvSelectType : "+tvSelectType);
        ZpLogger.i(TAG,TAG+".focusSearch tvSelectSort : "+tvSelectSort);

        // Any header item that is focused becomes the remembered choice, so later vertical moves
        // return to it.
        if (focused.getId() == R.id.tv_all || focused.getId() == R.id.tv_tmall) tvSelectType = focused;
        else if (focused.getId() == R.id.tv_complex || focused.getId() == R.id.tv_sales) tvSelectSort = focused;

        if (direction == View.FOCUS_UP) {
            if (focused.getId() == R.id.tv_complex || focused.getId() == R.id.tv_sales){ //销量/综合 上找 全部/天猫
                // When no type item has been focused yet, tv_all is looked up among this list's
                // descendants and cached.
                nextFocus = tvSelectType != null ? tvSelectType : (tvSelectType = findViewById(R.id.tv_all));
            } else if (focused.getId() == R.id.tv_all || focused.getId() == R.id.tv_tmall){ //全部/天猫 上 保持焦点不动
                return focused;
            } else {
                if (nextFocus != null && (nextFocus.getId() == R.id.tv_complex || nextFocus.getId() == R.id.tv_sales)) { // 焦点落到 销量/综合 时改为上次选中的排序项
                    nextFocus = tvSelectSort != null ? tvSelectSort : (tvSelectSort = findViewById(R.id.tv_complex));
                }
                else if ((nextFocus == null || nextFocus.getId() == R.id.cl_result) && focused instanceof EssenceGoodsCardV3) {
                    int position = getChildAdapterPosition(focused);
                    if (position <= 4){
                        nextFocus = tvSelectSort != null ? tvSelectSort : (tvSelectSort = findViewById(R.id.tv_complex));
                    }
                }

            }

        } else if (direction == View.FOCUS_DOWN) {
            // Moving down, a sort target becomes the remembered sort item and a goods card is
            // accepted. Any other result, including null, keeps focus where it is, so down never
            // leaves the list.
            if (nextFocus != null){
                if (nextFocus.getId() == R.id.tv_complex || nextFocus.getId() == R.id.tv_sales)
                    return tvSelectSort != null ? tvSelectSort : findViewById(R.id.tv_complex);
                else if(nextFocus instanceof EssenceGoodsCardV3) return nextFocus;
            }
            return focused;

        } else if (direction == View.FOCUS_LEFT) {
            // Restores the header colours from adapter state before focus leaves the leftmost
            // header items.
            if (focused.getId() == R.id.tv_all || focused.getId() == R.id.tv_complex) changeHeadView();
            if(focused instanceof EssenceGoodsCardV3){
                int position = getChildAdapterPosition(focused);
                int itemId = (int) getChildViewHolder(focused).getItemId();
                ZpLogger.i(TAG,TAG+".EssenceGoodsCardV3 position =  : "+position+" ,itemId : "+itemId);
                // True for the first column: positions 1, 5, 9 and so on, or 2, 6, 10 below a
                // shop row. The search is handed to the ancestor four levels up so focus leaves
                // the list. NO_POSITION (-1) does not match.
                int start = getAdapter() instanceof SearchGoodsAdapter ? ((SearchGoodsAdapter) getAdapter()).getGoodsStart() : 1;
                if((position-start)%4 == 0){
                    changeHeadView();
                    return getParent().getParent().getParent().getParent().focusSearch(focused,direction);
                }
            }
        } else if (direction == View.FOCUS_RIGHT) {
            // Moving right from the rightmost type or sort item keeps focus in place.
            if (focused.getId() == R.id.tv_tmall || focused.getId() == R.id.tv_sales) nextFocus = focused;

        }

        return nextFocus;
    }

    /**
     * Colours the selected sort and type text with color_ff6000 and the others with color_87aac0,
     * based on getSelectSort() and getIsTmall(). It does nothing for any adapter other than
     * SearchGoodsAdapter.
     */
    public void changeHeadView(){
        Adapter adapter = getAdapter();
        if(adapter instanceof SearchGoodsAdapter){
            SearchGoodsAdapter searchGoodsAdapter = (SearchGoodsAdapter)adapter;
            if (SearchGoodsAdapter.SEARCH_SORT_SALES.equals(searchGoodsAdapter.getSelectSort())){
                searchGoodsAdapter.getHeaderViewHolder().getTvComplex().setTextColor(getResources().getColor(R.color.color_87aac0));
                searchGoodsAdapter.getHeaderViewHolder().getTvSales().setTextColor(getResources().getColor(R.color.color_ff6000));
            } else {
                searchGoodsAdapter.getHeaderViewHolder().getTvComplex().setTextColor(getResources().getColor(R.color.color_ff6000));
                searchGoodsAdapter.getHeaderViewHolder().getTvSales().setTextColor(getResources().getColor(R.color.color_87aac0));
            }
            if (searchGoodsAdapter.getIsTmall()) {
                searchGoodsAdapter.getHeaderViewHolder().getTvAll().setTextColor(getResources().getColor(R.color.color_87aac0));
                searchGoodsAdapter.getHeaderViewHolder().getTvTmall().setTextColor(getResources().getColor(R.color.color_ff6000));
            } else {
                searchGoodsAdapter.getHeaderViewHolder().getTvAll().setTextColor(getResources().getColor(R.color.color_ff6000));
                searchGoodsAdapter.getHeaderViewHolder().getTvTmall().setTextColor(getResources().getColor(R.color.color_87aac0));
            }
        }

    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public interface OnLoadMoreListener{
        void onLoadMore();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        if (child != null) {
            try {
                // The default handling runs first. The extra scroll is then worked out from the
                // focused view's rectangle, mapped into this view's coordinates.
                super.requestChildFocus(child, focused);
                Rect parentRect = new Rect();

                getDrawingRect(parentRect);
                Rect childRect = new Rect();
                focused.getDrawingRect(childRect);
                offsetDescendantRectToMyCoords(focused, childRect);
                int dx = 0;
                // Distance between the two centres. For example, a child centre at 900 and a list
                // centre at 540 give a 360-pixel scroll down, which brings the child to the
                // middle.
                int dy = childRect.centerY() - parentRect.centerY();
                // The header and the first row, and NO_POSITION, scroll by top minus screen height
                // instead. For example, a top of 300 on a 1080-pixel screen gives -780, which
                // pulls the list toward its start.
                if (getChildAdapterPosition(child) < 5) {
                    smoothScrollBy(dx, childRect.top - ValuesUtil.getScreenHeight());
                } else {

                    if (dy != 0) {
                        smoothScrollBy(dx, dy);
                        postInvalidate();
                    }
                }

            } catch (Throwable e) {
                // Any failure while scrolling is only printed. By then the focus change from super
                // may already have been applied.
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ZpLogger.i(TAG,TAG+".dispatchKeyEvent  event.getAction() = "+event.getAction());
        int keyCode = event.getKeyCode();

        // lastKeyDownTime is updated only for presses that are let through. A press arriving
        // within 200 ms of the last accepted one is consumed and never reaches focus handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - lastKeyDownTime < KeyDownIntervalTime) {
                return true;
            }
            lastKeyDownTime = currentTime;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // If nothing lies below the focused card inside this list, the card is focused
                // again and the key is consumed, so focus stays on the bottom row. An exception
                // from FocusFinder is treated as finding nothing.
                View focusedView = getFocusedChild();
                if (focusedView instanceof EssenceGoodsCardV3){
                    View nextFocusView = null;
                    try{
                        nextFocusView = FocusFinder.getInstance().findNextFocus(this, focusedView, View.FOCUS_DOWN);
                    }catch (Exception e){ }
                    if (nextFocusView == null && focusedView != null){
                        focusedView.requestFocus();
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                View focusedView = getFocusedChild();
                if (focusedView instanceof EssenceGoodsCardV3){
                    View nextFocusView = null;
                    try {
                        nextFocusView = FocusFinder.getInstance().findNextFocus(this, focusedView, View.FOCUS_UP);
                        ZpLogger.d(TAG,"nextFocusView = " + nextFocusView);
                        // A null result throws at getId; the catch absorbs it and the variable
                        // stays null, so focus stays. A result that is the container is swapped
                        // for tvSelectSort. If no sort item is remembered, that swap also leaves
                        // focus where it is.
                        if (nextFocusView.getId() == R.id.cl_result) {
                            nextFocusView = tvSelectSort;
                        }
                    } catch (Exception e){ }

                    if (nextFocusView == null && focusedView != null){
                        focusedView.requestFocus();
                        return true;
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public View getTvSelectType() {
        return tvSelectType;
    }

    /**
     * After this, the next upward move falls back to looking up tv_all and tv_complex.
     */
    public void clearSelect() {
        tvSelectType = null;
        tvSelectSort = null;
    }

    public void setTvSelectSort(View tvSelectSort) {
        this.tvSelectSort = tvSelectSort;
    }

    public void setTvSelectType(View tvSelectType) {
        this.tvSelectType = tvSelectType;
    }
}
