/*
 * Binds a month's list of day headers, records, transfers and dividers into a multi-type list.
 * ItemTypeResolver maps each item to a type value whose layout is registered in init, and convert
 * dispatches on that value to the matching bind method. Record and transfer rows open detail
 * screens on click and a delete/detail/update/reload dialog on long click. Deletions go through
 * AccountRepository and are announced with EventBusHelper events. headerColor and headerColorSet,
 * set by setHeaderColor, tint every header row.
 */
package com.velneria.accountbook.adapter

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.accountbook.event.BalanceChangedEvent
import com.velneria.accountbook.event.DataChangedEvent
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.event.RecordDataChangedEvent
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.util.DateUtils
import com.velneria.accountbook.util.MoneyFormatter
import com.velneria.accountbook.util.ThemeUtils
import com.velneria.accountbook.model.DatabaseEntity.PayAccount
import com.velneria.accountbook.model.DatabaseEntity.Record
import com.velneria.accountbook.model.MonthRecordDetail
import com.velneria.accountbook.model.TransferBean
import com.velneria.accountbook.ui.activity.StatementActivity
import com.velneria.accountbook.ui.activity.add.AddRecordAndTransferAccountActivity
import com.velneria.accountbook.ui.activity.detail.BalanceChangeDetailActivity
import com.velneria.accountbook.ui.activity.detail.RecordDetailsActivity
import com.velneria.baseblock.util.image.ImageLoader
import app.util.AppInfo
import app.util.AppLogger
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velneria.chaojiwudi.R

class MonthRecordAdapter : BaseQuickAdapter<Any, BaseViewHolder>(null) {

    /**
     * Each typeValue is both the key returned by ItemTypeResolver and the key its layout is
     * registered under in init, so the four values must stay distinct.
     */
    enum class ItemType constructor(val typeValue: Int, val layoutRes: Int) {
        TYPE_HEADER(1231, R.layout.header_record_layout),
        TYPE_RECORD(1232, R.layout.item_record_list),
        TYPE_TRANSFER(1233, R.layout.item_transfer),
        TYPE_DEFAULT(1230, R.layout.view_dividing_line)
    }

    /**
     * Stays false until setHeaderColor runs; while it is false, headers use the theme's
     * colorPrimary_200 instead of headerColor.
     */
    private var headerColorSet: Boolean = false
    private var headerColor: Int = 0

    class ItemTypeResolver : com.chad.library.adapter.base.util.MultiTypeDelegate<Any>() {
/**
 * The order of checks matters: a MonthRecordDetail that is not a header still binds as a record
 * row, because convertRecord unwraps its t field. Anything that is not a Record, TransferBean or
 * MonthRecordDetail falls back to the divider layout.
 */
override fun getItemType(data: Any?): Int {
            val type: ItemType
            if (data is Record) {
                type = ItemType.TYPE_RECORD
            } else if (data is TransferBean) {
                type = ItemType.TYPE_TRANSFER
            } else if (data !is MonthRecordDetail) {
                type = ItemType.TYPE_DEFAULT
            } else if (data.isHeader) {
                type = ItemType.TYPE_HEADER
            } else {
                type = ItemType.TYPE_RECORD
            }
            return type.typeValue
        }
    }

    /**
     * Every ItemType is registered here, so each value getItemType can return has a layout to
     * inflate.
     */
    init {
        val itemTypeResolver = ItemTypeResolver()
        itemTypeResolver.registerItemType(ItemType.TYPE_HEADER.typeValue, ItemType.TYPE_HEADER.layoutRes)
        itemTypeResolver.registerItemType(ItemType.TYPE_RECORD.typeValue, ItemType.TYPE_RECORD.layoutRes)
        itemTypeResolver.registerItemType(ItemType.TYPE_TRANSFER.typeValue, ItemType.TYPE_TRANSFER.layoutRes)
        itemTypeResolver.registerItemType(ItemType.TYPE_DEFAULT.typeValue, ItemType.TYPE_DEFAULT.layoutRes)
        setMultiTypeDelegate(itemTypeResolver)
    }

    /**
     * A new listener is built for each bound row, so the dialog acts on that row's holder and
     * record.
     */
    private inner class RecordLongClickListener(
        val helper: BaseViewHolder,
        val record: Record
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            val builder = AlertDialog.Builder(mContext)
            // The option order (delete, detail, update, reload) must match the which indices
            // handled in DialogClickListener.
            builder.setItems(
                arrayOf(
                    mContext.getString(R.string.delete),
                    mContext.getString(R.string.detail),
                    mContext.getString(R.string.update),
                    mContext.getString(R.string.reload)
                ), DialogClickListener()
            )
            builder.show()
            return true
        }

        private inner class DialogClickListener : DialogInterface.OnClickListener {
            override fun onClick(d: DialogInterface, which: Int) {
                when (which) {
                    0 -> {
                        // Passes the holder so removeRecord can find the row's position for
                        // removal and for refreshing its day header.
                        removeRecord(helper, record)
                    }
                    1 -> {
                        showRecordDetail(mContext, record)
                    }
                    2 -> {
                        AddRecordAndTransferAccountActivity.companion.startForRecord(mContext, record.id, null, null)
                    }
                    3 -> {
                        reloadAll()
                    }
                }
            }
        }
    }

    /**
     * Posts the record, data and balance change events in that order so subscribers reload; the
     * adapter's own list is left as it is.
     */
    private fun reloadAll() {
        EventBusHelper.post(RecordDataChangedEvent())
        EventBusHelper.post(DataChangedEvent())
        EventBusHelper.post(BalanceChangedEvent())
    }

    /**
     * Accepts either a MonthRecordDetail wrapping a record or a bare Record; any other item leaves
     * the row unbound.
     */
    private fun convertRecord(helper: BaseViewHolder, item: Any?) {
        var record: Record
        if (item is MonthRecordDetail) {
            record = item.t
        } else if (item is Record) {
            record = item
        } else {
            return
        }
        val remark: String? = record.remark
        val money: Double = record.money
        // negative is taken from the stored amount, before the sign flip below, and only drives
        // the strike icon.
        val negative = money < 0
        // Rows with outOrIn equal to 1 show the amount negated, so a stored 25.0 is formatted from
        // -25.0. Other rows show the stored value unchanged.
        val moneyTotal = if (record.outOrIn == 1) {
            0 - money
        } else {
            money
        }
        // setGone shows each view only when its condition holds. The remark shows when it is
        // non-empty. The exclude icon shows when that preference is on and the record is outside
        // the budget. The strike icon shows when that preference is on and the stored amount is
        // below zero.
        helper.setGone(R.id.remark, !TextUtils.isEmpty(remark))
        helper.setGone(R.id.iv_exclude, AppPrefs.isExcludeOnList && !record.isIncludeBudget)
        helper.setGone(R.id.iv_strike, AppPrefs.isStrikeBalanceOnList && negative)
        helper.setText(R.id.remark, remark)
        helper.setGone(R.id.tv_pay_account_name, AppPrefs.isShowPayAccountOnList)
        val payAccount: PayAccount = record.payAccount
        helper.setText(R.id.tv_pay_account_name, payAccount.name)
        helper.setText(R.id.money, MoneyFormatter.format(moneyTotal))

        // A record without categorySimple shows the unknown string and, in colourful mode, the
        // theme background colour.
        val categoryName: String =
            record.categorySimple?.categoryName ?: mContext.getString(R.string.unknown)
        helper.setText(R.id.category_name, categoryName)

        // The background is set on every bind in both branches, so a recycled view never keeps a
        // previous row's colour.
        if (AppPrefs.isColorful) {
            val color = record.categorySimple?.categoryColor
                ?: ThemeUtils.resolveColor(mContext, R.attr.background_color)
            helper.itemView.setBackgroundColor(color)
        } else {
            helper.itemView.setBackgroundResource(R.drawable.item_bg)
        }

        val iconString = record.categorySimple?.categoryIcon
        // The icon string is null when the record has no categorySimple; it is passed to
        // ImageLoader as it is.
        ImageLoader
            .with(helper.getView<View>(R.id.category_icon))
            .load(iconString)
            .into(helper.getView(R.id.category_icon) as ImageView)

        // Listeners are replaced on every bind, so a recycled view always acts on the record it
        // now shows.
        helper.itemView.setOnClickListener {
            showRecordDetail(mContext, record)
        }

        helper.itemView.setOnLongClickListener(
            RecordLongClickListener(helper, record)
        )
    }

    private fun showRecordDetail(context: Context, record: Record) {
RecordDetailsActivity.companion.start(context, record.id, null)
    }

    /**
     * Transfers show their prepared description, account name and amount directly, with no sign
     * handling. The remark view is shown only when the remark is non-empty.
     */
    private fun convertTransfer(helper: BaseViewHolder, bean: TransferBean) {
        helper.setText(R.id.tv_des, bean.description)
        helper.setText(R.id.tv_remark, bean.remark)
        helper.setText(R.id.tv_pay_account_name, bean.payAccountName)
        helper.setGone(R.id.tv_remark, !bean.remark.isNullOrEmpty())
        helper.setText(R.id.money, MoneyFormatter.format(bean.money))

        helper.itemView.setOnClickListener {
            showTransferDetail(mContext, bean)
        }

        // Uses the same option order as the record dialog. Index 2 opens the editor with the
        // balance change note instead of a record id.
        helper.itemView.setOnLongClickListener {
            val builder = AlertDialog.Builder(mContext)
            builder.setItems(
                arrayOf(
                    mContext.getString(R.string.delete),
                    mContext.getString(R.string.detail),
                    mContext.getString(R.string.update),
                    mContext.getString(R.string.reload)
                ),
                DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        // A transfer is two linked notes, so both this note and its counterpart
                        // are deleted. Only the data and balance events follow, with no
                        // RecordDataChangedEvent.
                        0 -> {
                            AccountRepository.getInstance().deleteBalanceChangeNote(
                                bean.balanceChangeNote.id
                            )
                            AccountRepository.getInstance().deleteBalanceChangeNote(
                                bean.balanceChangeNote.otherBalanceChangeNoteId
                            )

                            EventBusHelper.post(DataChangedEvent())
                            EventBusHelper.post(BalanceChangedEvent())
                        }
                        1 -> {
                            showTransferDetail(mContext, bean)
                        }
                        2 -> {
                            AddRecordAndTransferAccountActivity.companion.startForBalanceNote(
                                mContext, bean.balanceChangeNote, null
                            )
                        }
                        3 -> {
                            reloadAll()
                        }
                    }
                }
            )
            builder.show()
            true
        }

    }

    /**
     * The detail screen is keyed by this side's balance change note id.
     */
    private fun showTransferDetail(context: Context, bean: TransferBean) {
        BalanceChangeDetailActivity.start(context, bean.balanceChangeNote.id)
    }

    /**
     * The income and expense labels and their titles appear only when their preformatted strings
     * are non-empty, so a day with no expense shows no expense title.
     */
    private fun convertHeader(helper: BaseViewHolder, bean: MonthRecordDetail) {
        val hasIn = !TextUtils.isEmpty(bean.moneyInString)
        val hasOut = !TextUtils.isEmpty(bean.moneyOutString)
        val showWeek = AppPrefs.isShowWeekOnList

        helper.setText(R.id.today_in, bean.moneyInString)
        helper.setText(R.id.today_out, bean.moneyOutString)
        helper.setGone(R.id.today_in, hasIn)
        helper.setGone(R.id.today_in_title, hasIn)
        helper.setGone(R.id.today_out_title, hasOut)
        helper.setGone(R.id.today_out, hasOut)
        helper.setGone(R.id.text_date_title, !showWeek)

        val date = bean.header
        // With the week preference on, the header's yyyy-MM-dd date is reparsed and shown with its
        // weekday name appended, and the separate date title is hidden.
        helper.setText(
            R.id.text_date, if (showWeek) {
                DateUtils.format(DateUtils.parse(date, "yyyy-MM-dd"), "yyyy-MM-dd E")
            } else {
                date
            }
        )
        // Gives the same colour getHeaderColor returns, with the theme fallback written out here
        // instead of calling it.
        if (headerColorSet) {
            helper.itemView.setBackgroundColor(getHeaderColor())
        } else {
            helper.itemView.setBackgroundColor(
                ThemeUtils.resolveColor(
                    mContext, R.attr.colorPrimary_200
                )
            )
        }
        // Passing the header date as both start and end opens the statement for that single day.
        helper.itemView.setOnClickListener {
            StatementActivity.companion.start(mContext, bean.header, bean.header)
        }
    }

    /**
     * The view type is looked up from the holder's adapter position, so it matches what
     * ItemTypeResolver returned for this item. Divider rows need no binding.
     */
    override fun convert(h: BaseViewHolder, item: Any?) {
        val viewType = getDefItemViewType(h.getAdapterPosition())
        when (viewType) {
            ItemType.TYPE_HEADER.typeValue -> convertHeader(h, item as MonthRecordDetail)
            ItemType.TYPE_RECORD.typeValue -> convertRecord(h, item)
            ItemType.TYPE_TRANSFER.typeValue -> convertTransfer(h, item as TransferBean)
            ItemType.TYPE_DEFAULT.typeValue -> {
            }
        }
    }

    /**
     * The repository rows are deleted first, the linked balance change note and then the record.
     * The list is then updated in place instead of being reloaded.
     */
    private fun removeRecord(helper: BaseViewHolder, record: Record) {
        val detail = AccountRepository.getInstance()
        detail.deleteBalanceChangeNote(record.balanceChangeNoteId)
        detail.deleteRecord(record.id)

        // Positions are relative to data, so adapter header views are subtracted from the holder's
        // layout position.
        var position = helper.getLayoutPosition() - getHeaderLayoutCount()
        var keepSearching = true
        while (keepSearching) { // walk back to the item's header and refresh its totals
            if (position < 0) {
                break
            }
            // The search steps back one item at a time. Records and transfers keep it going, and
            // the first MonthRecordDetail header it finds ends it.
            position--
            val preItem = getItem(position)
            if (preItem is MonthRecordDetail) {
                keepSearching = !preItem.isHeader
            }
            if (!keepSearching) {
                val item = getData()[position]
                if (item is MonthRecordDetail) {
                    val detail2 = item
                    // Totals are recomputed from the repository for the header's single day, with
                    // the header passed as both bounds, and use the header's category filter. Type
                    // -2 or 0 refreshes moneyIn, and type -2 or 1 refreshes moneyOut.
                    when (detail2.type) {
                        -2, 0 -> {
                            detail2.moneyIn = detail.sumMoney(
                                detail2.header,
                                detail2.header, 0, 1,
                                detail2.isShowByCategory,
                                detail2.specificCategoryId
                            )
                        }
                    }
                    when (detail2.type) {
                        -2, 1 -> {
                            detail2.moneyOut = detail.sumMoney(
                                detail2.header,
                                detail2.header, 1, 1,
                                detail2.isShowByCategory,
                                detail2.specificCategoryId
                            )
                        }
                    }
                    notifyItemChanged(position)
                }
            }
        }
        // When the deleted row was the only item of its day, its header goes too. For example,
        // with data [H1, R, H2], R is at 1 with a header on each side, so position drops to 0.
        // remove(0) leaves [R, H2], and the remove below at 0 drops R, leaving [H2]. The same
        // happens when R is the last item.
        var changeOrHeaderPos = helper.getLayoutPosition() - getHeaderLayoutCount()
        val preRecordItem = getItem(changeOrHeaderPos - 1)
        val nextRecordItem = getItem(changeOrHeaderPos + 1)
        if (preRecordItem is MonthRecordDetail && preRecordItem.isHeader) {
            if (nextRecordItem is MonthRecordDetail && nextRecordItem.isHeader
                || changeOrHeaderPos + 1 == getData().size
            ) {
                changeOrHeaderPos--
                remove(changeOrHeaderPos)
            }
        }
        if (changeOrHeaderPos >= 0) {
            remove(changeOrHeaderPos)
        }

        // Only the record and data events are posted here, not BalanceChangedEvent.
        EventBusHelper.post(RecordDataChangedEvent())
        EventBusHelper.post(DataChangedEvent())
    }

    fun setHeaderColor(color: Int) { // caps saturation and raises brightness of the given colour
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        AppLogger.d("headerColor hsv $hsv")
        // For example, a colour with saturation 0.9 and value 0.5 is stored with saturation 0.4216
        // and value 0.82. The hue is kept, and colours that are already pale and bright pass
        // unchanged.
        if (hsv[1] > 0.4216f) {
            hsv[1] = 0.4216f
        }
        if (hsv[2] < 0.82f) {
            hsv[2] = 0.82f
        }
        headerColor = Color.HSVToColor(hsv)
        // Setting the flag and rebinding all rows makes every header pick up the new colour at
        // once.
        headerColorSet = true
        notifyDataSetChanged()
    }

    /**
     * Until setHeaderColor is called, this resolves the theme colour, using the application
     * context when mContext is not yet set.
     */
    fun getHeaderColor(): Int {
        return if (headerColorSet)
            headerColor
        else
            ThemeUtils.resolveColor(mContext ?: AppInfo.getApplication(), R.attr.colorPrimary_200)
    }

}
