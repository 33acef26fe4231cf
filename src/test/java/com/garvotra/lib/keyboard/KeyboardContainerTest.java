/*
 * Drives the search screen's on-screen keyboard under Robolectric on a 1280x720dp landscape mdpi
 * configuration. A real activity inflates the layout that holds the keyboard. setUp records every
 * text the watcher reports and every back or clear press in two lists, so tests can check both the
 * resulting input and the order of callbacks. Helpers click full-keyboard keys by label, open a T9
 * key's popup after focusing the T9 tab, and send down-up key pairs. The main looper is advanced
 * by hand to run queued and delayed work. The tests cover typing, the T9 popup's selection rules
 * and closing delay, back and clear, tab switching, selector copies and colour setters.
 */
package com.garvotra.lib.keyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yunos.tvtaobao.search.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * KeyboardContainer as a layout hosts it: the search screen's layout set as an activity's content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class KeyboardContainerTest {
    /**
     * Taken fresh from a newly built activity in each setUp, so no state carries over between
     * tests.
     */
    private KeyboardContainer keyboard;
    /**
     * Every text the input watcher has reported, in the order of the calls.
     */
    private final List<String> watched = new ArrayList<>();
    /**
     * "back" and "clear" entries, one per button press, whether or not the text changed.
     */
    private final List<String> buttons = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before its content is
        // replaced with the search layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_new_search_result);
        keyboard = activity.findViewById(R.id.keyboard);
        keyboard.setInputTextWatcher(new KeyboardContainer.InputTextWatcher() {
            @Override
            public void onTextChanged(KeyboardContainer container, String string) {
                watched.add(string);
            }
        });
        keyboard.setButtonClickListerForUT(new KeyboardContainer.ButtonClickListerForUT() {
            @Override
            public void onBackButtonClicked() {
                buttons.add("back");
            }

            @Override
            public void onClearButtonClicked() {
                buttons.add("clear");
            }
        });
        // Runs the tasks that setup queued on the main looper, so every test starts with them
        // done.
        shadowOf(getMainLooper()).idle();
    }

    private View find(int id) {
        return keyboard.findViewById(id);
    }

    /**
     * Matches a key by its exact text among the direct children of the full keyboard's content. If
     * nothing matches, the test fails instead of silently clicking nothing.
     */
    private void clickFullKey(String label) {
        ViewGroup keys = (ViewGroup) find(R.id.keyboard_full).findViewById(R.id.content);
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (label.contentEquals(((TextView) keys.getChildAt(i)).getText())) {
                keys.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    /**
     * The T9 tab must have focus first, because focusing a tab is what shows its board. A key on a
     * GONE board can't be reached. The newest popup is taken to be the one this click opened.
     */
    private ImeExpandView clickT9(int itemId) {
        find(R.id.switch_t9).requestFocus();
        find(itemId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ImeExpandView) popup.getContentView();
    }

    /**
     * A down-up pair, as a remote key press produces, so views that act on either half both see
     * it.
     */
    private static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void fullKeyboardKeysAppendToInput() {
        assertEquals(36, ((ViewGroup) find(R.id.keyboard_full).findViewById(R.id.content)).getChildCount());
        clickFullKey("A");
        clickFullKey("7");

        assertEquals("A7", keyboard.getInputText());
        assertEquals("A7", watched.get(watched.size() - 1));
        // With text present, the input uses the 40dp text size. backAndClearButtons shows that it
        // returns to 30dp once the text is empty.
        int size40 = keyboard.getResources().getDimensionPixelSize(R.dimen.values_dp_40);
        assertEquals(size40, keyboard.getInputView().getTextSize(), 0.01);
    }

    @Test
    public void t9KeyOpensPopupAndDpadPicksALetter() {
        ImeExpandView ime = clickT9(R.id.item2);
        View board = find(R.id.keyboard_t9);
        // For key 2, the top slot shows the digit and the left, centre and right slots show its
        // three letters in order.
        assertEquals("2", ime.top.getText().toString());
        assertEquals("A", ime.left.getText().toString());
        assertEquals("B", ime.center.getText().toString());
        assertEquals("C", ime.right.getText().toString());
        // While the popup is open, the T9 board is dimmed to alpha 0.35. It returns to 1 once a
        // letter is picked.
        assertEquals(0.35f, board.getAlpha(), 0.001);

        // Left picks the left letter, A, and the same press closes the popup.
        press(ime, KeyEvent.KEYCODE_DPAD_LEFT);

        assertEquals("A", keyboard.getInputText());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(1f, board.getAlpha(), 0.001);
        // The key's first child is visible after the popup closes.
        assertEquals(View.VISIBLE, ((ViewGroup) find(R.id.item2)).getChildAt(0).getVisibility());

        // Key 9 has four letters, so the fourth, Z, fills the bottom slot and that slot is shown.
        ime = clickT9(R.id.item9);
        assertEquals("Z", ime.bottom.getText().toString());
        assertEquals(View.VISIBLE, ime.bottom.getVisibility());
    }

    @Test
    public void backInPopupClosesItAfter200msWithoutTyping() {
        ImeExpandView ime = clickT9(R.id.item5);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Back types nothing and delays the close. At 199ms the popup still shows; at exactly
        // 200ms it is gone and the board is back to full alpha.
        press(ime, KeyEvent.KEYCODE_BACK);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(199));
        assertTrue(popup.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(popup.isShowing());
        assertEquals("", keyboard.getInputText());
        assertEquals(1f, find(R.id.keyboard_t9).getAlpha(), 0.001);
    }

    @Test
    public void popupPicksOnlyOnTheReleasedSideOrCentre() {
        ImeExpandView ime = clickT9(R.id.item7);
        // down moves to the fourth letter; releasing another direction picks nothing
        ime.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        ime.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("", keyboard.getInputText());
        // Centre picks the letter that down moved to, S. The mismatched release therefore left
        // that choice in place without typing it.
        press(ime, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("S", keyboard.getInputText());

        ime = clickT9(R.id.item1);
        // Key 1's popup has no centre letter. Its side slots hold the digits 1 and 0, and Enter
        // adds 1 after the S typed earlier.
        assertEquals(View.GONE, ime.center.getVisibility());
        assertEquals("1", ime.left.getText().toString());
        assertEquals("0", ime.right.getText().toString());
        press(ime, KeyEvent.KEYCODE_ENTER);
        assertEquals("S1", keyboard.getInputText());
    }

    @Test
    public void popupWithFewerThanThreeLettersDrawsBeforeAnyIsSelected() {
        // Built outside any window with only two letters and a null last argument. It is then
        // measured, laid out and drawn at 160px, so the test passes only if drawing with no
        // selection throws nothing.
        ImeExpandView ime = (ImeExpandView) LayoutInflater.from(keyboard.getContext()).inflate(R.layout.keyboard_imepopup, null);
        ime.setParams(new PopupWindow(ime), 0, "1", new String[]{"A", "B"}, null);
        int size = View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY);
        ime.measure(size, size);
        ime.layout(0, 0, 160, 160);
        ime.draw(new Canvas(Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
        assertEquals("1", ime.top.getText().toString());
    }

    @Test
    public void backAndClearButtons() {
        clickFullKey("A");
        clickFullKey("B");
        find(R.id.btnback).performClick();
        assertEquals("A", keyboard.getInputText());
        find(R.id.btnclear).performClick();
        assertEquals("", keyboard.getInputText());
        // The watcher fires once per change: A, then AB, back to A, then cleared to empty.
        assertEquals(List.of("A", "AB", "A", ""), watched);
        int size30 = keyboard.getResources().getDimensionPixelSize(R.dimen.values_dp_30);
        assertEquals(size30, keyboard.getInputView().getTextSize(), 0.01);

        // On empty input, back and clear change nothing, so the watcher gets no new call. The
        // button listener still records each of the four presses.
        find(R.id.btnback).performClick();
        find(R.id.btnclear).performClick();
        assertEquals("", keyboard.getInputText());
        assertEquals(4, watched.size());
        assertEquals(List.of("back", "clear", "back", "clear"), buttons);
    }

    @Test
    public void focusingATabSwitchesKeyboards() {
        // Focus alone switches boards. The focused tab's board shows and the other is GONE. The
        // focused tab's text turns white, and the other tab uses 0xff5d86a1.
        find(R.id.switch_t9).requestFocus();
        assertEquals(View.VISIBLE, find(R.id.keyboard_t9).getVisibility());
        assertEquals(View.GONE, find(R.id.keyboard_full).getVisibility());
        assertEquals(0xffffffff, ((TextView) find(R.id.switch_t9)).getCurrentTextColor());
        assertEquals(0xff5d86a1, ((TextView) find(R.id.switch_full)).getCurrentTextColor());

        find(R.id.switch_full).requestFocus();
        assertEquals(View.VISIBLE, find(R.id.keyboard_full).getVisibility());
        assertEquals(View.GONE, find(R.id.keyboard_t9).getVisibility());

        // Moving focus to a button keeps the full keyboard chosen: its indicator shows, the T9 one
        // is gone, and its tab text stays white.
        find(R.id.btnback).requestFocus();
        assertEquals(View.VISIBLE, find(R.id.fullindicator).getVisibility());
        assertEquals(View.GONE, find(R.id.t9indicator).getVisibility());
        assertEquals(0xffffffff, ((TextView) find(R.id.switch_full)).getCurrentTextColor());
    }

    @Test
    public void selectorsAreCopiedPerViewAndButtonsShowFocus() {
        // Each view must get its own drawable rather than the shared selector, which is checked by
        // identity. Drawables that share state would show one view's focus on the others.
        Drawable selector = keyboard.getResources().getDrawable(R.drawable.keyboard_selector);
        Drawable btnSelector = keyboard.getResources().getDrawable(R.drawable.keypad_btn_selector);
        keyboard.setKeyboardSelector(selector);
        keyboard.setBtnSelector(btnSelector);

        Drawable back = find(R.id.btnback).getBackground();
        assertNotNull(back);
        assertNotSame(btnSelector, back);
        assertNotSame(back, find(R.id.btnclear).getBackground());
        assertNotSame(back, find(R.id.switch_t9).getBackground());

        find(R.id.switch_t9).requestFocus();
        // item5 can take focus only after the T9 tab has made its board visible.
        find(R.id.item5).requestFocus();
        Drawable t9 = ((ViewGroup) find(R.id.item5)).getChildAt(0).getBackground();
        assertNotNull(t9);
        assertNotSame(selector, t9);

        // A focused button swaps to the focus icon and white text. When focus moves on, the back
        // icon returns to normal and the clear icon becomes the focused one.
        find(R.id.btnback).requestFocus();
        ImageView icon = (ImageView) find(R.id.icon_back);
        assertEquals(R.drawable.keyboard_icon_back_focus, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0xffffffff, ((TextView) find(R.id.tv_back)).getCurrentTextColor());
        find(R.id.btnclear).requestFocus();
        assertEquals(R.drawable.keyboard_icon_back, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.keyboard_icon_delete_focus,
                shadowOf(((ImageView) find(R.id.icon_clear)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void t9ColourSettersReachEveryKey() {
        // The main colour reaches each key's main text and key 1's item_1. The extension colour
        // reaches the letter line, which for key 9 reads WXYZ.
        T9KeyBoard t9 = (T9KeyBoard) find(R.id.keyboard_t9);
        t9.setMainKeyTextColor(0xff123456);
        t9.setExtensionKeyTextColor(0xff654321);
        assertEquals(0xff123456, ((TextView) find(R.id.item9).findViewById(R.id.item_main)).getCurrentTextColor());
        assertEquals(0xff123456, ((TextView) find(R.id.item1).findViewById(R.id.item_1)).getCurrentTextColor());
        assertEquals(0xff654321, ((TextView) find(R.id.item3).findViewById(R.id.item_extension)).getCurrentTextColor());
        assertEquals("WXYZ", ((TextView) find(R.id.item9).findViewById(R.id.item_extension)).getText().toString());
    }
}
