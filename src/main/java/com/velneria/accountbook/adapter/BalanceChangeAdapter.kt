/*
 * Renders a pay account's balance change history. convert picks one of three cases. A change tied
 * to a record takes that record's category name and color. A change involving another account
 * becomes a transfer label in that account's color. Any other change shows the resulting balance
 * with a suffix. The other account, the record and, in colorful mode, the row's own account are
 * looked up through AccountRepository each time a row is bound.
 */
package com.velneria.accountbook.adapter

import android.graphics.Color
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote
import com.velneria.accountbook.util.MoneyFormatter
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.chaojiwudi.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class BalanceChangeAdapter : BaseQuickAdapter<BalanceChangeNote, BaseViewHolder>(R.layout.item_balance_change) {
    private val dateFormat = DateFormat.getInstance() as SimpleDateFormat

    init {
        dateFormat.applyPattern("yyyy-MM-dd")
    }

    override fun convert(helper: BaseViewHolder, item: BalanceChangeNote) {
        var category = mContext.getString(R.string.balance_change)
        val otherAccount = AccountRepository.getInstance().getPayAccount(item.otherPayAccountId)
        val difference = item.difference
        // recordId is nullable, so the record lookup runs only when it is set. A null id or a
        // missing record falls through to the transfer or balance cases.
        val record = if (item.recordId != null) AccountRepository.getInstance()
                .getRecord(item.recordId!!) else null
        val color: Int
        var remark: String?
        var diff: String
        var remarkText: String? = null
        if (record != null) {
            remark = record.remark
            val c = record.categorySimple
            category = c?.categoryName ?: mContext.getString(R.string.unknown)
            // A record without a category falls back to the unknown label and a transparent
            // background.
            color = c?.categoryColor ?: Color.TRANSPARENT
            diff = MoneyFormatter.format(difference)
        } else if (otherAccount != null) {
            remark = item.remark
            color = otherAccount.color
            diff = MoneyFormatter.format(difference)
            // The sign of the difference picks the direction: -200 gives the transfer_to label,
            // while +200 or 0 gives transfer_from, each naming the other account.
            category = if (difference < 0) mContext.getString(R.string.transfer_to, otherAccount.name) else mContext.getString(R.string.transfer_from, otherAccount.name)
        } else {
            remark = item.remark
            color = if (AppPrefs.isColorful) {
                val account = AccountRepository.getInstance().getPayAccount(item.payAccountId)
                account?.color ?: Color.TRANSPARENT
            } else -1
            // In this case the row shows the account's balance after the change, not the
            // difference.
            diff = MoneyFormatter.format(item.balance) + mContext.getString(R.string.balance_real)
        }

        // An account-creation note keeps its own text as the title, shows the difference and has
        // no remark line. Every other row moves its remark to the second line and uses the
        // category or transfer label as the title.
        if (mContext.getString(R.string.create_pay_account) == remark) {
            diff = MoneyFormatter.format(difference)
        } else {
            remarkText = remark
            remark = category
        }
        helper.setText(R.id.tv_name, remark)
        helper.setText(R.id.tv_diff, diff)
        helper.setText(R.id.tv_time, dateFormat.format(Date(item.changeAt)))
        helper.setText(R.id.tv_remark, remarkText)
        // The remark view is shown only when remarkText is non-empty and is gone otherwise.
        helper.setGone(R.id.tv_remark, !TextUtils.isEmpty(remarkText))
        // The computed color is applied only when AppPrefs.isColorful is true. Otherwise the
        // default item background is used.
        if (AppPrefs.isColorful) helper.itemView.setBackgroundColor(color) else helper.itemView.setBackgroundResource(R.drawable.item_bg)
    }
}
