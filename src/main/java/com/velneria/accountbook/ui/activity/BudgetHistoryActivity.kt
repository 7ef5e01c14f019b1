/*
 * Builds the month list from the repository each time load runs: once on setup and again on every
 * BalanceChangedEvent. Each row pairs a month's budget with the expense summed over that month's
 * accounting period. That period begins on the user's firstDay setting, not on the 1st. The menu
 * opens SetBudgetDialog for the current month with its all-months flag.
 */
package com.velneria.accountbook.ui.activity

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velneria.accountbook.adapter.BudgetHistoryAdapter
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.accountbook.base.BaseActivity
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.event.BalanceChangedEvent
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.model.DatabaseEntity.BudgetHistory
import com.velneria.accountbook.ui.dialog.CurrentMonthKt
import com.velneria.accountbook.ui.dialog.SetBudgetDialog
import com.velneria.accountbook.util.DateUtils
import com.velneria.chaojiwudi.R
import java.util.Calendar

/**
 * The months' budgets, newest first, with what each month spent: tap to change one, the menu sets
 * one budget for all months.
 */
class BudgetHistoryActivity : BaseActivity() {
    private val adapter = BudgetHistoryAdapter()

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BudgetHistoryActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_budget_history

    override fun getMenuResId(): Int = R.menu.activity_budget_history

    override fun onPostSetup() {
        super.onPostSetup()
        setToolbarTitleRes(R.string.set_budget)
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(themedContext)
        adapter.bindToRecyclerView(list)
        adapter.setEmptyView(R.layout.empty_universal, list)
        // The event registration is what lets budget or balance changes reach onEventMainThread
        // and rebuild the list.
        EventBusHelper.register(this)
        // Opening this screen clears its tour flag, so the hint does not show again.
        AppPrefs.isTourBudgetHistory = false
        load()
    }

    /** Each month from the first budget to the current accounting month, with its budget and spending. */
    private fun load() {
        val repository = AccountRepository.getInstance()
        val histories = repository.allBudgets
        val months = ArrayList<BudgetHistory>()
        // With no budget at all, the loop is skipped and an empty list shows the empty view.
        if (histories.isNotEmpty()) {
            val current = CurrentMonthKt.getCurrentMonth()
            // Months are yyyy-MM text, so minOf and the >= test below compare them as strings,
            // which matches date order for four-digit years and zero-padded months.
            val first = histories.minOf { it.month }
            val calendar = Calendar.getInstance()
            // The calendar starts on day 1 of the current month and steps back one month for each
            // row, so day-of-month overflow never shifts the month.
            calendar.time = DateUtils.parse(current, "yyyy-MM")!!
            var month = current
            while (month >= first) {
                val item = BudgetHistory(0, month, repository.budgetOf(month), 0, 0, null)
                // Period start: firstDay, clipped to the month's length. Example: a firstDay of 31
                // in a 28-day February starts the period on the 28th.
                val from = Calendar.getInstance().apply {
                    time = calendar.time
                    set(Calendar.DAY_OF_MONTH, minOf(AppPrefs.firstDay, getActualMaximum(Calendar.DAY_OF_MONTH)))
                }
                // Period end: next month's start day minus one. Example: with firstDay 10, month M
                // runs from M's 10th to the 9th of M+1; with firstDay 1 it ends on M's last day.
                val to = Calendar.getInstance().apply {
                    time = calendar.time
                    add(Calendar.MONTH, 1)
                    set(Calendar.DAY_OF_MONTH, minOf(AppPrefs.firstDay, getActualMaximum(Calendar.DAY_OF_MONTH)))
                    add(Calendar.DAY_OF_MONTH, -1)
                }
                item.dateFrom = DateUtils.format(from.time, "yyyy-MM-dd")
                item.dateTo = DateUtils.format(to.time, "yyyy-MM-dd")
                // Only expense is summed, over exactly the period just computed.
                item.sumMoneyOfOut = repository.sum(item.dateFrom, item.dateTo, AccountRepository.TYPE_OUT, 2)
                months.add(item)
                // Once the new month text falls before the first budget month, the loop ends.
                calendar.add(Calendar.MONTH, -1)
                month = DateUtils.format(calendar.time, "yyyy-MM")
            }
        }
        // Replaces the whole list at once, newest month first because the loop walks backwards.
        adapter.setNewData(months)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_all_months) {
            SetBudgetDialog(themedContext, CurrentMonthKt.getCurrentMonth(), true).resetAndShow()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Any balance change reloads the whole list, recomputing every month's spending.
     */
    fun onEventMainThread(event: BalanceChangedEvent) {
        load()
    }
}
