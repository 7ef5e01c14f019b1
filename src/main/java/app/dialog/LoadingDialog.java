/*
 * Shows a blocking progress dialog with an optional message line that is hidden when the message
 * is null or empty. The message can be set before the dialog is shown, since onCreate applies it
 * then, or while it is showing, since setMessage updates the view at once. Touch-outside and
 * default back handling are turned off in onCreate, and onBackPressed instead needs two presses
 * within 2.2 s to cancel.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.ToastUtils;

public final class LoadingDialog extends AppCompatDialog {
    /**
     * Time of the last back press that showed the hint toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressedMillis;
    private CharSequence message;

    /**
     * Before the dialog is shown, only the field is set and onCreate applies it; while it is
     * showing, the text view is updated here.
     */
    public final void setMessage(CharSequence message) {
        this.message = message;
        if (isShowing()) {
            TextView tvMsg = findViewById(ViewIds.tv_msg);
            tvMsg.setText(message);
            boolean empty = this.message == null || this.message.length() == 0;
            // A null or empty message hides the line.
            tvMsg.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The base handler cancels only when the dialog is cancelable, which onCreate turns off.
        super.onBackPressed();
        long nowMillis = System.currentTimeMillis();
        // a second back press within 2.2 s cancels the dialog
        if (nowMillis - this.lastBackPressedMillis < 2200) {
            cancel();
        } else {
            ToastUtils.showToastRes(StringIds.push_again_to_cancel);
            this.lastBackPressedMillis = nowMillis;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before tv_msg can be found below.
        setContentView(LayoutIds.dialog_loading);
        // Both are turned off here when the dialog is created, whatever was set before it was
        // shown.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView tvMsg = findViewById(ViewIds.tv_msg);
        tvMsg.setText(message);
        boolean empty = message == null || message.length() == 0;
        tvMsg.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Lightens the dim behind the dialog to 0.2, and only on API 21 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.setDimAmount(0.2F);
            }
        }
    }

    public LoadingDialog(Context context) {
        super(context);
    }

}
