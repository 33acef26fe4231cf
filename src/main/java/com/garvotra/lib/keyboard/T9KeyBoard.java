/*
 * Builds a nine-key input board for focus-driven navigation. Construction inflates the key grid
 * into this layout, sends each key's clicks to this board, and gives each key a focus listener
 * that remembers the last focused key. Clicking a key dims the board, blanks that key and shows a
 * shared pop-up built from the key's type, main key and extension keys; text picked there goes to
 * the registered input listener. Dismissing the pop-up restores the key, returns focus to it and
 * undims the board. The styling setters apply to all nine keys and need initView to have found
 * them.
 */
package com.garvotra.lib.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 九宫格键盘视图
 */
public class T9KeyBoard extends ConstraintLayout implements View.OnClickListener {
    private final String TAG = "ImeFullView";

    private SparseArray<KeyPadData> gridItems;
    private ConstraintLayout mImeBoard;
    private ImeExpandView mPinyinExtendView;
    private PopupWindow mPopupWindow;

    private T9KeyView item1;
    private T9KeyView item2;
    private T9KeyView item3;
    private T9KeyView item4;
    private T9KeyView item5;
    private T9KeyView item6;
    private T9KeyView item7;
    private T9KeyView item8;
    private T9KeyView item9;

    /**
     * Gives all nine keys the same focus background; each key shows it only while focused, so this
     * works whether or not a key holds focus now.
     */
    public void setSelector(Drawable drawable) {
        item1.setItemSelector(drawable);
        item2.setItemSelector(drawable);
        item3.setItemSelector(drawable);
        item4.setItemSelector(drawable);
        item5.setItemSelector(drawable);
        item6.setItemSelector(drawable);
        item7.setItemSelector(drawable);
        item8.setItemSelector(drawable);
        item9.setItemSelector(drawable);
    }

    /**
     * Styles the pop-up view, which exists from construction even before the pop-up window is
     * first created.
     */
    public void setImeSelector(Drawable drawable) {
        mPinyinExtendView.setSelector(drawable);
    }

    /**
     * Each key uses this color while unfocused and the selected color while focused, repainting at
     * once.
     */
    public void setMainKeyTextColor(int color){
        item1.setMainKeyColor(color);
        item2.setMainKeyColor(color);
        item3.setMainKeyColor(color);
        item4.setMainKeyColor(color);
        item5.setMainKeyColor(color);
        item6.setMainKeyColor(color);
        item7.setMainKeyColor(color);
        item8.setMainKeyColor(color);
        item9.setMainKeyColor(color);
    }

    public void setSelectedMainKeyTextColor(int color){
        item1.setSelectedMainKeyColor(color);
        item2.setSelectedMainKeyColor(color);
        item3.setSelectedMainKeyColor(color);
        item4.setSelectedMainKeyColor(color);
        item5.setSelectedMainKeyColor(color);
        item6.setSelectedMainKeyColor(color);
        item7.setSelectedMainKeyColor(color);
        item8.setSelectedMainKeyColor(color);
        item9.setSelectedMainKeyColor(color);
    }

    public void setExtensionKeyTextColor(int color){
        item1.setExtensionKeyColor(color);
        item2.setExtensionKeyColor(color);
        item3.setExtensionKeyColor(color);
        item4.setExtensionKeyColor(color);
        item5.setExtensionKeyColor(color);
        item6.setExtensionKeyColor(color);
        item7.setExtensionKeyColor(color);
        item8.setExtensionKeyColor(color);
        item9.setExtensionKeyColor(color);
    }

    public T9KeyBoard(Context context) {
        super(context);
        initView(context);
    }

    public T9KeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public T9KeyBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflating keyboard_t9 with this as parent attaches it here and returns this board, so
     * mImeBoard is the board itself; the pop-up content is inflated detached because a PopupWindow
     * hosts it later. If either inflation throws, the method returns early and the key fields
     * below stay unset.
     */
    void initView(Context context) {
        try {
            mImeBoard = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.keyboard_t9, this);
            mPinyinExtendView = (ImeExpandView) LayoutInflater.from(context).inflate(R.layout.keyboard_imepopup, null);
        } catch (InflateException e) {
            e.printStackTrace();
            return;
        }

        item1 = mImeBoard.findViewById(R.id.item1);
        item2 = mImeBoard.findViewById(R.id.item2);
        item3 = mImeBoard.findViewById(R.id.item3);
        item4 = mImeBoard.findViewById(R.id.item4);
        item5 = mImeBoard.findViewById(R.id.item5);
        item6 = mImeBoard.findViewById(R.id.item6);
        item7 = mImeBoard.findViewById(R.id.item7);
        item8 = mImeBoard.findViewById(R.id.item8);
        item9 = mImeBoard.findViewById(R.id.item9);

        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);
        item5.setOnClickListener(this);
        item6.setOnClickListener(this);
        item7.setOnClickListener(this);
        item8.setOnClickListener(this);
        item9.setOnClickListener(this);

        // Each key gets its own listener instance, but they all write the same two fields of this
        // board.
        item1.setOnFocusChangeListener(new FocusChangeListener());
        item2.setOnFocusChangeListener(new FocusChangeListener());
        item3.setOnFocusChangeListener(new FocusChangeListener());
        item4.setOnFocusChangeListener(new FocusChangeListener());
        item5.setOnFocusChangeListener(new FocusChangeListener());
        item6.setOnFocusChangeListener(new FocusChangeListener());
        item7.setOnFocusChangeListener(new FocusChangeListener());
        item8.setOnFocusChangeListener(new FocusChangeListener());
        item9.setOnFocusChangeListener(new FocusChangeListener());

        // The board itself does not take focus; focus arriving here is passed on to a key by
        // onRequestFocusInDescendants.
        setFocusable(false);
    }

    /**
     * Records the last key that gained focus. Losing focus does not clear it, so requestFocused,
     * and focus entering the board from outside, can return to that key.
     */
    private class FocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                curFocusView = v;
                lastFocus = v;
            }
        }
    }

    private OnKeyInputListener mInputListener;

    /**
     * The type check keeps any other clicked view from reaching the cast.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof T9KeyView) {
            onImeItemClicked((T9KeyView) v);
        }
    }

    /**
     * Returns focus to the last key that had it, or to item5 when no key has been focused yet.
     */
    public void requestFocused() {
        if (curFocusView != null) {
            curFocusView.requestFocus();
        } else {
            item5.requestFocus();
        }
    }

    /**
     * Set together with lastFocus on every focus gain and not cleared by this class, so after the
     * first focus it keeps naming a key.
     */
    public View curFocusView;

    public void setKeyInputListener(OnKeyInputListener mInputListener) {
        this.mInputListener = mInputListener;
    }

    /**
     * Entry point used by onClick; calling it directly opens the pop-up for that key in the same
     * way.
     */
    public void onImeItemClicked(final T9KeyView v) {
        showExpandPopup(v);
    }

    /**
     * Does nothing if the pop-up view failed to inflate.
     */
    private void showExpandPopup(final T9KeyView v) {
        if (mPinyinExtendView != null) {
            // Closes a pop-up that may still be open before the same view is reused for this key.
            hidePopWindow();
            v.hideContent();
            // The board is dimmed to 0.35 alpha while the pop-up is up; the dismiss callback sets
            // it back to 1.
            setAlpha(0.35f);
            // The window is created once, with width and height both taken from values_dp_160, and
            // reused; only its content parameters change per key.
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow(mPinyinExtendView, getResources().getDimensionPixelSize(R.dimen.values_dp_160), getResources().getDimensionPixelSize(R.dimen.values_dp_160));
            }
            // The pop-up gets the window itself plus this key's type, main key and extension keys;
            // a selection is forwarded as text to mInputListener, and dropped if none is set.
            mPinyinExtendView.setParams(mPopupWindow, v.getType(), v.getMainKey(), v.getExtensionKeys(), new ImeExpandView.OnTextSelectedListener() {
                @Override
                public void onTextSelected(String text) {
                    if (mInputListener != null) {
                        mInputListener.onKeyInput(text);
                    }
                }
            });
            mPopupWindow.setOutsideTouchable(false);
            // A focusable window takes key focus away from the board while it is shown.
            mPopupWindow.setFocusable(true);
            // showAsDropDown places the window below the anchor, and subtracting the key height
            // moves the origin up to the key's top edge. With values_dp_f20 resolving to d, the
            // window sits offset by d from the key's top-left corner on both axes.
            mPopupWindow.showAsDropDown(v, getResources().getDimensionPixelSize(R.dimen.values_dp_f20),
                    getResources().getDimensionPixelSize(R.dimen.values_dp_f20) - v.getHeight());
            changeImeBoardStatus(true);
            // The callback captures this key, so on dismissal it shows that key's content again
            // and returns focus to it rather than to curFocusView.
            mPinyinExtendView.setOnImeExpandViewDismiss(new ImeExpandView.OnImeExpandViewDismiss() {
                @Override
                public void onImeExpandViewDismiss() {
                    changeImeBoardStatus(false);
                    if (v != null) {
                        v.restoreContent();
                        v.requestFocus();
                    }
                    setAlpha(1f);
                }
            });
        }
    }

    /**
     * Has no effect when the pop-up view was not inflated.
     */
    void hidePopWindow() {
        if (mPinyinExtendView != null) {
            mPinyinExtendView.hidePopWindow();
        }
    }

    /**
     * Called with true right after the pop-up is shown and with false from its dismiss callback;
     * being package-private, it can be overridden by subclasses in this package.
     */
    void changeImeBoardStatus(boolean bShowPopWindow) {
    }

    /**
     * Points item3, item6 and item9, which this code treats as the right edge, at an outside view,
     * so moving right from them leaves the grid.
     */
    public void changeNextFocusRightId(int id) {
        item3.setNextFocusRightId(id);
        item6.setNextFocusRightId(id);
        item9.setNextFocusRightId(id);
    }

    /**
     * Does the same for item1, item4 and item7 on the left edge.
     */
    public void changeNextFocusLeftId(int id) {
        item1.setNextFocusLeftId(id);
        item4.setNextFocusLeftId(id);
        item7.setNextFocusLeftId(id);
    }

    /**
     * Unlike curFocusView, this is private and read only by onRequestFocusInDescendants.
     */
    private View lastFocus = null;

    /**
     * Runs when focus is requested on this non-focusable board. It always returns true, reporting
     * the request as handled, while sending focus to lastFocus or item5 regardless of direction or
     * rect.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (lastFocus == null) {
            item5.requestFocus();
        } else {
            lastFocus.requestFocus();
        }
        return true;
    }
}
