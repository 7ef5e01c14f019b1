/*
 * Fragment form for creating a new account record or editing an existing one. It has a category
 * grid, an amount field driven by a calculator keyboard, and pickers for date, income/expense
 * type, pay account and remark. onInitialized builds the category list and keyboard, then either
 * fills the form from the record whose id comes in the arguments or restores the last used
 * category and pay account from AppPrefs. The mutable fields carry the form state between those UI
 * callbacks and saveRecord. saveRecord checks the form, writes the record and its balance change
 * note in one repository transaction and posts change events; saveAndClose and saveAndReset decide
 * what happens to the screen afterwards.
 */
package com.velneria.accountbook.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lihb.library.KeyBoardView
import com.lihb.library.OnKeyClickListener
import com.lihb.library.calculator.AmountCalculator
import com.velneria.accountbook.adapter.CategorySelectAdapter
import com.velneria.accountbook.base.BaseFragment
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.event.BalanceChangedEvent
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.event.RecordChangedEvent
import com.velneria.accountbook.event.RecordDataChangedEvent
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote
import com.velneria.accountbook.model.DatabaseEntity.Category
import com.velneria.accountbook.model.DatabaseEntity.PayAccount
import com.velneria.accountbook.model.DatabaseEntity.Record
import com.velneria.accountbook.ui.activity.add.AddCategoryActivity
import com.velneria.accountbook.ui.activity.add.AddPayAccountActivity
import com.velneria.accountbook.ui.dialog.PayAccountPickerSheet
import com.velneria.accountbook.ui.dialog.RemarkInputWindow
import com.velneria.accountbook.ui.dialog.picker.date.DateChooserDialog
import com.velneria.accountbook.util.DateUtil
import com.velneria.accountbook.util.IdGenerator
import com.velneria.accountbook.util.MoneyFormatter
import com.velneria.accountbook.util.ThemeUtils
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.chaojiwudi.R
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import widget.guide.TapGuide

/**
 * 添加或者修改一条记录的填写Fragment
 */
class AddRecordFragment : BaseFragment() {
    /**
     * -1 marks a new record; saveRecord keeps a non-negative id so an edit overwrites the same
     * record, otherwise it asks IdGenerator for a new one.
     */
    private var recordId = -1L
    /**
     * null means no pay account; the record is then saved without one and AppPrefs stores -1 for
     * it.
     */
    private var payAccountId: Long? = null
    /**
     * Id of the balance change note linked to the record being edited; null makes saveRecord build
     * a new note.
     */
    private var balanceChangeNoteId: Long? = null
    /**
     * Empty until a save needs it, when saveRecord stamps the current time; edits keep the
     * record's original time.
     */
    private var createTime = ""
    private var remark: String? = null
    /**
     * Set by fillFromRecord; while true, category clicks do not overwrite type and pay account
     * with category defaults, and an empty amount field falls back to the old amount shown in the
     * hint.
     */
    private var editing = false
    /**
     * 分类ID, -2 表示未指定, 默认选中第一个分类
     */
    private var categoryId = -2L
    /**
     * Selection state lives in the adapter; selectedCategoryId reads it back when saving.
     */
    private val categoryAdapter = CategorySelectAdapter()
    /**
     * Non-null only while the tap guide is on screen; showGuide and releaseGuide use it so guides
     * never stack.
     */
    private var guide: TapGuide? = null
/**
 * Created on first use, when the context is available; its action stores the chosen remark, shows
 * it in the remark label (or the placeholder text when empty) and brings the keyboard back.
 */
private val remarkDialog: RemarkInputWindow by lazy {
RemarkInputWindow.Companion.create(nonNullContext, AppPrefs.isCompatRemarkDialog).apply {
            setAction {
                this@AddRecordFragment.remark = it
                val textView = this@AddRecordFragment.requireView().findViewById<TextView>(R.id.tv_remark)
                if (!TextUtils.isEmpty(it)) {
                    textView.text = it
                } else {
                    textView.setText(R.string.write_remark)
                }
                collapseKeyboard()
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_add_record

    /**
     * Sets up views in a fixed order: category grid, today's date as default, keyboard, then form
     * values, then click listeners that route to onClick.
     */
    override fun onInitialized() {
        super.onInitialized()
        val categoryRecyclerView = requireView().findViewById<RecyclerView>(R.id.category_list)
        categoryRecyclerView.layoutManager = GridLayoutManager(nonNullContext, 5)
        setupCategoryList()
        categoryRecyclerView.adapter = categoryAdapter
        categoryRecyclerView.itemAnimator = null

        requireView().findViewById<TextView>(R.id.create_date).text = DateUtil.getToday()
        setupKeyboard()

        // A recordId argument that matches a stored record switches the form into edit mode; a
        // missing argument or unknown id leaves it as a new record.
        val polishedRecord =
            arguments?.let {
                val recordId = it.getLong("recordId", -1L)
                AccountRepository.instance.findRecord(recordId)
            }
        if (null != polishedRecord) {
            fillFromRecord(polishedRecord)
        } else {
            // New record: restore the last category and pay account from AppPrefs.
            val dao = AccountRepository.instance
            categoryId = AppPrefs.getLastCategoryId()
            val lastPayAccountId = AppPrefs.getLastPayAccountId()
            val payAccount = requireView().findViewById<TextView>(R.id.pay_account)
            // Labelled block so each branch can stop early once payAccountId and its label are
            // set.
            run selectPayAccount@{
                val payAccounts =
                    if (lastPayAccountId < -1) {
                        dao.findPayAccounts(true, false)
                    } else {
                        val lastUsedPayAccount = dao.findPayAccount(lastPayAccountId)
                        if (null != lastUsedPayAccount) {
                            // 上次使用支付账户正常
                            this.payAccountId = lastUsedPayAccount.id
                            payAccount.text = lastUsedPayAccount.name
                            return@selectPayAccount
                        } else if (lastPayAccountId == -1L) {
                            // 上一次使用的支付账户是空  这次也默认空
                            this.payAccountId = null
                            payAccount.setText(R.string.empty_pay_account)
                            return@selectPayAccount
                        } else {
                            dao.findPayAccounts(true, false)
                        }
                    }
                // With no accounts at all the form shows the empty pay account text, which
                // saveRecord accepts as a deliberate choice.
                if (payAccounts.isEmpty()) {
                    this.payAccountId = null
                    payAccount.setText(R.string.empty_pay_account)
                    return@selectPayAccount
                }
                payAccountId = payAccounts[0].id
                payAccount.text = payAccounts[0].name
            }
        }

        requireView().findViewById<TextView>(R.id.out_or_in).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.create_date).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.pay_account).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_remark).setOnClickListener(this)
    }

    /**
     * Binds the keyboard to the money field and handles its special keys; the opposite key toggles
     * whether the record counts toward the budget, shown by its selected state and label.
     */
    private fun setupKeyboard() {
        val keyBoardView = requireView().findViewById<KeyBoardView>(R.id.keyBoardView)
        keyBoardView.attachTo(requireView().findViewById<EditText>(R.id.money))
        keyBoardView.setKeyText(
            R.id.opposite,
            R.string.include_budget
        )
        keyBoardView.setOnKeyClickListener(object : OnKeyClickListener {
            override fun onKeyClick(view: View): Boolean {
                when (view.id) {
                    // Done saves and finishes the host activity on success.
                    R.id.done -> {
                        saveAndClose()
                    }
                    // Selected means the record is excluded from the budget; saveRecord reads this
                    // same selected flag into exceptBudget.
                    R.id.opposite -> {
                        view.isSelected = !view.isSelected
                        requireView().findViewById<KeyBoardView>(R.id.keyBoardView).apply keyBoardView@{
                            if (view.isSelected) {
                                this@keyBoardView.setKeyText(
                                    R.id.opposite,
                                    R.string.except_budget
                                )
                            } else {
                                this@keyBoardView.setKeyText(
                                    R.id.opposite,
                                    R.string.include_budget
                                )
                            }
                        }
                    }
                    else -> {
                        // When editing, the old amount is only the hint. If the field is still
                        // empty, an operator or delete key first copies the hint into the text so
                        // the key acts on the old amount, while the decimal key puts the
                        // calculated hint value there instead. The cursor moves to the end in both
                        // cases.
                        if (editing) {
                            val text =
                                requireView().findViewById<EditText>(R.id.money).text
                            if (text.isNullOrEmpty()) {
                                if (arrayOf(
                                        R.id.divide,
                                        R.id.multiply,
                                        R.id.subtract,
                                        R.id.add,
                                        R.id.delete
                                    ).contains(view.id)
                                ) {
                                    requireView().findViewById<EditText>(R.id.money).setText(
                                        requireView().findViewById<EditText>(R.id.money).hint
                                    )
                                    requireView().findViewById<EditText>(R.id.money)
                                        .setSelection(requireView().findViewById<EditText>(R.id.money).text.length)
                                } else if (view.id == R.id.decimal) {
                                    requireView().findViewById<EditText>(R.id.money).setText(
                                        AmountCalculator.calculate(requireView().findViewById<EditText>(R.id.money).hint.toString())
                                    )
                                    requireView().findViewById<EditText>(R.id.money)
                                        .setSelection(requireView().findViewById<EditText>(R.id.money).text.length)
                                }
                            }
                        }
                        // Done and opposite report true; every other key reports false.
                        return false
                    }
                }
                return true
            }
        })
        // Touching the category grid hides the keyboard if it is shown; returning false leaves the
        // touch to the list so it still scrolls and takes clicks.
        requireView().findViewById<RecyclerView>(R.id.category_list).setOnTouchListener { _, _ ->
            requireView().findViewById<KeyBoardView>(R.id.keyBoardView).apply {
                if (isShowing()) {
                    hide()
                }
            }
            false
        }
    }

    /**
     * Loads an existing record into the form and marks it as editing. The !! calls require id,
     * category, money, type, date, time and pay account to be present, or this throws.
     */
    private fun fillFromRecord(record: Record) {
        editing = true
        this.recordId = record.id!!
        val categoryId = record.categoryId!!
        val money = record.money!!
        this.balanceChangeNoteId = record.balanceChangeNoteId
        val outOrIn = record.outOrIn!!
        val createDate = record.createDate!!
        val createTime = record.createTime!!
        this.createTime = createTime
        val remark = record.remark
        // The old amount goes into the hint, not the text, so amountText falls back to it when the
        // user types nothing.
        with(requireView().findViewById<EditText>(R.id.money)) {
            hint = MoneyFormatter.format(money, false)
            setSelection(text.length)
        }
        val payAccount = record.payAccount
        payAccount!!
        payAccountId = payAccount.id
        requireView().findViewById<TextView>(R.id.pay_account).text = payAccount.name
        requireView().findViewById<TextView>(R.id.create_date).text = createDate
        val textView = requireView().findViewById<TextView>(R.id.out_or_in)
        // outOrIn 1 shows expense and 0 shows income; any other value leaves the label as laid
        // out.
        if (outOrIn == 1) {
            textView.text = getString(R.string.type_out)
        } else if (outOrIn == 0) {
            textView.text = getString(R.string.type_in)
        }
        if (remark != null) {
            requireView().findViewById<TextView>(R.id.tv_remark).text = remark
        }
        // Records without a category fall back to Category.unknow() for the title and color.
        val category = record.categorySimple ?: Category.unknow()
        requireView().findViewById<TextView>(R.id.money_title).text = category.categoryName
        if (AppPrefs.isColorful) {
            requireView().findViewById<LinearLayout>(R.id.ll_money)
                .setBackgroundColor(category.categoryColor!!)
        }
        // The categories observer selects the list item whose id matches this field.
        this.categoryId = categoryId
        this.remark = remark
        remarkDialog.setRemarkText(this.remark)
        val keyBoardView = requireView().findViewById<KeyBoardView>(R.id.keyBoardView)
        with(keyBoardView) {
            if (record.isIncludeBudget) {
                setKeyText(
                    R.id.opposite,
                    R.string.include_budget
                )
            } else {
                setKeyText(
                    R.id.opposite,
                    R.string.except_budget
                )
            }
        }
        // Selected state is the inverse of isIncludeBudget, matching the opposite key's meaning in
        // setupKeyboard.
        val oppositeButton = keyBoardView.findViewById<View>(R.id.opposite)
        oppositeButton.isSelected = !record.isIncludeBudget
    }

    /**
     * Adds an "add more" footer that opens AddCategoryActivity with request code 36, and observes
     * the repository categories to refill the adapter.
     */
    private fun setupCategoryList() {
        val footView =
            LayoutInflater.from(nonNullContext).inflate(
                R.layout.item_category_list,
                requireView().findViewById<RecyclerView>(R.id.category_list),
                false
            )
        val imageView = footView.findViewById<ImageView>(R.id.category_icon)
        val textView = footView.findViewById<TextView>(R.id.category_title)
        imageView.setImageResource(android.R.drawable.ic_menu_add)
        textView.setText(R.string.add_more)
        footView.setOnClickListener {
            AddCategoryActivity.startForResult(
                this,
                36,
                null
            )
        }
        categoryAdapter.apply {
            addFooterView(footView)
            isFooterViewAsFlow = true
            // Clicking a category selects it; if the keyboard is hidden it is shown first.
            setOnItemClickListener { _, _, position ->
                if (!requireView().findViewById<KeyBoardView>(R.id.keyBoardView).isShowing()) {
                    collapseKeyboard()
                }
                selectCategory(position)
            }
setSelectMode(0)
        }

        // Each emitted list replaces the adapter data, then selects the first item when categoryId
        // is still -2, or else the item whose id equals categoryId. Once selectCategory sets
        // categoryId from the first item, later emissions match by id instead.
        AccountRepository.instance.getCategories().observe(this, Observer {
            categoryAdapter.setNewData(it)
            it?.apply {
                forEachIndexed { index, category ->
                    if (categoryId == -2L && index == 0) {
                        selectCategory(index)
                        return@forEachIndexed
                    }
                    category.categoryId?.let {
                        if (it == categoryId) {
                            selectCategory(index)
                        }
                    }
                }
            }
        })
    }

    /**
     * Saves and, only on success, clears the form for the next record while keeping category,
     * type, pay account and date.
     */
    @Synchronized
    fun saveAndReset() {
        if (saveRecord()) {
            resetForm()
        }
    }

    /**
     * Resets the fields that tie the form to one record: recordId -1 and a null note id make the
     * next save create a new record and note, and an empty createTime makes it stamp a new time.
     */
    private fun resetForm() {
        editing = false
        this.remark = null
        remarkDialog.setRemarkText(null)
        recordId = -1L
        balanceChangeNoteId = null
        with(requireView().findViewById<EditText>(R.id.money)) {
            setText(null)
            setHint(R.string._0_00)
        }
        requireView().findViewById<TextView>(R.id.tv_remark)
            .setText(R.string.write_remark)
        requireView().findViewById<EditText>(R.id.money).requestFocus()
        createTime = ""
        collapseKeyboard()
    }

    /**
     * Returns false after a toast on any failed check, with nothing written; returns true once the
     * transaction block has run.
     */
    private fun saveRecord(): Boolean {
        synchronized(this) {
            val dao = AccountRepository.instance
            val payAccount = dao.findPayAccount(payAccountId)
            // -1 unless exactly one category is selected, so none and several are both rejected
            // here.
            val categoryId = selectedCategoryId
            if (categoryId < 0) {
                app.util.ToastUtils.showToastRes(R.string.please_choose_the_right_category)
                return false
            }
            // A null account is accepted only when the label still shows the empty pay account
            // text; any other label means the chosen account could not be found.
            if (null == payAccount) {
                // 检查是否真的没有支付账户
                val payAccountText =
                    requireView().findViewById<TextView>(R.id.pay_account)
                if (payAccountText.text.toString() != getString(R.string.empty_pay_account)) {
                    app.util.ToastUtils.showToastRes(R.string.please_choose_the_right_pay_account)
                    return false
                }
            }
            // Evaluates the typed expression, or the hint when the field is blank.
            val amount = amountText
            val amountNum = try {
                amount.toDouble()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                app.util.ToastUtils.showToastRes(R.string.please_enter_the_right_num)
                collapseKeyboard()
                return false
            }
            // Upper bound of 10,000,000,000.
            if (amountNum > 10000000000L /*100亿*/) {
                app.util.ToastUtils.showToastRes(R.string.money_num_to_large)
                return false
            }

            val newRecord = Record()
            // Editing keeps the same id so the save overwrites the record; new records get a
            // generated id.
            newRecord.id = if (this.recordId >= 0) this.recordId else IdGenerator.nextId()
            // Stored as 1 only when the type label equals the R.string.out text, and 0 otherwise.
            val outOrIn =
                (if (requireView().findViewById<TextView>(R.id.out_or_in).text.toString() == getString(R.string.out)) 1 else 0)
            newRecord.payAccountId = payAccountId
            // -1 is turned into null so no account id is stored.
            if (newRecord.payAccountId == -1L) {
                newRecord.payAccountId = null
            }
            newRecord.money = amountNum
            newRecord.createDate =
                requireView().findViewById<TextView>(R.id.create_date).text.toString()
            if (TextUtils.isEmpty(createTime)) {
                createTime = DateUtil.getTimeNow()
            }
            newRecord.createTime = createTime
            newRecord.outOrIn = outOrIn
            newRecord.categoryId = categoryId
            if (!TextUtils.isEmpty(remark)) {
                newRecord.remark = remark
            }
            newRecord.exceptBudget =
                requireView().findViewById<KeyBoardView>(R.id.keyBoardView)
                    .findViewById<View>(R.id.opposite).isSelected

            // Reuses the note linked to this record when one exists, else makes a new note tied to
            // the record id.
            val oldBalanceChangedNote =
                dao.findBalanceChangeNote(balanceChangeNoteId) ?: BalanceChangeNote().apply {
                    id = IdGenerator.nextId()
                    recordId = newRecord.id
                    createAt = System.currentTimeMillis()
                }
            // Old signed change, read before it is overwritten so it can be backed out of the
            // balance.
            val difference = oldBalanceChangedNote.difference
            // Expense stores the negated amount and income the amount itself, whatever the sign:
            // 30 as expense gives -30, and -30 as income also gives -30.
            if (amountNum < 0) {
                if (outOrIn == 1) {
                    oldBalanceChangedNote.difference = -amountNum
                } else {
                    oldBalanceChangedNote.difference = amountNum
                }
            } else {
                if (outOrIn == 1) {
                    oldBalanceChangedNote.difference = -amountNum
                } else {
                    oldBalanceChangedNote.difference = amountNum
                }
            }
            // Dates are compared as strings; a past date places the change at 23:59:59 of that
            // day, while today or later uses the record's time.
            var changeTime =
                if (newRecord.createDate.toString() < DateUtil.getToday()) "23:59:59" else newRecord.createTime
            val changeDate =
                DateUtil.parseDate(newRecord.createDate + " " + changeTime, "yyyy-MM-dd HH:mm:ss")
            oldBalanceChangedNote.changeAt = changeDate.time
            // New balance = current balance - old difference + new difference. Example: balance 90
            // after an old expense of 10 (difference -10), edited to an expense of 25: 90 - (-10)
            // + (-25) = 75.
            if (null != payAccountId) {
                oldBalanceChangedNote.payAccountId = payAccountId!!
                val oldBalance = dao.getBalance(payAccountId!!)
                val originalBalance = oldBalance - difference
                oldBalanceChangedNote.balance =
                    originalBalance + oldBalanceChangedNote.difference
            } else {
                oldBalanceChangedNote.payAccountId = -1L
                oldBalanceChangedNote.balance =
                    oldBalanceChangedNote.difference - difference
            }
            // Note, record, AppPrefs updates, events and the toast all run inside the repository
            // transaction block.
            dao.runInTransaction {
                // 修改余额变动记录
                if (payAccountId != null || AppPrefs.isShowTransferOnHome) {
                    val newBalanceChangeNoteId =
                        dao.saveBalanceChangeNote(oldBalanceChangedNote)
                    // Keeping the saved note id makes a later save from this same form update that
                    // note rather than create another.
                    balanceChangeNoteId = newBalanceChangeNoteId
                    newRecord.balanceChangeNoteId = newBalanceChangeNoteId
                } else {
                    if (!AppPrefs.isShowTransferOnHome) {
                        dao.deleteBalanceChangeNote(
                            oldBalanceChangedNote.id
                        )
                        newRecord.balanceChangeNoteId = null
                    }
                }
                dao.saveRecord(newRecord)
                // Stored as -1 when there is no account, matching the -1 check in onInitialized.
                AppPrefs.setLastPayAccountId(payAccountId ?: -1L)
                AppPrefs.setLastCategoryId(categoryId)
                EventBusHelper.post(RecordChangedEvent())
                EventBusHelper.post(RecordDataChangedEvent())
                EventBusHelper.post(BalanceChangedEvent())
                app.util.ToastUtils.showToastRes(R.string.save_success)
            }
            return true
        }
    }

    /**
     * Finishes the host activity only when the save succeeded.
     */
    @Synchronized
    private fun saveAndClose() {
        if (saveRecord()) {
            hostActivity.finish()
        }
    }

    /**
     * Only an OK result with data for request 36 (the add category footer) is used; the returned
     * id becomes categoryId, or the current one stays when the extra is missing, and the
     * categories observer selects the matching item.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        data ?: return
        if (requestCode == 36) {
            categoryId = data.getLongExtra("CATEGORY_ID", categoryId)
        }
    }

    /**
     * Removes the guide and turns off the add record tour flag so onResume does not show it again.
     */
    @Synchronized
    private fun releaseGuide() {
        guide?.dismiss()
        guide = null
        AppPrefs.isTourAddRecord = false
    }

    /**
     * Every clickable header control dismisses the tour guide.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.out_or_in -> {
                releaseGuide()
                val textView = requireView().findViewById<TextView>(R.id.out_or_in)
                // Flips between the expense and income labels.
                val isOut = getString(R.string.type_out) == textView.text.toString()
                if (isOut) {
                    textView.text = getString(R.string.type_in)
                } else {
                    textView.text = getString(R.string.type_out)
                }
                collapseKeyboard()
            }
            R.id.create_date -> {
                val dialog = DateChooserDialog(nonNullContext)
                dialog.setTitle(getString(R.string.choose_date))
                // The dialog opens on the shown date; an empty selection leaves the label
                // unchanged.
                dialog.setDate(requireView().findViewById<TextView>(R.id.create_date).text.toString())
                dialog.setOnDateSelected { date ->
                    if (!TextUtils.isEmpty(date)) {
                        requireView().findViewById<TextView>(R.id.create_date).text =
                            date
                    }
                }
                dialog.setOnDismiss {
                    collapseKeyboard()
                }
                dialog.show()
                releaseGuide()
            }
            R.id.pay_account -> {
                releaseGuide()
                // Reuses a sheet already registered under this class's simple name, or else
                // creates one with the add and empty options; the isAdded check keeps one sheet
                // from being shown twice.
                val payAccountPickerSheet =
                    childFragmentManager.findFragmentByTag(AddRecordFragment::class.java.simpleName)
                        ?.let {
                            it as PayAccountPickerSheet
                        } ?: run {
                        PayAccountPickerSheet().apply {
listener = (object : PayAccountPickerSheet.OnAccountSelectedListener {
                                override fun onAccountSelected(payAccount: PayAccount, position: Int) {
                                    // The add entry opens AddPayAccountActivity and leaves the
                                    // current selection; any other entry becomes the record's pay
                                    // account.
                                    if (PayAccount.isSheetAddAction(payAccount)) {
                                        AddPayAccountActivity.startActivity(this@AddRecordFragment.nonNullContext, null)
                                    } else {
                                        this@AddRecordFragment.payAccountId = payAccount.id
                                        this@AddRecordFragment.requireView().findViewById<TextView>(R.id.pay_account).text =
                                            payAccount.name
                                    }
                                    collapseKeyboard()
                                }
                            })
                            showAddOption = true
                            showEmptyOption = true
                        }
                    }
                if (!payAccountPickerSheet.isAdded) {
                    payAccountPickerSheet.show(
                        childFragmentManager,
                        AddRecordFragment::class.java.simpleName
                    )
                }
            }
            R.id.tv_remark -> {
                releaseGuide()
                // Shows the dialog with the current remark, then loads the remarks for the
                // selected category on the io scheduler and hands them over on the main thread.
                // AutoDispose ties the subscription to this fragment's lifecycle, and on error the
                // dialog gets null.
                remarkDialog.setRemarkText(remark)
                remarkDialog.show(hostActivity)
                AccountRepository.instance.getRemarks(selectedCategoryId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
.`as`(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(
                        {
                            remarkDialog.setRemarks(it)
                        },
                        {
                            it.printStackTrace()
                            remarkDialog.setRemarks(null)
                        })

                requireView().findViewById<KeyBoardView>(R.id.keyBoardView).apply {
                    hide()
                }
            }
        }
    }

    /**
     * -1 unless the adapter has exactly one selected category, in which case that category's id.
     */
    private val selectedCategoryId: Long
        get() {
            val categories = categoryAdapter.selectedCategories

            var selectCategoryId = -1L
            if (categories.size in 1..1) {
                selectCategoryId = categories[0].categoryId!!
            }
            return selectCategoryId
        }

    /**
     * Amount as a plain number string for saveRecord: evaluates the field text, or the hint when
     * the text is blank (an empty hint result becomes "0"), drops a trailing "." and removes
     * commas, so "1,234.5" becomes "1234.5".
     */
    private val amountText: String
        get() {
            val editText = requireView().findViewById<EditText>(R.id.money)
            var result = editText.text.toString()
            if (result.isNotBlank()) {
                result = AmountCalculator.calculate(result, 2)
            } else {
                result = AmountCalculator.calculate(editText.hint.toString(), 2)
                if (TextUtils.isEmpty(result)) {
                    result = "0"
                }
            }
            if (result.endsWith(".")) {
                result = result.substring(0, result.length - 1)
            }
            return result.replace(",", "")
        }

    /**
     * Returns early if a guide is already showing or the fragment is not added; otherwise builds a
     * bouncing tip on the header_keyboard layout whose focus click calls releaseGuide.
     */
    @Synchronized
    private fun showGuide() {
        if (null != guide || !isAdded) {
            return
        }
        val colorEdge = ContextCompat.getColor(nonNullContext, R.color.text_secondary)
        val colorRHyperText = ThemeUtils.getThemeColor(nonNullContext, R.attr.colorAccent)
        val colorRMessageText =
            ContextCompat.getColor(nonNullContext, R.color.text_primary_dark)
        val newGuide = TapGuide.with(requireActivity()) {
            tip {
                text {
                    getString(R.string.click_modify_more_Information)
                }
                textColor {
                    colorRMessageText
                }
                backgroundColor {
                    colorRHyperText
                }
                enabled {
                    true
                }
                gravity {
                    Gravity.TOP
                }
                enterAnimation {
                    // Slides in from 200 pixels below, bouncing over 600 ms and holding the end
                    // position.
                    TranslateAnimation(0f, 0f, 200f, 0f).apply {
                        duration = 600
                        fillAfter = true
                        interpolator = BounceInterpolator()
                    }
                }
                this@with.focus {
                    padding {
                        0
                    }
                    shape {
                        widget.guide.FocusConfig.Shape.ROUNDED_RECTANGLE
                    }
                    borderColor {
                        colorEdge
                    }
                    clickListener {
                        View.OnClickListener {
                            releaseGuide()
                        }
                    }
                }
            }
        }
        newGuide.show(requireView().findViewById<ConstraintLayout>(R.id.header_keyboard))
        guide = newGuide
    }

    /**
     * Plays anim_strong_tip with a bounce to draw attention to a value a category just changed.
     */
    private fun bounceView(view: View) {
        val anim = AnimationUtils.loadAnimation(nonNullContext, R.anim.anim_strong_tip)
        anim.interpolator = BounceInterpolator()
        view.startAnimation(anim)
    }

    /**
     * For new records only, copies the category's default type (0 income, 1 expense, other values
     * ignored) and its default pay account into the form, bouncing each label that actually
     * changes.
     */
    private fun applyCategoryDefaults(category: Category) {
        if (editing) {
            return
        }
        val newType = when (category.defPayType) {
            0 -> getString(R.string.type_in)
            1 -> getString(R.string.type_out)
            else -> null
        }
        val outOrInView = requireView().findViewById<TextView>(R.id.out_or_in)
        if (newType != null && newType != outOrInView.text.toString()) {
            outOrInView.text = newType
            bounceView(outOrInView)
        }
        val dao = AccountRepository.instance
        val account = dao.findPayAccount(category.defPayAccountId)
        if (account != null && payAccountId != account.id) {
            payAccountId = account.id
            val payAccountView = requireView().findViewById<TextView>(R.id.pay_account)
            payAccountView.text = account.name
            bounceView(payAccountView)
        }
    }

    /**
     * Does nothing when the adapter has no data; otherwise updates categoryId, defaults and title,
     * sets the money area colors when AppPrefs.isColorful, then toggles the adapter selection and
     * shows the keyboard.
     */
    private fun selectCategory(position: Int) {
        val data = categoryAdapter.getData()
        if (data.size < 1) {
            return
        }
        val entity = data[position]
        categoryId = entity.categoryId!!
        applyCategoryDefaults(entity)
        requireView().findViewById<TextView>(R.id.money_title).text = entity.categoryName
        if (AppPrefs.isColorful) {
            requireView().findViewById<LinearLayout>(R.id.ll_money).setBackgroundColor(entity.categoryColor!!)
            requireView().findViewById<TextView>(R.id.money_title).setTextColor(
                ContextCompat.getColor(
                    nonNullContext,
                    R.color.text_primary_dark
                )
            )
            requireView().findViewById<EditText>(R.id.money).setHintTextColor(
                ContextCompat.getColor(
                    nonNullContext,
                    R.color.text_disable_or_hint_dark
                )
            )
            requireView().findViewById<EditText>(R.id.money).setTextColor(
                ContextCompat.getColor(
                    nonNullContext,
                    R.color.text_primary_dark
                )
            )
        }
        categoryAdapter.toggleSelection(position)
        collapseKeyboard()
    }

    /**
     * Shows the keyboard view; called after most pickers and selections so typing can go on.
     */
    private fun collapseKeyboard() {
        requireView().findViewById<KeyBoardView>(R.id.keyBoardView).show()
    }

    /**
     * Schedules the tour guide 150 ms after resume, only while visible, added and with the tour
     * flag still on; showGuide checks isAdded again because the fragment may detach during the
     * delay.
     */
    override fun onResume() {
        super.onResume()
        if (userVisibleHint && isAdded && AppPrefs.isTourAddRecord) {
            Handler().postDelayed({ showGuide() }, 150)
        }
    }
}
