/*
 * Drives the home tab of the account book: a collapsing header with this period's income, expense
 * and budget or balance figures, a paged list of records, header background customisation, sharing
 * of today's records, and a one-time chain of guide overlays. onInitialized wires the views and
 * runs loadNextPage for the first page synchronously; later pages come through the adapter's
 * load-more callback into loadData(true). Database changes, reported by observeDatabase, and the
 * bus events both recompute the summary and reload the list. All header colours live in
 * headerColors; updateHeaderImage fills it from the theme or from a Palette of the custom
 * background, and applyHeaderColors paints it onto the views.
 */
package com.velneria.accountbook.ui.fragment

import com.velneria.accountbook.backup.AppPrefs
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velneria.accountbook.MainActivity
import com.velneria.accountbook.R as AccountR
import com.velneria.accountbook.base.BaseFragment
import com.velneria.accountbook.callback.Refreshable
import com.velneria.accountbook.adapter.MonthRecordAdapter
import com.velneria.accountbook.adapter.RecordAdapter
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.event.SettingChangeEvent
import com.velneria.accountbook.event.SummaryChangeEvent
import com.velneria.accountbook.model.DatabaseEntity.Record
import com.velneria.accountbook.model.MonthRecordDetail
import com.velneria.accountbook.model.TransferBean
import com.velneria.accountbook.ui.activity.StatementActivity
import com.velneria.accountbook.ui.activity.add.AddRecordAndTransferAccountActivity
import com.velneria.accountbook.ui.dialog.SetBudgetDialog
import com.velneria.accountbook.util.DateUtil
import com.velneria.accountbook.util.FileCopier
import com.velneria.accountbook.util.MoneyFormatter
import com.velneria.accountbook.util.ShareHelper
import com.velneria.accountbook.util.ThemeUtils
import com.velneria.accountbook.util.ViewCapture
import com.velneria.accountbook.backup.FileUriKt
import com.velneria.baseblock.util.image.GlideApp
import com.velneria.baseblock.util.image.ImageLoader
import com.velneria.behavior.LHBHideBottomViewOnScrollBehavior
import com.velneria.chaojiwudi.R
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import widget.guide.TapGuide
import java.io.File
import app.util.AppLogger
import app.util.ScreenUtils
import app.util.ToastUtils

/**
 * Serves as the long-click listener for the header, toolbar and fab, and as the click listener for
 * the fab and the summary texts. onClick overrides a BaseFragment method. The Refreshable contract
 * is met by refresh(), which brings the list back to its top state.
 */
class HomeFragment : BaseFragment(), View.OnLongClickListener, Refreshable {

    private var budgetBalanceView: TextView? = null
    private var budgetBalanceNumView: TextView? = null
    private var inSumView: TextView? = null
    private var inView: TextView? = null
    private var outView: TextView? = null
    private var outSumView: TextView? = null
    /**
     * True when the palette of a custom header image gave a non-white title colour. It is passed
     * to MainActivity.setLightStatusBar so the status bar icons contrast with the header.
     */
    private var isLightHeader: Boolean = false
    private var toolbarDelegate: ActionBarDrawerToggle? = null
    /**
     * Counts the pages loaded so far, which also makes it the last page number. loadNextPage and
     * each successful loadData emission raise it by one; loadData(false) sets it back to zero
     * first. observeDatabase reads it to reload every row shown so far.
     */
    private var pageIndex = 0
    private var budgetTour: TapGuide? = null
    private var statementTour: TapGuide? = null
    private var fabTour: TapGuide? = null
    /**
     * Remembers where the crop app was told to write. onActivityResult falls back to it when the
     * crop result intent carries no data URI.
     */
    private var cropOutputUri: Uri? = null
    /**
     * Maps view ids to found views. It is created lazily in findCachedView and emptied in
     * releaseResources, so a rebuilt view hierarchy is never served stale views.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Holds five header colours by index. 0 is the opaque title and drawer-arrow colour, 1 the
     * label colour, 2 the income and non-negative amount colour, 3 the expense and negative amount
     * colour, and 4 the collapsing toolbar scrim colour. The array is created on first use and
     * then mutated in place by updateHeaderImage.
     */
    private val headerColors by lazy {
        val colorTextToolbar =
            ThemeUtils.getAttrColor(nonNullContext, android.R.attr.textColorPrimaryInverse)
        arrayOf(
            ColorUtils.setAlphaComponent(colorTextToolbar, 255),
            colorTextToolbar,
            ThemeUtils.getAttrColor(nonNullContext, R.attr.inTextColor),
            ThemeUtils.getAttrColor(nonNullContext, R.attr.outTextColor),
            ThemeUtils.getAttrColor(nonNullContext, R.attr.colorPrimary)
        )
    }
    /**
     * Picks the list mode. When true, flat pages come from records and recordsObservable, with
     * lastRecordDate as the cursor. When false, month-grouped pages come from monthRecords and
     * monthRecordsObservable. It changes only in the SettingChangeEvent handler.
     */
    private var useRecordPaging = AppPrefs.isShowTransferOnHome
    private val recordAdapter = MonthRecordAdapter()

    /**
     * Gives the date of the last item in the adapter, which recordsObservable uses to continue
     * after it. A month header yields its header text, a month entry yields its Record's
     * createDate, a plain Record yields its createDate, and a TransferBean yields its change time
     * formatted as yyyy-MM-dd. An empty list or any other type yields an empty string.
     */
    private val lastRecordDate: String
        get() {
            if (recordAdapter.getData().isEmpty()) return ""
            val last = recordAdapter.getData().last()
            return when (last) {
                is MonthRecordDetail -> {
                    if (last.isHeader) {
                        last.header
                    } else {
                        (last.t as Record).createDate
                    }
                }
                is Record -> last.createDate
                is TransferBean -> DateUtil.formatDate(
                    last.balanceChangeNote.changeAt,
                    "yyyy-MM-dd"
                )
                else -> ""
            }
        }

override fun getLayoutId(): Int = R.layout.fragment_home

    /**
     * Ends the guide for good. It dismisses whichever guide is showing, sets isTourHome to false
     * so onResume will not start the guide again, and nulls all three guides so a later showTours
     * would build a new set. It is called from the last guide step and also when the fab or a
     * summary text is tapped.
     */
    @Synchronized
    private fun clearTours() {
        if (budgetTour != null) {
            budgetTour!!.dismiss()
        }
        if (statementTour != null) {
            statementTour!!.dismiss()
        }
        if (fabTour != null) {
            fabTour!!.dismiss()
        }
        AppPrefs.isTourHome = false
        budgetTour = null
        statementTour = null
        fabTour = null
    }

    /**
     * Builds a share card for today off screen and shares it as a bitmap. The card holds the
     * avatar, nickname, date, today's income and expense totals, and today's records.
     */
    private fun shareTodayImage() {
        val todayDate = DateUtil.getToday()
        // Inflated with rootView only for layout params, without attaching. The card is never
        // shown on screen; ViewCapture renders it straight to a bitmap.
        val inflate = layoutInflater.inflate(R.layout.share_today, rootView as ViewGroup, false)
val avatarView = inflate.findViewById<ImageView>(R.id.iv_avatar)
        ImageLoader.with(avatarView).load(AppPrefs.getLocalAvatar())
            .placeholder(R.drawable.ic_def_user_avatar).error(R.drawable.ic_def_user_avatar).into(avatarView)
        inflate.findViewById<TextView>(R.id.tv_nick).text = AppPrefs.getLocalNick()
        inflate.findViewById<View>(R.id.header).setBackgroundColor(
            ThemeUtils.getAttrColor(
                nonNullContext,
                R.attr.colorPrimary_200
            )
        )
        inflate.findViewById<TextView>(R.id.text_date).text = todayDate
        // The third argument is 1 for the expense total and 0 for the income total. This matches
        // shareTodayText, where outOrIn == 1 marks an entry to negate. Both date bounds are today,
        // so only today's records count.
        val out: Double =
            AccountRepository.instance.sum(todayDate, todayDate, 1, 1)
        val `in`: Double =
            AccountRepository.instance.sum(todayDate, todayDate, 0, 1)
        inflate.findViewById<TextView>(R.id.today_in).text = MoneyFormatter.format(`in`)
        inflate.findViewById<TextView>(R.id.today_out).text = MoneyFormatter.format(out)
        val adapter = RecordAdapter()
        val rv = inflate.findViewById<RecyclerView>(R.id.rv)
        rv.isNestedScrollingEnabled = false
        rv.layoutManager = LinearLayoutManager(nonNullContext)
        rv.adapter = adapter
adapter.setEmptyView(R.layout.empty_universal, rv)
        // Today's records are loaded on the calling thread, before capture, so the captured list
        // already holds its rows. With none, the empty_universal view is what appears in the
        // image.
        adapter.setNewData(AccountRepository.instance.dayRecords(todayDate))
        ShareHelper.shareImage(
            nonNullContext, ViewCapture(inflate)
                .toBitmap(Bitmap.Config.ARGB_8888)
        )
    }

    /**
     * Shares today as plain text. The first line holds the motto, date, expense total and income
     * total, separated by " | ". Each of today's records follows on its own line, then a footer
     * line.
     */
    private fun shareTodayText() {
        val today = DateUtil.getToday()
        val sb = StringBuilder(AppPrefs.getLocalMotto())
        sb.append(" | ").append(today)
        val repo = AccountRepository.instance
        val out: Double = repo.sum(today, today, 1, 1)
        val `in` = repo.sum(today, today, 0, 1)
        sb.append(" | ").append(getString(R.string.out_title)).append(MoneyFormatter.format(out))
            .append(" | ")
            .append(getString(R.string.in_title)).append(MoneyFormatter.format(`in`))
            .append("\n")
        val records = repo.dayRecords(today)
        for (item in records) {
            var money: Double = item.money
            // Expense entries are shown signed. For example, an outOrIn of 1 with money 25.5
            // prints as the formatted -25.5, while a null or 0 outOrIn keeps it positive.
            if (item.outOrIn != null && item.outOrIn == 1) {
                money = 0 - money
            }
            sb.append("\n \u2014").append(item.categorySimple?.categoryName)
                .append(" | ").append(MoneyFormatter.format(money))
            val note = item.remark
            // Newlines in a remark become spaces so that every record stays on a single line of
            // the shared text.
            if (!note.isNullOrEmpty()) {
                sb.append(" | ").append(note.replace("\n", " "))
            }

        }
        sb.append("\n\n(").append(getString(R.string.create_and_share_by_chunjizhang)).append(")\n")
            .append("https://www.bookkeeping.example")
        ShareHelper.shareText(nonNullContext, sb.toString())
    }

    /**
     * Builds the three guides and shows only the first. Each guide's focus click listener
     * dismisses it and shows the next: budget, then statement, then fab, whose click ends in
     * clearTours. The null check on budgetTour keeps repeated calls from stacking a second set.
     * The isAdded check avoids needing an activity the fragment is not attached to.
     */
    @Synchronized
    private fun showTours() {
        if (budgetTour == null && isAdded) {
            val colorMask = androidx.core.content.ContextCompat.getColor(nonNullContext, R.color.text_secondary)
            val colorAccent = ThemeUtils.getAttrColor(nonNullContext, R.attr.colorAccent)
            val textPrimaryDark = androidx.core.content.ContextCompat.getColor(nonNullContext, R.color.text_primary_dark)
            budgetTour = TapGuide.with(requireActivity()) {
                // 设置文本框显示提示信息
                tip {
                    text { getString(R.string.highlight_home_budget_tip) }
                    textColor { textPrimaryDark }
                    backgroundColor { colorAccent }
                    enabled { true }
                    gravity { Gravity.BOTTOM }
                    enterAnimation {
                        val animation = TranslateAnimation(0f, 0f, 200f, 0f)
                        animation.duration = 600
                        animation.fillAfter = true
                        animation.interpolator = BounceInterpolator()
                        animation
                    }
                }
                // Draws a rounded highlight around the budget number, moved up by 10dp. Tapping it
                // advances the chain to the statement summary row.
                focus {
                    offset(0, -ScreenUtils.dpToPx(nonNullContext, 10f))
                    radius(12)
                    shape { widget.guide.FocusConfig.Shape.ROUNDED_RECTANGLE }
                    borderColor { colorMask }
                    clickListener {
                        View.OnClickListener {
                            budgetTour?.dismiss()
                            // The statement guide targets the ll_simple_statement view, which
                            // findCachedView looks up in this fragment's own view.
                            statementTour?.show(findCachedView(AccountR.id.ll_simple_statement) as LinearLayout)
                        }
                    }
                }
            }
            statementTour = TapGuide.with(requireActivity()) {
                // 设置文本框显示提示信息
                tip {
                    text { getString(R.string.highlight_home_statement_tip) }
                    textColor { textPrimaryDark }
                    backgroundColor { colorAccent }
                    enabled { true }
                    gravity { Gravity.BOTTOM }
                    enterAnimation {

                        val animation = TranslateAnimation(0f, 0f, 200f, 0f)
                        animation.duration = 600
                        animation.fillAfter = true
                        animation.interpolator = BounceInterpolator()
                        animation
                    }
                }
                // Same highlight style as the budget step but without a fixed radius. Tapping it
                // advances to the fab guide.
                focus {
                    offset(0, -ScreenUtils.dpToPx(nonNullContext, 10f))
                    shape { widget.guide.FocusConfig.Shape.ROUNDED_RECTANGLE }
                    borderColor { colorMask }
                    clickListener {
                        View.OnClickListener {
                            statementTour?.dismiss()
                            fabTour?.show(findCachedView(AccountR.id.fab) as FloatingActionButton)
                        }
                    }

                }
            }
            fabTour = TapGuide.with(requireActivity()) {
                // 设置文本框显示提示信息
                tip {
                    text { getString(R.string.highlight_home_fab_tip) }
                    textColor { textPrimaryDark }
                    backgroundColor { colorAccent }
                    enabled { true }
                    // Anchored toward the start and top because the fab sits near the bottom of
                    // the screen, so the tip has to go above it.
                    gravity { Gravity.START or Gravity.TOP }
                    enterAnimation {
                        val animation = TranslateAnimation(0f, 0f, 200f, 0f)
                        animation.duration = 600
                        animation.fillAfter = true
                        animation.interpolator = BounceInterpolator()
                        animation
                    }
                }
                focus {
                    borderColor { colorMask }
                    clickListener {
                        View.OnClickListener {
                            fabTour?.dismiss()
                            // The final step calls clearTours, which also sets the home tour
                            // preference to false.
                            clearTours()
                        }
                    }
                }

            }
            // Starts the chain on the budget number. budgetBalanceNumView is set in initView, so
            // it must have run before this.
            budgetTour?.show(budgetBalanceNumView!!)
        }
    }

    /**
     * Returns the view with this id from the fragment's view, looking it up only once per id. It
     * returns null when the fragment has no view. A lookup that finds nothing stores null, and the
     * next call searches again because a null entry counts as a miss.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            val thisView = this.view
            if (thisView == null) {
                return null
            }
            view = thisView.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    /**
     * Returns the screen to its top state: the fab slides back in through its hide-on-scroll
     * behaviour, the app bar expands with animation, and the list jumps to its first row. It is
     * triggered by a toolbar tap, by loadData(false) and by onResume before the guide is shown.
     */
    override fun refresh() {
        val fab = findCachedView(AccountR.id.fab) as FloatingActionButton
        val behavior =
            (fab.layoutParams as CoordinatorLayout.LayoutParams).getBehavior() as LHBHideBottomViewOnScrollBehavior?

        behavior?.slideUp()
        (findCachedView(AccountR.id.app_bar) as AppBarLayout).setExpanded(true, true)
        (findCachedView(AccountR.id.list) as RecyclerView).scrollToPosition(0)
    }

    protected override fun initView(view: View) {
        super.initView(view)
        budgetBalanceView = view.findViewById(R.id.budget_balance)
        budgetBalanceNumView = view.findViewById(R.id.budget_balance_num)
        inSumView = view.findViewById(R.id.text_in_sum)
        outSumView = view.findViewById(R.id.text_out_sum)
        inView = view.findViewById(R.id.text_in)
        outView = view.findViewById(R.id.text_out)
    }

    /**
     * Called from onDestroyView. Emptying the cache lets the next view hierarchy repopulate it
     * instead of reusing views from the destroyed one.
     */
    override fun releaseResources() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * The order matters. observeDatabase starts listening before any data is shown. The drawer
     * toggle is created before updateHeaderImage, because applyHeaderColors also tints its arrow.
     * updateSummary dereferences the views that initView assigned with !!.
     */
    override fun onInitialized() {
        super.onInitialized()
        EventBusHelper.register(this)
        observeDatabase()
        setupToolbar()
        // The toggle comes from MainActivity, so this fragment assumes it is hosted there; the
        // cast fails under any other activity.
        toolbarDelegate = (hostActivity as MainActivity).createDrawerToggle(findCachedView(AccountR.id.toolbar) as Toolbar?)
        updateHeaderImage()
        updateSummary()
        (findCachedView(AccountR.id.list) as RecyclerView).animation = null
        (findCachedView(AccountR.id.list) as RecyclerView).adapter = recordAdapter
        (findCachedView(AccountR.id.list) as RecyclerView).setHasFixedSize(true)
        (findCachedView(AccountR.id.list) as RecyclerView).layoutManager = LinearLayoutManager(nonNullContext)
// The empty_home_list view replaces the list whenever the adapter holds no data.
recordAdapter.setEmptyView(
            R.layout.empty_home_list,
            findCachedView(AccountR.id.list) as RecyclerView?
        )
        // Scrolling to the end of the list asks for the next page through loadData(true), which
        // appends and advances pageIndex.
        recordAdapter.setOnLoadMoreListener(
            com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener { loadData(true) },
            findCachedView(AccountR.id.list) as RecyclerView?
        )
        (findCachedView(AccountR.id.fab) as FloatingActionButton).setOnClickListener(this)
        // All six summary views route to onClick. The budget views open SetBudgetDialog, and the
        // income and expense views open StatementActivity.
        budgetBalanceView!!.setOnClickListener(this)
        budgetBalanceNumView!!.setOnClickListener(this)
        inSumView!!.setOnClickListener(this)
        outSumView!!.setOnClickListener(this)
        outView!!.setOnClickListener(this)
        inView!!.setOnClickListener(this)
        (findCachedView(AccountR.id.header) as ConstraintLayout).setOnLongClickListener(this)
        (findCachedView(AccountR.id.toolbar) as Toolbar).setOnLongClickListener(this)
        (findCachedView(AccountR.id.fab) as FloatingActionButton).setOnLongClickListener(this)

        // Loads page 1 synchronously so the list is filled on first display. Load more then
        // continues from page 2.
        loadNextPage()
    }

    /**
     * Saves uri as the header background and redraws the header. When a different, non-empty
     * background was stored before, the old one is first deleted through the content resolver,
     * with IllegalArgumentException caught and logged, and then as a file. Re-saving the same uri
     * deletes nothing.
     */
    private fun updateBackground(uri: String) {
        val old = AppPrefs.getHomeHeaderBg()
        if (!old.isNullOrEmpty() && old != uri) {
            try {
                nonNullContext.contentResolver.delete(Uri.parse(old), null, null)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            AppLogger.info(
                "删除旧的首页背景：${File(old!!)
                    .delete()}"
            )
        }
        AppPrefs.setHomeHeaderBg(uri)
        updateHeaderImage()
    }

    /**
     * Sends the image to an activity answering the CROP action. output defaults to the source uri,
     * so the crop overwrites the picked copy in place. When no such activity exists, a toast is
     * shown and the background stays uncropped.
     */
    private fun cropImage(uri: Uri, output: Uri = uri) {
        cropOutputUri = output
        // 调用系统裁剪
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", true)
        // The header's current width and height are used as the aspect ratio, so the crop frame
        // matches the header. For example, a 1080 by 600 header asks for a 1080:600 crop.
        intent.putExtra("aspectX", (findCachedView(AccountR.id.header) as ConstraintLayout).width)
        intent.putExtra("aspectY", (findCachedView(AccountR.id.header) as ConstraintLayout).height)
        intent.putExtra("return-data", false)
        // return-data is false, so the cropped image is written to output rather than returned in
        // the result intent. That is why cropOutputUri is kept.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output)
        intent.putExtra("noFaceDetection", false)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The write grant is given explicitly to the resolved crop package, so that it can write
        // to output.
        val intents =
            nonNullContext.packageManager.resolveActivity(intent, 0)
        if (intents != null) {
            nonNullContext.grantUriPermission(
                intents.activityInfo.packageName,
                output,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            startActivityForResult(intent, REQUEST_CROP_IMAGE)
        } else {
            ToastUtils.showToastRes(R.string.not_found_crop_app)
        }
    }

    /**
     * Handles the two image requests. A picked image is copied into the cache directory, set as
     * the background straight away, and then offered for cropping. A cropped image replaces the
     * background with the crop result. Any result other than RESULT_OK leaves the background
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                val uri = intent!!.data ?: return
                val input = nonNullContext.contentResolver.openInputStream(uri)
                val cropFile = File(
                    nonNullContext.cacheDir, uri.toString().substring(
                        uri.toString().lastIndexOf("/")
                    )
                )
                FileCopier.copy(input, cropFile)
val source = FileUriKt.getFileUri(nonNullContext, cropFile)
                // The uncropped copy is applied before the crop question, so declining the crop
                // still leaves the new background in place.
                updateBackground(source.toString())
                // 询问是否要裁剪
                val builder = AlertDialog.Builder(nonNullContext)
builder.setTitle(R.string.tip)
builder.setMessage(R.string.do_you_want_to_crop_the_image)
builder.setPositiveButton(R.string.yes) { dialog, which ->
                    // 调用系统裁剪
                    cropImage(source!!)
                }
                builder.setNegativeButton(R.string.no, null)
                builder.show()
            } else if (requestCode == REQUEST_CROP_IMAGE) {
                // Prefers the data URI of the result and falls back to the output URI passed in
                // cropImage. With neither, nothing changes.
                val uri = intent?.data ?: cropOutputUri ?: return
                updateBackground(uri.toString())
            }
        }
    }

    /**
     * Sets up the toolbar. It offsets the toolbar and header for the status bar, makes a toolbar
     * tap call refresh, and handles the share menu entries.
     */
    private fun setupToolbar() {
        // True on API 24 and above when not in multi-window mode, and always below API 24.
        // onMultiWindowModeChanged applies the same offset of zero or the status bar height later
        // on.
        if (Build.VERSION.SDK_INT >= 24 && !hostActivity.isInMultiWindowMode || Build.VERSION.SDK_INT < 24) {
            val statusHeight = ScreenUtils.getStatusBarHeight(nonNullContext)
            ((findCachedView(AccountR.id.toolbar) as Toolbar).layoutParams as ViewGroup.MarginLayoutParams)
                .topMargin = statusHeight
            val header = findCachedView(AccountR.id.header) as ConstraintLayout
            header.setPadding(header.paddingLeft, statusHeight, header.paddingRight, header.paddingBottom)
        }
        (findCachedView(AccountR.id.toolbar) as Toolbar).setTitle(R.string.app_name)
        (findCachedView(AccountR.id.toolbar) as Toolbar).setOnClickListener { refresh() }
        (findCachedView(AccountR.id.toolbar) as Toolbar).inflateMenu(R.menu.menu_home)
        (findCachedView(AccountR.id.toolbar) as Toolbar).setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.menu_share_today -> {
                    val sDialog = AlertDialog.Builder(nonNullContext)
                    // which 0 shares text and which 1 shares the image, in the order of the two
                    // items.
                    sDialog.setItems(arrayOf(
                        getString(R.string.share_text),
                        getString(R.string.share_pic)
                    )) { dialog, which: Int ->
                        when {
                            which == 0 -> {
                                shareTodayText()
                            }
                            which == 1 -> {
                                shareTodayImage()
                            }
                        }
                    }
                    sDialog.show()
                }
                R.id.menu_share_text -> shareTodayText()
                R.id.menu_share_img -> shareTodayImage()
            }
            // Returns false for every item, including the share items it handled.
            return@setOnMenuItemClickListener false
        }
    }

    /**
     * Watches the listed tables. The observer receives the set of changed table names and is tied
     * to this fragment as its lifecycle owner. A change to BUDGET_HISTORY alone only recomputes
     * the summary, since the rows shown cannot have changed. Any other set also reloads the list
     * in the current mode.
     */
    private fun observeDatabase() {
        AccountRepository.instance.listenTables(
            "RECORD",
            "PAY_ACCOUNT", "BALANCE_CHANGE_NOTE", "CATEGORY", "BUDGET_HISTORY"
        ).observe(this) { item: Set<String> ->
            AppLogger.debug("addObserver", item.toString())
            when {
                item == setOf("BUDGET_HISTORY") -> updateSummary()
                else -> {
                    updateSummary()
                    if (useRecordPaging) {
                        // Reloads everything shown so far in one query: page 1 with pageIndex *
                        // PAGE_SIZE rows. After three pages that is 120 rows, so the list keeps
                        // its length instead of shrinking back to one page; before the first page
                        // has arrived it is that page.
                        AccountRepository.instance.recordsObservable(1, maxOf(pageIndex, 1) * PAGE_SIZE)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .`as`(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe({ list ->
                                recordAdapter.setNewData(list as List<Any>)
                                // Ends any load-more spinner that was running when the reload
                                // replaced the data.
                                recordAdapter.loadMoreComplete()
                            }, { it.printStackTrace() })
                    } else {
                        AccountRepository.instance.monthRecordsObservable(1, maxOf(pageIndex, 1) * PAGE_SIZE)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .`as`(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe({ list ->
                                recordAdapter.setNewData(list as List<Any>)
                                recordAdapter.loadMoreComplete()
                            }, { error ->
                                error.printStackTrace()
                            })
                    }
                }
            }
        }
    }

    /**
     * Fills in the income and expense totals for the current period, which runs from getLastDay to
     * getThisMonthLastDay with AppPrefs.firstDay passed to both, and then the budget or balance
     * figure.
     */
    private fun updateSummary() {
        // 本月收支
        val thisMonthStartString: String = DateUtil.getLastDay(AppPrefs.firstDay)
        val thisMonthEndString: String = DateUtil.getThisMonthLastDay(AppPrefs.firstDay)
        val income: Double = AccountRepository.instance
            .sum(thisMonthStartString, thisMonthEndString, 0, 2)
        val expend: Double = AccountRepository.instance
            .sum(thisMonthStartString, thisMonthEndString, 1, 2)
        inSumView?.text = MoneyFormatter.format(income)
        outSumView?.text = MoneyFormatter.format(expend)
        var balance = AccountRepository.instance.balance()
        val budgetBalance: Double
        // A positive balance() shows it minus this period's expense under the surplus_budget
        // label. For example, 3000 minus 1200 shows 1800 in the income colour, while an expense of
        // 3500 gives -500 in the expense colour. A value of zero or less switches the label to
        // sum_balance and shows totalBalance() instead.
        if (balance > 0) {
            budgetBalance = balance - expend
            budgetBalanceView!!.setText(R.string.surplus_budget)
        } else {
            budgetBalanceView!!.setText(R.string.sum_balance)
            balance = AccountRepository.instance.totalBalance()
            budgetBalance = balance
        }
        // Index 3 holds the expense colour and index 2 the income colour, so negative figures take
        // the expense colour.
        val color = if (budgetBalance < 0) headerColors[3] else headerColors[2]
        budgetBalanceNumView!!.setTextColor(color)
        budgetBalanceNumView!!.text = MoneyFormatter.format(budgetBalance)
    }

    /**
     * Routes clicks from the fab and the summary views set up in onInitialized. super.onClick runs
     * first for any handling in BaseFragment.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when {
            view?.id == R.id.budget_balance || view?.id == R.id.budget_balance_num -> {
                SetBudgetDialog(nonNullContext).resetAndShow()
            }
            view?.id == R.id.fab -> {
                // The add screen grows out of the centre of the fab. For a 56px fab it starts at
                // 28, 28 from a zero-sized rectangle.
                val options = ActivityOptionsCompat.makeScaleUpAnimation(view!!, view.width / 2, view.height / 2, 0, 0)
                AddRecordAndTransferAccountActivity.companion.startForRecord(nonNullContext, null, null, options)
                // Adding a record ends the guide, so it does not come back on the next resume.
                clearTours()
            }
            view?.id == R.id.text_in || view?.id == R.id.text_in_sum || view?.id == R.id.text_out || view?.id == R.id.text_out_sum -> {
                clearTours()
// Opens the statement from the start of the current period through today.
StatementActivity.companion.start(
                    nonNullContext,
                    DateUtil.getLastDay(AppPrefs.firstDay),
                    DateUtil.getToday()
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    // 接受消息处理消息
    fun onEventMainThread(event: SummaryChangeEvent) {
        updateSummary()
    }

    // 接受消息处理消息
    fun onEventMainThread(event: SettingChangeEvent) {
        // A change in the show-transfers setting switches list mode and reloads from page 1,
        // because the two modes page through different queries. Otherwise the rows are only
        // rebound, so that display settings take effect on them.
        if (useRecordPaging != AppPrefs.isShowTransferOnHome) {
            useRecordPaging = AppPrefs.isShowTransferOnHome
            loadData(false)
        } else {
            recordAdapter.notifyDataSetChanged()
        }
        updateHeaderImage()
        updateSummary()
    }

    // 显示去除背景、切换背景
    private fun updateHeaderImage() {
        // Shows either the theme drawable or the saved custom image as the header background, and
        // derives headerColors to match. An empty saved value uses side_nav_bar_colorful or
        // side_nav_bar depending on isColorful, resets headerColors from theme attributes and
        // requests a dark status bar.
        val localUri = AppPrefs.getHomeHeaderBg()
        if (localUri.isNullOrEmpty()) {
            val imageButton = findCachedView(AccountR.id.header) as ConstraintLayout
            if (AppPrefs.isColorful) {
                imageButton.setBackgroundResource(R.drawable.side_nav_bar_colorful)
                val toolbarBackgroundColor: Int =
                    ThemeUtils.getAttrColor(nonNullContext, android.R.attr.textColorPrimaryInverse)
                headerColors[0] = ColorUtils.setAlphaComponent(toolbarBackgroundColor, 255)
                headerColors[1] = toolbarBackgroundColor
                headerColors[2] = ThemeUtils.getAttrColor(nonNullContext, R.attr.inTextColor)
                headerColors[3] = ThemeUtils.getAttrColor(nonNullContext, R.attr.outTextColor)
                headerColors[4] = ThemeUtils.getAttrColor(nonNullContext, R.attr.colorPrimary)
            } else {
                imageButton.setBackgroundResource(R.drawable.side_nav_bar)
                val toolbarBackgroundColor: Int =
                    ThemeUtils.getAttrColor(nonNullContext, android.R.attr.textColorPrimaryInverse)
                headerColors[0] = ColorUtils.setAlphaComponent(toolbarBackgroundColor, 255)
                headerColors[1] = toolbarBackgroundColor
                headerColors[2] = ThemeUtils.getAttrColor(nonNullContext, R.attr.inTextColor)
                headerColors[3] = ThemeUtils.getAttrColor(nonNullContext, R.attr.outTextColor)
                headerColors[4] = ThemeUtils.getAttrColor(nonNullContext, R.attr.colorPrimary)
            }
            // Colours are applied immediately here, because no asynchronous load is involved on
            // this path.
            applyHeaderColors()
            isLightHeader = false
            val activity = hostActivity
            if (activity is MainActivity) {
                activity.setLightStatusBar(isLightHeader)
            }
        } else {
// The image is loaded without the memory cache, so a new file behind the same URI, such as after a
// crop in place, is read again. It is loaded as a bitmap so the Palette can analyse its pixels.
GlideApp.with(this).asBitmap().skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .load(AppPrefs.getHomeHeaderBg())
                .into(object : com.bumptech.glide.request.target.CustomViewTarget<View, Bitmap>(
findCachedView(AccountR.id.header) as ConstraintLayout
                ) {
override fun onResourceReady(
                        resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                    ) {
                        // The fragment's view may be gone by the time the bitmap arrives. In that
                        // case findCachedView returns null and the result is dropped.
                        if (findCachedView(AccountR.id.header) as ConstraintLayout? == null) {
                            return
                        }
                        ViewCompat.setBackground(
                            findCachedView(AccountR.id.header) as ConstraintLayout,
                            BitmapDrawable(nonNullContext.resources, resource)
                        )
                        // Palette runs asynchronously. headerColors is updated and applied only in
                        // its callback, so until then the old colours stay on the views.
                        androidx.palette.graphics.Palette.from(resource).generate(androidx.palette.graphics.Palette.PaletteAsyncListener { palette ->
                            if (palette != null) {
                                // Take the first swatch that the palette offers
var swatch = palette.getDominantSwatch()
                                // Falls back from dominant to muted to vibrant to the first
                                // swatch, taking the first one found. If the palette yields no
                                // swatch at all, the colours stay as they were.
                                if (swatch == null) {
swatch = palette.getMutedSwatch()
                                }
                                if (swatch == null) {
                                    swatch = palette.getVibrantSwatch()
                                }
                                if (swatch == null) {
                                    swatch = palette.getSwatches().firstOrNull()
                                }
                                if (swatch != null) {
                                    // The label colour is the swatch's body text colour at alpha
                                    // 222 out of 255, and the title uses the same colour at full
                                    // opacity. An opaque white title selects the _dark variants
                                    // for the income and expense colours, and any other title
                                    // colour selects the normal ones.
                                    val swatchColor = ColorUtils.setAlphaComponent(swatch.getBodyTextColor(), 222)
                                    val titleColor = ColorUtils.setAlphaComponent(swatchColor, 255)
                                    headerColors[1] = swatchColor
                                    headerColors[4] = swatch.getRgb()
                                    headerColors[0] = titleColor
                                    // An opaque white title means the header is dark
                                    if (titleColor == -1) {
                                        isLightHeader = false
                                        headerColors[2] = androidx.core.content.ContextCompat.getColor(nonNullContext, R.color.inTextColor_dark)
                                        headerColors[3] = androidx.core.content.ContextCompat.getColor(nonNullContext, R.color.outTextColor_dark)
                                    } else {
                                        isLightHeader = true
                                        headerColors[2] = androidx.core.content.ContextCompat.getColor(nonNullContext, R.color.inTextColor)
                                        headerColors[3] = androidx.core.content.ContextCompat.getColor(nonNullContext, R.color.outTextColor)
                                    }
                                    if (hostActivity is MainActivity) {
                                        (hostActivity as MainActivity).setLightStatusBar(isLightHeader)
                                    }
                                    applyHeaderColors()
                                }
                            }
                        })
                    }

// When the image cannot be loaded, the theme drawable is used again and headerColors keeps its
// last values.
override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (AppPrefs.isColorful) {
                            (findCachedView(AccountR.id.header) as ConstraintLayout?)
                                ?.setBackgroundResource(R.drawable.side_nav_bar_colorful)
                        } else {
                            (findCachedView(AccountR.id.header) as ConstraintLayout?)
                                ?.setBackgroundResource(R.drawable.side_nav_bar)
                        }
                    }

// When Glide clears the target, the header falls back to the theme drawable as well, so it never
// keeps a recycled bitmap.
override fun onResourceCleared(placeholder: Drawable?) {
                        if (AppPrefs.isColorful) {
                            (findCachedView(AccountR.id.header) as ConstraintLayout?)
                                ?.setBackgroundResource(R.drawable.side_nav_bar_colorful)
                        } else {
                            (findCachedView(AccountR.id.header) as ConstraintLayout?)
                                ?.setBackgroundResource(R.drawable.side_nav_bar)
                        }
                    }
                })
        }
    }

    /**
     * Paints headerColors onto the toolbar title, the drawer arrow, both scrims of the collapsing
     * toolbar and the summary texts. The drawer arrow is skipped while toolbarDelegate is null.
     */
    private fun applyHeaderColors() {
        (findCachedView(AccountR.id.toolbar) as Toolbar).setTitleTextColor(headerColors[0])
toolbarDelegate?.drawerArrowDrawable?.setColor(headerColors[0])
        (findCachedView(AccountR.id.ctl) as CollapsingToolbarLayout).setContentScrimColor(
            headerColors[4]
        )
        (findCachedView(AccountR.id.ctl) as CollapsingToolbarLayout).setStatusBarScrimColor(
            headerColors[4]
        )
        budgetBalanceView?.setTextColor(headerColors[1])
        // The sign is read back from the formatted text, so this matches updateSummary's choice of
        // colour. For example, a displayed "-500.00" takes index 3.
        if (budgetBalanceNumView != null) {
            (budgetBalanceNumView)
                ?.setTextColor(if (budgetBalanceNumView!!.text.contains("-")) headerColors[3] else headerColors[2])
        }
        if (inSumView != null) {
            (inSumView)
                ?.setTextColor(headerColors[2])
        }
        if (outSumView != null) {
            (outSumView)
                ?.setTextColor(headerColors[3])
        }
        if (outView != null) {
            (outView)
                ?.setTextColor(headerColors[1])
        }
        if (inView != null) {
            (inView)?.setTextColor(headerColors[1])
        }
    }

    /**
     * Long-pressing the fab opens the add screen just as a tap does, but leaves the guide running.
     * Long-pressing the header or toolbar offers to change or clear the background.
     */
    override fun onLongClick(v: View?): Boolean {
        when {
            v?.id == R.id.fab -> {
                val options = ActivityOptionsCompat.makeScaleUpAnimation(v!!, v.width / 2, v.height / 2, 0, 0)
                AddRecordAndTransferAccountActivity.companion.startForRecord(nonNullContext, null, null, options)
            }
            v?.id == R.id.header || v?.id == R.id.toolbar -> {
                val builder = AlertDialog.Builder(nonNullContext)
                builder.setItems(arrayOf(getString(R.string.change_background), getString(R.string.clean_bg))) { dialog, which ->
                    if (which == 0) {
                        // The picked image comes back to onActivityResult as REQUEST_PICK_IMAGE.
                        val intent = Intent(Intent.ACTION_PICK)
                        intent.type = "image/*"
                        startActivityForResult(
                            Intent.createChooser(
                                intent,
                                getString(R.string.change_background)
                            ), REQUEST_PICK_IMAGE
                        )
                    } else if (which == 1) {
                        // Clearing the setting sends updateHeaderImage down its theme-drawable
                        // path.
                        AppPrefs.setHomeHeaderBg(null)
                        updateHeaderImage()
                    }
                }
                builder.show()
            }
        }
        // Always consumes the long press, even for views not listed.
        return true
    }

    /**
     * Loads a page on a background thread and applies it on the main thread. The subscription is
     * disposed on ON_DESTROY. With reset true, the next page is appended. With reset false,
     * pageIndex first goes back to zero, page 1 replaces the list and refresh scrolls to the top.
     * Either way pageIndex rises by one on success.
     */
    private fun loadData(reset: Boolean) {
        if (!reset) pageIndex = 0
        if (useRecordPaging) {
            AccountRepository.instance
                .recordsObservable(pageIndex + 1, PAGE_SIZE, lastRecordDate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .`as`(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe({ list ->
                    pageIndex++
                    if (reset) {
                        recordAdapter.addData(list as Collection<Any>)
                    } else {
                        recordAdapter.setNewData(list as List<Any>)
                        refresh()
                    }
                    // An empty page ends load more, so scrolling no longer asks for pages. A
                    // failed query marks load more as failed so the adapter can offer a retry.
                    if (list.isEmpty()) {
                        recordAdapter.loadMoreEnd()
                    } else {
                        recordAdapter.loadMoreComplete()
                    }
                }, { error ->
                    error.printStackTrace()
                    recordAdapter.loadMoreFail()
                })
        } else {
            AccountRepository.instance
                .monthRecordsObservable(pageIndex + 1, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .`as`(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe({ list ->
                    pageIndex++
                    if (reset) {
                        recordAdapter.addData(list as Collection<Any>)
                    } else {
                        recordAdapter.setNewData(list as List<Any>)
                        refresh()
                    }
                    if (list.isEmpty()) {
                        recordAdapter.loadMoreEnd()
                    } else {
                        recordAdapter.loadMoreComplete()
                    }
                }, { error ->
                    error.printStackTrace()
                    recordAdapter.loadMoreFail()
                })
        }
    }

    /**
     * Fetches the first page on the calling thread. The pre-increment moves pageIndex from 0 to 1
     * before the query, so the page after it is requested as pageIndex + 1, which is 2.
     */
    private fun loadNextPage() {
        if (useRecordPaging) {
            recordAdapter.setNewData(AccountRepository.instance
                .records(++pageIndex, PAGE_SIZE))
            recordAdapter.loadMoreComplete()
        } else {
            recordAdapter.setNewData(AccountRepository.instance
                .monthRecords(++pageIndex, PAGE_SIZE) as List<Any>)
            recordAdapter.loadMoreComplete()
        }
    }

    /**
     * Shows the toolbar and header flush with the top in multi-window mode, and below the status
     * bar otherwise, keeping the offset that setupToolbar applied in step with the mode.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        val statusHeight: Int =
            if (isInMultiWindowMode) 0 else ScreenUtils.getStatusBarHeight(nonNullContext)
        ((findCachedView(AccountR.id.toolbar) as Toolbar).layoutParams as ViewGroup.MarginLayoutParams)
            .topMargin = statusHeight
        val header = findCachedView(AccountR.id.header) as ConstraintLayout
        header.setPadding(header.paddingLeft, statusHeight, header.paddingRight, header.paddingBottom)
    }

    /**
     * Starts the home guide only while the tab is visible, the tour preference is still set and no
     * guide exists yet. refresh expands the header first.
     */
    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            if (AppPrefs.isTourHome && isAdded && budgetTour == null) {
                refresh()
                // Waits 150 ms after refresh before showTours places its highlights.
                Handler().postDelayed({
                    showTours()
                }, 150)
            }
        }
    }

    companion object {
        /**
         * Number of rows per page. observeDatabase multiplies it by pageIndex to reload everything
         * shown so far.
         */
        private const val PAGE_SIZE = 40
        /**
         * The two request codes tell onActivityResult whether a result is a picked image or a
         * cropped one.
         */
        private const val REQUEST_PICK_IMAGE = 111
        private const val REQUEST_CROP_IMAGE = 112
    }
}
