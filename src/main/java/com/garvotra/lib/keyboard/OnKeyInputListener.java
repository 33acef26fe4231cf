/*
 * Callback through which a keyboard hands each entered key string to its host.
 */
package com.garvotra.lib.keyboard;

public interface OnKeyInputListener {
    void onKeyInput(String key);
}
