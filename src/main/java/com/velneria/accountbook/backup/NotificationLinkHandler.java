/*
 * Turns a deep link into a jump to the system notification settings for one channel of this app.
 * Only a link with scheme chunjizhang, host open and query
 * action=foreground_service_notification_settings, on API 26 or later, opens the settings for
 * channel 2 and returns true. Any other link, including null or empty, returns false and has no
 * side effects.
 */
package com.velneria.accountbook.backup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.util.AppInfo;

public final class NotificationLinkHandler {
    public static final NotificationLinkHandler INSTANCE = new NotificationLinkHandler();

    private NotificationLinkHandler() {
    }

    public final boolean handleDeepLink(Context context, String link) {
        return !(link == null || link.length() == 0) && handleDeepLink(context, Uri.parse(link));
    }

    public final boolean handleDeepLink(Context context, Uri uri) {
        if (uri == null || !"chunjizhang".equals(uri.getScheme())) {
            return false;
        }
        String host = uri.getHost();
        if (host == null || host.hashCode() != 3417674 || !host.equals("open") || !"foreground_service_notification_settings".equals(uri.getQueryParameter("action")) || Build.VERSION.SDK_INT < 26) {
            return false;
        }
        Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", AppInfo.getApplicationId());
        intent.putExtra("android.provider.extra.CHANNEL_ID", "2");
        // FLAG_ACTIVITY_NEW_TASK, so the settings screen can be started from a non-Activity
        // context.
        intent.addFlags(268435456);
        context.startActivity(intent);
        return true;
    }
}
