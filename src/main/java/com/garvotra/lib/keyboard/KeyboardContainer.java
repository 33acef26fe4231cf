/*
 * Hosts a text field, a T9 keyboard and a full keyboard, back and clear buttons, and two tabs that
 * pick which keyboard is shown. Both keyboards report keys to onKeyInput, which appends them to
 * the field, while backSpace and clearInput remove text. After each of these edits the text size
 * is reset and the InputTextWatcher, if set, gets the new text. Keyboards switch when a tab gains
 * focus, not on click, and focus changes on tabs and buttons restyle their text, icons and
 * indicators.
 */
package com.garvotra.lib.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class KeyboardContainer extends ConstraintLayout implements View.OnFocusChangeListener, View.OnClickListener, OnKeyInputListener{
    /**
     * Opaque ARGB colour for text on unfocused, inactive buttons and tabs; 0xffffffff marks
     * focused or active ones.
     */
    private final int defaultTextColor = 0xff5d86a1;
    private TextView input;
    private T9KeyBoard t9KeyBoard;
    private FullKeyboard fullKeyboard;
    private View btnClear;
    private View btnBack;
    private ImageView iconBack;
    private ImageView iconClear;
    private TextView tvBack;
    private TextView tvClear;
    private TextView switchT9;
    private TextView switchFull;
    private View t9Indicator;
    private View fullIndicator;

    /**
     * Optional hook told after back or clear has been handled; null means no notification.
     */
    private ButtonClickListerForUT buttonClickListerForUT;
    public KeyboardContainer(Context context) {
        super(context);
        initViews();
    }

    public KeyboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KeyboardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public View getBackButton() {
        return btnBack;
    }

    public View getClearButton() {
        return btnClear;
    }

    private InputTextWatcher inputTextWatcher;

    public void setInputTextWatcher(InputTextWatcher inputTextWatcher) {
        this.inputTextWatcher = inputTextWatcher;
    }

    public void setButtonClickListerForUT(ButtonClickListerForUT buttonClickListerForUT) {
        this.buttonClickListerForUT = buttonClickListerForUT;
    }

    public TextView getInputView() {
        return input;
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputHint(CharSequence hint) {
        input.setHint(hint);
    }

    public void clearInput() {
        // Skipped when the field is already empty, so the watcher hears nothing for a clear of
        // empty text.
        if (!TextUtils.isEmpty(input.getText())) {
            try {
                // Any exception here, such as a field whose text is not editable, is swallowed and
                // the watcher is not told.
                Editable editable = input.getEditableText();
                editable.clear();
                // Text size follows the rule in onKeyInput: the values_dp_30 dimension for empty
                // text, values_dp_40 otherwise; after a clear the text is empty.
                if (TextUtils.isEmpty(editable)) {
                    input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.values_dp_30));
                } else {
                    input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.values_dp_40));
                }
                if (inputTextWatcher != null) {
                    inputTextWatcher.onTextChanged(KeyboardContainer.this, editable.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    public void backSpace() {
        try {
            Editable editable = input.getEditableText();
            // Removes the last character, e.g. "ab" becomes "a" and the watcher gets "a". On empty
            // text the range starts at -1, the delete throws, and the catch swallows it, so
            // nothing changes or is reported.
            editable.delete(editable.length() - 1, editable.length());
            if (TextUtils.isEmpty(editable)) {
                input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.values_dp_30));
            } else {
                input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.values_dp_40));
            }
            if (inputTextWatcher != null) {
                inputTextWatcher.onTextChanged(KeyboardContainer.this, editable.toString());
            }
        } catch (Exception e) {

        }
    }

    public void setBtnSelector(Drawable btnSelector) {
        // Each view gets its own copy from the constant state, so pressed or focused state on one
        // button does not show on the others; the drawable must provide a constant state.
        btnBack.setBackgroundDrawable(btnSelector.getConstantState().newDrawable());
        btnClear.setBackgroundDrawable(btnSelector.getConstantState().newDrawable());
        switchFull.setBackgroundDrawable(btnSelector.getConstantState().newDrawable());
        switchT9.setBackgroundDrawable(btnSelector.getConstantState().newDrawable());
    }

    public void setKeyboardSelector(Drawable keyboardSelector) {
        // Same copying as setBtnSelector: the T9 keyboard's two selectors and the full keyboard
        // each receive a separate drawable.
        t9KeyBoard.setSelector(keyboardSelector.getConstantState().newDrawable());
        t9KeyBoard.setImeSelector(keyboardSelector.getConstantState().newDrawable());
        fullKeyboard.setSelector(keyboardSelector.getConstantState().newDrawable());
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.keyboard_keypadcontainer, this,true);
        input = findViewById(R.id.input);
        btnClear = findViewById(R.id.btnclear);
        btnBack = findViewById(R.id.btnback);
        iconBack = findViewById(R.id.icon_back);
        iconClear = findViewById(R.id.icon_clear);
        tvBack = findViewById(R.id.tv_back);
        tvClear = findViewById(R.id.tv_clear);
        switchFull = findViewById(R.id.switch_full);
        switchT9 = findViewById(R.id.switch_t9);
        t9Indicator = findViewById(R.id.t9indicator);
        fullIndicator = findViewById(R.id.fullindicator);

        // This container handles focus and clicks for all four controls; focus drives styling and
        // keyboard switching, while clicks only matter for back and clear.
        btnClear.setOnFocusChangeListener(this);
        btnBack.setOnFocusChangeListener(this);
        switchT9.setOnFocusChangeListener(this);
        switchFull.setOnFocusChangeListener(this);

        btnClear.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        switchFull.setOnClickListener(this);
        switchT9.setOnClickListener(this);

        fullKeyboard = findViewById(R.id.keyboard_full);
        t9KeyBoard = findViewById(R.id.keyboard_t9);
        // Key input from either keyboard lands in onKeyInput below.
        t9KeyBoard.setKeyInputListener(this);
        fullKeyboard.setKeyInputListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the two tabs reach this method but match neither branch.
        if (v == btnBack) {
            backSpace();
            // The hook is told after the edit, so it sees the field already changed.
            if (buttonClickListerForUT != null) {
                buttonClickListerForUT.onBackButtonClicked();
            }
        } else if (v == btnClear) {
            clearInput();
            if (buttonClickListerForUT != null) {
                buttonClickListerForUT.onClearButtonClicked();
            }
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View nextFocus = super.focusSearch(focused, direction);
        // Moving down into the tab row lands on the tab of the keyboard already shown. Example:
        // with the full keyboard visible and the search landing on switchT9, switchFull is
        // returned instead, so moving down does not switch to T9 by focusing its tab.
        if (direction == FOCUS_DOWN) {
            if (nextFocus == switchT9 || nextFocus == switchFull) {
                return fullKeyboard.getVisibility() == VISIBLE? switchFull : switchT9;
            }
        }
        return nextFocus;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focusing a tab switches keyboards at once and hides both indicators while that tab
            // holds focus; the focused tab turns white and the other gets the default colour.
            if (v == switchFull) {
                switchToFull();
                fullIndicator.setVisibility(GONE);
                t9Indicator.setVisibility(GONE);
                switchFull.setTextColor(0xffffffff);
                switchT9.setTextColor(defaultTextColor);
            } else if (v == switchT9) {
                switchToT9();
                switchT9.setTextColor(0xffffffff);
                fullIndicator.setVisibility(GONE);
                t9Indicator.setVisibility(GONE);
                switchFull.setTextColor(defaultTextColor);
            } else if (v == btnClear) {
                iconClear.setImageResource(R.drawable.keyboard_icon_delete_focus);
                tvClear.setTextColor(0xffffffff);
            } else if (v == btnBack){
                iconBack.setImageResource(R.drawable.keyboard_icon_back_focus);
                tvBack.setTextColor(0xffffffff);
            }

        } else {
            // On blur a tab's indicator copies its keyboard's visibility, VISIBLE or GONE, so only
            // the active keyboard's indicator shows, and the tab text stays white only if its
            // keyboard is shown.
            if (v == switchFull) {
                fullIndicator.setVisibility(fullKeyboard.getVisibility());
                switchFull.setTextColor(fullKeyboard.getVisibility() == VISIBLE? 0xffffffff : defaultTextColor);
            } else if (v == switchT9) {
                t9Indicator.setVisibility(t9KeyBoard.getVisibility());
                switchT9.setTextColor(t9KeyBoard.getVisibility() == VISIBLE? 0xffffffff: defaultTextColor);
            } else if (v == btnClear) {
                iconClear.setImageResource(R.drawable.keyboard_icon_delete);
                tvClear.setTextColor(defaultTextColor);
            } else if (v == btnBack){
                iconBack.setImageResource(R.drawable.keyboard_icon_back);
                tvBack.setTextColor(defaultTextColor);
            }
        }
    }

    private void switchToFull() {
        fullKeyboard.setVisibility(VISIBLE);
        t9KeyBoard.setVisibility(GONE);
        // Colours come from the visibility just set, so switchFull ends white and switchT9 gets
        // the default colour.
        switchFull.setTextColor(fullKeyboard.getVisibility() == VISIBLE? 0xffffffff : defaultTextColor);
        switchT9.setTextColor(t9KeyBoard.getVisibility() == VISIBLE? 0xffffffff: defaultTextColor);
    }

    private void switchToT9() {
        fullKeyboard.setVisibility(GONE);
        t9KeyBoard.setVisibility(VISIBLE);
    }

    @Override
    public void onKeyInput(String key) {
        Editable editable = input.getEditableText();
        // Appends the key string as is; a multi-character key adds all its characters.
        editable.append(key);
        // Empty only if both the old text and the key were empty; otherwise the values_dp_40 size
        // is used.
        if (TextUtils.isEmpty(editable)) {
            input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.values_dp_30));
        } else {
            input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.values_dp_40));
        }
        if (inputTextWatcher != null){
            inputTextWatcher.onTextChanged(KeyboardContainer.this,editable.toString());
        }
    }

    public interface InputTextWatcher {
        void onTextChanged(KeyboardContainer container, String string);
    }

    public interface ButtonClickListerForUT {
        void onBackButtonClicked();
        void onClearButtonClicked();
    }
}
