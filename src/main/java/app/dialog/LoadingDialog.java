package app.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.ToastUtils;

/**
 * Loading dialog with one optional message line. The message may be set before or after the dialog
 * is shown.
 */
public final class LoadingDialog extends AppCompatDialog {
    private long lastBackPressedMillis;
    private CharSequence message;

    public final void setMessage(CharSequence message) {
        this.message = message;
        // Before the first show the message is only stored, and onCreate applies it.
        if (isShowing()) {
            TextView tvMsg = (TextView) findViewById(ViewIds.tv_msg);
            tvMsg.setText(message);
            CharSequence message1 = this.message;
            boolean empty = message1 == null || message1.length() == 0;
            TextView tvMsg2 = (TextView) findViewById(ViewIds.tv_msg);
            // 8 is View.GONE and 0 is View.VISIBLE, so a null or empty message hides the line.
            tvMsg2.setVisibility(empty ? 8 : 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is made non-cancelable in onCreate, so this super call does not close it.
        // Only the explicit cancel() below does.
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
        setContentView(LayoutIds.dialog_loading);
        // onCreate runs on first show, so this overrides any cancelable setting made earlier by
        // DialogUtils.createDialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView tvMsg = (TextView) findViewById(ViewIds.tv_msg);
        tvMsg.setText(message);
        CharSequence message = this.message;
        boolean empty = true;
        if (!(message == null || message.length() == 0)) {
            empty = false;
        }
        TextView tvMsg2 = (TextView) findViewById(ViewIds.tv_msg);
        tvMsg2.setVisibility(empty ? 8 : 0);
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
