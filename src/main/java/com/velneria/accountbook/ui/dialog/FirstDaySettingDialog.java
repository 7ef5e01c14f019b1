/*
 * Dialog for the day of the month on which the accounting month starts. The constructor builds the
 * dialog once and wires its confirm button, and refresh() clears the field, shows the stored day
 * as the hint and opens it. A parsed day is saved to AppPrefs and announced with
 * MonthStartChangedEvent. CurrentMonthInitializer reads the new value on its next call.
 */
package com.velneria.accountbook.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.util.ToastUtils;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.MonthStartChangedEvent;
import com.velneria.chaojiwudi.R;

/**
 * 设置月起始日输入框
 */

public class FirstDaySettingDialog {
    private AlertDialog dialog;
    private Context context;
    private EditText dayEdit;

    public FirstDaySettingDialog(final Context ctx) {
        this.context = ctx;

        View view = View.inflate(context, R.layout.dialog_set_first_day, null);

        dayEdit = view.findViewById(R.id.edt_first_day);
        dayEdit.setHint(AppPrefs.getFirstDay() + "");

        Button positive = view.findViewById(R.id.btn_positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String day = dayEdit.getText().toString();
                // An empty field means no change, and the dialog just closes.
                if (!TextUtils.isEmpty(day)) {
                    try {
                        // Text that is not an int, such as "abc" or a number past int range,
                        // throws and leaves the dialog open with an error toast.
                        AppPrefs.setFirstDay(Integer.parseInt(day));
                        EventBusHelper.post(new MonthStartChangedEvent());
                        Toast.makeText(context, context.getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } catch (NumberFormatException e) {
                        ToastUtils.showToastRes(R.string.please_input_the_right_day);
                    }

                } else {
                    dialog.dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.set_first_day);
        builder.setView(view);

        dialog = builder.create();
    }

    public void refresh() {
        // Clearing the text makes the hint, which holds the stored day, visible again each time
        // the dialog reopens.
        dayEdit.setText(null);
        dayEdit.setHint(AppPrefs.getFirstDay() + "");
        dialog.show();
    }
}
