/*
 * Shows one day of the week as centred text, taken from a WeekDayFormatter. The constructor stores
 * the day and draws it through setDayOfWeek. Changing the formatter draws the stored day again, so
 * the text always matches the current formatter and the last day set.
 */
package com.prolificinteractive.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

/**
 * Weekday label whose text comes from a WeekDayFormatter. It is only built in code, so no
 * XML-inflation constructor is provided.
 */
@SuppressLint("ViewConstructor")
class WeekDayView extends TextView {

    /**
     * Starts at the default, so the first setDayOfWeek call in the constructor already has a
     * formatter to draw with.
     */
    private WeekDayFormatter formatter = WeekDayFormatter.DEFAULT;
    private int dayOfWeek;

    public WeekDayView(Context context, int weekDay) {
        super(context);

        setGravity(Gravity.CENTER);
        // setTextAlignment exists only from API 17; on older devices the gravity alone centres the
        // text.
        if (Build.VERSION.SDK_INT >= 17) {
            setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }

        setDayOfWeek(weekDay);
    }

    public void setDayOfWeek(int weekDay) {
        dayOfWeek = weekDay;
        setText(formatter.format(dayOfWeek));
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        // A null formatter falls back to the default, and the label is re-rendered at once.
        this.formatter = formatter == null ? WeekDayFormatter.DEFAULT : formatter;
        setDayOfWeek(dayOfWeek);
    }

}
