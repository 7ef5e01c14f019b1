/*
 * A base history page. Subclasses decide the range by writing dateFrom and dateTo in toToday and
 * shift. This class binds the list and the previous/next/range controls and redraws in load. It
 * sets the range to today's on first init only, reloads whenever the RECORD or CATEGORY tables
 * change, and hands the current range to the statement screen. Every control or host action that
 * changes the range calls load afterwards to show it.
 */
package com.velneria.accountbook.ui.fragment.history;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velneria.accountbook.adapter.MonthRecordAdapter;
import com.velneria.accountbook.base.BaseFragment;
import com.velneria.accountbook.callback.Refreshable;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.ui.activity.HistoryActivity;
import com.velneria.accountbook.ui.activity.StatementActivity;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.chaojiwudi.R;

import java.util.ArrayList;

/**
 * A history page over a range of days (a month, a year, a chosen range): the range with buttons
 * to the one before and after, its income and expense, and its records by day.
 */
public abstract class HistoryRangeFragment extends BaseFragment implements Refreshable, HistoryActivity.HistoryPageActions {
    /**
     * Created once per fragment, so its data lives on while the view is recreated.
     */
    private final MonthRecordAdapter adapter = new MonthRecordAdapter();
    /**
     * Days as yyyy-MM-dd text; null until toToday first runs in onInitialized.
     */
    protected String dateFrom;
    protected String dateTo;

    /** Sets dateFrom and dateTo to the range holding today. */
    protected abstract void toToday();

    /** Moves the range by steps (-1 the one before, 1 the one after). */
    protected abstract void shift(int steps);

    /** What a tap on the range text does. */
    protected void onRangeClicked() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_range;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        RecyclerView list = view.findViewById(R.id.rv);
        // Binding only when the list has no adapter keeps a repeat initView on the same view from
        // registering a second set of listeners.
        if (list.getAdapter() == null) {
            list.setLayoutManager(new LinearLayoutManager(view.getContext()));
            adapter.bindToRecyclerView(list);
            adapter.setEmptyView(R.layout.empty_universal, list);
            view.findViewById(R.id.iv_left).setOnClickListener(v -> {
                // shift only changes the fields; load is needed to redraw the page with them.
                shift(-1);
                load();
            });
            view.findViewById(R.id.iv_right).setOnClickListener(v -> {
                shift(1);
                load();
            });
            view.findViewById(R.id.tv_range).setOnClickListener(v -> onRangeClicked());
        }
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Keeps a range the user already moved to when the page is initialized again.
        if (dateFrom == null) {
            toToday();
        }
        // Observed with this fragment as lifecycle owner, so reloads stop when the fragment is
        // destroyed.
        AccountRepository.getInstance().listenTables("RECORD", "CATEGORY").observe(this, (Observer<java.util.Set<String>>) tables -> load());
        load();
    }

    protected final void load() {
        View root = getRootView();
        // A null root means no view exists yet or any more, so there is nothing to draw into.
        if (root == null) {
            return;
        }
        AccountRepository repository = AccountRepository.getInstance();
        ((TextView) root.findViewById(R.id.tv_range)).setText(getString(R.string._to_, dateFrom, dateTo));
        ((TextView) root.findViewById(R.id.today_in)).setText(getString(R.string.income,
                MoneyFormatter.format(repository.sum(dateFrom, dateTo, AccountRepository.TYPE_IN, 1))));
        ((TextView) root.findViewById(R.id.today_out)).setText(getString(R.string.expenditure,
                MoneyFormatter.format(repository.sum(dateFrom, dateTo, AccountRepository.TYPE_OUT, 1))));
        // The adapter gets its own list copy of the repository's records.
        adapter.setNewData(new ArrayList<>(repository.rangeRecords(dateFrom, dateTo)));
    }

    @Override
    public void refresh() {
        // Scrolls the list back to the top; the data is not reloaded here.
        RecyclerView list = getRootView() == null ? null : getRootView().findViewById(R.id.rv);
        if (list != null) {
            list.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onGoToToday() {
        toToday();
        load();
    }

    @Override
    public void onShowStatement() {
        // The statement covers exactly the range currently shown.
        StatementActivity.companion.start(getNonNullContext(), dateFrom, dateTo);
    }
}
