/*
 * Shows one payment account: its name and balance in a collapsing toolbar, hidden and inclusive
 * toggles, and a paged list of its balance change notes, with menu actions to edit or delete the
 * account. onPostSetup reads the account id from the intent and wires the list adapter with its
 * click, long-press and load-more listeners. It then calls setupViews for the LiveData observers
 * and starts the first page load. The page counter is shared by loadNotes, refresh and the
 * table-change observer that reloads everything loaded so far, while updateTitle combines
 * accountName, balanceText and the collapsed flag, which separate callbacks write.
 */
package com.velneria.accountbook.ui.activity.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.util.AppLogger;
import app.util.ToastUtils;
import com.uber.autodispose.AutoDispose;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.event.DataChangedEvent;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.ui.activity.add.AddPayAccountActivity;
import com.velneria.accountbook.ui.activity.add.AddRecordAndTransferAccountActivity;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.accountbook.adapter.BalanceChangeAdapter;
import com.velneria.chaojiwudi.R;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class PayAccountDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set in onPostSetup from the payAccountId extra; every repository query and delete here is
     * keyed on it.
     */
    private long accountId;
    /**
     * Latest value from the account LiveData; it is null until that emits or when no account
     * matches, and then the checkbox handler writes nothing.
     */
    private PayAccount payAccount;
    /**
     * Toggled by the app bar offset listener and passed to updateTitle to choose between the name
     * alone and the name plus balance.
     */
    private boolean collapsed;
    private String accountName;
    private String balanceText;
    private final BalanceChangeAdapter adapter = new BalanceChangeAdapter();
    /**
     * Number of 30-item pages loaded so far; it is 0 before the first load succeeds.
     */
    private int page;
    public static final Companion Companion = new Companion();

/** Companion.start for Kotlin callers, which can't reach the Companion field. */
    public static void start(Context context, long payAccountId) {
        Companion.start(context, payAccountId);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The payAccountId extra set here is the key that onPostSetup reads back.
         */
        public final void start(Context context, long payAccountId) {
            Intent intent = new Intent(context, PayAccountDetailActivity.class);
            intent.putExtra("payAccountId", payAccountId);
            context.startActivity(intent);
        }
    }

    // Entry points for the item dialog listeners, which live outside this class.
    public static final Context getContext(PayAccountDetailActivity activity) {
        return activity.getThemedContext();
    }

    public static final void openNoteDetailFor(PayAccountDetailActivity activity, BalanceChangeNote note) {
        activity.openNoteDetail(note);
    }

    public static final void editNoteFor(PayAccountDetailActivity activity, BalanceChangeNote note) {
        activity.editNote(note);
    }

    /**
     * Notes tied to a record open the record's details by record id; all other notes open the
     * balance change detail screen by the note's own id.
     */
    private final void openNoteDetail(BalanceChangeNote balanceChangeNote) {
        if (balanceChangeNote.getRecordId() != null) {
            RecordDetailsActivity.Companion.launch$default(RecordDetailsActivity.companion, getThemedContext(), balanceChangeNote.getRecordId().longValue(), null, 4, null);
        } else {
            BalanceChangeDetailActivity.Companion.start(getThemedContext(), balanceChangeNote.getId());
        }
    }

    /**
     * The query's pages are 1-based, while page counts completed loads. A fresh load resets page
     * to 0 and asks for page 1, and each success bumps page, so after the first load a load-more
     * asks for page 2. Results arrive on the main thread, and the subscription is disposed on
     * ON_DESTROY.
     */
    private final void loadNotes(final boolean loadMore) {
        if (!loadMore) {
            this.page = 0;
        }
        AccountRepository.instance.get().queryBalanceChangeNotes(this.accountId, this.page + 1, 30).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))).subscribe(new Consumer<List<? extends BalanceChangeNote>>() {
            @Override
            public final void accept(List<? extends BalanceChangeNote> list) {
                // page only advances on success, so a failed load-more asks for the same page
                // again.
                PayAccountDetailActivity.this.page = PayAccountDetailActivity.this.page + 1;
                if (loadMore) {
                    PayAccountDetailActivity.this.adapter.addData((Collection) list);
                } else {
                    PayAccountDetailActivity.this.adapter.setNewData((List<BalanceChangeNote>) list);
                }
                // An empty page marks loading as ended in the adapter; a non-empty one marks this
                // load complete so the next one can be requested.
                if (list.isEmpty()) {
                    PayAccountDetailActivity.this.adapter.loadMoreEnd();
                } else {
                    PayAccountDetailActivity.this.adapter.loadMoreComplete();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                throwable.printStackTrace();
                // Reports the failure to the adapter; page and the shown data stay unchanged.
                PayAccountDetailActivity.this.adapter.loadMoreFail();
            }
        });
    }

    /**
     * Record-linked notes open the record editor. Other notes open the balance note editor, unless
     * the other account id is -1, or is null while getPayAccount finds no account for it; in those
     * cases a toast says the item cannot be modified.
     */
    private final void editNote(BalanceChangeNote balanceChangeNote) {
        if (balanceChangeNote.getRecordId() != null) {
            AddRecordAndTransferAccountActivity.Companion.startForRecord$default(AddRecordAndTransferAccountActivity.companion, getThemedContext(), balanceChangeNote.getRecordId(), null, null, 12, null);
            return;
        }
        PayAccount otherAccount = AccountRepository.instance.get().getPayAccount(balanceChangeNote.getOtherPayAccountId());
        if ((balanceChangeNote.getOtherPayAccountId() == null || balanceChangeNote.getOtherPayAccountId().longValue() != -1) && (otherAccount != null || balanceChangeNote.getOtherPayAccountId() != null)) {
            AddRecordAndTransferAccountActivity.Companion.startForBalanceNote$default(AddRecordAndTransferAccountActivity.companion, getThemedContext(), balanceChangeNote, null, 4, null);
        } else {
            ToastUtils.showToastRes(R.string.this_item_cannot_be_modified);
        }
    }

    /**
     * For name Wallet and balanceText 12.00, false gives Wallet(12.00) and true gives Wallet;
     * before the balance observer runs, balanceText is null and the concatenation prints null.
     */
    private final void updateTitle(boolean nameOnly) {
        if (nameOnly) {
            setToolbarTitle(this.accountName);
            return;
        }
        setToolbarTitle(this.accountName + '(' + this.balanceText + ')');
    }

    /**
     * The related-item count is read on the calling thread before the dialog is built, and it
     * picks the message: a positive count is filled into the delete tip, while zero uses the
     * generic cannot-revert tip.
     */
    private final void showDeleteDialog() {
        long count = AccountRepository.instance.get().countRelatedItems(Long.valueOf(this.accountId));
        String message = count > 0 ? getString(R.string.delete_pay_account_tip, Long.valueOf(count)) : getString(R.string.delete_can_not_revert_tip);
        AlertDialog.Builder builder = new AlertDialog.Builder(getThemedContext());
        builder.setTitle(R.string.notice);
        builder.setMessage(message);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                final class DeleteAccountAction extends Lambda implements Function0 {
                    DeleteAccountAction() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        deleteAccount();
                        return Unit.INSTANCE;
                    }

                    /**
                     * Deletes the account, then its balance change notes, then its records, all
                     * inside the repository's runInTransaction call, before posting the
                     * deleted-account event and closing this screen.
                     */
                    public final void deleteAccount() {
                        AccountRepository.instance.get().deletePayAccount(PayAccountDetailActivity.this.accountId);
                        AccountRepository.instance.get().deleteBalanceChangeNotesOfAccount(PayAccountDetailActivity.this.accountId);
                        AccountRepository.instance.get().deleteRecordsOfAccount(PayAccountDetailActivity.this.accountId);
                        EventBusHelper.post(new DataChangedEvent(DataChangedEvent.TYPE_PAY_ACCOUNT_DELETED));
                        ToastUtils.showToastRes(R.string.delete_done);
                        PayAccountDetailActivity.this.finish();
                    }
                }
                AccountRepository.instance.get().runInTransaction(new DeleteAccountAction());
            }
        });
        builder.show();
    }

    /**
     * Registers the app bar offset listener and the account and balance LiveData observers, each
     * tied to this activity's lifecycle. Each observer ends by calling updateTitle, so the title
     * reflects the newest name and balance.
     */
    private final void setupViews() {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findCachedView(com.velneria.accountbook.R.id.toolbar_layout);
        // The collapsing layout's own title is off, so the toolbar title set by updateTitle is the
        // only one shown.
        collapsingToolbarLayout.setTitleEnabled(false);
        ((AppBarLayout) findCachedView(com.velneria.accountbook.R.id.app_bar)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // At offset 0 the flag becomes true and the title shows only the name; the guard
                // avoids resetting the title on every callback at that offset.
                if (verticalOffset == 0) {
                    if (!PayAccountDetailActivity.this.collapsed) {
                        PayAccountDetailActivity.this.collapsed = true;
                        PayAccountDetailActivity.this.updateTitle(true);
                        return;
                    }
                    return;
                }

                // Once the bar is scrolled by its full range, for example offset -300 with a range
                // of 300, the flag goes false and the title adds the balance.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() && PayAccountDetailActivity.this.collapsed) {
                    PayAccountDetailActivity.this.collapsed = false;
                    PayAccountDetailActivity.this.updateTitle(false);
                }
            }
        });
        AccountRepository.instance.get().getPayAccountLiveData(Long.valueOf(this.accountId)).observe(this, new Observer<PayAccount>() {
            @Override
            public final void onChanged(PayAccount payAccount) {
                PayAccountDetailActivity payAccountDetailActivity = PayAccountDetailActivity.this;
                payAccountDetailActivity.payAccount = payAccount;
                // A missing account gives a null name; below, hidden falls back to unchecked and
                // inclusive to checked when the account or its flag is null.
                payAccountDetailActivity.accountName = payAccountDetailActivity.payAccount != null ? payAccountDetailActivity.payAccount.getName() : null;
                payAccountDetailActivity.setToolbarTitle(payAccountDetailActivity.accountName);
                CheckBox checkBox = (CheckBox) payAccountDetailActivity.findCachedView(com.velneria.accountbook.R.id.cb_hidden);
                PayAccount hiddenSource = payAccountDetailActivity.payAccount;
                // Once onPostSetup has attached onCheckedChanged, a state change made here also
                // runs it and writes the account back.
                checkBox.setChecked(hiddenSource != null && hiddenSource.getHidden() != null ? hiddenSource.getHidden() : false);
                CheckBox checkBox2 = (CheckBox) payAccountDetailActivity.findCachedView(com.velneria.accountbook.R.id.cb_inclusive);
                PayAccount inclusiveSource = payAccountDetailActivity.payAccount;
                checkBox2.setChecked(inclusiveSource != null && inclusiveSource.getInclusive() != null ? inclusiveSource.getInclusive() : true);
                PayAccountDetailActivity payAccountDetailActivity2 = PayAccountDetailActivity.this;
                payAccountDetailActivity2.updateTitle(payAccountDetailActivity2.collapsed);
            }
        });
        AccountRepository.instance.get().getBalanceLiveData(this.accountId).observe(this, new Observer<Double>() {
            @Override
            public final void onChanged(Double balance) {
                PayAccountDetailActivity payAccountDetailActivity = PayAccountDetailActivity.this;
                // The shown text comes from a direct getBalance read for accountId; the emitted
                // value only triggers it.
                payAccountDetailActivity.balanceText = MoneyFormatter.format(AccountRepository.instance.get().getBalance(payAccountDetailActivity.accountId));
                TextView textView = (TextView) payAccountDetailActivity.findCachedView(com.velneria.accountbook.R.id.tv_all_balance);
                textView.setText(payAccountDetailActivity.balanceText);
                payAccountDetailActivity.updateTitle(payAccountDetailActivity.collapsed);
            }
        });
    }

    /**
     * Expands the app bar and returns the list to the top. With more than two pages loaded it
     * jumps instead of smooth scrolling, so page 3 jumps while page 2 animates.
     */
    @Override
    public void refresh() {
        super.refresh();
        ((AppBarLayout) findCachedView(com.velneria.accountbook.R.id.app_bar)).setExpanded(true, true);
        if (this.page > 2) {
            ((RecyclerView) findCachedView(com.velneria.accountbook.R.id.list)).scrollToPosition(0);
        } else {
            ((RecyclerView) findCachedView(com.velneria.accountbook.R.id.list)).smoothScrollToPosition(0);
        }
    }

    /**
     * Created on the first lookup; its keys are boxed view ids.
     */
    private HashMap viewCache;

    // Looks up a view by id once and caches it.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null lookup is stored too, but because get then returns null, the view is searched for
        // again on the next call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.activity_pay_account_detail;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_account_detail;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        Bundle intentExtras = getIntentExtras();
        PayAccountDetailActivity payAccountDetailActivity = this;
        // With extras but no payAccountId the id falls back to 1; with no extras bundle the field
        // keeps its current value, which is 0 unless already set.
        payAccountDetailActivity.accountId = intentExtras != null ? intentExtras.getLong("payAccountId", 1) : payAccountDetailActivity.accountId;
        RecyclerView recyclerView = (RecyclerView) findCachedView(com.velneria.accountbook.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getThemedContext()));
        payAccountDetailActivity.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<Object, com.chad.library.adapter.base.BaseViewHolder> baseQuickAdapter, View view, int position) {
                BalanceChangeNote balanceChangeNote = (BalanceChangeNote) PayAccountDetailActivity.this.adapter.getItem(position);
                if (balanceChangeNote != null) {
                    PayAccountDetailActivity.this.openNoteDetail(balanceChangeNote);
                }
            }
        });
        // ItemLongClickListener handles the long-press dialog and the delete, detail and update
        // actions behind it.
        payAccountDetailActivity.adapter.setOnItemLongClickListener(new ItemLongClickListener(this));
        // Load-more calls loadNotes(true), which appends the next page.
        payAccountDetailActivity.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public final void onLoadMoreRequested() {
                PayAccountDetailActivity.this.loadNotes(true);
            }
        }, (RecyclerView) findCachedView(com.velneria.accountbook.R.id.list));
        payAccountDetailActivity.adapter.setEmptyView(R.layout.empty_universal, (RecyclerView) findCachedView(com.velneria.accountbook.R.id.list));
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(com.velneria.accountbook.R.id.list);
        recyclerView2.setAdapter(payAccountDetailActivity.adapter);
        setupViews();
        // Reload every page loaded so far whenever the notes table changes.
        AccountRepository.instance.get().getTableChangeLiveData("BALANCE_CHANGE_NOTE", new String[0]).observe(this, new Observer<Set<String>>() {
            @Override
            public final void onChanged(Set<String> set) {
                AppLogger.d(PayAccountDetailActivity.this.page + " 30 " + (PayAccountDetailActivity.this.page * 30));
                // Requests page 1 with a size of page times 30, so one query replaces everything
                // shown; for example, after three loads it asks for 90 rows. page itself is not
                // changed, so the next load-more still asks for page 4.
                AccountRepository.instance.get().queryBalanceChangeNotes(PayAccountDetailActivity.this.accountId, 1, PayAccountDetailActivity.this.page * 30).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(PayAccountDetailActivity.this, Lifecycle.Event.ON_DESTROY))).subscribe(new Consumer<List<? extends BalanceChangeNote>>() {
                    @Override
                    public final void accept(List<? extends BalanceChangeNote> list) {
                        PayAccountDetailActivity.this.adapter.setNewData((List<BalanceChangeNote>) list);
                        if (list.isEmpty()) {
                            PayAccountDetailActivity.this.adapter.loadMoreEnd();
                        } else {
                            PayAccountDetailActivity.this.adapter.loadMoreComplete();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        PayAccountDetailActivity.this.adapter.loadMoreFail();
                    }
                });
            }
        });
        // The first load runs after the adapter and observers are set up; the checkbox listeners
        // below are attached last.
        loadNotes(false);
        ((CheckBox) findCachedView(com.velneria.accountbook.R.id.cb_hidden)).setOnCheckedChangeListener(payAccountDetailActivity);
        ((CheckBox) findCachedView(com.velneria.accountbook.R.id.cb_inclusive)).setOnCheckedChangeListener(payAccountDetailActivity);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the box matching the id changes its field; either way, a non-null account is then
        // saved and a DataChangedEvent is posted.
        switch (compoundButton.getId()) {
            case R.id.cb_hidden:
                if (payAccount != null) {
                    payAccount.setHidden(isChecked);
                    break;
                }
                break;
            case R.id.cb_inclusive:
                if (payAccount != null) {
                    payAccount.setInclusive(isChecked);
                    break;
                }
                break;
        }
        PayAccount account = this.payAccount;
        if (account != null) {
            AccountRepository.instance.get().updatePayAccount(account);
            EventBusHelper.post(new DataChangedEvent());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.edit:
                AddPayAccountActivity.companion.start(getThemedContext(), this.accountId);
                break;
        }
        // Handled items still fall through to the superclass, and its return value is passed back.
        return super.onOptionsItemSelected(menuItem);
    }

}
