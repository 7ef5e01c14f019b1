/*
 * Builds the user-centre screen, showing record, category and pay-account counts, the budget
 * balance, the month start day, and the local nickname and avatar. onInitialized fits the toolbar
 * below the status bar, registers with EventBusHelper, starts the LiveData observers and sends
 * every tappable view to onClick. onClick dispatches by view id to other screens, a bottom sheet,
 * or the chain of delete-all dialogs. The onEventMainThread handlers refresh parts of the screen
 * when events are posted elsewhere. A tap guide over the count row appears from setUserVisibleHint
 * while AppPrefs.isTourUserCentre is set, and dismissing it clears that flag.
 */
package com.velneria.accountbook.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.util.ScreenUtils
import app.util.ToastUtils
import com.velneria.accountbook.MainActivity
import com.velneria.accountbook.base.BaseFragment
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.event.BalanceChangedEvent
import com.velneria.accountbook.event.DataChangedEvent
import com.velneria.accountbook.event.UserDataChangedEvent
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.event.MonthStartChangedEvent
import com.velneria.accountbook.event.RecordDataChangedEvent
import com.velneria.accountbook.ui.activity.AutoBackupHistoryActivity
import com.velneria.accountbook.ui.activity.BudgetHistoryActivity
import com.velneria.accountbook.ui.activity.CategoryManagerActivity
import com.velneria.accountbook.ui.activity.PayAccountManagerActivity
import com.velneria.accountbook.ui.activity.SearchActivity
import com.velneria.accountbook.ui.activity.UserInfoActivity
import com.velneria.accountbook.ui.dialog.ExportAndImportSheet
import com.velneria.accountbook.ui.dialog.FirstDaySettingDialog
import com.velneria.accountbook.util.ThemeUtils
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.baseblock.util.image.ImageLoader
import com.velneria.chaojiwudi.R
import kotlinx.android.synthetic.main.fragment_user_centre.*
import widget.guide.FocusConfig
import widget.guide.TapGuide

/**
 * 我的.
 */

class UserCentreFragment : BaseFragment() {

    /**
     * Holds the guide now on screen. A non-null value means one is showing, which is how
     * showTapGuide avoids stacking a second guide.
     */
    private var tapGuide: TapGuide? = null

    override fun getLayoutId(): Int = R.layout.fragment_user_centre

    @SuppressLint("ObsoleteSdkInt")
    override fun onInitialized() {
        super.onInitialized()

        // 在沉浸式UI模式下，状态栏可能会挡着一部分顶部区域，设置一个空白矩形区域
        // 当处在多窗口模式下时，不需要设置空白区域
        val activity: Activity? = hostActivity
        // On API 24 and up, the margin is applied only outside multi-window mode. On 16 to 23, it
        // is always applied. Below 16, the toolbar is left unchanged. For example, API 28 in split
        // screen gets no margin here.
        if ((Build.VERSION.SDK_INT >= 24 && activity != null && !activity.isInMultiWindowMode)
                || Build.VERSION.SDK_INT in 16..23) {
            val statusHeight: Int = ScreenUtils.getStatusBarHeight(nonNullContext)
            (toolbar.layoutParams as ViewGroup.MarginLayoutParams).topMargin = statusHeight
            // Assigning the params back to the view makes it request a new layout, so the edited
            // top margin takes effect.
            toolbar.layoutParams = toolbar.layoutParams
        }

        // Registration lets the onEventMainThread handlers below receive posted events.
        EventBusHelper.register(this)

        toolbar.setTitle(R.string.user_centre)
        (hostActivity as MainActivity).createDrawerToggle(toolbar)

        val appData: AccountRepository = AccountRepository.instance
        // Each observer is bound to this fragment's lifecycle. The synthetic view is read into a
        // nullable variable, so an update that arrives while the view is unavailable is skipped
        // instead of throwing.
        appData.recordCount().observe(this, Observer<Long> { total ->
            val textView: TextView? = tv_record_sum
            textView?.run {
                text = total.toString()
            }
        })

        appData.categoryCount().observe(this, Observer<Int> { total ->
            val textView: TextView? = tv_category_sum
            textView?.run {
                text = total.toString()
            }
        })

        appData.payAccountCount().observe(this, Observer<Int> { total ->
            val textView: TextView? = tv_pay_account_sum
            textView?.run {
                text = total.toString()
            }
        })

        loadUserInfo()

        // Set once here. After that, only the BalanceChangedEvent and MonthStartChangedEvent
        // handlers update it.
        val balance: TextView = tv_budget_balance_num
        balance.text = AccountRepository.instance.getBudgetBalanceText()

        val firstDay: TextView = tv_first_day
        // Concatenation turns the stored day into the format argument, so a first day of 5 is
        // passed as "5".
        firstDay.text = getString(R.string.which_day_event_month, "" + AppPrefs.firstDay)

        // Every listener is this fragment, and onClick picks the action by view id. A new
        // clickable view needs both a listener here and a branch there.
        tv_user_nick.setOnClickListener(this)
        iv_user_icon.setOnClickListener(this)
        btn_delete_all.setOnClickListener(this)
        tv_record_sum.setOnClickListener(this)
        tv_category_sum.setOnClickListener(this)
        tv_pay_account_sum.setOnClickListener(this)
        tv_text_record_num.setOnClickListener(this)
        tv_text_category_num.setOnClickListener(this)
        tv_text_pay_account_num.setOnClickListener(this)
        ll_set_budget.setOnClickListener(this)
        ll_set_first_day.setOnClickListener(this)
        ll_export.setOnClickListener(this)
        ll_search.setOnClickListener(this)
        ll_backup_history.setOnClickListener(this)
    }

    /**
     * 显示统计区域的引导提示.
     */
    @Synchronized
    private fun showTapGuide() {
        // The delayed post from setUserVisibleHint can run after the fragment is detached, or
        // again after a guide is already up. This check makes both cases do nothing.
        if (tapGuide != null || !isAdded) {
            return
        }
        val TextColor: Int = ContextCompat.getColor(nonNullContext, R.color.text_secondary)
        val color: Int = ThemeUtils.getAttrColor(nonNullContext, R.attr.colorAccent)
        val bottomTextColor: Int = ContextCompat.getColor(nonNullContext, R.color.text_primary_dark)
        val activity: FragmentActivity = requireActivity()
        // The tip slides up 200 pixels over 600 ms with a bounce and stays in place afterwards.
        // Tapping the focused rounded area ends the tour through dismissTapGuide.
        val guide: TapGuide = TapGuide.with(activity) {
            tip {
                text { getString(R.string.click_each_to_see_the_details) }
                textColor { bottomTextColor }
                backgroundColor { color }
                enabled { true }
                gravity { 80 }
                enterAnimation {
                    TranslateAnimation(0f, 0f, 200f, 0f).apply {
                        duration = 600
                        fillAfter = true
                        interpolator = BounceInterpolator()
                    }
                }
                focus {
                    shape { FocusConfig.Shape.ROUNDED_RECTANGLE }
                    borderColor { TextColor }
                    clickListener { View.OnClickListener { dismissTapGuide() } }
                }
            }
        }
        // The guide is stored only after it is shown over ll_num, so tapGuide never refers to a
        // guide that was not displayed.
        guide.show(ll_num)
        tapGuide = guide
    }

    @Synchronized
    private fun dismissTapGuide() {
        // When no guide is showing, the dismiss is skipped but the tour flag is still cleared.
        // Opening a count's screen therefore ends the tour even if the guide never appeared.
        tapGuide?.dismiss()
        tapGuide = null
        AppPrefs.isTourUserCentre = false
    }

    /**
     * 加载用户信息.
     */
    private fun loadUserInfo() {
        val textView: TextView = tv_user_nick
        textView.run {
            text = AppPrefs.getLocalNick()
        }
        // The avatar is cropped to a circle. The default avatar drawable appears both while
        // loading and when loading fails.
        ImageLoader.with(this).load(AppPrefs.getLocalAvatar())
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .placeholder(R.drawable.ic_def_user_avatar)
                .error(R.drawable.ic_def_user_avatar)
                .into(iv_user_icon)
    }

    /**
     * With true, all records are deleted and then initAllBalance resets every balance. With false,
     * rollbackBalances(false) runs first, while the records still exist, and only then are the
     * records deleted. Both paths show the same toast and post the same three events, so balance,
     * record and general listeners all refresh.
     */
    private fun deleteAll(filterSubAccount: Boolean) {
        // Both branches run inside runInTransaction, including the toast and the event posts.
        AccountRepository.instance.runInTransaction {
            if (filterSubAccount) {
                AccountRepository.instance
                        .deleteAllRecords()
                AccountRepository.instance.initAllBalance()
                ToastUtils.showToastRes(R.string.delete_all_success_tip)
                EventBusHelper.post(BalanceChangedEvent())
                EventBusHelper.post(RecordDataChangedEvent())
                EventBusHelper.post(DataChangedEvent())
            } else {
                AccountRepository.instance
                        .rollbackBalances(false)
                AccountRepository.instance
                        .deleteAllRecords()
                ToastUtils.showToastRes(R.string.delete_all_success_tip)
                EventBusHelper.post(BalanceChangedEvent())
                EventBusHelper.post(RecordDataChangedEvent())
                EventBusHelper.post(DataChangedEvent())
            }
        }
    }

    /**
     * Adds two more confirmations on top of the dialog in onClick. Only the OK button of the
     * second dialog calls deleteAll, and it passes the flag chosen in the first dialog.
     */
    private fun showDeleteAllConfirm(filterSubAccount: Boolean) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(nonNullContext)
        builder.setTitle(getString(R.string.notice))
        builder.setMessage(getString(R.string.delete_all_record_tip))
        builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
            val builder: AlertDialog.Builder = AlertDialog.Builder(nonNullContext)
            builder.setTitle(getString(R.string.notice))
            builder.setMessage(getString(R.string.delete_all_record_again_tip))
            builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
                deleteAll(filterSubAccount)
            })
            builder.setNegativeButton(android.R.string.cancel, null)
            builder.show()
        })
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.show()
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_user_icon, R.id.tv_user_nick -> {
                UserInfoActivity.start(nonNullContext)
            }

            R.id.btn_delete_all -> {
                // This is the first of three confirmation steps.
                val builder: AlertDialog.Builder = AlertDialog.Builder(nonNullContext)
                builder.setTitle(getString(R.string.notice))
                builder.setMessage(getString(R.string.delete_all_record_tip))
                // OK takes the path that rolls balances back.
                builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
                    showDeleteAllConfirm(false)
                })
                builder.setNegativeButton(android.R.string.cancel, null)
                // The neutral button takes the path that deletes the records and initialises all
                // balances.
                builder.setNeutralButton(R.string.delete_and_init_all_balance, DialogInterface.OnClickListener { _, _ ->
                    showDeleteAllConfirm(true)
                })
                builder.show()
            }

            R.id.tv_record_sum, R.id.tv_text_record_num -> {
                SearchActivity.start(nonNullContext, getString(R.string.key_search_all))
                // Opening any count's detail screen also dismisses the guide and ends the tour.
                dismissTapGuide()
            }

            R.id.tv_category_sum, R.id.tv_text_category_num -> {
                CategoryManagerActivity.start(nonNullContext)
                dismissTapGuide()
            }

            R.id.tv_pay_account_sum, R.id.tv_text_pay_account_num -> {
                PayAccountManagerActivity.start(nonNullContext)
                dismissTapGuide()
            }

            R.id.ll_set_budget -> {
                BudgetHistoryActivity.start(nonNullContext)
            }

            R.id.ll_set_first_day -> {
                FirstDaySettingDialog(nonNullContext).refresh()
            }

            R.id.ll_export -> {
                // An existing sheet is looked up by its class-name tag and shown only if it is not
                // already added, so quick repeated taps do not open a second sheet.
                var sheetFragment: ExportAndImportSheet? = fragmentManager?.findFragmentByTag(ExportAndImportSheet::class.java.simpleName)
                        as ExportAndImportSheet?
                if (sheetFragment == null) {
                    sheetFragment = ExportAndImportSheet()
                }
                if (!sheetFragment.isAdded) {
                    sheetFragment.show(fragmentManager!!, ExportAndImportSheet::class.java.simpleName)
                }
            }

            R.id.ll_backup_history -> {
                AutoBackupHistoryActivity.start(nonNullContext)
            }

            R.id.ll_search -> {
                SearchActivity.start(nonNullContext, null)
            }
        }
    }

    /**
     * 当有记录删除或增加或某帐户余额变动时.
     */
    fun onEventMainThread(event: BalanceChangedEvent) {
        // Rebuilds the balance text from the repository, including after the events that deleteAll
        // posts. The nullable read skips the update when the view is unavailable.
        val balance: TextView? = tv_budget_balance_num
        balance?.run {
            text = AccountRepository.instance
                    .getBudgetBalanceText()
        }
    }

    /**
     * 每月开始说明日期有变时.
     */
    fun onEventMainThread(event: MonthStartChangedEvent) {
        // Both the day label and the balance text are rebuilt, because this event updates both of
        // them.
        val textView: TextView? = tv_first_day
        textView?.run {
            text = getString(R.string.which_day_event_month, AppPrefs.firstDay.toString())
        }
        val balance: TextView? = tv_budget_balance_num
        balance?.run { text = AccountRepository.instance.getBudgetBalanceText() }
    }

    /**
     * 账户信息改变事件.
     */
    fun onEventMainThread(event: UserDataChangedEvent) {
        // Reloads the nickname and avatar from AppPrefs.
        loadUserInfo()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        // Matches the rule in onInitialized: no top margin in multi-window mode, and the status
        // bar height otherwise.
        val statusHeight = if (isInMultiWindowMode) 0 else ScreenUtils.getStatusBarHeight(nonNullContext)
        (toolbar.layoutParams as ViewGroup.MarginLayoutParams).topMargin = statusHeight
        toolbar.layoutParams = toolbar.layoutParams
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The guide is requested only when the page becomes visible, the tour flag is still set,
        // and the fragment is attached. It runs after 150 ms, and showTapGuide checks attachment
        // again because the fragment may detach during that delay.
        if (isVisibleToUser && AppPrefs.isTourUserCentre && isAdded) {
            Handler().postDelayed({
                showTapGuide()
            }, 150)
        }
    }
}
