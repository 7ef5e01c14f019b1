/*
 * Shows the details of one statement entry passed in through the "model" intent extra: header
 * statistics, an optional previous-period section, and a paged list of its records. onPostSetup
 * reads the extra, binds the header from it, and starts paging through loadRecords, which requests
 * pages of 20 and advances pageIndex on each success. A change to the RECORD table recomputes the
 * statistics through updateItemStats and reloads every page loaded so far in a single request.
 * Tapping either previous-period row builds the previous period's entry once, caches it in
 * previousItem, and opens another instance of this activity for it through the static Starter.
 * Repository streams run on the io scheduler, deliver on the main thread, and are disposed at
 * ON_DESTROY.
 */
package com.velneria.accountbook.ui.activity.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppLogger;
import app.util.ToastUtils;

import com.uber.autodispose.AutoDispose;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.velneria.accountbook.R;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.MonthRecordDetail;
import com.velneria.accountbook.model.StatementListItem;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.accountbook.adapter.MonthRecordAdapter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class StatementDetailActivity extends BaseActivity {

    /**
     * Brings the screen back to its top after the base refresh: the list jumps to its first row
     * and the app bar expands with animation.
     */
    @Override
    public void refresh() {
        super.refresh();
        ((RecyclerView) getCachedView(R.id.list)).scrollToPosition(0);
        ((AppBarLayout) getCachedView(R.id.app_bar)).setExpanded(true, true);
    }

    /**
     * Static launcher used by outside callers and by onClick to open the previous period in a new
     * instance of this screen.
     */
    public static final Starter companion = new Starter();

    /**
     * Paged list adapter; load-more callbacks call loadRecords(true), and its
     * loadMoreEnd/loadMoreComplete calls decide whether another page is asked for.
     */
    private MonthRecordAdapter adapter = new MonthRecordAdapter();

    /**
     * Statement shown in the header; set from the intent in onPostSetup and replaced by the first
     * query row in updateItemStats.
     */
    private StatementListItem item;
    /**
     * Cached previous-period entry, built on the first tap of a previous row and cleared by
     * updateItemStats so the next tap rebuilds it from fresh data.
     */
    private StatementListItem previousItem;
    /**
     * Number of pages loaded so far; the next page requested is pageIndex + 1.
     */
    private int pageIndex;
    /**
     * Raw map from view id to looked-up view, created lazily by getCachedView.
     */
    private HashMap viewCache;

    // When loadMore is false the list is reloaded from the first page.
    private final void loadRecords(final boolean loadMore) {
        // The reset happens before the request, so a fresh load asks for page 1. Since pageIndex
        // only advances in the success callback, a failed load leaves it unchanged and the next
        // attempt asks for the same page.
        if (!loadMore) {
            pageIndex = 0;
        }
        // Pages are 1-based with 20 rows each: with pageIndex 0 page 1 is requested, and after one
        // success a load-more asks for page 2.
        AccountRepository.Companion.getInstance().loadMonthRecordDetails(this.item,
                this.item.isCategory(),
                this.item.getBudgetType(),
                pageIndex + 1,
                20
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new io.reactivex.functions.Consumer<List<? extends MonthRecordDetail>>() {

                    // Runs on the main thread. A load-more appends the rows; a fresh load replaces
                    // the whole list and scrolls back to the top.
                    @Override
                    public final void accept(List<? extends MonthRecordDetail> records) {
                        if (loadMore) {
                            adapter.addData((Collection) records);
                        } else {
                            adapter.setNewData((List<Object>) (List) records);
                            ((RecyclerView) getCachedView(R.id.list)).scrollToPosition(0);
                        }
                        // A short page is taken as the last one: for example, 13 rows ends
                        // load-more, while exactly 20 keeps it enabled.
                        if (records.size() < 20) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                        // Counted only after the rows are in the adapter, which keeps pageIndex in
                        // step with the pages displayed.
                        ++pageIndex;
                    }
                }, ErrorConsumer.INSTANCE);
    }

    /**
     * Recomputes the header statistics for the current period and then rebinds the header; called
     * from the RECORD table observer. Clearing previousItem first forces the next previous-period
     * tap to query again.
     */
    private final void updateItemStats() {
        this.previousItem = null;
        List list;
        // The "$default" calls leave the last optional parameter at its default value (mask 32).
        if (this.item.isCategory()) {
            AccountRepository instance = AccountRepository.Companion.getInstance();
            String dateFrom = this.item.getDateFrom();
            String dateTo = this.item.getDateTo();
            int type = this.item.getType();
            int budgetType = this.item.getBudgetType();
            StringBuilder builder = (new StringBuilder()).append('(');
            // The category id is wrapped in parentheses before being passed, so an id of 7 is sent
            // as "(7)".
            list = AccountRepository.queryCategoryRecords$default(instance, dateFrom, dateTo, type, budgetType, builder.append(this.item.getCategoryId()).append(')').toString(), false, 32, null);
        } else {
            AccountRepository instance = AccountRepository.Companion.getInstance();
            String dateFrom = this.item.getDateFrom();
            String dateTo = this.item.getDateTo();
            int type = this.item.getType();
            int budgetType = this.item.getBudgetType();
            StringBuilder builder = (new StringBuilder()).append('(');
            list = AccountRepository.queryRecords$default(instance, dateFrom, dateTo, type, budgetType, builder.append(this.item.getCategoryId()).append(')').toString(), false, 32, null);
        }

        // With no matching row, only the category sum is refreshed, using today for a missing
        // bound, and the count is set to 0; moneyOfAll keeps its earlier value.
        if (list.isEmpty()) {
            this.item.setMoneyOfCategory(AccountRepository.Companion.getInstance().sumMoney(this.item.getDateFrom() != null ? this.item.getDateFrom() : DateUtil.getToday(), this.item.getDateTo() != null ? this.item.getDateTo() : DateUtil.getToday(), this.item.getType(), this.item.getBudgetType(), this.item.isCategory(), this.item.getCategoryId()));
            this.item.setCount(0);
        } else {
            // The first row replaces the field entirely, so the values computed below are set on
            // the new object.
            this.item = (StatementListItem) list.get(0);
            StatementListItem current = this.item;
            AccountRepository repository = AccountRepository.Companion.getInstance();
            String dateFrom = this.item.getDateFrom();
            if (dateFrom == null) {
                // Missing bounds are widened to the earliest and latest date strings, so the total
                // spans all records on that side.
                dateFrom = "0000-01-01";
            }

            String dateTo = this.item.getDateTo();
            if (dateTo == null) {
                dateTo = "9999-12-31";
            }

            // The total for the type and budget type is summed without a category id, giving the
            // denominator for the percentage.
            current.setMoneyOfAll(AccountRepository.sumMoney$default(repository, dateFrom, dateTo, this.item.getType(), this.item.getBudgetType(), this.item.isCategory(), (Long) null, 32, (Object) null));
        }

        StatementListItem current = this.item;
        // Share of the total taken by this entry: a category sum of 250 against a total of 1000
        // gives 0.25.
        current.setPercentage((float) (current.getMoneyOfCategory() / current.getMoneyOfAll()));
        // The header is rebound from the possibly replaced item.
        this.bindItemViews();
    }

    /**
     * Fills every header view from item. The title comes from the category name, and the
     * previous-period section is shown only when previous data exists.
     */
    @SuppressLint({"SetTextI18n"})
    private final void bindItemViews() {
        this.setToolbarTitle(this.item.getCategoryName());
        TextView moneyView;
        Context context;
        int colorRes;
        // Type 1 uses the "out" label and colour; any other type uses "in".
        if (this.item.getType() == 1) {
            TextView typeView = (TextView) getCachedView(R.id.type);
            typeView.setText(this.getString(com.velneria.chaojiwudi.R.string.out));
            moneyView = (AppCompatTextView) getCachedView(R.id.total_money);
            context = this.getThemedContext();
            colorRes = com.velneria.chaojiwudi.R.color.outTextColor;
        } else {
            TextView typeView = (TextView) getCachedView(R.id.type);
            typeView.setText(this.getString(com.velneria.chaojiwudi.R.string.in));
            moneyView = (AppCompatTextView) getCachedView(R.id.total_money);
            context = this.getThemedContext();
            colorRes = com.velneria.chaojiwudi.R.color.inTextColor;
        }
        // The colour is applied to the total money view chosen in whichever branch ran.
        moneyView.setTextColor(ContextCompat.getColor(context, colorRes));

        TextView periodView = (TextView) getCachedView(R.id.time_period);
        // The period reads as dateFrom, a space, the "to" string, a space, then dateTo.
        StringBuilder periodBuilder = (new StringBuilder()).append(this.item.getDateFrom()).append(' ').append(this.getString(com.velneria.chaojiwudi.R.string.to)).append(' ');
        periodView.setText(periodBuilder.append(this.item.getDateTo()).toString());
        TextView percentageView = (AppCompatTextView) getCachedView(R.id.tv_percentage);
        // The stored fraction is scaled to a percentage before formatting, so 0.25 becomes 25
        // followed by "%".
        percentageView.setText((new StringBuilder()).append(MoneyFormatter.format(this.item.getPercentage() * (float) 100)).append("%").toString());
        TextView countView = (AppCompatTextView) getCachedView(R.id.tv_count);
        countView.setText(String.valueOf(this.item.getCount()));
        TextView totalMoneyView = (AppCompatTextView) getCachedView(R.id.total_money);
        totalMoneyView.setText(MoneyFormatter.format(this.item.getMoneyOfCategory()));
        double growth;
        String percentString;
        if (this.item.isHasPreviousData()) {
            LinearLayout previousLayout = (LinearLayout) getCachedView(R.id.ll_previous);
            previousLayout.setVisibility(View.VISIBLE);
            LinearLayout previousTitleLayout = (LinearLayout) getCachedView(R.id.ll_previous_title);
            previousTitleLayout.setVisibility(View.VISIBLE);
            // Growth compares the current category sum with the previous one: 150 against 100
            // gives 50, shown as 50 / 100 * 100 = 50 with "%". A previous sum of 0 shows "100%"
            // instead.
            growth = this.item.getMoneyOfCategory() - this.item.getPreviousMoneyOfCategory();
            if (!this.item.isHasPreviousData())
                percentString = "100%";
            else if (this.item.getPreviousMoneyOfCategory() == 0.0)
                percentString = "100%";
            else {
                percentString = MoneyFormatter.format(growth / this.item.getPreviousMoneyOfCategory() * (double) 100) + "%";
            }
            TextView growView = (AppCompatTextView) getCachedView(R.id.tv_grow);
            growView.setText(percentString);
            TextView previousCountView = (AppCompatTextView) getCachedView(R.id.tv_count_previous);
            previousCountView.setText(String.valueOf(this.item.getPreviousCount()));
            TextView previousMoneyView = (AppCompatTextView) getCachedView(R.id.total_money_previous);
            previousMoneyView.setText(MoneyFormatter.format(this.item.getPreviousMoneyOfCategory()));
        } else {
            // Without previous data, both previous rows are removed from the layout, so they
            // cannot be tapped.
            LinearLayout previousLayout = (LinearLayout) getCachedView(R.id.ll_previous);
            previousLayout.setVisibility(View.GONE);
            LinearLayout previousTitleLayout = (LinearLayout) getCachedView(R.id.ll_previous_title);
            previousTitleLayout.setVisibility(View.GONE);
        }

        AppLogger.log(this.item.toString());
    }

    /**
     * Looks a view up once and then serves it from viewCache. A null result is stored too, but the
     * next lookup still returns null from the map and searches again.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return com.velneria.chaojiwudi.R.layout.activity_statement_detail;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        this.setToolbarTitleRes(com.velneria.chaojiwudi.R.string.statement_detail);
        Bundle bundle = this.getIntentExtras();
        // The extra is read under the same "model" key that Starter.start writes.
        StatementListItem item = (StatementListItem) (bundle != null ? bundle.get("model") : null);
        // A missing extra shows a toast and finishes the activity, returning before any view or
        // listener is set up.
        if (item == null)
        {
            ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.this_item_not_exist);
            this.finish();
            return;
        } else {
            this.item = item;
        }
        ((RecyclerView) this.getCachedView(R.id.list)).setLayoutManager(new LinearLayoutManager(this.getThemedContext()));
        // Load-more is bound to the list so that scrolling near the end appends the next page
        // through loadRecords(true).
        this.adapter.setOnLoadMoreListener(new com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public final void onLoadMoreRequested() {
                loadRecords(true);
            }
        }, (RecyclerView) this.getCachedView(R.id.list));
        // The universal empty layout is shown when the adapter holds no rows.
        this.adapter.setEmptyView(com.velneria.chaojiwudi.R.layout.empty_universal, (RecyclerView) this.getCachedView(R.id.list));
        RecyclerView listView = (RecyclerView) getCachedView(R.id.list);
        listView.setAdapter(this.adapter);
        // The header is first bound from the intent item as received; the statistics are
        // recomputed only when the RECORD table changes.
        this.bindItemViews();
        Snackbar snackbar;
        View.OnClickListener listener;
        // Budget types 3 and 2 each show their own tip with an OK action; duration 0 is
        // Snackbar.LENGTH_LONG. Any other budget type shows no tip.
        if (this.item.getBudgetType() == 3) {
            snackbar = Snackbar.make((RecyclerView) this.getCachedView(R.id.list), com.velneria.chaojiwudi.R.string.statement_except_budget_tip, 0);
            listener = ExceptBudgetTipListener.INSTANCE;
            snackbar.setAction(android.R.string.ok, listener);
            snackbar.show();
        } else if (this.item.getBudgetType() == 2) {
            snackbar = Snackbar.make((RecyclerView) this.getCachedView(R.id.list), com.velneria.chaojiwudi.R.string.statement_include_budget_tip, 0);
            listener = IncludeBudgetTipListener.INSTANCE;
            snackbar.setAction(android.R.string.ok, listener);
            snackbar.show();
        }

        // Page 1 is requested with loadMore false, which resets pageIndex and replaces the list.
        this.loadRecords(false);
        ((LinearLayout) this.getCachedView(R.id.ll_previous)).setOnClickListener(this);
        ((LinearLayout) this.getCachedView(R.id.ll_previous_title)).setOnClickListener(this);
        // Reload the statistics and the loaded pages whenever the RECORD table changes.
        AccountRepository.Companion.getInstance().observeTables("RECORD", new String[0]).observe(this, new Observer<Set<String>>() {
            // Runs with the activity as lifecycle owner. A null or empty set of changed tables is
            // ignored.
            @Override
            public void onChanged(Set<String> tables) {
                if (tables != null && !tables.isEmpty()) {

                    // Recomputes the header statistics before the list is reloaded.
                    StatementDetailActivity.this.updateItemStats();
                    AccountRepository repository = AccountRepository.Companion.getInstance();
                    // This item is the local read from the intent, not the field, so the reload
                    // below keeps querying with the originally passed statement even after
                    // updateItemStats replaces the field.
                    StatementListItem current = item;
                    boolean category = item.isCategory();
                    int budgetType = item.getBudgetType();
                    // All loaded pages are fetched again in one request from page 1: with
                    // pageIndex 3, page 1 of size 60 is requested. pageIndex itself is left
                    // unchanged.
                    int loadedPages = pageIndex;
                    repository.loadMonthRecordDetails(current, category, budgetType, 1, loadedPages * 20)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(StatementDetailActivity.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new io.reactivex.functions.Consumer<List<? extends MonthRecordDetail>>() {
                                @Override
                                public final void accept(List<? extends MonthRecordDetail> records) {
                                    // The reloaded rows replace the list. The same check against
                                    // 20 then re-enables or ends load-more.
                                    adapter.setNewData((List<Object>) (List) records);
                                    if (records.size() < 20) {
                                        adapter.loadMoreEnd();
                                    } else {
                                        adapter.loadMoreComplete();
                                    }
                                }
                            }, RecordErrorConsumer.INSTANCE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Integer id;
        if (view != null) {
            id = view.getId();
        } else {
            id = null;
        }

        if ((id != null && id.intValue() == com.velneria.chaojiwudi.R.id.ll_previous) || (id != null && id.intValue() == com.velneria.chaojiwudi.R.id.ll_previous_title)) {
            // The previous-period entry is built only once and then reused until updateItemStats
            // clears the cache.
            if (this.previousItem == null) {
                List list;
                if (this.item.isCategory()) {
                    AccountRepository repository = AccountRepository.Companion.getInstance();
                    String previousDateFrom = this.item.getPreviousDateFrom();
                    String previousDateTo = this.item.getPreviousDateTo();
                    int type = this.item.getType();
                    int budgetType = this.item.getBudgetType();
                    StringBuilder builder = (new StringBuilder()).append('(');
                    list = AccountRepository.queryCategoryRecords$default(repository, previousDateFrom, previousDateTo, type, budgetType, builder.append(this.item.getCategoryId()).append(')').toString(), false, 32, null);
                } else {
                    AccountRepository repository = AccountRepository.Companion.getInstance();
                    String previousDateFrom = this.item.getPreviousDateFrom();
                    String previousDateTo = this.item.getPreviousDateTo();
                    int type = this.item.getType();
                    int budgetType = this.item.getBudgetType();
                    StringBuilder builder = (new StringBuilder()).append('(');
                    list = AccountRepository.queryRecords$default(repository, previousDateFrom, previousDateTo, type, budgetType, builder.append(this.item.getCategoryId()).append(')').toString(), false, 32, null);
                }

                // With no row for the previous period, a toast is shown and previousItem stays
                // null, so nothing is opened and the next tap queries again.
                if (list.isEmpty()) {
                    ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.no_previous_data);
                } else {
                    this.previousItem = (StatementListItem) list.get(0);
                    StatementListItem previous = this.previousItem;
                    AccountRepository repository = AccountRepository.Companion.getInstance();
                    String dateFrom = previous.getDateFrom();
                    if (dateFrom == null) {
                        dateFrom = "0000-01-01";
                    }
                    String dateTo = previous.getDateTo();
                    if (dateTo == null) {
                        dateTo = "9999-12-31";
                    }
                    // As for the current period, missing bounds are widened to the extreme date
                    // strings before the total is summed without a category id.
                    previous.setMoneyOfAll(AccountRepository.sumMoney$default(repository, dateFrom, dateTo, previous.getType(), previous.getBudgetType(), previous.isCategory(), (Long) null, 32, (Object) null));
                    // The previous entry's share is computed here, before it is passed on, so the
                    // new screen can bind its percentage straight away.
                    previous.setPercentage((float) (previous.getMoneyOfCategory() / previous.getMoneyOfAll()));
                }
            }

            // Opens a new detail screen for the previous period; that screen can repeat this step
            // for the period before it.
            if (this.previousItem != null) {
                companion.start(this.getThemedContext(), this.previousItem);
            }
        }

    }

    /**
     * Builds the launch intent with the entry under the "model" key that onPostSetup reads back.
     */
    public static final class Starter {
        public final void start(Context context, StatementListItem statementListItem) {
            Intent intent = new Intent(context, StatementDetailActivity.class);
            intent.putExtra("model", statementListItem);
            context.startActivity(intent);
        }

        private Starter() {
        }
    }

    public StatementDetailActivity() {
    }
}
