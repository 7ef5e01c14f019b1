package com.prolificinteractive.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.c0.h_2;

/**
 * Weekday label whose text comes from an h_2 formatter. It is only built in code, so no
 * XML-inflation constructor is provided.
 */
@SuppressLint("ViewConstructor")
class z extends TextView {

    private h_2 a = h_2.a;
    private int b;

    public z(Context context, int weekDay) {
        super(context);

        setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= 17) {
            setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }

        a(weekDay);
    }

    public void a(int weekDay) {
        b = weekDay;
        setText(a.a(b));
    }

    public void a(h_2 formatter) {
        // A null formatter falls back to the default, and the label is re-rendered at once.
        this.a = formatter == null ? h_2.a : formatter;
        a(b);
    }

}
