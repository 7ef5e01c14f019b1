package com.velneria.accountbook.event;

import android.content.Intent;

import com.velneria.accountbook.Constants;

import app.util.AppInfo;

/**
 * Every post also goes through here, so the widget refresh broadcast can't be skipped by posting
 * directly.
 */
public class EventBusHelper {

    public static boolean isRegistered(Object subscriber) {
        return d.a.a.c_2.b().a(subscriber);
    }

    public static void register(Object subscriber) {
        d.a.a.c_2.b().c(subscriber);
    }

    public static void unregister(Object subscriber) {
        d.a.a.c_2.b().d(subscriber);
    }

    public static void post(Object event){
        // Only record and balance changes trigger the refresh, and it is sent before subscribers
        // receive the event.
        if (event instanceof RecordChangedEvent2 || event instanceof BalanceChangedEvent) {
            Intent intent = new Intent(Constants.WIDGET_REFRESH_ACTION);
            // setPackage limits the broadcast to this app's own receivers.
            intent.setPackage(AppInfo.getApplication().getPackageName());
            AppInfo.getApplication().sendBroadcast(intent);
        }
        d.a.a.c_2.b().b(event);
    }

}
