/*
 * Shows categories on two tabbed pages of five-column grids, activated first and unactivated
 * second, each filled from repository LiveData. The editMode flag is shared by both pages and
 * decides what a tap does: open the category's detail, or toggle its selection. The toolbar item
 * turns edit mode on; pressed again, it deletes or deactivates the selected activated categories,
 * or activates the selected unactivated ones. Dragging in the activated grid reorders and saves
 * serial numbers, and a one-time guide highlights the first activated item while
 * AppPrefs.isTourCategoryManager is set. onPostSetup must build the activated list first, because
 * it assigns itemTouchHelper, which later handlers read.
 */
package com.velneria.accountbook.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.google.android.material.tabs.TabLayout
import com.lihb.customviewpager.CustomViewPager
import com.velneria.chaojiwudi.R
import com.velneria.accountbook.adapter.CategorySelectAdapter
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.accountbook.base.BaseActivity
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.event.RecordChangedEvent
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.util.ThemeUtils
import com.velneria.accountbook.model.DatabaseEntity.Category
import com.velneria.accountbook.ui.activity.add.AddCategoryActivity
import com.velneria.accountbook.ui.activity.detail.CategoryDetailActivity
import widget.guide.FocusConfig
import widget.guide.TapGuide

class CategoryManagerActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CategoryManagerActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var unActivateList: RecyclerView
    private lateinit var activateList: RecyclerView
    /**
     * Shared by both pages: false means a tap opens detail and dragging is allowed, true means a
     * tap toggles selection and dragging is off.
     */
    private var editMode = false
private val activateAdapter = CategorySelectAdapter()
private val unActivateAdapter = CategorySelectAdapter()
    /**
     * Assigned only in the activated branch of createCategoryList; onTabSelected,
     * onOptionsItemSelected and onStop read itemTouchHelper, so the activated grid has to be built
     * before any of them run.
     */
    private lateinit var itemDragAndSwipeCallback: ItemDragAndSwipeCallback
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Non-null while the guide is on screen; showHighlight checks for null so a later list update
     * cannot stack a second guide.
     */
    private var highlight: TapGuide? = null

    /**
     * Also clears the tour flag, so once the guide has been dismissed, or any grid item tapped or
     * dragged, the observer at the activated list stops scheduling it.
     */
    @Synchronized
    private fun dismissHighlight() {
        highlight?.dismiss()
        highlight = null
        AppPrefs.isTourCategoryManager = false
    }

    @Synchronized
    private fun showHighlight() {
        // Takes child 0 of the pager, the activated grid, and its first item view; if the grid has
        // not laid out yet, childView is null and nothing is shown.
        val llRoot:CustomViewPager? = findViewById(R.id.vp)
        val view = llRoot?.getChildAt(0) as RecyclerView?
        val childView = view?.getChildAt(0)
        if (highlight == null && childView != null) {
            // Leaves edit mode first so the menu title and add button match normal browsing while
            // the tip is up.
            editMode = false
            updateAddButtonVisibility()
            val colorTranslucent = ContextCompat.getColor(themedContext, R.color.text_secondary)
            val colorAccent = ThemeUtils.resolveThemeAttr(themedContext, R.attr.colorAccent)
            val color = ContextCompat.getColor(themedContext, R.color.text_primary_dark)
            // The builder label lets the nested tip block call focus on the outer guide builder.
            highlight = TapGuide.with(this) builder@{
                tip {
                    text {
                        getString(R.string.highlight_category_manager_tip)
                    }
                    textColor { color }
                    backgroundColor { colorAccent }
                    enabled { true }
                    gravity { Gravity.END or Gravity.BOTTOM }
                    enterAnimation {
                        // The tip slides in from 200 pixels below its resting place and bounces,
                        // keeping its end position.
                        val translateAnimation = TranslateAnimation(0F, 0F, 200f, 0F)
                        translateAnimation.duration = 600L
                        translateAnimation.fillAfter = true
                        translateAnimation.interpolator = BounceInterpolator()
                        translateAnimation
                    }
                    this@builder.focus {
                        padding {
                            0
                        }
                        shape {
                            FocusConfig.Shape.RECTANGLE
                        }
                        borderColor {
                            colorTranslucent
                        }
                        // Tapping the focused item closes the guide and ends the tour.
                        clickListener {
                            View.OnClickListener {
                                dismissHighlight()
                            }
                        }
                    }
                }
            }
            highlight?.show(childView)
        }
    }


    /**
     * Sets the title of menu item 0 from the tab and editMode: tab 0 shows done or select_delete,
     * tab 1 shows done or select_enable; other positions, or a menu with no visible items, leave
     * it unchanged.
     */
    private fun updateMenuTitle() {
        val menu = toolbar?.menu
        if (menu != null && menu.hasVisibleItems()) {
            val deleteItem = toolbar?.menu?.getItem(0)
            val tabLayout:TabLayout? =  findViewById(R.id.tabLayout)
            if (tabLayout?.selectedTabPosition == 0) {
                if (editMode) {
                    deleteItem?.setTitle(R.string.done)
                } else {
                    deleteItem?.setTitle(R.string.select_delete)
                }
            } else if (tabLayout?.selectedTabPosition == 1) {
                if (editMode) {
                    deleteItem?.setTitle(R.string.done)
                } else {
                    deleteItem?.setTitle(R.string.select_enable)
                }
            }
        }
    }

    /**
     * Refreshes the menu title, then shows the add button on tab 0 and hides it on tab 1; any
     * other tab position returns without touching it.
     */
    private fun updateAddButtonVisibility() {
        updateMenuTitle()

        val tabLayout:TabLayout =  findViewById(R.id.tabLayout)
        val btnAdd:Button
        val visible:Int

        if (tabLayout.selectedTabPosition == 0) {
            btnAdd = findViewById(R.id.btn_add_category)
            visible = View.VISIBLE
        } else {
            val tabLayout:TabLayout =  findViewById(R.id.tabLayout)
            if (tabLayout.selectedTabPosition == 1) {
                btnAdd = findViewById(R.id.btn_add_category)
                visible = View.GONE
            } else {
                return
            }
        }
        btnAdd.visibility = visible
    }

    /**
     * Builds one page; both pages share the same click listener, and only the activated page gets
     * drag support and the tour trigger.
     */
    private fun createCategoryList(activated: Boolean): RecyclerView {
        val recyclerView = RecyclerView(themedContext)
        recyclerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        recyclerView.layoutManager = GridLayoutManager(themedContext, 5)

        // The clicked adapter is cast back, so one listener serves both grids; a tap at position 3
        // reads item 3 of whichever grid was tapped.
        val adapter = com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener { clickedAdapter, _, position ->
            dismissHighlight()
val catAdapter = clickedAdapter as CategorySelectAdapter
            val category = catAdapter.getData()[position] as Category
            if (!editMode) {
CategoryDetailActivity.launcher.start(themedContext, category.categoryId)
            } else {
                catAdapter.toggleSelection(position)
            }
        }

        if (activated) {
            activateAdapter.setSelectMode(1)
            // Drag and swipe handling is attached to the activated grid alone, so unactivated
            // categories cannot be reordered.
            itemDragAndSwipeCallback = ItemDragAndSwipeCallback(activateAdapter)
            itemTouchHelper = ItemTouchHelper(itemDragAndSwipeCallback)
            itemTouchHelper.attachToRecyclerView(recyclerView)
            val mOnItemDragListener = object : com.chad.library.adapter.base.listener.OnItemDragListener {
override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) { // 开始拖拽
                    dismissHighlight()
                    viewHolder.itemView.setBackgroundResource(R.color.transparent_background)

                }

// Renumbers every activated category by its new place, index 0 becoming serial 1 and index 4
// serial 5, saves the whole list and posts SORT_CHANGED.
override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) { // 结束拖拽
                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
                    val categories = activateAdapter.getData()
                    for ((index, category) in categories.withIndex()) {
                        category.serialNumber = index + 1
                    }

                    AccountRepository.instance.updateCategories(categories)
                    EventBusHelper.post(RecordChangedEvent(RecordChangedEvent.SORT_CHANGED))
                }

override fun onItemDragMoving(source: RecyclerView.ViewHolder, srcPosition: Int, target: RecyclerView.ViewHolder, targetPosition: Int) {

                }
            }
            activateAdapter.enableDragItem(itemTouchHelper)

            activateAdapter.setOnItemDragListener(mOnItemDragListener)
            activateAdapter.setOnItemClickListener(adapter)
            activateAdapter.bindToRecyclerView(recyclerView)
activateAdapter.setEmptyView(R.layout.empty_activate_categories_list, recyclerView)
            // Each emission replaces the grid data; while the tour flag is set, showHighlight is
            // posted 150 ms later on the main thread so the first item view exists by then.
            AccountRepository.instance.getActivateCategories().observe(
                this,
                Observer<List<Category>> { activateAdapter.setNewData(it)

                    // first-run tour: highlight the first category once the list is laid out
if(AppPrefs.isTourCategoryManager){
                        Handler().postDelayed({ showHighlight() }, 150L)
                    }

                })
            activateList = recyclerView
        } else {
            unActivateAdapter.setSelectMode(1)
            unActivateAdapter.setOnItemClickListener(adapter)
            unActivateAdapter.bindToRecyclerView(recyclerView)
unActivateAdapter.setEmptyView(R.layout.empty_no_activate_categories_list, recyclerView)
            // The unactivated page has no drag helper; its observer only replaces the data.
            AccountRepository.instance.getUnActivateCategories().observe(
                this,
                Observer<List<Category>> { unActivateAdapter.setNewData(it) })
            unActivateList = recyclerView
        }
        return recyclerView
    }

    /**
     * Marks the selected unactivated categories as activated and saves them; edit mode ends and an
     * event is posted even when nothing was selected.
     */
    private fun activateSelected() {
        val selectedCategories = unActivateAdapter.selectedCategories
        if (selectedCategories.size > 0) {
            for (category in selectedCategories) {
                category.isActivate = true
            }
            AccountRepository.instance.saveCategories(selectedCategories)
        }
        editMode = false
        updateAddButtonVisibility()
        EventBusHelper.post(RecordChangedEvent())
    }

    /**
     * With a selection, nothing changes until OK is pressed; Cancel keeps edit mode on. With no
     * selection, edit mode ends at once.
     */
    private fun deleteSelected() {
        val selectedCategories = activateAdapter.selectedCategories
        if (selectedCategories.size > 0) {
            val builder = AlertDialog.Builder(themedContext)
builder.setTitle(R.string.delete)
builder.setMessage(R.string.delete_categories_tip)
            builder.setNegativeButton(android.R.string.cancel, null)
builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                if (selectedCategories.size > 0) {
                    for (category in selectedCategories) {
                        // A category still counted by records is only marked inactive and updated,
                        // so those records keep their category; one with no records is deleted.
                        val recordCount = AccountRepository.instance.countRecords(category.categoryId)
                        // categories still used by records are only deactivated
                        if (recordCount > 0) {
                            category.isActivate = false
                            AccountRepository.instance.updateCategory(category)
                        } else {
                            AccountRepository.instance.deleteCategory(category)
                        }
                    }
                }
                editMode = false
                updateAddButtonVisibility()
                EventBusHelper.post(RecordChangedEvent())
            })
            builder.show()
        } else {
            editMode = false
            updateAddButtonVisibility()
            EventBusHelper.post(RecordChangedEvent())
        }
    }

    /**
     * Scrolls the page currently shown back to the top: page 0 is the activated grid, any other
     * page the unactivated one.
     */
    override fun refresh() {
        super.refresh()
        val viewPager:CustomViewPager = findViewById(R.id.vp)
        val recyclerView = if(viewPager.currentItem == 0) activateList else unActivateList
        recyclerView.smoothScrollToPosition(0)
    }

    override fun getMenuResId(): Int {
        return R.menu.activity_category_manager
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_category_manager
    }

    override fun onPostSetup() {
        super.onPostSetup()

        setToolbarTitleRes(R.string.category_manager_title)

        // The activity itself handles the add button click, in onClick.
        val btnAdd:Button = findViewById(R.id.btn_add_category)
        btnAdd.setOnClickListener(this)

        // Order matters twice: the list index matches the tab titles below, and building the
        // activated page first initializes itemTouchHelper.
        val views = arrayListOf<View>(
            createCategoryList(true),
            createCategoryList(false)
        )

        val vp:CustomViewPager = findViewById(R.id.vp)
        vp.setAdapter(com.lihb.customviewpager.adapter.ViewPagerAdapter(views,
            arrayListOf<String>(
                getString(R.string.enable),
                getString(R.string.unable)
            )))


        val vp1:CustomViewPager = findViewById(R.id.vp)
        // The limit equals the page count, two, so neither grid is destroyed while the other is
        // shown.
        vp1.setOffscreenPageLimit(views?.size!!)

        val tabLayout:TabLayout =  findViewById(R.id.tabLayout)
        // Tabs take their titles from the pager adapter, enable then unable, so tab 0 maps to the
        // activated grid and tab 1 to the unactivated one.
        tabLayout.setupWithViewPager(findViewById(R.id.vp))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Edit mode ends here and the add button and menu title are reset for the current tab;
            // dragging, off while selecting, is on again.
override fun onTabSelected(tab: TabLayout.Tab?) {
                editMode = false
                activateAdapter.enableDragItem(itemTouchHelper)
                updateAddButtonVisibility()
            }

override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

        })

    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when (v?.id) {
// Opens the add screen from either tab, though the button is shown only on tab 0.
R.id.btn_add_category -> AddCategoryActivity.startForResult(themedContext, 0, null)
        }
    }

    /**
     * Works as a toggle: the first press enters edit mode, turns dragging off so taps select
     * cleanly, hides the add button and switches the title to done; the second press applies the
     * action for the current tab.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (editMode) {
            activateAdapter.enableDragItem(itemTouchHelper)
            val tabLayout:TabLayout =  findViewById(R.id.tabLayout)
            // Tab 0 holds activated categories, so its action is delete; any other tab activates
            // the selected ones.
            if (tabLayout.selectedTabPosition == 0) {
                deleteSelected()
            } else {
                activateSelected()
            }
        } else {
            activateAdapter.disableDragItem()
            editMode = true
            val btnAdd:Button = findViewById(R.id.btn_add_category)
            btnAdd.visibility = View.GONE
            updateMenuTitle()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Edit mode is dropped when the screen stops, so the user comes back to the normal menu
        // title, add button and dragging.
        editMode = false
        activateAdapter.enableDragItem(itemTouchHelper)
        updateAddButtonVisibility()
    }
}
