package com.velneria.accountbook.ui.dialog;

import f.Lazy;
import f.LazyKt;
import f.x.d.Reflection;
import f.x.d.n;
import f.z.KProperty;

/**
 * Holds the accounting month string, computed by CurrentMonthInitializer through
 * currentMonth$delegate.
 */
public final class CurrentMonthKt {
    static final KProperty[] delegatedProperties;
    private static final Lazy currentMonth$delegate;

    static {
        KProperty[] properties = new KProperty[1];
        n nowReference = new n(Reflection.a(CurrentMonthKt.class, "app_GoogleRelease"), "NOW", "getNOW()Ljava/lang/String;");
        Reflection.a(nowReference);
        properties[0] = nowReference;
        delegatedProperties = properties;
        currentMonth$delegate = LazyKt.lazy(CurrentMonthInitializer.INSTANCE);
    }

    /**
     * The property read here is not used. The value comes only from the delegate.
     */
    private static final String readCurrentMonth() {
        Lazy delegate = currentMonth$delegate;
        KProperty property = delegatedProperties[0];
        return (String)delegate.getValue();
    }

    public static final String getCurrentMonth() {
        return readCurrentMonth();
    }
}
