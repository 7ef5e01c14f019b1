package com.velneria.accountbook.ui.dialog;

import android.content.Context;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

/**
 * Popup for the remark editor with a transparent background.
 */
public final class TransparentPopupWindow extends PopupWindow {

    public TransparentPopupWindow(Context context) {
        super(context);
        this.setup(context);
    }

    private final void setup(Context context) {
        // Focusable, so the editor inside can take keyboard input.
        this.setFocusable(true);
        // Touches outside close the popup, and the owner's dismiss listener then delivers the
        // text.
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        this.setWidth(-1);
        this.setHeight(-1);
        this.setInputMethodMode(1);
        this.setSoftInputMode(53);
    }
}
