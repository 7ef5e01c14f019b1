/*
 * Cancelable dialog in the full-screen style that keeps the soft keyboard showing while it is open
 * and resizes its window to fit above the keyboard.
 */
package com.velneria.accountbook.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.EditText;

import com.velneria.chaojiwudi.R;

public class FullscreenRemarkDialog extends Dialog {

    private EditText editText;

    public FullscreenRemarkDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        setup(context);
    }

    private void setup(Context context) {
        setCancelable(true);
        // ALWAYS_VISIBLE opens the keyboard when the dialog gains focus, and ADJUST_RESIZE shrinks
        // the content so views at its bottom stay in sight.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void show() {
        super.show();
        if (editText != null) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }
    }
}
