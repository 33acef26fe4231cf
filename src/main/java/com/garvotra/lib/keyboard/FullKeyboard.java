/*
 * Inflates a keyboard layout whose RecyclerView content is laid out as a six-column grid fed by a
 * KeyboardAdapter. The view keeps neither the selector drawable nor the key input listener itself;
 * it passes both straight on to that adapter. Every constructor creates the adapter in initViews,
 * so both setters work any time after construction. Focus entering the keyboard goes to
 * lastFocusView when it is set, otherwise to a fixed default key.
 */
package com.garvotra.lib.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FullKeyboard extends FrameLayout {
    private KeyboardAdapter adapter;
    private RecyclerView recyclerView;
    private OnKeyInputListener mInputListener;
    private View lastFocusView;
    private GridLayoutManager lm;
    public void setSelector(Drawable selector) {
        adapter.setSelector(selector);
    }
    public FullKeyboard(Context context) {
        super(context);
        initViews();
    }

    public void setKeyInputListener(OnKeyInputListener listener) {
        mInputListener = listener;
        adapter.setKeyInputListener(mInputListener);
    }

    public FullKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FullKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.keyboard_full, this,true);
        recyclerView = findViewById(R.id.content);
        adapter = new KeyboardAdapter();
        // Six spans per row; each key item takes one span, because no span size lookup is set
        // here.
        lm = new GridLayoutManager(getContext(), 6);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning true tells the framework that focus was placed, so the default descendant
        // search is skipped; any failure in the try block falls through to that default search.
        if (lastFocusView == null) {
            // Focus a fixed default key inside the third child when nothing was focused before
            try {
                if (getChildAt(2) instanceof ViewGroup) {
                    ((ViewGroup)getChildAt(2)).getChildAt(3).requestFocus();
                    return true;
                }
            } catch (Exception e) {

            }
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        } else {
            lastFocusView.requestFocus();
            return true;
        }
    }

}
