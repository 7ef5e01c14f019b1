/*
 * Drives a record search screen: the toolbar search box, a start and end date, and a type spinner
 * together form a filter, and the repository returns matching records ten per page with totals.
 * Each change to the filter, and each closing of the date dialog, restarts the search from the
 * first page. Scrolling to the end asks for the next page, and that page is appended. The `page`
 * field is shared by these paths and is updated only when results arrive. A record change event
 * reloads every loaded page at once, and the totals line is redrawn after each result.
 */
package com.velneria.accountbook.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.util.KeyboardUtils
import app.util.ToastUtils

import com.google.android.material.appbar.AppBarLayout
import com.velneria.accountbook.base.BaseActivity
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.event.RecordChangedEvent
import com.velneria.accountbook.event.RecordDataChangedEvent
import com.velneria.accountbook.model.LocalSearchBean
import com.velneria.accountbook.model.LocalSearchFilterBean
import com.velneria.accountbook.adapter.MonthRecordAdapter
import com.velneria.accountbook.ui.dialog.picker.date.DateChooserDialog
import com.velneria.accountbook.util.DateUtils
import com.velneria.accountbook.util.MoneyFormatter
import com.velneria.chaojiwudi.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SearchActivity : BaseActivity() {

    companion object {

        /**
         * The keyword is added only when it is non-empty. onCreateOptionsMenu reads it back and
         * submits it, so the screen opens with that search already running.
         */
        fun start(context: Context, keyWord: String? = null) {
            val intent = Intent(context, SearchActivity::class.java)
            if (!TextUtils.isEmpty(keyWord)) {
                val bundle = Bundle()
                bundle.putString("keyWord", keyWord)
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }

    /**
     * This stays null until the options menu is created, so any filter built before then has a
     * null key.
     */
    private var searchView: SearchView? = null
    // Number of result pages loaded so far
    private var page = 0
    /**
     * One adapter lives for the whole screen: a first page replaces its data, and any later page
     * is appended to it.
     */
    private val adapter = MonthRecordAdapter()


    /**
     * Calling this with no arguments shows zeros, which is how an empty or invalid filter blanks
     * the totals. The statistics line shows the net amount, so income 500.0 and expenditure 120.0
     * show 380.0.
     */
    private fun updateSummary(sumOfRecord: Int = 0,
                              sumOfCategory: Int = 0,
                              sumOfIn: Double = 0.0,
                              sumOfOut: Double = 0.0) {
        val tvStatistics = findViewById<AppCompatTextView>(R.id.tv_statistics)
        tvStatistics.text = getString(R.string.statistics, sumOfRecord,
            sumOfCategory, MoneyFormatter.format(sumOfIn - sumOfOut))

        val tvIn = findViewById<TextView>(R.id.tv_in_sum)
        tvIn.text = getString(R.string.income, MoneyFormatter.format(sumOfIn))

        val tvOut = findViewById<TextView>(R.id.tv_out_sum)
        tvOut.text = getString(R.string.expenditure, MoneyFormatter.format(sumOfOut))
    }

    /**
     * The same text view holds either a picked date or a placeholder string, and buildFilter and
     * isDateRangeInvalid treat the placeholder as no date.
     */
    private fun pickDate(target: TextView, isStart: Boolean) {
        val dateChooserDialog = DateChooserDialog(themedContext)
        dateChooserDialog.setTitleText(getString(R.string.choose_date))
        // When nothing is picked yet, the placeholder text is passed here as the current date.
        dateChooserDialog.setSelectedDate(target.text.toString())
        // An empty pick puts the placeholder back, as clearing does.
        dateChooserDialog.setOnDatePicked { date ->
            if (!TextUtils.isEmpty(date)) {
                target.text = date
            } else {
                target.text = getString(if (isStart) R.string.choose_star_date else R.string.choose_end_date)
            }
        }
        dateChooserDialog.setOnClear {
            target.text = getString(
                if (isStart) R.string.choose_star_date else R.string.choose_end_date)
        }

        // The search reruns on every dismissal, whether a date was picked, cleared or left alone.
        // An inverted range only shows a toast here, because loadPage then sees the same range and
        // empties the list.
        dateChooserDialog.setOnDismiss {
            if (isDateRangeInvalid()) {
                ToastUtils.showToastRes(R.string.star_time_after_end_time)
            }
            loadPage(false)
            KeyboardUtils.hideKeyboard(this)
            findViewById<RecyclerView>(R.id.list).requestFocus()
        }
        dateChooserDialog.showDialog()
    }

    /**
     * The flag is true only from load-more, which keeps `page` and asks for the page after it.
     * False starts over at page 0, so the request is for page 1.
     */
    private fun loadPage(reset: Boolean) {
        if (!reset) {
            page = 0
        }
        val filterBean = buildFilter()
        // An empty filter clears the list and the totals and sends no request.
        if (filterBean.isEmpty()) {
            adapter.setNewData(null)
            page = 0
            updateSummary()
            return
        }
        // When the start date is after the end date, the list is cleared instead of searching.
        if (isDateRangeInvalid()) {
            adapter.setNewData(null)
            page  = 0
            updateSummary()
            return
        }
        // `page` counts pages already shown, so the request is for the next one. With two pages
        // loaded it asks for page 3, size 10.
        AccountRepository.instance.search(filterBean, page + 1, 10)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(Consumer<LocalSearchBean> { localSearchBean ->
                if (localSearchBean.page == 1) {
                    // A first page replaces the list and scrolls to the top, so stale results from
                    // an earlier filter do not stay visible.
                    adapter.setNewData(localSearchBean.list)
                    findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
                } else {
                    adapter.addData(localSearchBean.list)
                }
                // A page with fewer than ten items is taken as the last one, and further load-more
                // calls stop. A full page leaves load-more enabled.
                if (localSearchBean.list.size < 10) {
                    adapter.loadMoreEnd()
                } else {
                    adapter.loadMoreComplete()
                }
                // This is set only on success, to the page that arrived, so first pages that were in
                // flight together count once. After a failure the next load-more asks for the same
                // page again.
                page = localSearchBean.page
                updateSummary(localSearchBean.sumOfRecord, localSearchBean.sumOfCategory,
                    localSearchBean.sumOfIn, localSearchBean.sumOfOut)
            }, Consumer<Throwable> { throwable ->
                adapter.loadMoreFail()
                throwable.printStackTrace()
                ToastUtils.showToastRes(R.string.error_on_search)
            })
    }

    /**
     * Unset dates become null, the key comes from the search box, and the type is passed as the
     * spinner's selected position.
     */
    private fun buildFilter(): LocalSearchFilterBean {
        val tvStart = findViewById<TextView>(R.id.tv_start_time)
        var startDate: CharSequence? = tvStart.text
        val tvEnd = findViewById<TextView>(R.id.tv_end_time)
        var endDate: CharSequence? = tvEnd.text
        if (TextUtils.equals(startDate, getString(R.string.choose_star_date))) {
            startDate = null
        }
        if (TextUtils.equals(endDate, getString(R.string.choose_end_date))) {
            endDate = null
        }
        // The query is read live from the search view, so every call sees the current text.
        val key: CharSequence? = searchView?.query
        val spinType = findViewById<Spinner>(R.id.spinner_type)

        return LocalSearchFilterBean(key, startDate, endDate,
            spinType.selectedItemPosition)
    }


    /**
     * This returns true only when both dates are set, both parse, and the start is strictly after
     * the end. An unparsable date or a missing date never counts as invalid.
     */
    private fun isDateRangeInvalid(): Boolean {
        val tvStart = findViewById<TextView>(R.id.tv_start_time)
        var startDate: CharSequence? = tvStart.text
        val tvEnd = findViewById<TextView>(R.id.tv_end_time)
        var endDate: CharSequence? = tvEnd.text
        if (TextUtils.equals(startDate, getString(R.string.choose_star_date))) {
            startDate = null
        }
        if (TextUtils.equals(endDate, getString(R.string.choose_end_date))) {
            endDate = null
        }
        if (!startDate.isNullOrEmpty()
                && !endDate.isNullOrEmpty()) {
            val startDateObj = DateUtils.parse(startDate.toString())
            val endDateObj = DateUtils.parse(endDate.toString())
            if (startDateObj != null && endDateObj != null) {
                if (startDateObj.after(endDateObj)) {
                   return true
                }
            }
        }
        return false
    }

    // Reloads every page loaded so far in one request
    private fun reloadAll() {
        val filterBean = buildFilter()
        AccountRepository.instance.search(filterBean, 1, page * 10)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(Consumer<LocalSearchBean> { localSearchBean ->
                adapter.setNewData(localSearchBean.list)
                // A short result means nothing lies beyond the reloaded range, so load-more is
                // closed.
                if (localSearchBean.list.size < page * 10) {
                    adapter.loadMoreEnd()
                } else {
                    adapter.loadMoreComplete()
                }
                updateSummary(localSearchBean.sumOfRecord,
                    localSearchBean.sumOfCategory,
                    localSearchBean.sumOfIn,
                    localSearchBean.sumOfOut)
                KeyboardUtils.hideKeyboard(this@SearchActivity)
            }, Consumer<Throwable> { throwable ->
                adapter.loadMoreFail()
                throwable.printStackTrace()
                ToastUtils.showToastRes(R.string.error_on_search)
            })

    }


    /**
     * Scrolls back to the top and fully expands the app bar so the filter header is visible again.
     */
    override fun refresh() {
        super.refresh()
        findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
        findViewById<AppBarLayout>(R.id.app_bar).setExpanded(true, true)
    }


    override fun getMenuResId(): Int = R.menu.menu_activity_search

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    /**
     * Registers this activity for record change events, shows zero totals, and connects the list,
     * the header, the date fields and the spinner.
     */
    override fun onPostSetup() {
        super.onPostSetup()
        EventBusHelper.register(this)
        setToolbarTitle("")
        updateSummary()
        val mListView = findViewById<RecyclerView>(R.id.list)
        mListView.layoutManager = LinearLayoutManager(themedContext)
        adapter.setEmptyView(View.inflate(themedContext, R.layout.empty_search, null))
        // A load-more keeps the current page count and fetches the next page.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            loadPage(true)
        }, mListView)
        mListView.adapter = adapter
        // The lambda returns false, so the touch still reaches the list's scrolling and the
        // header's click handling after the keyboard is hidden.
        val hideKeyboardOnTouch = { _: View, _: MotionEvent ->
            KeyboardUtils.hideKeyboard(this)
            false
        }
        mListView.setOnTouchListener(hideKeyboardOnTouch)
        findViewById<LinearLayout>(R.id.ll_header).setOnTouchListener(hideKeyboardOnTouch)
        findViewById<LinearLayout>(R.id.ll_header).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener(this)
        val spinType = findViewById<Spinner>(R.id.spinner_type)
        // Any spinner selection, including none, restarts the search from the first page with the
        // new type.
        spinType.onItemSelectedListener = object  : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                loadPage(false)
                KeyboardUtils.hideKeyboard(this@SearchActivity)
                findViewById<RecyclerView>(R.id.list).requestFocus()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                loadPage(false)
                KeyboardUtils.hideKeyboard(this@SearchActivity)
                findViewById<RecyclerView>(R.id.list).requestFocus()
            }
        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_start_time -> {
                pickDate(v as TextView, true)
            }
            R.id.tv_end_time -> {
                pickDate(v as TextView, false)
            }
            // Tapping the header does the same scroll and expand as refresh.
            R.id.ll_header -> {
                findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
                findViewById<AppBarLayout>(R.id.app_bar).setExpanded(true, true)
            }
            else -> { }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        // The search box is expanded at once, so the user can type without first tapping the icon.
        searchView = menu?.findItem(R.id.menu_search)?.actionView as SearchView
        searchView?.onActionViewExpanded()
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // The filter is rebuilt from the view on every keystroke, so each change runs a fresh
            // first-page search.
            override fun onQueryTextSubmit(query: String): Boolean {
                loadPage(false)
                // Returning false lets the SearchView run its default submit action after the
                // search starts.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                loadPage(false)
                return true
            }
        })

        searchView?.setQueryHint(getString(R.string.entry_key_word_to_search))
        var keyWord: String? = null
        intentExtras?.let {
            keyWord = it.getString("keyWord")
        }
        if (!keyWord.isNullOrEmpty()) {
            // Submitting the keyword from the intent fires the listener above, which starts the
            // first search.
            searchView?.setQuery(keyWord, true)
        }
        return result
    }


    /**
     * Both record events reload every loaded page, so edits and deletions show up without losing
     * the scroll depth.
     */
    fun onEventMainThread(event: RecordChangedEvent) {
        reloadAll()
    }

    fun onEventMainThread(event: RecordDataChangedEvent) {
        reloadAll()
    }

}
