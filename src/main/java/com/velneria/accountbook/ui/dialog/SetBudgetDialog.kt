/*
 * Builds, once per instance, a budget dialog for one month or for all months. It has an amount
 * field capped at nine characters and a label showing the month's accounting period, which is
 * derived from the configured first day. Saving parses the amount, writes it through a repository
 * transaction, posts a BalanceChangedEvent and closes the dialog. resetAndShow clears the field
 * and refreshes its hint before each showing, so one instance can be reused.
 */
package com.velneria.accountbook.ui.dialog

import com.velneria.accountbook.ui.dialog.CurrentMonthKt
import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.event.BalanceChangedEvent
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.chaojiwudi.R
import java.text.SimpleDateFormat
import java.util.Calendar

// 月度预算弹窗
// applyToAllMonths：针对所有月，一次设置所有月的相同预算
class SetBudgetDialog(context: Context, private val month: String = CurrentMonthKt.getCurrentMonth(), private val applyToAllMonths: Boolean = false) {
    /**
     * Created once in buildDialog and reused by every resetAndShow call.
     */
    private var dialog: AlertDialog? = null
    private var amountInput: EditText? = null

    init {
        buildDialog(context)
    }

    @SuppressLint("SimpleDateFormat")
    private fun buildDialog(c: Context) {
        val contentView = View.inflate(c, R.layout.dialog_set_budget, null)
        val tll = contentView.findViewById<TextInputLayout>(R.id.text_input_layout)
        amountInput = tll.editText
        amountInput?.setHint(AccountRepository.getInstance().getBudgetHint(month))
        // 监听输入
        amountInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Any edit clears an earlier error, including the setText done when truncating.
                if (tll.error != null) tll.error = null
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // For example, typing a tenth digit after 123456789 is cut back to 123456789 with
                // the cursor at the end. The error is set after setText because that setText runs
                // beforeTextChanged, which clears errors. The re-triggered afterTextChanged then
                // sees length 9 and does nothing.
                val currentInputLength = amountInput?.text?.length ?: 0
                // 长度最大为9（所以最大只能输入999999999）
                if (currentInputLength > 9) { // 从左侧截取9个字符
                    amountInput?.setText(s.toString().substring(0, 9))
                    amountInput?.setSelection(amountInput!!.text.length)
                    tll.error = c.getString(R.string.money_num_to_large)
                }
            }
        })

        val sdf = SimpleDateFormat.getInstance() as SimpleDateFormat
        // 由月份字符串格式化成日期对象
        sdf.applyPattern("yyyy-MM")
        // month must match yyyy-MM; otherwise parse throws ParseException while the dialog is
        // being constructed.
        val date = sdf.parse(month)
        sdf.applyPattern("yyyy-MM-dd")
        val firstDay = AppPrefs.firstDay
        val calendar = Calendar.getInstance()
        calendar.time = date

        // The period runs from firstDay of this month to the day before firstDay of the next
        // month, each clamped to that month's length. firstDay 5 gives the 5th to the 4th of the
        // next month. firstDay 1 gives the 1st to the month's last day. firstDay 31 in a 30-day
        // month starts on the 30th.
        calendar[Calendar.DAY_OF_MONTH] = firstDay.coerceAtMost(calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        // 起始日时间戳
        val from = calendar.timeInMillis

        // 结束时间
        calendar.add(Calendar.MONTH, 1)
        calendar[Calendar.DAY_OF_MONTH] = firstDay.coerceAtMost(calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        // 将日期-1，得到结束日
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        // 结束日时间戳
        val to = calendar.timeInMillis
        val fromDateStr = sdf.format(from)
        val toDateStr = sdf.format(to)
        if (applyToAllMonths) contentView.findViewById<TextView>(R.id.tv_date_range).setText(R.string.setup_all_month_budget)
        else
            contentView.findViewById<TextView>(R.id.tv_date_range).text = c.getString(R.string._to_, fromDateStr, toDateStr)
        contentView.findViewById<View>(R.id.btn_positive).setOnClickListener {
            // Empty input closes the dialog without saving; a negative or non-numeric amount shows
            // a toast and leaves the dialog open.
            val valStr = amountInput?.text.toString()
            if (!TextUtils.isEmpty(valStr)) {
                try {
                    val parseDouble = valStr.toDouble()
                    if (parseDouble < 0) {
                        // Thrown so that negative values take the same toast path as unparsable
                        // text.
                        throw NumberFormatException()
                    }
                    class SaveBudgetTask : () -> Unit {
                        override fun invoke() {
                            save()
                        }

                        private fun save() {
                            // 如果是应用到全部月份，先要清空之前的预算设置
                            if (applyToAllMonths) AccountRepository.getInstance().clearBudgets()
                            AccountRepository.getInstance().saveBudget(month, parseDouble, !applyToAllMonths)
                        }
                    }
                    // The clear and the save are passed together to runTransaction as one task.
                    AccountRepository.getInstance().runTransaction(SaveBudgetTask())
                    // 发出预算发生变化的事件
                    EventBusHelper.post(BalanceChangedEvent())
                    Toast.makeText(c, c.getString(R.string.update_success), Toast.LENGTH_SHORT).show()
                    dialog?.dismiss()
                } catch (ignored: NumberFormatException) {
                    Toast.makeText(c, c.getString(R.string.please_input_the_correct_amount), Toast.LENGTH_SHORT).show()
                }
            } else {
                dialog?.dismiss()
            }
        }
        // No buttons are added to the builder; saving is driven by btn_positive inside the
        // inflated layout.
        val builder = AlertDialog.Builder(c)
        builder.setTitle(R.string.set_budget)
        builder.setView(contentView)
        dialog = builder.create()
    }

    fun resetAndShow() {
        amountInput?.setText(null)
        // The hint is queried again because a save may have changed the budget since the dialog
        // was built.
        amountInput?.hint = AccountRepository.getInstance().getBudgetHint(month)
        dialog?.show()
    }
}
