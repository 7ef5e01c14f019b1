/*
 * Shows an income and expense statement for a date range, budget type and grouping mode. Each side
 * is a list whose header holds a two-page pager with a pie chart and a bar chart. Repository
 * queries arrive as LiveData wrapped in outer MutableLiveData holders. observeData subscribes to
 * each newly posted inner LiveData, and loadStatement detaches the old inner ones before posting
 * replacements, so only the latest query feeds the adapters, charts and overview text. Tabs, date
 * pickers and events all lead to updateDateRange or loadStatement, and setup relies on the order
 * used in onInitialized: tabs, scroll listeners, observers, then the two list pages.
 */
package com.velneria.accountbook.ui.fragment

import com.velneria.accountbook.backup.AppPrefs
import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.view.animation.TranslateAnimation
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.android.material.tabs.TabLayout
import com.lihb.customviewpager.indicator.CirclePageIndicator
import com.velneria.accountbook.MainActivity
import com.velneria.accountbook.adapter.statement.StatementAdapter
import com.velneria.accountbook.base.BaseFragment
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.event.MonthStartChangedEvent
import com.velneria.accountbook.event.NavUpdateEvent
import com.velneria.accountbook.model.BudgetType
import com.velneria.accountbook.model.StatementListItem
import com.velneria.accountbook.model.StatisticsOverview
import com.velneria.accountbook.ui.activity.detail.StatementDetailActivity
import com.velneria.accountbook.ui.dialog.picker.date.DateChooserDialog
import com.velneria.accountbook.util.DateSpan
import com.velneria.accountbook.util.DateUtil
import com.velneria.accountbook.util.MoneyFormatter
import com.velneria.accountbook.util.ThemeUtils
import com.velneria.accountbook.view.chart.ChartMarkerView
import com.velneria.chaojiwudi.R
import widget.guide.FocusConfig
import widget.guide.TapGuide
import kotlinx.android.synthetic.main.fragment_statement.*
import java.util.Calendar

class StatementFragment : BaseFragment() {


    companion object {
        /**
         * Both dates may be null; onInitialized then falls back to the configured month start and
         * today.
         */
        fun newInstance(dateFrom: String?, dateTo: String?): StatementFragment {
            val result = StatementFragment()
            val args = Bundle()
            args.putString("dateFrom", dateFrom)
            args.putString("dateTo", dateTo)
            result.arguments = args
            return result
        }
    }

    /**
     * Date bounds passed to every repository query. updateDateRange compares them with
     * tv_date_from and tv_date_to to skip reloads when the range has not changed.
     */
    private var dateFrom: String? = null
    private var dateTo: String? = null
    /**
     * Set by createTabPage and null until it runs, which is why updateCharts and
     * refreshChartWhenVisible reach them through safe calls.
     */
    private var inPieChart: PieChart? = null
    private var outPieChart: PieChart? = null
    private var outBarChart: BarChart? = null
    private var inBarChart: BarChart? = null
    /**
     * The two pagers stay on the same page index: selecting a page on one moves the other without
     * animation.
     */
    private var outPager: ViewPager? = null
    private var inPager: ViewPager? = null
    /**
     * Guides of the first-run tour. A non-null inHighlight marks the tour as on screen, and
     * showHighlights returns early while it is.
     */
    private var inHighlight: TapGuide? = null
    private var outHighlight: TapGuide? = null

    /**
     * Maps to tab_budget in initTabs: value 1 is tab 0, 2 is tab 1 and 3 is tab 2, while any other
     * value falls to tab 0.
     */
    @BudgetType
    private var budgetType: Int = 2
    private var isTimeRangeMode: Boolean = true //是否是时间段模式，如果为false的话，是详细列表模式

    /**
     * Each holder's value is the LiveData of the current query rather than a list. A new query is
     * swapped in by posting a new inner LiveData, and observeData attaches to whatever is posted.
     */
    private val outListData = MutableLiveData<LiveData<List<StatementListItem>>>()
    private val inListData = MutableLiveData<LiveData<List<StatementListItem>>>()
    private val overviewData = MutableLiveData<LiveData<StatisticsOverview>>()


    /**
     * One adapter per side. onOutListChanged and onInListChanged feed them, and their header views
     * hold the chart pager and the divider.
     */
    private val outAdapter = StatementAdapter()
    private val inAdapter = StatementAdapter()

    /**
     * Builds one side's list. A header with a chart pager is installed on the adapter, the chart
     * references are stored for updateCharts, and a fresh query is posted to the side's holder. It
     * returns the RecyclerView from the layout, not a new view.
     */
    private fun createTabPage(
        isIn: Boolean
    ): View {
        val rv: RecyclerView = if (isIn) rv_in else rv_out

        // The list sits inside the NestedScrollView nsl, so its own nested scrolling is off and
        // nsl does all scrolling.
        rv.setNestedScrollingEnabled(false);

        rv.layoutManager =
            LinearLayoutManager(nonNullContext);

        rv.isFocusableInTouchMode = false

        val adapter = if (isIn) inAdapter else outAdapter

        val header = layoutInflater.inflate(R.layout.header_statement_list, rv, false)

        val vp = header.findViewById<ViewPager>(R.id.vp)
        val indicator = header.findViewById<CirclePageIndicator>(R.id.indicator)


        val pieChart = PieChart(nonNullContext).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            styleChart(this)
        }

        val barChart = BarChart(nonNullContext).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            styleChart(this)
        }

        val pages = arrayListOf<View>(pieChart, barChart)
        vp.adapter = com.lihb.customviewpager.adapter.ViewPagerAdapter(pages)
        // A limit equal to the page count keeps both charts created and attached, so data updates
        // reach the hidden one too.
        vp.offscreenPageLimit = pages.size

        indicator.setViewPager(vp)

        // Restores the page saved in onStop, clamped to the last page: a stored 5 becomes 1 with
        // two pages.
        vp.setCurrentItem(AppPrefs.lastStatementChartIndex.coerceAtMost(pages.size - 1), false)

        // The arrows step through pages with wrap-around. With two pages, left on page 0 gives -1,
        // which wraps to 1, and right on page 1 gives 2, which wraps to 0.
        val onArrorClickListener = { view: View ->
            var index = vp.currentItem

            when (view.id) {
                R.id.iv_left -> index--
                R.id.iv_right -> index++
            }

            if (index < 0) {
                index = pages.size - 1
            }

            if (index >= pages.size) {
                index = 0
            }

            vp.setCurrentItem(index, true)
        }

        val leftArrow = header.findViewById<View>(R.id.iv_left)
        val rightArrow = header.findViewById<View>(R.id.iv_right)

        leftArrow.setOnClickListener(onArrorClickListener)
        rightArrow.setOnClickListener(onArrorClickListener)

        adapter.setHeaderView(header)

        pieChart.setCenterText(getString(if (isIn) R.string.total_in else R.string.total_out))

        // type 0 is income, 1 is expense
        val listData = if (isTimeRangeMode)
            // Detailed mode calls queryStatementsDetailed with the same arguments; the choice
            // follows isTimeRangeMode at the moment the page is built.
            AccountRepository.instance.queryStatements(
                dateFrom,
                dateTo,
                if (isIn) 0 else 1,
                budgetType
            )
        else
            AccountRepository.instance.queryStatementsDetailed(
                dateFrom,
                dateTo,
                if (isIn) 0 else 1,
                budgetType
            )

        // Rows open the detail screen. The cast relies on the adapter holding StatementListItem
        // rows, which setNewData supplies.
        adapter.setOnItemClickListener { adp: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int ->
            val item = adp.getData()[position] as StatementListItem

            StatementDetailActivity.companion.start(nonNullContext, item)
        }


        val liveData = if (isIn) inListData else outListData

        // Detaches the previous query's observers, so a replaced inner LiveData no longer calls
        // onInListChanged or onOutListChanged.
        liveData.value?.removeObservers(this)

        // Charts and pager are stored before the query is posted. postValue delivers later on the
        // main thread, and the observer then hands these charts to updateCharts.
        if (isIn) {
            inPieChart = pieChart
            inBarChart = barChart
            inPager = vp
            vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    val currentChart = if (position == 0) pieChart else barChart

                    refreshChartWhenVisible(currentChart)

                    // Keeps the expense pager on the same page; the expense listener below does
                    // the mirror step for income.
                    outPager?.setCurrentItem(position, false)
                }
            })

        } else {
            outPieChart = pieChart
            outBarChart = barChart
            outPager = vp
            vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    val currentChart = if (position == 0) pieChart else barChart

                    refreshChartWhenVisible(currentChart)

                    inPager?.setCurrentItem(position, false)
                }
            })
        }

        // The outer observer from observeData, which runs before this method, receives the query
        // and subscribes to it.
        liveData.postValue(listData)

        rv.adapter = adapter

        return rv
    }


    /**
     * Recomputes the range for a time tab and reloads only if the range differs from the one
     * shown. Tab 0 and unknown positions have no branch, so the current dates are kept and, since
     * they match the text views, nothing reloads; the date pickers rely on this.
     */
    private fun updateDateRange(tabIndex: Int? = tab_time.selectedTabPosition) {
        when (tabIndex) {
            1 -> {
                // Month bounds take AppPrefs.firstDay as the configured first day of the month.
                dateFrom = DateUtil.getMonthStart(AppPrefs.firstDay)
                dateTo = DateUtil.getMonthEnd(AppPrefs.firstDay)
            }
            2 -> {
                dateFrom = DateUtil.getLastDay(AppPrefs.firstDay, 1)
                dateTo = DateUtil.getPreviousMonthEnd(AppPrefs.firstDay, 1)
            }
            3 -> {
                dateFrom = DateUtil.getLastDay(AppPrefs.firstDay, 2)
                dateTo = DateUtil.getMonthEnd(AppPrefs.firstDay)
            }
            4 -> {
                dateFrom = DateUtil.getLastDay(AppPrefs.firstDay, 5)
                dateTo = DateUtil.getMonthEnd(AppPrefs.firstDay)
            }
            // Whole calendar years: for year Y the range is Y-01-01 to Y-12-31, and tab 6 uses Y
            // minus 1.
            5 -> {
                val year = Calendar.getInstance().get(Calendar.YEAR)

                dateFrom = "${year}-01-01"
                dateTo = "${year}-12-31"
            }
            6 -> {
                val year = Calendar.getInstance().get(Calendar.YEAR) - 1

                dateFrom = "${year}-01-01"
                dateTo = "${year}-12-31"
            }
            7 -> {
                // Runs from the earliest date the repository reports up to today.
                dateFrom = AccountRepository.instance.earliestDate
                dateTo = DateUtil.getToday()
            }
        }

        // Dates equal to those shown mean nothing changed, so reselecting a tab or an event
        // yielding the same range runs no query.
        if (dateFrom == tv_date_from.text.toString()
            && dateTo == tv_date_to.text.toString()
        ) {
            return
        }



        tv_date_from.text = dateFrom
        tv_date_to.text = dateTo


        loadStatement()
    }

    //使用刷新的方式更新饼图和柱图
    private fun updateCharts(
        outInStr: String,
        pieChart: PieChart?,
        barChart: BarChart?,
        listItemInfoses: List<StatementListItem>
    ) {
        // Reuses the chart's existing PieData when there is one and only replaces its data set.
        val pieChartData = pieChart?.data
            ?: PieData()

        val valuesForPie = ArrayList<PieEntry>()
        val valuesForColumn = ArrayList<BarEntry>()
        val xValues = mutableListOf<String>()
        val colorsRes = mutableListOf<Int>()

        // Each item gives one pie slice, one bar at x equal to its index, and a label and a color
        // at that same index. For two items worth 30 and 70, the bars land at (0,30) and (1,70),
        // and label 1 names the second category.
        listItemInfoses.forEachIndexed { i, aListItemInfo ->
            val value = aListItemInfo.moneyOfCategory
            PieEntry(
                value.toFloat(), aListItemInfo.categoryName
            ).apply {
                data = aListItemInfo
                valuesForPie.add(this)
            }

            BarEntry(
                i.toFloat(), value.toFloat()
            ).apply {
                data = aListItemInfo
                valuesForColumn.add(this)
            }

            // A null category name becomes an empty label, so labels stay aligned with the bar
            // indices.
            xValues.add(aListItemInfo.categoryName ?: "")

            colorsRes.add(aListItemInfo.categoryColor)
        }

        val pcOutSet = PieDataSet(
            valuesForPie, getString(
                R.string.out
            )
        )
        pcOutSet.sliceSpace = 0.5f
        pcOutSet.colors = colorsRes
        pcOutSet.setDrawValues(false)
        pieChartData.setDataSet(pcOutSet)

        // The center total is read from the first item's moneyOfAll; an empty list shows a
        // formatted 0.0.
        val sumMoney =
            MoneyFormatter.format(if (listItemInfoses.isEmpty()) 0.0 else listItemInfoses[0].moneyOfAll)
        val finalStr = "${sumMoney}\n${outInStr}"
        val text = SpannableString(finalStr)

        // Only the label after the line break is dimmed and shrunk to 0.8 times its size. Both
        // spans run from the label's index to the end of the text, leaving the amount unstyled.
        text.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    nonNullContext, R.color.text_disable_or_hint
                )
            ), text.indexOf(outInStr), text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        text.setSpan(
            RelativeSizeSpan(0.8f), text.indexOf(outInStr),
            text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        pieChart?.centerText = text
        pieChart?.data = pieChartData
        // The first slice and the first bar are highlighted whenever data exists; with no entries,
        // the highlight is cleared so no old marker stays.
        if (valuesForPie.isNotEmpty()) {
            pieChart?.highlightValue(0f, 0)
        } else {
            pieChart?.highlightValue(null)
        }

        pieChart?.invalidate()


        val pcOutSetBar = BarDataSet(valuesForColumn, "")
        pcOutSetBar.setDrawValues(false)
        // Bars use the right axis, which styleChart hides but fixes at a minimum of 0, so bars
        // start from zero.
        pcOutSetBar.axisDependency = YAxis.AxisDependency.RIGHT
        pcOutSetBar.colors = colorsRes


        val data = BarData(pcOutSetBar)

        barChart?.data = data

        // Labels are looked up by bar index, matching the x values assigned in the loop above.
        barChart?.xAxis?.valueFormatter = IndexAxisValueFormatter(xValues)
        if (valuesForPie.isNotEmpty()) {
            barChart?.highlightValue(0f, 0)
        } else {
            barChart?.highlightValue(null)
        }
        barChart?.invalidate()

        refreshChartWhenVisible(pieChart)
        refreshChartWhenVisible(barChart)

    }


    /**
     * Reloads the overview and both lists for the current range. The defaults read the current
     * fields, and both values are passed on to the queries.
     */
    private fun loadStatement(
        isTimeRange: Boolean = isTimeRangeMode,
        @BudgetType budgetType: Int = this.budgetType
    ) {
        // Old inner LiveData lose their observers first, so results from a superseded query cannot
        // overwrite newer ones.
        inListData.value?.removeObservers(this)
        outListData.value?.removeObservers(this)
        overviewData.value?.removeObservers(this)

        val overviewInfo =
            AccountRepository.instance.queryOverview(dateFrom, dateTo, budgetType, null, isTimeRange)

        overviewData.postValue(overviewInfo)

        // Type 1 is expense and 0 is income, as in createTabPage; range mode and detailed mode use
        // different queries with equal arguments.
        if (isTimeRange) {
            outListData.postValue(
                AccountRepository.instance.queryStatements(
                    dateFrom,
                    dateTo,
                    1,
                    budgetType
                )
            )

            inListData.postValue(
                AccountRepository.instance.queryStatements(
                    dateFrom,
                    dateTo,
                    0,
                    budgetType
                )
            )
        } else {
            outListData.postValue(
                AccountRepository.instance.queryStatementsDetailed(
                    dateFrom,
                    dateTo,
                    1,
                    budgetType
                )
            )

            inListData.postValue(
                AccountRepository.instance.queryStatementsDetailed(
                    dateFrom,
                    dateTo,
                    0,
                    budgetType
                )
            )
        }

        // A start after the end only triggers a toast; the queries above have already been posted
        // with that range.
        val from = DateUtil.parseDate(dateFrom)
        val to = DateUtil.parseDate(dateTo)

        if (from != null && to != null && from.after(to)) {
            app.util.ToastUtils.showToastRes(R.string.star_time_after_end_time)
        }
    }

    /**
     * A null view is ignored. Any other view gets the touch listener, and pie or bar charts also
     * get their fixed styling.
     */
    private fun styleChart(chart: View?) {
        chart ?: return
        //使父控件不截取事件，这样饼图就可以轻易的滑动了
        chart.setOnTouchListener(NoInterceptTouchListener)

        if (chart is PieChart) {
            val pieChart = chart as PieChart
            val mv = ChartMarkerView(chart)

            pieChart.marker = mv

            pieChart.setDrawEntryLabels(false)
            pieChart.legend.isEnabled = false
            pieChart.description.isEnabled = false
            // Percent values make the pie present slices as shares of the total.
            pieChart.setUsePercentValues(true)
            pieChart.setCenterTextSize(14f)
        } else if (chart is BarChart) {
            val barChart = chart as BarChart
            // Zoom, legend, description, grid, shadows and both axes are turned off, leaving only
            // the bars and the marker.
            barChart.setScaleEnabled(false)
            barChart.setPinchZoom(false)
            barChart.setDoubleTapToZoomEnabled(false)

            val mv = ChartMarkerView(chart)

            barChart.marker = mv

            barChart.legend.isEnabled = false
            barChart.description.isEnabled = false

            barChart.setDrawGridBackground(false)
            barChart.setDrawBarShadow(false)
            barChart.axisLeft.isEnabled = false
            barChart.axisRight.isEnabled = false
            barChart.axisRight.axisMinimum = 0f
            barChart.axisRight.setDrawGridLines(false)
            barChart.axisRight.setDrawZeroLine(true)
            barChart.xAxis.position = XAxis.XAxisPosition.BOTTOM

            barChart.xAxis.granularity = 1f
            barChart.xAxis.setDrawLabels(false)
            barChart.xAxis.isEnabled = false
            barChart.xAxis.setDrawGridLines(false)
        }

    }

    /**
     * Posts a check to the view's message queue so it runs after pending layout work, then
     * invalidates the chart when the check returns true.
     */
    private fun refreshChartWhenVisible(chartView: View?) {
        val needUpdate: () -> Boolean = {
            when {
                chartView == null -> {
                    true
                }

                chartView.visibility != View.VISIBLE -> {
                    true
                }
                else -> {
                    val rect = Rect()
                    val localVisibleRect = chartView.getGlobalVisibleRect(rect)

                    when {
                        !localVisibleRect -> {
                            true
                        }
                        else -> {
                            // True when the on-screen area is at most half the measured area. For
                            // example, a 1000 by 400 chart showing 1000 by 150 gives 150000, which
                            // is not more than 200000, so it is redrawn.
                            rect.width() * rect.height() <= chartView.measuredHeight * chartView.measuredWidth / 2
                        }
                    }
                }
            }
        }

        chartView?.post {
            if (needUpdate()) {
                chartView.invalidate()
            }
        }
    }


    /**
     * Observation has two levels: the outer observer fires each time a new query LiveData is
     * posted and subscribes to it. loadStatement and createTabPage remove the previous inner
     * subscription.
     */
    private fun observeData() {
        outListData.observe(this) { data ->
            data.observe(this) { o ->
                onOutListChanged(o)
            }
        }

        inListData.observe(this) { data ->
            data.observe(this) { o ->
                onInListChanged(o)
            }
        }

        overviewData.observe(this) { data ->
            data.observe(this) { obj: StatisticsOverview ->
                val dateFrom = obj.dateFrom ?: "0000-01-01"
                val dateTo = obj.dateTo ?: DateUtil.getToday()
                // The day count is inclusive: a range that starts and ends on the same day gives
                // 1.
                val days = DateSpan.daysBetween(dateFrom, dateTo) + 1

                // The third figure is net, income minus expense.
                tv_statistics.text = getString(
                    R.string.statistics_overview
                    , MoneyFormatter.format(obj.sumMoneyOut)
                    , MoneyFormatter.format(obj.sumMoneyIn)
                    , MoneyFormatter.format(obj.sumMoneyIn - obj.sumMoneyOut)
                )

                // Averages per day and per record: 300 spent over 30 days in 5 records shows 10
                // per day and 60 per record.
                tv_avg_out.text = getString(
                    R.string.statistics_overview_avg_out
                    , MoneyFormatter.format(obj.sumMoneyOut / days)
                    , MoneyFormatter.format(obj.sumMoneyOut / obj.countRecordOut)
                )

                tv_avg_in.text = getString(
                    R.string.statistics_overview_avg_in
                    , MoneyFormatter.format(obj.sumMoneyIn / days)
                    , MoneyFormatter.format(obj.sumMoneyIn / obj.countRecordIn)
                )

            }
        }


        // Posts the first overview query so the summary fills before any tab change.
        val overviewInfo =
            AccountRepository.instance.queryOverview(dateFrom, dateTo, budgetType, null, isTimeRangeMode)

        overviewData.postValue(overviewInfo)
    }

    /**
     * The header divider is hidden for an empty list, then the list and both charts are refreshed
     * from the same items.
     */
    private fun onOutListChanged(listItemInfoses: List<StatementListItem>) {
        outAdapter.getHeaderLayout()?.findViewById<View>(R.id.dividing1)?.visibility =
            if (listItemInfoses.isEmpty()) View.GONE else View.VISIBLE

        outAdapter.setNewData(listItemInfoses)

        updateCharts(
            getString(R.string.out), outPieChart, outBarChart,
            listItemInfoses
        )
    }

    private fun onInListChanged(listItemInfoses: List<StatementListItem>) {
        inAdapter.getHeaderLayout()?.findViewById<View>(R.id.dividing1)?.visibility =
            if (listItemInfoses.isEmpty()) View.GONE else View.VISIBLE
        inAdapter.setNewData(listItemInfoses)

        updateCharts(
            getString(R.string.`in`), inPieChart, inBarChart,
            listItemInfoses
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_statement

    /**
     * Selects the tabs matching the current state before adding listeners, so these initial
     * selections do not trigger a reload.
     */
    private fun initTabs() {

        val tabBudget = tab_budget.getTabAt(
            when (budgetType) {
                2 -> 1
                3 -> 2
                else -> 0
            }
        )

        tabBudget?.select()


        val tabGroup = tab_group.getTabAt(
            when {
                isTimeRangeMode -> 0
                else -> 1
            }
        )

        tabGroup?.select()

        // Switching the grouping mode reloads with the new mode.
        tab_group.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 0) {
                    isTimeRangeMode = true

                } else {
                    isTimeRangeMode = false
                }

                loadStatement()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })

        // Inverse of the mapping above: tab 0 gives 1, tab 1 gives 2 and any other tab gives 3.
        tab_budget.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        budgetType = 1
                    }

                    1 -> {
                        budgetType = 2
                    }

                    else -> {
                        budgetType = 3
                    }
                }

                loadStatement()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })

        // Reselecting a time tab also recomputes the range; updateDateRange skips the reload when
        // nothing changed.
        tab_time.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateDateRange(tab?.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                updateDateRange(tab?.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * False while the scroll listener selects tabs itself, so the tab listener does not answer
     * with another scroll.
     */
    private var scrollEnabled: Boolean = true

    //初始化滚动监听，使得标题和支出/收入表格滚动的时候，对应tab也滚动起来
    private fun initScrollListeners() {
        nsl.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {

                // The pinned tab row appears once the header has scrolled past.
                if (scrollY > ll_statement_header.height) {
                    ll_top_tab.visibility = View.VISIBLE
                } else {
                    ll_top_tab.visibility = View.INVISIBLE
                }

                scrollEnabled = false

                // The income tab is chosen once the scroll passes the header plus the expense
                // list, or at the bottom of the content. For example, with a 300 header and a 1200
                // list, income is selected from scrollY 1501.
                if (scrollY > ll_statement_header.height + rv_out.height
                    || scrollY + v.height >= v.getChildAt(0).height
                ) {

                    val tab = tab_title.getTabAt(1)
                    tab?.select()

                    val tab2 = indicator.getTabAt(1)

                    tab2?.select()
                } else {
                    val tab = tab_title.getTabAt(0)
                    tab?.select()

                    val tab2 = indicator.getTabAt(0)

                    tab2?.select()
                }

                scrollEnabled = true
            }
        })

        // Shared by tab_title and indicator: it collapses the app bar, scrolls to the chosen
        // section and queues a chart redraw check.
        val tabChangedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (!scrollEnabled) return

                app_bar.setExpanded(false, true)

                if (tab?.position == 1) {
                    // This target exceeds header plus expense list, so the scroll listener lands
                    // on the income tab. The one below exceeds only the header, which shows the
                    // pinned row while keeping the expense tab.
                    nsl.smoothScrollTo(0, ll_statement_header.height + rv_out.height + tv_tip.height + 1)

                    refreshChartWhenVisible(inPieChart)
                    refreshChartWhenVisible(inBarChart)

                } else {
                    refreshChartWhenVisible(outPieChart)
                    refreshChartWhenVisible(outBarChart)

                    nsl.smoothScrollTo(0, ll_statement_header.height + 1)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Reselecting scrolls again, so tapping the current tab returns to its section.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                onTabSelected(tab)
            }

        }

        tab_title.addOnTabSelectedListener(tabChangedListener)
        indicator.addOnTabSelectedListener(tabChangedListener)

    }

    /**
     * Ends the tour. It dismisses both guides, clears isTourStatementV2 so setUserVisibleHint
     * stops starting the tour, and nulls the guides. It is synchronized with showHighlights on the
     * fragment instance.
     */
    @Synchronized
    private fun releaseHighlights() {
        inHighlight?.dismiss()
        outHighlight?.dismiss()

        AppPrefs.isTourStatementV2 = false

        inHighlight = null
        outHighlight = null
    }

    /**
     * Returns while a tour is on screen or the fragment is detached. It expands the app bar and
     * scrolls to the top so the targets sit in place, shows the filter guide at once and prepares
     * the header guide for later.
     */
    @Synchronized
    private fun showHighlights() {
        if (inHighlight != null) {
            return
        }

        if (!isAdded) {
            return
        }

        app_bar.setExpanded(true, false)

        nsl.scrollTo(0, 0)

        // startX colors the focus border and endX the tip background of both guides.
        val startX = ContextCompat.getColor(nonNullContext, R.color.text_secondary)

        val endX = ThemeUtils.getThemeColor(nonNullContext, R.attr.colorAccent)

        val labelTextColor = ContextCompat.getColor(nonNullContext, R.color.text_primary_dark)


        val filterHighlight = TapGuide.with(requireActivity()) {
            tip {
                text {
                    getString(
                        R.string.highlight_statement_filter_tip
                    )
                }

                textColor { labelTextColor }

                backgroundColor { endX }

                enabled { true }
                gravity { 80 }

                enterAnimation {
                    TranslateAnimation(0f, 0f, 200f, 0f).apply {
                        duration = 600
                        fillAfter = true
                        interpolator = BounceInterpolator()
                    }
                }
            }

            focus {
                radius(0)
                shape { FocusConfig.Shape.RECTANGLE }

                borderColor { startX }

                clickListener {
                    View.OnClickListener {
                        // Clicking the first focus hides it and shows the second guide on the date
                        // range row.
                        inHighlight?.dismiss()
                        outHighlight?.show(ll_date_range)
                    }
                }
            }
        }

        filterHighlight.show(ll_statement_filter)

        inHighlight = filterHighlight

        outHighlight = TapGuide.with(requireActivity()) {
            tip {
                text {
                    getString(
                        R.string.highlight_statement_header_tip
                    )
                }

                textColor { labelTextColor }

                backgroundColor { endX }

                enabled { true }
                gravity { 80 }

                enterAnimation {
                    TranslateAnimation(0f, 0f, 200f, 0f).apply {
                        duration = 600
                        fillAfter = true
                        interpolator = BounceInterpolator()
                    }
                }
            }

            focus {
                radius(0)
                shape { FocusConfig.Shape.RECTANGLE }

                borderColor { startX }

                clickListener {
                    View.OnClickListener {
                        // Clicking the second focus ends the tour.
                        releaseHighlights()
                    }
                }
            }
        }
    }

    /**
     * Sets up the screen in a fixed order: status bar offset, toolbar, event bus, dates, tabs,
     * scrolling, observers, and finally the pages, which post to holders that must already be
     * observed.
     */
    @SuppressLint("ObsoleteSdkInt")
    override fun onInitialized() {
        super.onInitialized()

        // The offset applies only inside MainActivity, either on API 24 or later outside
        // multi-window mode or on API 16 to 23. The toolbar is pushed down and the filter row
        // padded by the status bar height.
        if (hostActivity is MainActivity && (Build.VERSION.SDK_INT >= 24 && hostActivity != null && !hostActivity!!.isInMultiWindowMode || Build.VERSION.SDK_INT in 16..23)) {

            val statusBarHeight = app.util.ScreenUtils.getStatusBarHeight(nonNullContext)

            (toolbar.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                statusBarHeight

            ll_statement_filter.setPadding(
                ll_statement_filter.paddingLeft,
                statusBarHeight,
                ll_statement_filter.paddingRight,
                ll_statement_filter.paddingBottom
            )
        }

        toolbar.setTitle(R.string.statement_fragment_title)

        toolbar.setOnClickListener {
            nsl.smoothScrollTo(0, 0)
            app_bar.setExpanded(true, true)
        }

        // Registers this fragment for the onEventMainThread handlers below.
        EventBusHelper.register(this)

        // In MainActivity the toolbar drives the drawer; elsewhere it shows a back arrow that
        // finishes the activity with its transition.
        if (hostActivity is MainActivity) {
            (hostActivity as MainActivity).createDrawerToggle(toolbar)
        } else {
            toolbar.setNavigationIcon(R.drawable.icon_back)
            toolbar.setNavigationOnClickListener { if (activity != null) androidx.core.app.ActivityCompat.finishAfterTransition(activity!!) }
        }

        val fragmentArgs = this.fragmentArgs

        if (fragmentArgs != null) {
            dateFrom = fragmentArgs.getString("dateFrom")
            dateTo = fragmentArgs.getString("dateTo")
        }

        // Missing or empty arguments default to the configured month start and today.
        if (dateFrom.isNullOrEmpty()) {
            dateFrom = DateUtil.getMonthStart(AppPrefs.firstDay)
        }

        if (dateTo.isNullOrEmpty()) {
            dateTo = DateUtil.getToday()
        }


        tv_date_from.text = dateFrom
        tv_date_to.text = dateTo

        tv_date_from.setOnClickListener(this)
        tv_date_to.setOnClickListener(this)

        initTabs()
        initScrollListeners()

        observeData()

        createTabPage(true)
        createTabPage(false)
    }

    /**
     * Opens a date picker for the start or end date. A chosen non-empty date is written to the
     * field right away, while the text, the time tab and the reload wait for confirmation.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        val view = v ?: return

        val chooserDialog: DateChooserDialog

        when (view.id) {
            R.id.tv_date_from -> {
                chooserDialog = DateChooserDialog(nonNullContext)
                chooserDialog.setDialogTitle(getString(R.string.choose_star_date))
                chooserDialog.setSelectedDate(tv_date_from.text.toString())
                chooserDialog.setOnDateChosen {
                    if (!TextUtils.isEmpty(it)) {
                        dateFrom = it
                    }
                }
                chooserDialog.setOnConfirm {

                    tv_date_from.text = dateFrom
                    // Selecting tab 0 fires either updateDateRange(0) or a reselect that does the
                    // same. With no branch for 0 and the text already updated, that call returns
                    // early, so only loadStatement below reloads.
                    tab_time.getTabAt(0)?.select()

                    nsl.scrollTo(0, 0)

                    loadStatement()
                }
            }
            R.id.tv_date_to -> {
                chooserDialog = DateChooserDialog(nonNullContext)
                chooserDialog.setSelectedDate(
                    tv_date_to.text.toString()
                )
                chooserDialog.setDialogTitle(
                    getString(R.string.choose_end_date)
                )

                chooserDialog.setOnDateChosen {
                    if (!TextUtils.isEmpty(it)) {
                        dateTo = it
                    }
                }
                chooserDialog.setOnConfirm {

                    tv_date_to.text = dateTo
                    tab_time.getTabAt(0)?.select()

                    nsl.scrollTo(0, 0)

                    loadStatement()
                }
            }

            else -> {
                return
            }
        }

        // Opening any date picker ends the tour.
        chooserDialog.showDialog()

        releaseHighlights()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A changed month start recomputes the range of the selected time tab.
     */
    fun onEventMainThread(event: MonthStartChangedEvent) {
        updateDateRange()
    }

    /**
     * Category or currency changes only rebind the rows; no query is rerun.
     */
    fun onEventMainThread(event: NavUpdateEvent) {
        if (event.action == NavUpdateEvent.ACTION_CATEGORY_CHANGED ||
            event.action == NavUpdateEvent.ACTION_CURRENCY_CHANGED
        ) {
            outAdapter.notifyDataSetChanged()
            inAdapter.notifyDataSetChanged()
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)

        // The margin is zero in multi-window mode or outside MainActivity.
        val statusBarHeight = when {
            isInMultiWindowMode || activity !is MainActivity -> 0
            else -> app.util.ScreenUtils.getStatusBarHeight(nonNullContext)
        }

        (toolbar.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            statusBarHeight

        ll_statement_filter.setPadding(
            ll_statement_filter.paddingLeft,
            statusBarHeight,
            ll_statement_filter.paddingRight,
            ll_statement_filter.paddingBottom
        )
    }

    override fun onResume() {
        super.onResume()

        refreshChartWhenVisible(outPieChart)
        refreshChartWhenVisible(inPieChart)

        refreshChartWhenVisible(outBarChart)
        refreshChartWhenVisible(inBarChart)
    }

    override fun onStop() {
        super.onStop()

        // Saves the chart page for createTabPage. The pagers move together, so the expense pager
        // stands for both.
        AppPrefs.lastStatementChartIndex = outPager?.currentItem ?: 0
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // A null rootView means the view is not created yet. While isTourStatementV2 is set, the
        // tour starts 150 ms later on the calling thread's looper; otherwise the pie charts get a
        // redraw check.
        if (isVisibleToUser && rootView != null) {
            if (AppPrefs.isTourStatementV2) {
                Handler().postDelayed({
                    showHighlights()
                }, 150)
            } else {
                refreshChartWhenVisible(outPieChart)
                refreshChartWhenVisible(inPieChart)
            }
        }
    }

    /**
     * Stops parent views from intercepting the rest of the gesture. Returning false leaves the
     * touch for the chart's own handling.
     */
    private object NoInterceptTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            v.parent.requestDisallowInterceptTouchEvent(true)
            return false
        }

    }

}
