/*
 * Shows toasts through the Application given to init, which must be called before any toast is
 * shown. Every path runs through the five-argument showToast, which skips null or empty text and
 * the same text, ignoring case, shown again within 2.5 s. A positive icon resource selects a
 * custom toast layout with the icon beside the text; otherwise a plain system toast is used.
 */
package app.util;

import android.app.Application;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.res.LayoutIds;
import app.res.ViewIds;

import kotlin.text.StringsKt;

public final class ToastUtils {
    private ToastUtils() {}

    /**
     * Duration 0 is Toast.LENGTH_SHORT, and icon 0 selects the plain toast.
     */
    public static void showToast(String text) {
        showToast(text, 0, 0, 0, null);
    }

    private static String lastToastText = "";
    public static final void showToastRes(int resId) {
        // Resolves the id through app, so init must have run first.
        showToast(app.getString(resId), 0, 0, 0, null);
    }

    public static final void init(Application application) {
        app = application;
    }
    public static final void showToast(String text, int duration, int iconRes, int gravity, View.OnAttachStateChangeListener listener) {
        // Null or empty text is ignored and does not reset the repeat timer.
        if (!TextUtils.isEmpty(text)) {
            long nowMillis = System.currentTimeMillis();
            // the same text is not shown again within 2.5 s
            if (!StringsKt.equals(text, lastToastText, true) || Math.abs(nowMillis - lastToastTime) > 2500) {
                if (iconRes > 0) {
                    View view = LayoutInflater.from(app).inflate(LayoutIds.view_base_toast, null);
                    TextView tv = view.findViewById(ViewIds.toast_msg);
                    tv.setText(text);
                    tv.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                    if (listener != null) {
                        view.addOnAttachStateChangeListener(listener);
                    }
                    Toast toast = new Toast(app);
                    toast.setView(view);
                    // Centered toasts get no offset; any other gravity, including the 0 the short
                    // overloads pass, gets a y offset of 35.
                    if (gravity == Gravity.CENTER) {
                        toast.setGravity(gravity, 0, 0);
                    } else {
                        toast.setGravity(gravity, 0, 35);
                    }
                    toast.setDuration(duration);
                    toast.show();
                } else {
                    // The plain toast ignores gravity and listener.
                    Toast.makeText(app, text, duration).show();
                }
                // Updated only when a toast was shown, so skipped repeats do not extend the 2.5 s
                // window.
                lastToastText = text;
                lastToastTime = System.currentTimeMillis();
            }
        }
    }

    private static long lastToastTime;
    private static Application app;
}
