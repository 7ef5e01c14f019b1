package com.velneria.accountbook.ui.dialog;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Gives the accounting month string, computed by CurrentMonthInitializer on each read.
 */
public final class CurrentMonthKt {
    static final KProperty[] delegatedProperties;
    private static final Lazy currentMonth$delegate;

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference0Impl nowReference = new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(CurrentMonthKt.class, "app_GoogleRelease"), "NOW", "getNOW()Ljava/lang/String;");
        Reflection.property0(nowReference);
        properties[0] = nowReference;
        delegatedProperties = properties;
        currentMonth$delegate = LazyKt.lazy(CurrentMonthInitializer.INSTANCE);
    }

    /**
     * The property read here is not used. The value is worked out on each call, so a new first
     * day or a new month counts at once.
     */
    private static final String readCurrentMonth() {
        Lazy delegate = currentMonth$delegate;
        KProperty property = delegatedProperties[0];
        return CurrentMonthInitializer.INSTANCE.invoke();
    }

    public static final String getCurrentMonth() {
        return readCurrentMonth();
    }
}
