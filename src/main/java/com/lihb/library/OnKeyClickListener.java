/*
 * Callback of KeyBoardView, called before the keypad applies a key.
 */
package com.lihb.library;

import android.view.View;

/** A key of KeyBoardView was pressed; true means the listener handled it. */
public interface OnKeyClickListener {
    boolean onKeyClick(View key);
}
