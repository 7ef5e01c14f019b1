/*
 * Shows the pay account form, filling it from the repository when the intent carries payAccountId.
 * On save it writes the account, plus a balance change note when one is needed, inside one
 * repository transaction. The balance is never set on the account here; it is recorded only
 * through the note's balance and difference. After the transaction it posts DataChangedEvent and
 * BalanceChangedEvent for listeners, then closes.
 */
package com.velneria.accountbook.ui.activity.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.event.BalanceChangedEvent;
import com.velneria.accountbook.event.DataChangedEvent;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.util.ColorPalette;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.chaojiwudi.R;

import app.util.ToastUtils;
import uz.shift.colorpicker.LineColorPicker;

/**
 * Adds a pay account or edits one (extra payAccountId): name, type, balance, remark, colour,
 * counted in the assets, hidden. A new account gets an opening note (other account -1); a changed
 * balance gets a note of the difference.
 */
public final class AddPayAccountActivity extends BaseActivity {
    /**
     * Both fields point to the same Companion instance, so either name reaches one start method.
     */
    public static final Companion Companion = new Companion();
    public static final Companion companion = Companion;

    /**
     * Null while adding; set only when the extra names an existing account, and save uses it to
     * tell an edit from an add.
     */
    private PayAccount account;

    public static final class Companion {
        private Companion() {
        }

        public void start(Context context, Long payAccountId) {
            Intent intent = new Intent(context, AddPayAccountActivity.class);
            // Without an id no extra is put, so onPostSetup treats the screen as adding.
            if (payAccountId != null) {
                intent.putExtra("payAccountId", payAccountId.longValue());
            }
            context.startActivity(intent);
        }
    }

    /**
     * Does the same as Companion.start, reachable as a plain static method.
     */
    public static void startActivity(Context context, Long payAccountId) {
        Companion.start(context, payAccountId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_pay_account;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.add_record;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        LineColorPicker picker = findViewById(R.id.color_picker);
        // The palette is set first, because the edit branch below selects one of its colours.
        picker.setColors(ColorPalette.getPrimaryColors(this));
        Bundle extras = getIntentExtras();
        if (extras != null && extras.containsKey("payAccountId")) {
            // An id whose account no longer exists leaves account null, so the screen falls back
            // to adding.
            account = AccountRepository.getInstance().getPayAccount(extras.getLong("payAccountId"));
        }
        if (account == null) {
            setToolbarTitleRes(R.string.add_pay_account);
            return;
        }
        // The form is filled from the stored account; the type spinner's position is the account
        // type both here and in save, so the spinner entries must stay in type order.
        setToolbarTitle(account.getName());
        ((EditText) findViewById(R.id.et_name)).setText(account.getName());
        ((Spinner) findViewById(R.id.sp_type)).setSelection(account.getType());
        ((EditText) findViewById(R.id.et_balance)).setText(MoneyFormatter.format(account.getBalance(), false));
        ((EditText) findViewById(R.id.et_remark)).setText(account.getRemark());
        picker.setSelectedColor(account.getColor());
        ((CheckBox) findViewById(R.id.cb_inclusive)).setChecked(account.getInclusive());
        ((CheckBox) findViewById(R.id.cb_hidden)).setChecked(Boolean.TRUE.equals(account.getHidden()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        String name = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();
        // The name is trimmed first, so a name made only of spaces is refused too.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastRes(R.string.please_enter_the_category_name);
            return;
        }
        double balance;
        try {
            String text = ((EditText) findViewById(R.id.et_balance)).getText().toString().trim();
            // An empty field means 0; text such as 1,000 fails parseDouble and stops the save with
            // a toast.
            balance = text.isEmpty() ? 0d : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            ToastUtils.showToastRes(R.string.please_enter_the_right_num);
            return;
        }
        boolean isNew = account == null;
        PayAccount target = isNew ? new PayAccount() : account;
        // The old balance comes from the repository at save time, not from the form. Example:
        // stored 100 and entered 80 give a note with difference -20 and balance 80.
        double oldBalance = isNew ? 0d : AccountRepository.getInstance().getBalance(target.getId());
        target.setName(name);
        target.setType(((Spinner) findViewById(R.id.sp_type)).getSelectedItemPosition());
        target.setRemark(((EditText) findViewById(R.id.et_remark)).getText().toString().trim());
        target.setColor(((LineColorPicker) findViewById(R.id.color_picker)).getColor());
        target.setInclusive(((CheckBox) findViewById(R.id.cb_inclusive)).isChecked());
        target.setHidden(((CheckBox) findViewById(R.id.cb_hidden)).isChecked());
        AccountRepository repository = AccountRepository.getInstance();
        // The account write and the note run in one transaction, so a failure in either leaves
        // neither saved.
        repository.runInTransaction((kotlin.jvm.functions.Function0<kotlin.Unit>) () -> {
            // The note takes the returned id, since a new account has none before this insert.
            long id = repository.insertPayAccount(target);
            // Exact double comparison: any change writes a note, and an edit that keeps the
            // balance writes none. A new account always gets one, even at balance 0.
            if (isNew || balance != oldBalance) {
                BalanceChangeNote note = new BalanceChangeNote();
                note.setPayAccountId(id);
                note.setDifference(balance - oldBalance);
                note.setBalance(balance);
                // createAt and changeAt share one timestamp.
                long now = System.currentTimeMillis();
                note.setCreateAt(now);
                note.setChangeAt(now);
                if (isNew) {
                    note.setOtherPayAccountId(-1L);
                    note.setRemark(getString(R.string.create_pay_account));
                } else {
                    note.setRemark(getString(R.string.balance_change));
                }
                repository.saveBalanceChangeNote(note);
            }
            // The lambda is cast to Kotlin's Function0, so it has to return Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        // Posted only after the transaction returns, so listeners read the saved data.
        EventBusHelper.post(new DataChangedEvent());
        EventBusHelper.post(new BalanceChangedEvent());
        ToastUtils.showToastRes(R.string.save_success);
        // Reached only after a save; failed checks above return early and leave the form open.
        finish();
    }
}
