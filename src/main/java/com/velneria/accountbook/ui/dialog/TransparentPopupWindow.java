/*
 * Popup that fills its parent window with a transparent background, takes focus, closes on outside
 * touches and asks for the soft keyboard without resizing its content.
 */
package com.velneria.accountbook.ui.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

public final class TransparentPopupWindow extends PopupWindow {

    public TransparentPopupWindow(Context context) {
        super(context);
        this.setup(context);
    }

    private final void setup(Context context) {
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        // ADJUST_NOTHING leaves the popup's full-size layout as it is when the keyboard opens,
        // while ALWAYS_VISIBLE keeps the keyboard up.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
