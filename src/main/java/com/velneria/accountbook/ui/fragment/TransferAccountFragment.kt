/*
 * Lets the user record or edit a transfer of money from one pay account to another. The transfer
 * is stored as two linked BalanceChangeNote records: an outgoing one with a negative difference
 * and an incoming one with a positive difference. onInitialized fills the form either from an
 * existing note passed in the fragment arguments or from the last account pair kept in AppPrefs.
 * It also wires the clicks and the key board. The account pickers and the date dialog write into
 * the account id fields and the date text, which saveNote reads to build both notes. Saving runs
 * from the done key, the save button or saveAndClear, and success posts change events.
 */
package com.velneria.accountbook.ui.fragment

import android.text.TextUtils
import android.view.View
import app.util.ToastUtils
import com.lihb.library.OnKeyClickListener
import com.lihb.library.calculator.AmountCalculator
import com.velneria.accountbook.base.BaseFragment
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.event.BalanceChangedEvent
import com.velneria.accountbook.event.DataChangedEvent
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote
import com.velneria.accountbook.model.DatabaseEntity.PayAccount
import com.velneria.accountbook.ui.dialog.PayAccountPickerSheet
import com.velneria.accountbook.ui.dialog.picker.date.DateChooserDialog
import com.velneria.accountbook.util.DateUtil
import com.velneria.accountbook.util.IdGenerator
import com.velneria.accountbook.util.MoneyFormatter
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.chaojiwudi.R
import kotlinx.android.synthetic.main.fragment_transfer_accounts.*
import kotlin.math.abs

class TransferAccountFragment : BaseFragment() {

    /**
     * Ids of the accounts chosen for each side. saveNote refuses to run while either is null or
     * both are equal.
     */
    private var outAccountId: Long? = null
    private var inAccountId: Long? = null

    /**
     * Ids of the outgoing note and its paired incoming note when editing. onInitialized arranges
     * them so editNoteId names the outgoing side, and null makes saveNote generate new ids.
     */
    private var editNoteId: Long? = null
    private var otherNoteId: Long? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_transfer_accounts
    }

    override fun onInitialized() {
        super.onInitialized()
        // When no note matches this id, note is null and the fragment works in create mode.
        val balanceNoteId = fragmentArgs?.getLong("balanceNoteId", -66)
        val note = AccountRepository.instance.getBalanceChangeNote(balanceNoteId)
        if (note != null) {
            editNoteId = note.id
            otherNoteId = note.otherBalanceChangeNoteId
            // A negative difference marks the outgoing note, so its own account is the source.
            // Otherwise the loaded note is the incoming one.
            if (note.difference < 0) {
                outAccountId = note.payAccountId
                inAccountId = note.otherPayAccountId
            } else {
                inAccountId = note.payAccountId
                outAccountId = note.otherPayAccountId

                // Swaps the two note ids so that editNoteId still refers to the outgoing note,
                // which saveNote rebuilds with the negative amount.
                editNoteId = otherNoteId.also {
                    otherNoteId = editNoteId
                }
            }
            tv_transfer_out.text = AccountRepository.instance.getPayAccount(outAccountId)?.getName()
            tv_transfer_in.text = AccountRepository.instance.getPayAccount(inAccountId)?.getName()
            tv_transfer_time.text = DateUtil.formatDate(note.changeAt, "yyyy-MM-dd")

            // The stored difference is signed, so its absolute value is shown, and the cursor is
            // then moved to the end of the text.
            et_transfer_money.setText(MoneyFormatter.format(abs(note.difference), false))
            et_transfer_money.setSelection(et_transfer_money.text.length)

            et_transfer_remark.setText(note.getRemark())
            et_transfer_remark.setSelection(et_transfer_remark.text.length)
        } else {
            val dao = AccountRepository.instance
            val payAccounts = dao.getPayAccounts(false, false)
            // Index 0 holds the last source account and index 1 the last target account, the order
            // saveNote writes them in. Accounts not returned by getPayAccounts leave their field
            // empty.
            val lastTransferAccountId = AppPrefs.getLastTransferAccountId()
            for (payAccount in payAccounts) {
                if (payAccount.id == lastTransferAccountId[0]) {
                    tv_transfer_out.text = payAccount.getName()
                    outAccountId = payAccount.id
                } else if (payAccount.id == lastTransferAccountId[1]) {
                    tv_transfer_in.text = payAccount.getName()
                    inAccountId = payAccount.id
                }
            }

            //编辑的时候，不默认显示时间
            tv_transfer_time.text = DateUtil.getToday()
        }

        //监听器
        tv_transfer_out.setOnClickListener(this)
        tv_transfer_in.setOnClickListener(this)
        tv_transfer_time.setOnClickListener(this)
        btn_save.setOnClickListener(this)

        setupKeyBoard()
    }

    /**
     * 显示某个银行账户的Dialog
     */
    private fun showAccountPicker(isOut: Boolean) {
        // Reuses a sheet already attached under this tag instead of stacking a second one.
        var sheet = childFragmentManager.findFragmentByTag(TransferAccountFragment::class.java.simpleName) as PayAccountPickerSheet?
        if (sheet == null) {
            sheet = PayAccountPickerSheet()
            sheet.includeDisabled = false
        }
// The listener is replaced on each call so the captured isOut matches the field that was tapped.
sheet.listener = (object : PayAccountPickerSheet.OnAccountSelectedListener {
            override fun onAccountSelected(payAccount: PayAccount, count: Int) {
                if (isOut) {
                    tv_transfer_out.text = payAccount.getName()
                    outAccountId = payAccount.id
                } else {
                    tv_transfer_in.text = payAccount.getName()
                    inAccountId = payAccount.id
                }
                clearKeyboard()
            }
        })
        if (!sheet.isAdded) {
            sheet.show(childFragmentManager, TransferAccountFragment::class.java.simpleName)
        }

    }

    /**
     * Evaluates the typed expression, or the hint when nothing is typed, and returns a plain
     * number string for parseDouble. For example, a result of "1,200." loses its trailing dot and
     * comma and becomes "1200". An empty result from the hint becomes "0".
     */
    private fun getAmount(): String {
        val amount = if (et_transfer_money.text.toString().isNotBlank() && et_transfer_money.text.toString().isNotEmpty()) {
            AmountCalculator.calculate(et_transfer_money.text.toString(), 2)
        } else {
            AmountCalculator.calculate(et_transfer_money.hint.toString(), 2).let {
                if (TextUtils.isEmpty(it)) {
                    "0"
                } else {
                    it
                }
            }
        }.let {
if (it.endsWith(".")) {
                it.substring(0, it.length - 1)
            } else {
                it
            }
        }.replace(",", "")
        return amount
    }

    private fun setupKeyBoard() {
        keyBoardView.attachTo(et_transfer_money)
        // The opposite key is relabelled "=" and, below, replaces the typed expression with its
        // evaluated amount instead of saving.
        keyBoardView.setKeyText(R.id.opposite, "=")
        keyBoardView.setOnKeyClickListener(object : OnKeyClickListener {
            override fun onKeyClick(view: View): Boolean {
                when (view.id) {
                    // Returning true marks the key as handled. Other keys return false and are
                    // left to the key board view.
                    R.id.done -> {
                        saveAndFinish()
                        return true
                    }
                    R.id.opposite -> {
                        et_transfer_money.setText(getAmount())
                        et_transfer_money.setSelection(et_transfer_money.text.length)
                        return true
                    }
                    else -> return false
                }
            }
        })
    }

    /**
     * 保存交易记录成功之后，清除掉已经输入的内容
     */
    @Synchronized
    fun saveAndClear() {

        // The form is cleared only after a successful save, so rejected input stays for
        // correction.
        val saved = saveNote()
        if (saved) {
            clearForm()
        }
    }

    private fun clearForm() {
        // Dropping the note ids makes the next save create a fresh pair of notes instead of
        // overwriting the pair just saved.
        editNoteId = null
        otherNoteId = null
        et_transfer_remark.setText(null)
        et_transfer_money.setText(null)
        et_transfer_money.requestFocus()
        clearKeyboard()
    }

    @Synchronized
    private fun saveNote(): Boolean {

        // Checks run in this order, and each returns false after a toast, so nothing is written
        // for a missing or identical account, or a negative, too large or unparseable amount.
        if (inAccountId == null || outAccountId == null) {
            ToastUtils.showToastRes(R.string.please_choose_one_account)
            clearKeyboard()
            return false
        }
        if (inAccountId == outAccountId) {
            ToastUtils.showToastRes(R.string.transfer_out_and_in_can_not_be_same)
            return false
        }

        try {
            val amount = getAmount()
            // 未输入金额时按 0 处理
            val money = if (amount.isEmpty()) 0.0 else java.lang.Double.parseDouble(amount)
            if (money < 0) {
                ToastUtils.showToastRes(R.string.please_enter_the_non_negative_money)
                clearKeyboard()
                return false
            }
            // Amounts above ten billion are rejected.
            if (money > 10000000000L) {
                ToastUtils.showToastRes(R.string.money_num_to_large)
                return false
            }

            val dayStr = tv_transfer_time.text.toString()
            // 早于今天的日期记在当天最后一秒，否则使用当前时间
            val timeStr = if (dayStr < DateUtil.getToday()) "23:59:59" else DateUtil.getCurrentTime()
            val dateStr = "$dayStr $timeStr"
            val date = DateUtil.parseDate(dateStr, "yyyy-MM-dd HH:mm:ss")

            val changeAt = date.time
            val dao = AccountRepository.instance

            // When no stored note is found, a new note is built, keeping editNoteId as its id if
            // there was one.
            var outNote = dao.getBalanceChangeNote(editNoteId)
            if (outNote == null) {
                outNote = BalanceChangeNote()
                outNote.setId((if (editNoteId == null) IdGenerator.nextId() else editNoteId!!))
                outNote.setCreateAt(System.currentTimeMillis())
            }
            outNote.difference = -money
            // The new balance is the account's current balance plus the signed difference. For
            // example, a balance of 500 and a transfer of 120 gives 380 here, and a target balance
            // of 50 gives 170 for inNote.
            outNote.balance = dao.getPayAccountBalance(outAccountId!!) + outNote.difference
            outNote.changeAt = changeAt
            outNote.setPayAccountId(outAccountId!!)
            outNote.setOtherPayAccountId(inAccountId)
            val outId = outNote.id

            var inNote = dao.getBalanceChangeNote(otherNoteId)
            if (inNote == null) {
                inNote = BalanceChangeNote()
                inNote.setId(if (otherNoteId == null) IdGenerator.nextId() else otherNoteId!!)
                inNote.setCreateAt(System.currentTimeMillis())
            }
            inNote.difference = money
            inNote.balance = dao.getPayAccountBalance(inAccountId!!) + inNote.difference
            inNote.changeAt = changeAt
            inNote.setPayAccountId(inAccountId!!)
            inNote.setOtherPayAccountId(outAccountId)
            val inId = inNote.id

            // Each note points to the other only after both ids are known. onInitialized relies on
            // this link to find the partner when editing.
            outNote.setOtherBalanceChangeNoteId(inId)
            inNote.setOtherBalanceChangeNoteId(outId)

            val remark = et_transfer_remark.text.toString()
            // An empty remark leaves any remark a loaded note already had.
            if (!TextUtils.isEmpty(remark)) {
                inNote.setRemark(remark)
                outNote.setRemark(remark)
            }
            // Both notes are handed to the repository in one call.
            dao.saveBalanceChangeNotes(inNote, outNote)

            // Stored as the default pair that onInitialized preselects for the next new transfer.
            AppPrefs.setLastTransferAccountId(outAccountId, inAccountId)

            EventBusHelper.post(DataChangedEvent())
            EventBusHelper.post(BalanceChangedEvent())
            ToastUtils.showToastRes(R.string.save_success)
            return true
        } catch (e: NumberFormatException) {
            ToastUtils.showToastRes(R.string.please_input_the_correct_amount)
            clearKeyboard()
            return false
        }
    }

    /**
     * 保存成功之后，关闭当前界面
     */
    @Synchronized
    private fun saveAndFinish() {
        if (saveNote()) {
            // Ends the host activity only when the save went through.
            hostActivity.finish()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_transfer_out -> showAccountPicker(true)
            R.id.tv_transfer_in -> showAccountPicker(false)
            R.id.tv_transfer_time -> showDatePicker()
            R.id.btn_save -> saveAndFinish()
        }
    }

    /**
     * Calls show on keyBoardView when the view exists. Callers use it to bring the key board back
     * after a toast, picker or dialog.
     */
    private fun clearKeyboard() {
        keyBoardView?.show()
    }

    private fun showDatePicker() {
        val dialog = DateChooserDialog(nonNullContext)
        dialog.setTitle(getString(R.string.choose_date))
        // The dialog opens on the date currently shown, and an empty selection leaves that date
        // unchanged.
        dialog.setDate(tv_transfer_time.text.toString())
        dialog.setOnDateSelected { time ->
            if (!TextUtils.isEmpty(time)) {
                tv_transfer_time.text = time
            }
        }
        dialog.setOnDismissListener {
            clearKeyboard()
        }
        dialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
