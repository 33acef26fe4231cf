/*
 * Shows an on-screen alphanumeric keyboard as RecyclerView items and passes the text of a clicked
 * key to a registered OnKeyInputListener. Each entry in keys becomes a centered white TextView.
 * The listener is held weakly, so the adapter does not keep it alive. A focus listener puts the
 * selector drawable behind whichever key has focus.
 */
package com.garvotra.lib.keyboard;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class KeyboardAdapter extends RecyclerView.Adapter {
    /**
     * The item count and each bound label come straight from this array, so editing it changes the
     * keyboard; index 15 is "P".
     */
    public String[] keys = new String[] {
            "A", "B", "C", "D", "E", "F", "G", "H", "I"
            , "J", "K", "L", "M", "N", "O", "P"
            , "Q", "R", "S", "T", "U", "V", "W"
            , "X", "Y", "Z", "1", "2", "3", "4"
            , "5", "6", "7", "8", "9", "0"
    };
    /**
     * Stays null until setKeyInputListener gets a non-null listener, and clicks are then ignored.
     */
    private WeakReference<OnKeyInputListener> refListener;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A key with empty text sends no input.
            if(v instanceof TextView && !TextUtils.isEmpty(((TextView)v).getText())) {
                if(refListener != null && refListener.get() != null) {
                    refListener.get().onKeyInput(((TextView)v).getText().toString());
                }
            }
        }
    };

    private Drawable selector;
    /**
     * Read only when a key's focus changes, so a new selector shows on each key at its next focus
     * change.
     */
    public void setSelector(Drawable drawable) {
        selector = drawable;
    }


    @Override
    public int getItemCount() {
        return keys.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView itemView = new TextView(parent.getContext());
        itemView.setGravity(Gravity.CENTER);
        // Dimensions are fetched as pixels, and COMPLEX_UNIT_PX stops the text size from being
        // scaled a second time.
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimensionPixelSize(R.dimen.values_dp_28));
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(parent.getResources().getDimensionPixelSize(R.dimen.values_dp_60), parent.getResources().getDimensionPixelSize(R.dimen.values_dp_52));
        lp.topMargin = parent.getResources().getDimensionPixelSize(R.dimen.values_dp_4);
        lp.bottomMargin = lp.topMargin;
        itemView.setLayoutParams(lp);
        itemView.setTextColor(0xffffffff);
        itemView.setFocusable(true);
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setBackgroundDrawable(hasFocus ? selector : null);
            }
        });
        return new KeyboardViewHolder(itemView);
    }

    public void setKeyInputListener(OnKeyInputListener listener) {
        // Passing null clears the listener.
        refListener = listener == null ? null : new WeakReference<OnKeyInputListener>(listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String key = keys[position];

        if(holder.itemView instanceof TextView) {
            ((TextView)holder.itemView).setText(key);
            holder.itemView.setOnClickListener(itemClickListener);
        }
        // Binding position 15 ("P") requests focus every time, including when a recycled holder is
        // rebound there.
        if(position == 15) {
            holder.itemView.requestFocus();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, and the fixed key order keeps them unique.
        return position;
    }

    private static class KeyboardViewHolder extends RecyclerView.ViewHolder {
        public KeyboardViewHolder(View itemView) {
            super(itemView);
        }
    }
}
