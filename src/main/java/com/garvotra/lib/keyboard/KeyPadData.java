package com.garvotra.lib.keyboard;

/**
 * One key of the T9 pad, as T9KeyBoard keeps them by position in gridItems.
 */
public class KeyPadData {
}
