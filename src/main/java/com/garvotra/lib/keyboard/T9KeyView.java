/*
 * Draws one key of the nine-key board from XML attributes: a main key string, comma-separated
 * extension keys, and a type that picks between two inner layouts. Attributes are read in the
 * constructor before the layouts inflate, because the type decides which layout fills the stub;
 * onFinishInflate then binds the text views and fills them. Focus changes repaint the labels,
 * divider and background, and the color setters repaint at once based on current focus. The board
 * reads the keys and type to build its pop-up, and hides or restores this key's content around it.
 */
package com.garvotra.lib.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

public class T9KeyView extends ConstraintLayout {
    private View root;
    private TextView mainKeyView;
    private TextView secondKeyView;
    private View divider;
    private TextView extensionView;
    private ViewStub viewStub;
    private int type;

    private String mainKey;
    private String[] extensionKeys;

    /**
     * Colors are ARGB ints; the main key color applies while unfocused and the selected color
     * while focused.
     */
    public int mainKeyColor = 0xff99bdd5;
    public int selectedMainKeyColor = 0xffffffff;
    public int extensionKeyColor = 0xffffffff;

    private Drawable itemSelector;

    /**
     * The selector serves only as the focused background; an unfocused key gets none.
     */
    public void setItemSelector(Drawable drawable) {
        this.itemSelector = drawable;
        root.setBackgroundDrawable(hasFocus() ? itemSelector : null);
    }


    public T9KeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads with no default style, so only attributes set in XML or the theme apply; type
        // stays 0 when absent.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.keyboard_T9KeyView, 0, 0);
        if (a != null) {
            if (a.hasValue(R.styleable.keyboard_T9KeyView_keyboard_attr_mainKey)) {
                mainKey = a.getString(R.styleable.keyboard_T9KeyView_keyboard_attr_mainKey);
            }
            if (a.hasValue(R.styleable.keyboard_T9KeyView_keyboard_attr_extensionKeys)) {
                String keys = a.getString(R.styleable.keyboard_T9KeyView_keyboard_attr_extensionKeys);
                if (!TextUtils.isEmpty(keys)) {
                    // Splits on commas, so "a,b,c" gives three keys and an empty string leaves
                    // extensionKeys null; String.split drops trailing empty parts, as in "a,b,".
                    extensionKeys = keys.split(",");
                }
            }
            if (a.hasValue(R.styleable.keyboard_T9KeyView_keyboard_attr_type)) {
                type = a.getInt(R.styleable.keyboard_T9KeyView_keyboard_attr_type, 0);
            }
            a.recycle();
        }

        // Must come after the attribute reads, because the inner layout is chosen from type.
        initViews();

    }

    public void setMainKeyColor(int mainKeyColor) {
        this.mainKeyColor = mainKeyColor;
        mainKeyView.setTextColor(hasFocus() ? selectedMainKeyColor : mainKeyColor);
        if (secondKeyView != null) {
            secondKeyView.setTextColor(hasFocus() ? selectedMainKeyColor : mainKeyColor);
        }
    }

    public void setSelectedMainKeyColor(int selectedMainKeyColor) {
        this.selectedMainKeyColor = selectedMainKeyColor;
        mainKeyView.setTextColor(hasFocus() ? selectedMainKeyColor : mainKeyColor);
        if (secondKeyView != null) {
            secondKeyView.setTextColor(hasFocus() ? selectedMainKeyColor : mainKeyColor);
        }
        // The divider takes the selected color on focus and a fixed color otherwise.
        divider.setBackgroundColor(hasFocus() ? selectedMainKeyColor : 0xff22536c);
    }

    public void setExtensionKeyColor(int extensionKeyColor) {
        this.extensionKeyColor = extensionKeyColor;
        // Type 1 keys have no extension view, so the color is stored but not shown.
        if (extensionView != null) {
            extensionView.setTextColor(extensionKeyColor);
        }
    }

    public T9KeyView(Context context) {
        this(context, null, 0);
    }

    public T9KeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        setFocusable(true);

        LayoutInflater.from(getContext()).inflate(R.layout.keyboard_t9_keyitem, this, true);
        viewStub = findViewById(R.id.content);
        root = findViewById(R.id.root);
        // Type 0 uses keyboard_t9item_other; any other value uses keyboard_t9item_01.
        if (type == 0) {
            viewStub.setLayoutResource(R.layout.keyboard_t9item_other);
        } else {
            viewStub.setLayoutResource(R.layout.keyboard_t9item_01);
        }
        viewStub.inflate();

    }

    @Override
    protected void onFinishInflate() {
        // The text views are looked up here, so they are bound only when this key is itself
        // inflated from XML.
        super.onFinishInflate();

        // Type 1 shows the main key and the first extension key in two labels; for example,
        // extensionKeys {"a","b"} shows only "a" beside the main key.
        if (type == 1) {
            mainKeyView = findViewById(R.id.item_0);
            secondKeyView = findViewById(R.id.item_1);
            divider = findViewById(R.id.divider);
            mainKeyView.setText(mainKey);
            if (extensionKeys != null && extensionKeys.length > 0) {
                secondKeyView.setText(extensionKeys[0]);
            }
            extensionView = null;
        } else {
            divider = findViewById(R.id.divider);
            mainKeyView = findViewById(R.id.item_main);
            extensionView = findViewById(R.id.item_extension);
            mainKeyView.setText(mainKey);
            // Other types show all extension keys joined without separators, so {"a","b","c"}
            // becomes "abc".
            extensionView.setText(toString(extensionKeys));
        }
    }

    private String toString(String[] extensionKeys) {
        // A key with no extension keys gets an empty label.
        if (extensionKeys == null) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String item : extensionKeys) {
                sb.append(item);
            }
            return sb.toString();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Repaints everything that depends on focus, so the key looks selected exactly while it
        // has focus.
        mainKeyView.setTextColor(hasFocus() ? selectedMainKeyColor : mainKeyColor);
        if (secondKeyView != null) {
            secondKeyView.setTextColor(hasFocus() ? selectedMainKeyColor : mainKeyColor);
        }
        divider.setBackgroundColor(hasFocus() ? selectedMainKeyColor : 0xff22536c);
        root.setBackgroundDrawable(hasFocus() ? itemSelector : null);

    }

    public String getMainKey() {
        return mainKey;
    }

    /**
     * Returns the field itself, so the pop-up and this key share one array.
     */
    public String[] getExtensionKeys() {
        return extensionKeys;
    }

    public int getType() {
        return type;
    }

    public void hideContent() {
        // INVISIBLE keeps the key's space, so the grid does not shift while the pop-up covers it.
        root.setVisibility(INVISIBLE);
    }

    public void restoreContent() {
        root.setVisibility(VISIBLE);
    }
}
