/*
 * Shows a bottom sheet that lists pay accounts from the repository, optionally followed by a
 * synthetic "none" item and a synthetic "add account" item. It reports the tapped item to the
 * listener and then closes itself. The three option fields are read only in onCreateView, so they
 * must be set before the sheet's view is created.
 */
package com.velneria.accountbook.ui.dialog

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velneria.accountbook.adapter.PayAccountAdapter
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.model.DatabaseEntity.PayAccount
import com.velneria.chaojiwudi.R

class PayAccountPickerSheet : BottomSheetDialogFragment() {
    interface OnAccountSelectedListener {
        // position：返回点击项是原始List中第几项，方便调用方操作原始List
        fun onAccountSelected(account: PayAccount, position: Int)
    }

    // 选择结果的回调接口
    var listener: OnAccountSelectedListener? = null

    // 是否显示“无”选项
    var showEmptyOption = false

    // 是否显示“新增资产账户”项
    var showAddOption = false

    // 是否包含不计入资产的账户
    var includeDisabled = true

    /**
     * Extra items are appended after the queried accounts, so a real account keeps the index it
     * had in the query result. For example, with three accounts and both options on, position 3 is
     * the "none" item and position 4 is the add item.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_select_pay_account, container, false)
        val rvList = view.findViewById<RecyclerView>(R.id.list)
        // LayoutManager
        rvList.layoutManager = LinearLayoutManager(view.context)
        // Adapter
        val listData = AccountRepository.getInstance().queryPayAccounts(includeDisabled, false)
                .toMutableList()
        if (showEmptyOption) {
            // “无”选项
            val nonePayAccount: PayAccount = PayAccount.getEmptyPayAccount()
            listData.add(nonePayAccount)
        }
        if (showAddOption) {
            // 虚构的特殊项：“新增资产账户”，它的id为-2
            val addPayAccount = PayAccount()
            // The listener receives this object like any other item, so callers tell it apart from
            // real accounts by this id.
            addPayAccount.id = -2L
            addPayAccount.name = view.context.getString(R.string.add_pay_account)
            addPayAccount.remark = view.context.getString(R.string.bottom_sheet_add_pay_account_tip)
            listData.add(addPayAccount)
        }
        val adapter = PayAccountAdapter(listData)
        rvList.adapter = adapter
        // Item点击事件
        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, _, position ->
            if (listener != null) {
                val res = baseQuickAdapter.getData()[position] as PayAccount
                listener!!.onAccountSelected(res, position)
            }
            // 延迟200ms再关闭
            Handler().postDelayed({
                // The sheet may have been removed from its host during the 200 ms delay; this
                // check skips dismiss in that case.
                if (isAdded && !isDetached) {
                    dismiss()
                }
            }, 200)
        })
        // 设置窗口动画
        if (dialog != null) {
            // Window animations are applied to the sheet's dialog window only when both the dialog
            // and its window exist.
            val window = dialog!!.window
            window?.setWindowAnimations(R.style.ccb_keyboard_style)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
