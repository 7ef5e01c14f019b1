/*
 * Shows a single balance-change note, looked up by the id passed in the intent, and offers to edit
 * or delete it. onPostSetup observes the note's LiveData and refills every view on each emission.
 * It classifies the change from otherPayAccountId: -1 is account creation, a found other account
 * is a transfer whose direction follows the sign, a non-null id without an account is a plain
 * transfer, and null is a balance change. That classification sets editable. Both the LiveData
 * observer and onCreateOptionsMenu apply it to the update item, since the menu may exist before or
 * after the first emission. Deleting removes the note and its paired note, then posts change
 * events.
 */
package com.velneria.accountbook.ui.activity.detail

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.velneria.accountbook.R.id as ViewId
import com.velneria.accountbook.base.BaseActivity
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.event.BalanceChangedEvent
import com.velneria.accountbook.event.DataChangedEvent
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote
import com.velneria.accountbook.ui.activity.add.AddRecordAndTransferAccountActivity
import com.velneria.accountbook.util.MoneyFormatter
import com.velneria.chaojiwudi.R
import app.util.ToastUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 余额变化详情
 */
class BalanceChangeDetailActivity : BaseActivity() {
    /**
     * Read from the extras, defaulting to -1 when the key is absent.
     */
    private var noteId: Long = 0
    /**
     * Latest emitted note; it stays null until the first emission, and the delete and update items
     * do nothing before then.
     */
    private var note: BalanceChangeNote? = null
    /**
     * Kept so loadBalance can detach the previous query's observer before subscribing to a new
     * one; otherwise an older query could overwrite the balance text.
     */
    private var balanceLiveData: LiveData<Double>? = null
    /**
     * 是否可编辑，若为账户创建类型是不可编辑的
     */
    private var editable = true

    /**
     * Returns the pay_account_type entry for types 0 to 4, so type 2 gives the third entry. Null
     * or any other value returns null, which leaves the type view empty.
     */
    private fun resolveAccountTypeName(type: Int?): String? {
        val accountTypes = resources.getStringArray(R.array.pay_account_type)
        return if (type != null && type == 0) {
            accountTypes[type]
        } else if (type != null && type == 1) {
            accountTypes[type]
        } else if (type != null && type == 2) {
            accountTypes[type]
        } else if (type != null && type == 3) {
            accountTypes[type]
        } else if (type != null && type == 4) {
            accountTypes[type]
        } else null
    }

    /**
     * Shows the "calculating" text until getBalanceDiff emits a value for the note's account and
     * id, then shows it formatted by MoneyFormatter.
     */
    private fun loadBalance(note: BalanceChangeNote) {
        findViewById<TextView>(ViewId.tv_balance).setText(R.string.calculating)
        if (balanceLiveData != null) {
            balanceLiveData!!.removeObservers(this)
        }
        balanceLiveData = AccountRepository.instance.getBalanceDiff(note.payAccountId, note.id)
        balanceLiveData?.observe(this, Observer<Double> { aDouble ->
            findViewById<TextView>(ViewId.tv_balance)
                    .setText(MoneyFormatter.format(aDouble))
        })
    }

    private fun deleteNote() {
        // Both the note and the one named by otherBalanceChangeNoteId are deleted. The events are
        // posted so other screens reload before the toast and finish.
        AccountRepository.instance.deleteBalanceChangeNote(noteId)
        AccountRepository.instance.deleteBalanceChangeNote(note!!.otherBalanceChangeNoteId)
        EventBusHelper.post(DataChangedEvent())
        EventBusHelper.post(BalanceChangedEvent())

        ToastUtils.showToastRes(R.string.delete_done)
        finish()
    }

    override fun getMenuResId(): Int {
        return R.menu.activity_balance_change_detail
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_balance_change_details
    }

    override fun onPostSetup() {
        super.onPostSetup()

        // Registration lets onEventMainThread receive BalanceChangedEvent.
        EventBusHelper.register(this)

        setToolbarTitleRes(R.string.balance_change_detail)
        val extras = intentExtras

        if (extras != null) {
            noteId = extras.getLong("balanceChangeNoteId", -1)
            // The observer fires again whenever the stored note changes, such as after an edit, so
            // every view is refreshed.
            AccountRepository.instance.getBalanceChangeNoteLiveData(noteId).observe(this, Observer<BalanceChangeNote> { balanceChangeNote ->
                note = balanceChangeNote
                // A null emission means the note no longer exists, and the screen closes.
                if (balanceChangeNote != null) {
                    loadBalance(balanceChangeNote)
                    val payAccount = AccountRepository.instance.getPayAccount(note!!.payAccountId)
                    val otherPayAccount = AccountRepository.instance.getPayAccount(note!!.otherPayAccountId)
                    findViewById<TextView>(ViewId.tv_diff)
                            .setText(MoneyFormatter.format(note!!.difference))
                    findViewById<TextView>(ViewId.tv_pay_account_name).text = payAccount?.name
                    findViewById<TextView>(ViewId.tv_pay_account_type)
                            .text = resolveAccountTypeName(payAccount?.type)

                    val dateFormat = DateFormat.getInstance() as SimpleDateFormat
                    // The pattern keeps only year, month and day and drops the time of day.
                    dateFormat.applyPattern("yyyy-MM-dd")
                    findViewById<TextView>(ViewId.tv_create_date)
                            .text = dateFormat.format(Date(note!!.changeAt))

                    // A null remark hides both the remark and its title.
                    if (note!!.remark != null) {
                        findViewById<TextView>(ViewId.tv_remark).text = note!!.remark
                    } else {
                        findViewById<TextView>(ViewId.tv_remark).visibility = View.GONE
                        findViewById<TextView>(ViewId.tv_remark_title).visibility = View.GONE
                    }

                    // -1 marks a note created together with a pay account, and such notes cannot
                    // be edited.
                    if (note!!.otherPayAccountId != null && note!!.otherPayAccountId == -1L) {
                        findViewById<TextView>(ViewId.tv_chenge_type)
                                .setText(R.string.create_pay_account)
                        editable = false
                    } else if (otherPayAccount != null) {
                        editable = true
                        // A negative difference shows "transfer to" the other account; zero or
                        // positive shows "transfer from". For example, -50 reads as a transfer to
                        // it.
                        findViewById<TextView>(ViewId.tv_chenge_type).text = if (note!!.difference < 0)
                            themedContext.getString(R.string.transfer_to, otherPayAccount.name)
                        else
                            themedContext.getString(R.string.transfer_from, otherPayAccount.name)
                    } else {
                        // The other account id is set but no account was found, so the note still
                        // counts as an editable transfer.
                        if (note!!.otherPayAccountId != null) {
                            editable = true
                            findViewById<TextView>(ViewId.tv_chenge_type)
                                    .setText(R.string.transfer_accounts)
                        } else {
                            editable = false
                            findViewById<TextView>(ViewId.tv_chenge_type).setText(R.string.balance_change)
                        }
                    }

                    // The menu may already be built by now, so visibility is updated directly.
                    toolbar?.menu?.findItem(R.id.update)?.isVisible = editable
                } else {
                    finish()
                }
            })
        } else {
            ToastUtils.showToastRes(R.string.this_item_not_exist)
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val flag = super.onCreateOptionsMenu(menu)
        // Covers a menu built after the first emission; before any emission editable is still its
        // default true.
        menu?.findItem(R.id.update)?.isVisible = editable
        return flag
    }

    // Close this screen once a balance change has been posted
    fun onEventMainThread(event: BalanceChangedEvent) {
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Like update, delete waits for the note: it also deletes the note's pair.
            R.id.delete -> if (note != null)
                // Deletion runs only from the dialog's OK button; cancel just dismisses it.
                AlertDialog.Builder(themedContext)
                    .setTitle(getString(R.string.delete))
                    .setMessage(getString(R.string.delete_record_message))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok) { _, _ -> deleteNote() }.show()
            R.id.update -> if (note != null) {
                val payAccount = AccountRepository.instance.getPayAccount(note!!.otherPayAccountId)
                // Account-creation notes, marked by -1, get a toast instead of the edit screen.
                if (note!!.otherPayAccountId == null || note!!.otherPayAccountId != -1L) {
                    if (payAccount != null || note!!.otherPayAccountId != null) {
                        // Opens the combined add/transfer screen for this note with a clip-reveal
                        // animation starting at the toolbar's right edge, at x equal to its width
                        // and y 0, from a 0 by 0 size.
                        AddRecordAndTransferAccountActivity.companion
                                .startForBalanceNote(themedContext, note!!, ActivityOptionsCompat.
                                        makeClipRevealAnimation(toolbar!!,
                                                toolbar!!.width, 0, 0, 0))
                    } else {
                        ToastUtils.showToastRes(R.string.this_item_cannot_be_modified)
                    }
                } else {
                    ToastUtils.showToastRes(R.string.this_item_cannot_be_modified)
                }
            }
        }
        // Every item, handled here or not, still goes to the base class.
        return super.onOptionsItemSelected(item)
    }

    companion object {

        fun start(context: Context, noteId: Long) {
            val intent = Intent(context, BalanceChangeDetailActivity::class.java)
            // Stored under the key that onPostSetup reads back.
            intent.putExtra("balanceChangeNoteId", noteId)
            context.startActivity(intent)
        }
    }
}
