/*
 * A home-screen widget provider. updateWidget builds one instance's RemoteViews from that
 * instance's saved colour settings and the accounting month's expense and income totals. onUpdate
 * runs it for each id. The refresh broadcast reaches every placed instance through onUpdate. A tap
 * on an instance sends the click broadcast back to this provider, which starts FlashActivity in a
 * new task. Deleting an instance clears its saved settings.
 */
package com.velneria.accountbook.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.velneria.accountbook.AppConstants;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.ui.activity.FlashActivity;
import com.velneria.accountbook.ui.activity.WithClockAppWidgetConfigureActivity;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.chaojiwudi.R;

/**
 * Home-screen widget: a clock over this accounting month's expenses and income, on the
 * background colour and alpha chosen in WithClockAppWidgetConfigureActivity. A tap opens the
 * add-record screen; the refresh broadcast redraws every instance.
 */
public class WithClockAppWidget extends AppWidgetProvider {

    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        // Settings are stored per widget id, so each placed instance can have its own background.
        int color = WithClockAppWidgetConfigureActivity.loadPref(context, appWidgetId, "_bg", -1);
        int alpha = WithClockAppWidgetConfigureActivity.loadPref(context, appWidgetId, "_bg_alpha", 125);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.with_clock_app_widget);
        // Only the red, green and blue parts of the saved colour are used; the alpha comes from
        // the separate alpha setting, 125 of 255 when none is saved.
        views.setInt(R.id.widget_root, "setBackgroundColor",
                Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        int firstDay = AppPrefs.getFirstDay();
        // Both ends of the range depend on the first-day setting, matching the accounting month
        // used elsewhere.
        String from = DateUtil.getLastDay(firstDay);
        String to = DateUtil.getMonthEnd(firstDay);
        AccountRepository repository = AccountRepository.getInstance();
        views.setTextViewText(R.id.widget_out, context.getString(R.string.expenditure,
                MoneyFormatter.format(repository.sum(from, to, AccountRepository.TYPE_OUT, 1))));
        views.setTextViewText(R.id.widget_in, context.getString(R.string.income,
                MoneyFormatter.format(repository.sum(from, to, AccountRepository.TYPE_IN, 1))));
        Intent click = new Intent(context, WithClockAppWidget.class).setAction(AppConstants.WIDGET_CLICK_ACTION);
        // Using the widget id as request code gives each instance its own PendingIntent instead of
        // one shared and overwritten one.
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getBroadcast(context, appWidgetId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            updateWidget(context, manager, id);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            // Removes the per-instance settings so a later widget that reuses the id starts from
            // the defaults.
            WithClockAppWidgetConfigureActivity.clearPrefs(context, id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets the standard widget broadcasts reach onUpdate and onDeleted.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (AppConstants.WIDGET_REFRESH_ACTION.equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Looks up every current id of this provider, so instances added since the last update
            // are redrawn too.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WithClockAppWidget.class)));
        } else if (AppConstants.WIDGET_CLICK_ACTION.equals(action)) {
            // A receiver's context is not an activity, so a new task flag is needed to start one
            // from it.
            context.startActivity(FlashActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
