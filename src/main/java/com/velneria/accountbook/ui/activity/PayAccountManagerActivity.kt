/*
 * Shows the pay accounts from AccountRepository and reloads them whenever the PAY_ACCOUNT or
 * BALANCE_CHANGE_NOTE tables change, through an observer bound to this activity. Dragging rewrites
 * every account's serial number from the list order and saves them all. load also fills the
 * included-total line and, while the tour flag is set, shows a guide on the add button. Adding
 * goes to AddPayAccountActivity, and tapping a row opens PayAccountDetailActivity.
 */
package com.velneria.accountbook.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.velneria.accountbook.adapter.PayAccountManagerAdapter
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.accountbook.base.BaseActivity
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.model.DatabaseEntity.PayAccount
import com.velneria.accountbook.ui.activity.add.AddPayAccountActivity
import com.velneria.accountbook.ui.activity.detail.PayAccountDetailActivity
import com.velneria.accountbook.util.MoneyFormatter
import com.velneria.chaojiwudi.R
import widget.guide.TapGuide

/**
 * The pay accounts with their balances and the total of those counted in the assets: drag to
 * order them, tap for the detail, add a new one.
 */
class PayAccountManagerActivity : BaseActivity() {
    private val adapter = PayAccountManagerAdapter()
    private var guide: TapGuide? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PayAccountManagerActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_pay_account_manager

    override fun onPostSetup() {
        super.onPostSetup()
        setToolbarTitleRes(R.string.label_pay_accounts)
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(themedContext)
        // The callback moves items inside the adapter, and enableDragItem hands the helper to the
        // adapter so its rows can start drags.
        val itemTouchHelper = ItemTouchHelper(ItemDragAndSwipeCallback(adapter))
        itemTouchHelper.attachToRecyclerView(list)
        adapter.enableDragItem(itemTouchHelper)
        adapter.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                // Dimmed while dragged; onItemDragEnd restores full opacity.
                viewHolder.itemView.alpha = 0.7f
            }

            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                viewHolder.itemView.alpha = 1f
                // The new order is the accounts' serial numbers, from 1.
                adapter.data.forEachIndexed { index, account -> account.serialNumber = index + 1 }
                // Every account is saved, not just the moved one, because a move shifts the
                // numbers of all rows between the two positions. Example: moving the third row to
                // the top gives serials 1, 2, 3 in the new order.
                AccountRepository.getInstance().savePayAccounts(adapter.data)
            }
        })
        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val account = adapter.getItem(position) as PayAccount
            // Rows come from the repository, so each should carry an id; a row without one makes
            // id!! throw.
            PayAccountDetailActivity.start(themedContext, account.id!!)
        })
        adapter.bindToRecyclerView(list)
        adapter.setEmptyView(R.layout.empty_universal, list)
        // The activity itself is the click listener, and onClick below handles btn_add.
        findViewById<View>(R.id.btn_add).setOnClickListener(this)
        // Any write to either table reruns load, including this screen's own drag saves, which
        // then reload the list in its saved order.
        AccountRepository.getInstance().listenTables("PAY_ACCOUNT", "BALANCE_CHANGE_NOTE")
            .observe(this, Observer { load() })
        load()
    }

    private fun load() {
        adapter.setNewData(AccountRepository.getInstance().getPayAccounts(true, true))
        // The total is read from the adapter after setNewData, so it matches the list just loaded.
        findViewById<TextView>(R.id.tv_all_balance).text =
            getString(R.string.label_included_total, MoneyFormatter.format(adapter.sumIncludedBalance()))
        // The guide == null check stops repeated loads from stacking a second guide; it stays
        // non-null after dismissal, so one activity instance shows the tour at most once.
        if (AppPrefs.isTourPayManager && guide == null) {
            val add = findViewById<View>(R.id.btn_add)
            // Posted so the button is laid out and has its bounds before the guide is shown on it.
            add.post {
                guide = TapGuide.with(this) {
                    tip {
                        text { getString(R.string.label_tour_pay_manager) }
                        gravity { android.view.Gravity.TOP }
                    }
                    focus {
                        borderColor { Color.WHITE }
                        clickListener {
                            View.OnClickListener {
                                // Dismissing and clearing the flag together keeps the guide from
                                // returning on later visits.
                                guide?.dismiss()
                                AppPrefs.isTourPayManager = false
                            }
                        }
                    }
                }
                guide?.show(add)
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.btn_add) {
            // A null id opens the form for a new account.
            AddPayAccountActivity.startActivity(themedContext, null)
        }
    }
}
