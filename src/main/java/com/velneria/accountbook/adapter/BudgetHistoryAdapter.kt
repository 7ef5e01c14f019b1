/*
 * Lists past monthly budgets, showing the month, the budget amount and a state view that appears
 * only when spending exceeds the budget. Tapping a row opens SetBudgetDialog for its month.
 * Tapping the state view opens StatementActivity for that month's dateFrom to dateTo range, and a
 * long press offers both actions in a menu. Tapping the month text toggles it between the month
 * and its date range. Listeners are reassigned on every bind, so each one captures the current
 * item.
 */
package com.velneria.accountbook.adapter

import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velneria.accountbook.model.DatabaseEntity.BudgetHistory
import com.velneria.accountbook.ui.activity.StatementActivity
import com.velneria.accountbook.ui.dialog.SetBudgetDialog
import com.velneria.accountbook.util.MoneyFormatter
import com.velneria.accountbook.util.ThemeUtils
import com.velneria.chaojiwudi.R

class BudgetHistoryAdapter : BaseQuickAdapter<BudgetHistory, BaseViewHolder>(R.layout.item_budget_history) {
    override fun convert(helper: BaseViewHolder, item: BudgetHistory) {
        val month = item.month
        helper.setText(R.id.tv_month, month)
        helper.setText(R.id.tv_budget, MoneyFormatter.format(item.budget))
        // The state view is visible when budget minus sumMoneyOfOut is negative. For example, a
        // budget of 1000 with 1200 spent gives -200 and shows it.
        helper.setGone(R.id.tv_state, item.budget - item.sumMoneyOfOut < 0)
        // The dialog is posted to open 150 ms after the tap rather than immediately.
        helper.itemView.setOnClickListener { v: View -> v.postDelayed({ SetBudgetDialog(mContext, month).resetAndShow() }, 150) }
        (helper.getView(R.id.tv_month) as TextView).setOnClickListener { v: View ->
            var text: CharSequence = month
            val tv = v as TextView
            // If the view still shows the month, it switches to the range text. Otherwise text
            // stays as the month, which restores it on the next tap.
            if (TextUtils.equals(month, tv.text)) {
                text = SpannableStringBuilder(mContext.getString(R.string._to_, item.dateFrom, item.dateTo))
                val color = ThemeUtils.getAttrColor(mContext, android.R.attr.textColorHint)
                // The hint color covers the text from character offset 5 to the end, which assumes
                // the formatted range text is longer than five characters.
                text.setSpan(ForegroundColorSpan(color), 5, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            tv.text = text
        }
        (helper.getView(R.id.tv_state) as TextView).setOnClickListener { StatementActivity.companion.start(mContext, item.dateFrom, item.dateTo) }
        helper.itemView.setOnLongClickListener {
            val builder = AlertDialog.Builder(mContext)
            // Menu order matters: index 0 is update and index 1 is check statement, and the when
            // below matches on these indices.
            builder.setItems(arrayOf(mContext.getString(R.string.update), mContext.getString(R.string.check_statement)),
                    DialogInterface.OnClickListener { _: DialogInterface?, which: Int ->
                        when (which) {
                            0 -> SetBudgetDialog(mContext, month).resetAndShow()
                            1 -> StatementActivity.companion.start(mContext, item.dateFrom, item.dateTo)
                        }
                    })
            builder.show()
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            true
        }
    }
}
