/*
 * Shows a five-way popup around a key: top, left, center, right and bottom TextViews, with an
 * ImageView selector laid over the chosen one. The owner fills it through setParams with the
 * hosting PopupWindow, the texts and a text listener. The views are only found in onFinishInflate,
 * so setParams needs a finished inflation. Arrow presses move the selector, and the matching
 * release, or center or enter, sends the chosen text to the listener and dismisses the popup. Back
 * or escape closes it after a short delay without sending text, and any dismissal reaches the
 * OnImeExpandViewDismiss callback.
 */
package com.garvotra.lib.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ImeExpandView extends ConstraintLayout {
    public TextView center;
    public TextView left;
    public TextView top;
    public TextView right;
    public TextView bottom;
    /**
     * The TextView under the selector, set only by showSelector; it decides which text is
     * committed and which child is drawn on top.
     */
    private View focusView;

    private final String tag = "ImeExpandView";

    private PopupWindow mPopupWindow;
    private OnTextSelectedListener mListener;
    public int type = 0;
    /**
     * Background resources that restoreBg puts back on a key once the selector leaves it, since
     * showSelector makes the selected key transparent.
     */
    private int leftItemBg = R.drawable.keyboard_t9_itembg_left;
    private int upItemBg = R.drawable.keyboard_t9_itembg_up;
    private int rightItemBg = R.drawable.keyboard_t9_itembg_right;
    private int bottomItemBg = R.drawable.keyboard_t9_itembg_down;
    private int centerItemBg = R.drawable.keyboard_t9_itembg_center;

    private ImageView selector;

    public void setSelector(Drawable selector) {
        this.selector.setImageDrawable(selector);
    }

    public ImeExpandView(Context context) {
        super(context);
        // Needed so getChildDrawingOrder is consulted and the selected key can be drawn above its
        // neighbours.
        setChildrenDrawingOrderEnabled(true);
    }

    public ImeExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public ImeExpandView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        center = findViewById(R.id.ime_py_center);
        left = findViewById(R.id.ime_py_left);
        top = findViewById(R.id.ime_py_top);
        right = findViewById(R.id.ime_py_right);
        bottom = findViewById(R.id.ime_py_bottom);
        selector = findViewById(R.id.selector);
        // The shared listener does nothing on focus change; selection follows key events in
        // dispatchKeyEvent, not focus.
        left.setOnFocusChangeListener(mTextViewOnFocusChangeListener);
        top.setOnFocusChangeListener(mTextViewOnFocusChangeListener);
        right.setOnFocusChangeListener(mTextViewOnFocusChangeListener);
        bottom.setOnFocusChangeListener(mTextViewOnFocusChangeListener);
    }

    /**
     * Type 0: top shows mainKey, and extensionKeys[0..2] fill left, center and right; bottom shows
     * extensionKeys[3] only when there are exactly four. With fewer than three entries only top is
     * set, and focus and selector stay put. Other types: center is gone, left shows mainKey, and
     * right shows extensionKeys[0] only when there is exactly one entry. Example: type 0, "2",
     * {"a","b","c"} gives top "2", left "a", center "b", right "c", bottom invisible.
     */
    public void setParams(final PopupWindow popupWindow, int type, String mainKey,
                          String[] extensionKeys, OnTextSelectedListener l) {
        mPopupWindow = popupWindow;
        mListener = l;
        if (type == 0) {
            top.setVisibility(VISIBLE);
            top.setText(mainKey);
            if (extensionKeys.length >= 3) {
                left.setVisibility(VISIBLE);
                center.setVisibility(VISIBLE);
                right.setVisibility(VISIBLE);
                left.setText(extensionKeys[0]);
                center.setText(extensionKeys[1]);
                right.setText(extensionKeys[2]);
                if (extensionKeys.length == 4) {
                    bottom.setText(extensionKeys[3]);
                    bottom.setVisibility(VISIBLE);
                } else {
                    bottom.setVisibility(INVISIBLE);
                }
                center.requestFocus();
                showSelector(center);
            }
        } else {
            center.setVisibility(GONE);
            top.setVisibility(INVISIBLE);
            bottom.setVisibility(INVISIBLE);
            left.setVisibility(VISIBLE);
            left.setText(mainKey);
            if (extensionKeys.length == 1) {
                right.setText(extensionKeys[0]);
                right.setVisibility(VISIBLE);
            } else {
                right.setVisibility(GONE);
            }
            left.requestFocus();
            showSelector(left);
        }
        // The listener reads mOnImeExpandViewDismiss when it fires, so a callback registered after
        // setParams is still used; it runs for any dismissal of this popup, including the one in
        // hidePopWindow.
        mPopupWindow.setOnDismissListener(new PopupWindow
                .OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mOnImeExpandViewDismiss != null) {
                    mOnImeExpandViewDismiss.onImeExpandViewDismiss();
                }
            }
        });
    }

    public void setOnImeExpandViewDismiss(OnImeExpandViewDismiss l) {
        mOnImeExpandViewDismiss = l;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On a press, an arrow only moves the selector when the key in that direction is visible;
        // otherwise the selection stays put. Nothing is committed on press.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(left.getVisibility() == VISIBLE)
                        showSelector(left);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(right.getVisibility() == VISIBLE)
                        showSelector(right);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(top.getVisibility() == VISIBLE)
                        showSelector(top);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(bottom.getVisibility() == VISIBLE)
                        showSelector(bottom);
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                hidePopup();
            } else if (focusView != null && this.checkDirection(event.getKeyCode(), focusView)) {
                handleInput(focusView);
                hidePopWindow();
            }
        }
        // Every event also reaches the normal dispatch, so the framework may move real focus as
        // well.
        return super.dispatchKeyEvent(event);
    }

    /**
     * True for center or enter on any selection, or for an arrow that names the key already
     * selected, which holds right after the press of that same arrow moved the selector there.
     */
    private boolean checkDirection(int keyCode, View focusView) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && focusView == this.left)
                || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focusView == this.bottom)
                || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && focusView == this.right)
                || (keyCode == KeyEvent.KEYCODE_DPAD_UP && focusView == this.top)) {
            return true;
        }
        return false;
    }

    private void handleInput(View view) {
        // Sends the key's text as shown; with no listener the selection is dropped silently.
        if (view instanceof TextView) {
            String key = ((TextView) view).getText().toString();
            if (mListener != null) {
                mListener.onTextSelected(key);
            }
        }
    }

    private void showSelector(TextView view) {
        // Puts the old key's own background back first, so only one key at a time is transparent
        // under the selector.
        if (focusView != null && focusView != view) {
            restoreBg(focusView);
        }
        // focusView changes before the try block, so it tracks the new key even if moving the
        // selector throws and the exception is swallowed.
        focusView = view;
        try {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) selector.getLayoutParams();
            lp.reset();
            // Constraining all four sides to the key's id places the selector over that key within
            // this ConstraintLayout.
            lp.leftToLeft = view.getId();
            lp.topToTop = view.getId();
            lp.bottomToBottom = view.getId();
            lp.rightToRight = view.getId();
            selector.setLayoutParams(lp);
            selector.setVisibility(View.VISIBLE);
            // Clears the key's own background so the selector image shows instead; restoreBg
            // undoes this when the selector moves on.
            focusView.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {

        }
    }

    private void restoreBg(View view) {
        if (view == left) {
            view.setBackgroundResource(leftItemBg);
        } else if (view == right) {
            view.setBackgroundResource(rightItemBg);
        } else if (view == top) {
            view.setBackgroundResource(upItemBg);
        } else if (view == bottom) {
            view.setBackgroundResource(bottomItemBg);
        } else if (view == center) {
            view.setBackgroundResource(centerItemBg);
        }
    }

    public void hidePopWindow() {
        // The showing check and the cleared mPopupWindow make repeated calls, such as a delayed
        // hidePopup after a commit, do nothing until setParams supplies a popup again.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            selector.setVisibility(View.GONE);
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    private void hidePopup() {
        // Dismisses 200 ms later through mHandler instead of during this key event; two calls
        // queue two messages, and the second finds no popup to dismiss.
        mHandler.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds this
     * view; every message moves focus back to center and hides the popup.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            center.requestFocus();
            hidePopWindow();
        }
    };


    private OnFocusChangeListener mTextViewOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    private OnImeExpandViewDismiss mOnImeExpandViewDismiss;

    public interface OnImeExpandViewDismiss {
        void onImeExpandViewDismiss();
    }

    public interface OnTextSelectedListener {
        void onTextSelected(String key);
    }

    private void setCenter(String w) {
        setWords(center, w);
    }

    private void setLeft(String w) {
        setWords(left, w);
    }

    private void setTop(String w) {
        setWords(top, w);
    }


    private void setRight(String w) {
        setWords(right, w);
    }

    private void setBottom(String w) {
        setWords(bottom, w);
    }


    private void setWords(TextView v, String w) {
        if (v != null) {
            if (w != null) {
                v.setText(w);
                v.setFocusable(true);
            } else {
                v.setText("");
                v.setFocusable(false);
            }
        }
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Index at which getChildDrawingOrder last met the selected key; -1 until it has been met
     * once.
     */
    private int focusPos = -1;

    // Draws the focused child last so it stays on top of its neighbours
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Swaps the focused child with the last drawing slot. Example: six children with focus at
        // 2 draw 0,1,5,3,4,2. This relies on the focused index being visited before the last slot
        // in the same pass. Until a key is selected the order is left as it is.
        View childAt = getChildAt(i);
        if (childAt == focusView) {
            focusPos = i;
            return childCount -1;
        }

        if (i == childCount - 1) {
            return focusPos >= 0 ? focusPos : i;
        }

        return super.getChildDrawingOrder(childCount, i);
    }
}
