/*
 * A date dialog that shows either a MaterialCalendarView or a platform DatePicker, chosen once in
 * the constructor from AppPrefs. Days go in and out as yyyy-MM-dd text through DateUtil. Callers
 * store Kotlin function callbacks in fields before calling show. The button and dismiss listeners
 * read those fields only when they fire, so a callback set late still runs, except the Clear
 * callback, which must already be set when show is called. Several setters are aliases that
 * overwrite the same field, so the last one set wins.
 */
package com.velneria.accountbook.ui.dialog.picker.date;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Picks a day and hands it on as yyyy-MM-dd. OK gives the day (then the confirm callback), Clear
 * the clear callback, and closing the dismiss callback. The calendar form is used when the
 * display setting asks for it, the date picker otherwise.
 */
public class DateChooserDialog extends AlertDialog {
    /**
     * Exactly one of datePicker and calendarView is non-null; setDate and pickedDay branch on
     * datePicker alone and rely on this.
     */
    private final DatePicker datePicker;
    private final MaterialCalendarView calendarView;
    private Function1<? super String, Unit> onPicked;
    private Function0<Unit> onClear;
    private Function0<Unit> onConfirm;
    private Function0<Unit> onDismiss;

    public DateChooserDialog(Context context) {
        super(context);
        // The view mode is fixed for the dialog's lifetime; changing the preference affects only
        // dialogs built later.
        if (AppPrefs.isPickerDateDialogV2()) {
            calendarView = new MaterialCalendarView(context);
            calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
            datePicker = null;
            setView(calendarView);
        } else {
            datePicker = new DatePicker(context);
            calendarView = null;
            setView(datePicker);
        }
        // Starts on today, so a dialog opened without setDate still shows a sensible day.
        setDate(DateUtil.getToday());
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (onPicked != null) {
                // onPicked runs before onConfirm, so a confirm handler sees state the pick handler
                // has already updated.
                onPicked.invoke(pickedDay());
            }
            if (onConfirm != null) {
                onConfirm.invoke();
            }
        });
        // A null listener means Cancel just dismisses, which still runs onDismiss through the
        // listener below.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        // The real dismiss listener is installed once and forwards to the onDismiss field, so
        // setOnDismiss and the overridden setOnDismissListener only swap the field.
        super.setOnDismissListener(dialog -> {
            if (onDismiss != null) {
                onDismiss.invoke();
            }
        });
    }

    /** The day shown; text that is no yyyy-MM-dd day (a prompt) shows today. */
    public void setDate(String day) {
        // A null parse result (text that is not a day) leaves the Calendar at the current time, so
        // the dialog shows today.
        Date date = DateUtil.parseDate(day);
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        if (datePicker != null) {
            // Calendar months and DatePicker months both count from 0, so the fields pass across
            // unchanged.
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            // setSelectedDate marks the day and setCurrentDate moves the view to its month;
            // without the second call the calendar could open on a month that does not show the
            // selection.
            calendarView.setSelectedDate(calendar.getTime());
            calendarView.setCurrentDate(calendar.getTime());
        }
    }

    /**
     * setSelectedDate and setCurrentDate are aliases that both set the shown day through setDate.
     */
    public void setSelectedDate(String day) {
        setDate(day);
    }

    public void setCurrentDate(String day) {
        setDate(day);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    /** The chosen day, "" when the calendar has none selected. */
    String pickedDay() {
        if (datePicker != null) {
            Calendar calendar = Calendar.getInstance();
            // set changes only year, month and day and keeps the current time of day; formatDay
            // then keeps only the day.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            return DateUtil.formatDay(calendar.getTime());
        }
        CalendarDay day = calendarView.getSelectedDate();
        return day == null ? "" : DateUtil.formatDay(day.getDate());
    }

    /**
     * The four picked-day setters are aliases writing onPicked; only the last one set is called.
     */
    public void setOnDateSelected(Function1<? super String, Unit> callback) {
        this.onPicked = callback;
    }

    public void setOnDatePicked(Function1<? super String, Unit> callback) {
        this.onPicked = callback;
    }

    public void setOnDateChosen(Function1<? super String, Unit> callback) {
        this.onPicked = callback;
    }

    public void setOnDateSelectedListener(Function1<? super String, Unit> callback) {
        this.onPicked = callback;
    }

    /**
     * The callback must be set before show(true), because show decides then whether a Clear button
     * exists.
     */
    public void setOnClear(Function0<Unit> callback) {
        this.onClear = callback;
    }

    public void setOnClearListener(Function0<Unit> callback) {
        this.onClear = callback;
    }

    public void setOnConfirm(Function0<Unit> callback) {
        this.onConfirm = callback;
    }

    public void setOnDismiss(Function0<Unit> callback) {
        this.onDismiss = callback;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Wraps the platform listener so it is called with this dialog through the single
        // installed dismiss listener.
        this.onDismiss = () -> {
            listener.onDismiss(this);
            return Unit.INSTANCE;
        };
    }

    /** showClear offers the Clear button (when a clear callback is set). */
    public void show(boolean showClear) {
        // With showClear true but no clear callback, no neutral button is added. The lambda reads
        // onClear when clicked.
        if (showClear && onClear != null) {
            setButton(BUTTON_NEUTRAL, getContext().getString(R.string.label_clear), (dialog, which) -> onClear.invoke());
        }
        super.show();
    }

    @Override
    public void show() {
        show(true);
    }

    /** show with the defaults of the bits in mask: 1 leaves showClear true. */
    public static void show$default(DateChooserDialog dialog, boolean showClear, int mask, Object marker) {
        // For example, mask 1 with showClear false shows Clear, while mask 0 passes showClear
        // through as given.
        dialog.show((mask & 1) != 0 || showClear);
    }

    /**
     * Same as show(): the Clear button appears when a clear callback is set.
     */
    public void showDialog() {
        show(true);
    }
}
