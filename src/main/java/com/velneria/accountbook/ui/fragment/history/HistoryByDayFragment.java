/*
 * Shows a calendar and, below it, the records and income and expense totals of one chosen day.
 * onInitialized registers for events, sets up the calendar and the list, and ends with
 * onGoToToday, so the first day shown is today. Every day change, whether from a tap, the title's
 * date chooser or the today action, goes through loadRecords and updateSummary. loadRecords swaps
 * the observed LiveData so the list follows the day, while the totals are read once per call and
 * are refreshed again on RecordsUpdatedEvent. A second LiveData of record dates keeps dot
 * decorators on the calendar in step with the data.
 */
package com.velneria.accountbook.ui.fragment.history;

import android.content.Context;
import android.content.Intent;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.velneria.accountbook.base.BaseFragment;
import com.velneria.accountbook.callback.Refreshable;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.NavUpdateEvent;
import com.velneria.accountbook.event.RecordChangedEvent;
import com.velneria.accountbook.event.RecordsUpdatedEvent;
import com.velneria.accountbook.model.DatabaseEntity.Record;
import com.velneria.accountbook.ui.activity.HistoryActivity;
import com.velneria.accountbook.ui.activity.SearchActivity;
import com.velneria.accountbook.ui.activity.StatementActivity;
import com.velneria.accountbook.ui.dialog.picker.date.DateChooserDialog;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.accountbook.util.ThemeUtils;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.adapter.MonthRecordAdapter;
import com.velneria.chaojiwudi.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class HistoryByDayFragment
		extends BaseFragment implements Refreshable, HistoryActivity.HistoryPageActions, OnDateSelectedListener {
	/**
	 * Shared Factory instance; the null argument only selects the constructor that takes the
	 * marker.
	 */
	public static final Factory Companion = new Factory(null);
	private TextView dateText;
	private TextView todayIn;
	private TextView todayOut;
	private View headerView;
	/**
	 * Cache of views by id, filled by getCachedView and emptied by releaseResources, so a
	 * recreated layout is looked up afresh instead of returning views of the old one.
	 */
	private HashMap views;
	private final MonthRecordAdapter adapter = new MonthRecordAdapter();
	/**
	 * The day query now observed, held so loadRecords can detach it before observing the next day.
	 */
	private LiveData<List<Record>> records;
	/**
	 * One shared observer, so removeObserver in loadRecords detaches exactly what was attached;
	 * each emission replaces the whole adapter list.
	 */
	private final Observer<List<Record>> observer = new Observer<List<Record>>() {
		@Override
		public final void onChanged(List<Record> list) {
			getAdapter(HistoryByDayFragment.this).setNewData((List<Object>) (List) list);
		}
	};

	/**
	 * Runs from the calendar's date listener and is also called by the title's date chooser; both
	 * the record list and the summary get the same formatted day string.
	 */
	@Override
	public void onDateSelected(MaterialCalendarView materialCalendarView, CalendarDay date, boolean selected) {
		String content = DateUtil.formatDay(date.getDate());
		String s = DateUtil.formatDay(date.getDate());
		loadRecords(s);
		updateSummary(content);
	}

	/**
	 * Static accessor used by the anonymous and local classes to reach the adapter.
	 */
	public static final MonthRecordAdapter getAdapter(HistoryByDayFragment fragment) {
		return fragment.adapter;
	}

	/**
	 * Without removing the old observer, the previous day's LiveData would keep pushing its list
	 * into the shared adapter and could overwrite the new day's records. Observing with the
	 * fragment as owner ties the subscription to its lifecycle.
	 */
	private final void loadRecords(String date) {
		if (records != null) {
			records.removeObserver(observer);
		}
		this.records = AccountRepository.instance.getRepository().getRecordsByDate(date);
		if (records != null) {
			records.observe(this, observer);
		}
	}

	public static final Context contextOf(HistoryByDayFragment fragment) {
		return fragment.getNonNullContext();
	}

	/**
	 * A null date leaves all views unchanged; each TextView is null-checked because the views may
	 * not be bound yet.
	 */
	private final void updateSummary(String date) {
		if (date == null) {
			return;
		}
		if (dateText != null) {
			dateText.setText(date);
		}
		// Both sums use the same date as start and end, so they cover one day; the two calls
		// differ only in the fourth argument, 0 here and 1 below, and their results go to todayIn
		// and todayOut.
		double total = AccountRepository.sumAmount(AccountRepository.instance.getRepository(), date, date, 0,
						1, false, (Long) null, 48,  (Object) null);
		double expense = AccountRepository.sumAmount(AccountRepository.instance.getRepository(), date, date, 1, 1, false, (Long) null, 48, (Object) null);
		if (todayIn != null) {
			todayIn.setText(MoneyFormatter.format(total));
		}
		if (todayOut != null) {
			todayOut.setText(MoneyFormatter.format(expense));
		}
	}

	/**
	 * Each emission of the record-date list rebuilds the calendar marks from scratch.
	 */
	private final void observeDates() {
		AccountRepository.instance.getRepository().getRecordDates().observe(this, new Observer() {
			@Override
			public void onChanged(Object obj) {
				applyDates((List) obj);
			}

			// All decorators are removed first so marks do not pile up, or stay on days that no
			// longer have records, across emissions.
			public final void applyDates(List<String> dates) {
				((MaterialCalendarView) getCachedView(R.id.calendarView)).removeDecorators();
				// Marks every day that has records
				DayViewDecorator decorator = new DayViewDecorator() {
					@Override
					public void decorate(DayViewFacade view) {
						// Marked days get an accent-colored dot, bold text (StyleSpan style 1 is
						// Typeface.BOLD) and text 1.4 times the normal size.
						view.addSpan(new DotSpan(
										ThemeUtils.resolveColor(
										HistoryByDayFragment.contextOf(HistoryByDayFragment.this),
										R.attr.colorAccent)));
						view.addSpan(new StyleSpan(1));
						view.addSpan(new RelativeSizeSpan(1.4f));
					}

					@Override
					public boolean shouldDecorate(CalendarDay day) {
						// Matches by formatted string, so the date list must use the same format
						// as DateUtil.formatDay; contains scans the list once per day checked.
						return dates.contains(DateUtil.formatDay(day.getDate()));
					}
				};
				((MaterialCalendarView) getCachedView(R.id.calendarView)).addDecorator(decorator);
			}
		});
	}

	/**
	 * With the colorful preference, header and calendar share one drawable and the method returns
	 * early; otherwise the header gets colorPrimary_200 and the calendar the slightly different
	 * colorPrimary_300.
	 */
	private final void updateBackground() {
		if (AppPrefs.isColorful()) {
			View view = this.headerView;
			if (view != null) {
				view.setBackgroundResource(R.drawable.side_nav_bar_colorful);
			}
			((MaterialCalendarView) getCachedView(R.id.calendarView))
							.setBackgroundResource(R.drawable.side_nav_bar_colorful);
			return;
		}
		if (headerView != null) {
			headerView.setBackgroundColor(ThemeUtils.resolveColor(getNonNullContext(), R.attr.colorPrimary_200));
		}
		((MaterialCalendarView) getCachedView(R.id.calendarView))
						.setBackgroundColor(
										ThemeUtils.resolveColor(getNonNullContext(), R.attr.colorPrimary_300));
	}

	/**
	 * Returns null before the fragment has a root view. A null found by findViewById is stored but
	 * reads as a miss, so it is searched again next time.
	 */
	public View getCachedView(int id) {
		if (this.views == null) {
			this.views = new HashMap();
		}
		View view = (View) this.views.get(id);
		if (view == null) {
			View view2 = getView();
			if (view2 == null) {
				return null;
			}
			view = view2.findViewById(id);
			this.views.put(id, view);
		}
		return view;
	}

	/**
	 * Refresh only scrolls the day's list back to its top; it does not reload data.
	 */
	@Override
	public void refresh() {
		RecyclerView recyclerView = (RecyclerView) getCachedView(R.id.rv);
		if (recyclerView != null) {
			recyclerView.smoothScrollToPosition(0);
		}
	}

	/**
	 * These four views are kept in fields rather than the id cache.
	 */
	@Override
	protected void initView(View view) {
		super.initView(view);
		this.dateText = (TextView) view.findViewById(R.id.text_date);
		this.todayIn = (TextView) view.findViewById(R.id.today_in);
		this.todayOut = (TextView) view.findViewById(R.id.today_out);
		this.headerView = view.findViewById(R.id.header);
	}

	/**
	 * Moves the calendar page to today and selects it, then loads today's summary and records
	 * directly rather than through onDateSelected.
	 */
	@Override
	public void onGoToToday() {
		String today = DateUtil.today();
		if ((MaterialCalendarView) getCachedView(R.id.calendarView) != null) {
			((MaterialCalendarView) getCachedView(R.id.calendarView))
							.setCurrentDate(Calendar.getInstance());
			MaterialCalendarView materialCalendarView =
							(MaterialCalendarView) getCachedView(R.id.calendarView);
			Calendar instance = Calendar.getInstance();
			materialCalendarView.setSelectedDate(instance.getTime());
		}
		updateSummary(today);
		loadRecords(today);
	}

	/**
	 * Uses the calendar's current date rather than its selected one, passed as both start and end,
	 * so the statement covers a single day.
	 */
	@Override
	public void onShowStatement() {
		MaterialCalendarView materialCalendarView =
						(MaterialCalendarView) getCachedView(R.id.calendarView);
		CalendarDay calendarDay = materialCalendarView.getCurrentDate();
		String date = DateUtil.formatDay(calendarDay.getDate());
		StatementActivity.companion.start(getNonNullContext(), date, date);
	}

	@Override
	public void releaseResources() {
		HashMap<Integer, View> hashMap = this.views;
		if (hashMap != null) {
			hashMap.clear();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_history_by_day;
	}

	/**
	 * Order matters: the listeners, display mode, date marks and list adapter are all in place
	 * before onGoToToday loads the first day at the end.
	 */
	@Override
	protected void onInitialized() {
		super.onInitialized();
		EventBusHelper.register(this);
		updateBackground();
		((MaterialCalendarView) getCachedView(R.id.calendarView)).setOnDateChangedListener(this);
		((MaterialCalendarView) getCachedView(R.id.calendarView)).setOnTitleClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View titleView) {
				// Reads the selected date to seed the dialog; a selection exists because
				// onGoToToday sets one when initialization ends.
				MaterialCalendarView widget = (MaterialCalendarView) getCachedView(R.id.calendarView);
				DateChooserDialog dateChooserDialog =
								new DateChooserDialog(HistoryByDayFragment.contextOf(HistoryByDayFragment.this));
				CalendarDay selectedDate = widget.getSelectedDate();
				String date = DateUtil.formatDay(selectedDate.getDate());
				dateChooserDialog.setDate(date);
				// Kotlin Function1 of arity 1 that the dialog calls with the chosen day as a
				// string.
				final class DateChosenHandler extends Lambda implements Function1 {
					DateChosenHandler() {
						super(1);
					}

					/**
					 * Selects the day, scrolls the calendar to it with animation, then loads it.
					 */
					public final void onDateChosen(Date date) {
						((MaterialCalendarView) getCachedView(R.id.calendarView)).setSelectedDate(date);
						((MaterialCalendarView) getCachedView(R.id.calendarView)).setCurrentDate(
										CalendarDay.from(date), true);
						// Neither call tells the date listener: the chosen day loads as a tap on it does.
						onDateSelected((MaterialCalendarView) getCachedView(R.id.calendarView), CalendarDay.from(date), true);
					}

					@Override
					public Object invoke(Object param) {
						onDateChosen(DateUtil.parseDate((String) param));
						return Unit.INSTANCE;
					}
				}
				dateChooserDialog.setOnDateChosen(new DateChosenHandler());
				// A mask of 1 makes the first parameter take its default, so the false passed here
				// is not used.
				DateChooserDialog.show$default(dateChooserDialog, false, 1, (Object) null);
			}
		});
		// Both branches open the calendar's state builder; only the mode differs, weeks or months,
		// by preference.
		MaterialCalendarView.StateBuilder stateBuilder;
		CalendarMode calendarMode;
		if (AppPrefs.isUseWeekView()) {
			stateBuilder =
							((MaterialCalendarView) getCachedView(R.id.calendarView))
											.state().edit();
			calendarMode = CalendarMode.WEEKS;
		} else {
			stateBuilder =
							((MaterialCalendarView) getCachedView(R.id.calendarView))
											.state().edit();
			calendarMode = CalendarMode.MONTHS;
		}
		stateBuilder.setCalendarDisplayMode(calendarMode);
		stateBuilder.commit();
		observeDates();
		RecyclerView recyclerView = (RecyclerView) getCachedView(R.id.rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(getNonNullContext()));
		// Inflated without a parent; the adapter shows it whenever its data is empty.
		final View inflate =
		     View.inflate(getNonNullContext(), R.layout.empty_history, null);
		adapter.setEmptyView(inflate);
		RecyclerView recyclerView2 = (RecyclerView) getCachedView(R.id.rv);
		recyclerView2.setAdapter(adapter);
		inflate.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Opens search only while the list is empty.
				if (getAdapter(HistoryByDayFragment.this).getData().size() <= 0) {
					HistoryByDayFragment historyByDayFragment = HistoryByDayFragment.this;
					historyByDayFragment.startActivity(new Intent(contextOf(HistoryByDayFragment.this),
									SearchActivity.class));
				}
			}
		});
		onGoToToday();
	}

	/**
	 * Clears the view cache so a later view is found again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseResources();
	}

	public final void onEventMainThread(RecordChangedEvent event) {
		// Types other than TYPE_DEFAULT only redraw the bound rows; the day's data is not queried
		// again.
		if (event.getType() != RecordChangedEvent.TYPE_DEFAULT) {
			adapter.notifyDataSetChanged();
		}
	}

	public final void onEventMainThread(RecordsUpdatedEvent event) {
		// Queries the selected day again, since the totals in updateSummary do not follow the data
		// by themselves.
		MaterialCalendarView calendarView = (MaterialCalendarView) getCachedView(R.id.calendarView);
		CalendarDay day = calendarView.getSelectedDate();
		String formatDay = DateUtil.formatDay(day.getDate());
		updateSummary(formatDay);
		loadRecords(formatDay);
	}

	/**
	 * Applies the current preferences again: background, row redraw and week or month mode, as
	 * onInitialized does.
	 */
	public final void onEventMainThread(NavUpdateEvent event) {
		updateBackground();
		adapter.notifyDataSetChanged();
		MaterialCalendarView.StateBuilder stateBuilder;
		CalendarMode calendarMode;
		if (AppPrefs.isUseWeekView()) {
			stateBuilder =
							((MaterialCalendarView) getCachedView(R.id.calendarView))
											.state().edit();
			calendarMode = CalendarMode.WEEKS;
		} else {
			stateBuilder =
							((MaterialCalendarView) getCachedView(R.id.calendarView))
											.state().edit();
			calendarMode = CalendarMode.MONTHS;
		}
		stateBuilder.setCalendarDisplayMode(calendarMode);
		stateBuilder.commit();
	}

	@Override
	public void setUserVisibleHint(boolean z) {
		super.setUserVisibleHint(z);
		// Only once the layout exists; when the accent color no longer matches the selection
		// color, it is applied and decorators are invalidated so the dots, which resolve the
		// accent in decorate, repaint too.
		if (z && getRootView() != null) {
			MaterialCalendarView calendarView =
							(MaterialCalendarView) getCachedView(R.id.calendarView);
			if (calendarView.getSelectionColor() != ThemeUtils.resolveColor(getNonNullContext(), R.attr.colorAccent)) {
				MaterialCalendarView calendarView2 = (MaterialCalendarView) getCachedView(R.id.calendarView);
				calendarView2.setSelectionColor(
								ThemeUtils.resolveColor(getNonNullContext(), R.attr.colorAccent));
				((MaterialCalendarView) getCachedView(R.id.calendarView)).invalidateDecorators();
			}
		}
	}

	/**
	 * create returns a new fragment with no arguments.
	 */
	public static final class Factory {
		private Factory() {
		}

		public /* synthetic */ Factory(DefaultConstructorMarker marker) {
			this();
		}

		public final HistoryByDayFragment create() {
			return new HistoryByDayFragment();
		}
	}
}
