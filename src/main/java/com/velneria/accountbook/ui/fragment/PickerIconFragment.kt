/*
 * Shows a two-tab icon picker: built-in images from the app's asset root and custom images from a
 * directory that BackupDirectoryManager manages, each in a four-column grid inside a view pager.
 * Built-in icons load on the calling thread during initialization, while custom icons load on an
 * IO thread and are posted to the main thread. When directory access is missing, the custom tab
 * shows a permission prompt as its empty view. Any model whose uri starts with the preset selected
 * icon is marked and reported while loading, so setSelectedIcon and setOnIconSelectedListener must
 * be called before initialization to take effect.
 */
package com.velneria.accountbook.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.velneria.chaojiwudi.R
import com.velneria.accountbook.adapter.CategoryListAdapter
import com.velneria.accountbook.backup.BackupDirectoryManager
import com.velneria.accountbook.base.BaseFragment
import com.velneria.accountbook.model.CategoryListDrawableModel
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.util.AppLogger
import app.util.KeyboardUtils
import app.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_picker_icon.*
import java.io.IOException

class PickerIconFragment : BaseFragment() {

    companion object {

        // 默认的内置图标 uri
        var DEFAULT_ICON_URI = "file:///android_asset/0.png"
            /**
             * Readable from outside but only assignable inside this class, so callers share one
             * fallback uri that also seeds selectedIcon.
             */
            private set
    }

    interface OnIconSelectedListener {
        fun onIconSelected(model: CategoryListDrawableModel)
    }

    private val builtInTracker = CategoryListAdapter()
    private val customTracker = CategoryListAdapter()
    /**
     * Uri prefix that loaded icons are matched against to decide which one starts out selected.
     */
    private var selectedIcon = DEFAULT_ICON_URI
    /**
     * While null, neither taps nor the initial match are reported to anyone.
     */
    private var listener: OnIconSelectedListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_picker_icon
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createRecyclerView(context: Context): RecyclerView {
        val rv = RecyclerView(context)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        rv.layoutParams = ViewGroup.LayoutParams(-1, -2)
        rv.layoutManager = GridLayoutManager(context, 4)
        // Returning false leaves the touch unconsumed, so scrolling and item clicks still work
        // after the keyboard is hidden.
        rv.setOnTouchListener { v, event ->
            KeyboardUtils.hideKeyboard(hostActivity)
            return@setOnTouchListener false
        }
        return rv
    }

    override fun onInitialized() {
        super.onInitialized()

        val builtInRv = createRecyclerView(nonNullContext)
        val customRv = createRecyclerView(nonNullContext)

        val rvList = arrayListOf<View>(builtInRv, customRv)
        // Adapters are bound to their grids before the pager adapter receives those grids as
        // pages.
        setupTrackers(builtInRv, customRv)
        val titleList = ArrayList<String?>()
        titleList.add(getString(R.string.built_in))
        titleList.add(getString(R.string.custom))
        viewPager.adapter = com.lihb.customviewpager.adapter.ViewPagerAdapter(rvList, titleList)
        // Keeps both pages alive so neither grid is torn down and rebuilt while the user switches
        // tabs.
        viewPager.offscreenPageLimit = rvList.size
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                KeyboardUtils.hideKeyboard(hostActivity)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                KeyboardUtils.hideKeyboard(hostActivity)
            }
        })
        initCustomIconPage()
    }

    private fun lacksPermission() =
        !BackupDirectoryManager.hasDirectoryPermission(nonNullContext)

    @SuppressLint("ObsoleteSdkInt")
    private fun initCustomIconPage() {
        // Built-in icons are read here on the calling thread, not through loadIconsAsync.
        builtInTracker.setNewData(loadIcons(nonNullContext, false))
        if (lacksPermission()) {

            val v = layoutInflater.inflate(
                R.layout.no_permission_custom_icon,
                viewPager, false
            )
            v.findViewById<View>(R.id.btn_request_permission)?.setOnClickListener {
                // A null result from the directory request is treated as failure; any other result
                // swaps the prompt for the normal empty view and starts the custom load.
                this.requestDirectoryUri(true) {
                    if (it == null) {
                        this.showPermissionFailure()

                    } else {
                        customTracker.setEmptyView(R.layout.empty_custom_icon, rootView as ViewGroup)
                        loadIconsAsync(true)
                    }
                }
            }
            // The prompt stays visible for as long as the custom list holds no data.
            customTracker.setEmptyView(v)
        } else {
            customTracker.setEmptyView(R.layout.empty_custom_icon, rootView as ViewGroup)

            loadIconsAsync(false)
        }
    }

    private fun showPermissionFailure() = ToastUtils.showToastRes(R.string.read_custom_fail_no_permission)

    private fun setupTrackers(builtInRv: RecyclerView, customRv: RecyclerView) {

        builtInTracker.bindToRecyclerView(builtInRv)
        customTracker.bindToRecyclerView(customRv)

        // Clearing the other adapter first keeps at most one icon selected across both tabs.
        builtInTracker.setOnItemClickListener { ada, v, position ->
            customTracker.clearSelection()
            builtInTracker.selectItem(position)

            listener?.onIconSelected(ada.data[position] as CategoryListDrawableModel)
        }

        customTracker.setOnItemClickListener { ada, view, position ->
            builtInTracker.clearSelection()
            customTracker.selectItem(position)
            listener?.onIconSelected(ada.data[position] as CategoryListDrawableModel)
        }
    }

    private fun createModelFromPath(path: String?): CategoryListDrawableModel {
        val selected = path != null && path.startsWith(selectedIcon)
        val result = CategoryListDrawableModel(selected, path)
        if (selected) {
            // The listener hears about the match while the list is still being built, before the
            // item appears on screen.
            listener?.onIconSelected(result)
        }
        return result
    }

    private fun createModelFromUri(uri: Uri?): CategoryListDrawableModel {
        // Called from loadIconsAsync, so the listener call below runs on the IO thread rather than
        // the main thread.
        val selected = uri?.toString()?.startsWith(selectedIcon) ?: false

        val result = CategoryListDrawableModel(selected, uri?.toString())
        if (selected) {
            listener?.onIconSelected(result)
        }
        return result
    }

    fun setOnIconSelectedListener(listener: OnIconSelectedListener) {
        this.listener = listener
    }

    fun setSelectedIcon(uri: String?) {
        // A null argument is ignored and the previous selection is kept.
        uri?.let {
            selectedIcon = it
        }
    }

    private fun loadIcons(context: Context, loadCustom: Boolean): List<CategoryListDrawableModel> {
        val result = ArrayList<CategoryListDrawableModel>()
        if (loadCustom) {
            if (lacksPermission()) {
                showPermissionFailure()
            } else {

                val directory = BackupDirectoryManager.getDirectory(nonNullContext, "customIcon")

                // Keeps only entries whose names contain "image", ignoring case. Entries with no
                // name are dropped.
                val picFiles = directory?.listFiles()?.filter { documentFile ->
                    // 过滤图片
                    documentFile.name?.contains("image", true) == true
                }

                picFiles?.forEach {
                    result.add(createModelFromUri(it?.uri))
                }
            }
        } else {
            try {
                val pics = context.assets.list("")
                if (pics != null) {
                    val picList = ArrayList<String>()
                    for (path in pics) {
                        // Substring match, ignoring case, so a.PNG is kept and so is any name with
                        // .png anywhere in it.
                        if (path.contains(".png", true) || path.contains(".jpg", true)) {
                            picList.add(path)
                        }
                    }

                    for (path in picList) {
                        result.add(createModelFromPath("file:///android_asset/$path"))
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                AppLogger.error("获取内置图标失败")
            }

        }
        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Only reloads while the fragment is attached and visible with directory access, and only
        // if the custom list is still empty. This picks up access granted elsewhere without wiping
        // a list that already loaded.
        if(userVisibleHint&&isAdded){
            if (!lacksPermission()) {

                if (customTracker.data.isEmpty()) {
                    loadIconsAsync(false)
                }

            }
        }
    }

    // The custom icon list is always loaded, whatever the argument says
    private fun loadIconsAsync(loadCustom: Boolean) {
        // Work happens on the IO scheduler and the result is delivered on the main thread.
        // AutoDispose drops delivery once ON_DESTROY is reached.
        Observable.just(true)
                .map { loadIcons(nonNullContext, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe({
                    // Replaces the whole custom list. On error the existing list is left as it
                    // was.
                    customTracker.setNewData(it)
                }, {
                    it.printStackTrace()
                })
    }
}
