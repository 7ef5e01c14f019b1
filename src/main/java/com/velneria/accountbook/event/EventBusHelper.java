/*
 * Thin static front over the default EventBus; post also sends a widget refresh broadcast, limited
 * to this app's package, for record and balance change events before it delivers them to
 * subscribers.
 */
package com.velneria.accountbook.event;

import android.content.Intent;

import com.velneria.accountbook.AppConstants;

import de.greenrobot.event.EventBus;

import app.util.AppInfo;

public class EventBusHelper {

    public static boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event){
        // Any other event type goes to the bus only, with no broadcast.
        if (event instanceof RecordDataChangedEvent || event instanceof BalanceChangedEvent) {
            Intent intent = new Intent(AppConstants.WIDGET_REFRESH_ACTION);
            intent.setPackage(AppInfo.getApplication().getPackageName());
            AppInfo.getApplication().sendBroadcast(intent);
        }
        EventBus.getDefault().post(event);
    }

}
