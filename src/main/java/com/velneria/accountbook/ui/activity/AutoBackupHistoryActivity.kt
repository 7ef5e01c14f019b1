/*
 * Browses a WebDAV backup folder, listing its entries and letting the user open subdirectories,
 * climb to the parent, delete entries, and download or import entries whose item reports isCdb.
 * Each directory load sends a PROPFIND and sorts the reply on the IO thread with ListSorter. On
 * the main thread it then stores the first entry's href as currentPath and shows the remaining
 * entries in the adapter. The header row, swipe refresh and item menus all route through
 * loadDirectory, deleteItem, saveFileToLocal or showFileContent, which share currentPath and the
 * adapter. Each request is disposed when the activity is destroyed, and nothing loads until both
 * stored credentials are non-empty.
 */
package com.velneria.accountbook.ui.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.velneria.accountbook.AppConstants
import com.velneria.accountbook.http.ApiServiceFactory
import com.velneria.accountbook.base.BaseActivity
import com.velneria.accountbook.network.webdav.DavBean
import com.velneria.accountbook.network.webdav.DavBean.ResponseBean
import com.velneria.accountbook.network.webdav.ProgressObserver
import com.velneria.accountbook.adapter.AutoBackupHistoryAdapter
import com.velneria.accountbook.ui.activity.setting.AutoBackupSettingActivity
import com.velneria.accountbook.ui.activity.setting.BackupAccountConfigActivity
import com.velneria.accountbook.util.FileCopier
import com.velneria.accountbook.backup.FileUriKt
import com.velneria.accountbook.backup.JGYBackupHelper
import com.velneria.accountbook.importer.cdb.CdbImporter
import com.velneria.chaojiwudi.R
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_auto_backup_history.*
import app.util.AppInfo
import app.util.ToastUtils
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.net.URLDecoder
import java.util.Comparator

class AutoBackupHistoryActivity : BaseActivity() {

    companion object {
        /**
         * Launches with a plain intent and no extras, so the screen always opens at the
         * auto-backup directory.
         */
        fun start(context: Context) {
            val intent = Intent(context, AutoBackupHistoryActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The single adapter whose data onRestart checks for emptiness and from which deleteItem
     * removes rows by position.
     */
    val adapter = AutoBackupHistoryAdapter()

    /**
     * Starts at the auto-backup directory but is overwritten after each successful listing with
     * the href the server returns for the listed directory, so it is null when the reply has no
     * list.
     */
    var currentPath: String? = AppConstants.getJGYAutoBackupDir()

    override fun refresh() {
        super.refresh()
        // Besides the base refresh, scrolls the list back to the top.
        list.smoothScrollToPosition(0)
    }

    override fun getMenuResId(): Int = R.menu.menu_auto_backup_history

    override fun getLayoutId(): Int = R.layout.activity_auto_backup_history

    override fun onPostSetup() {
        super.onPostSetup()
setToolbarTitleRes(R.string.backup_history)
        list.layoutManager = LinearLayoutManager(themedContext)
        adapter.bindToRecyclerView(list)
        // A tap on a directory opens it using its raw href, a backup file gets the
        // restore/save/delete menu, and anything else only shows a not-supported dialog.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)!!
            if (item.isCdb) {
                val options = arrayOf(getString(R.string.restore_to_the_local)
                        , getString(R.string.save_to_the_local)
                        , getString(R.string.delete))
                val builder = AlertDialog.Builder(themedContext)
                builder.setTitle(item.displayName)
                // Each option index maps to the array order above, so reordering the options
                // requires reordering these branches too.
                builder.setItems(options) { _, which ->
                    when (which) {
                        0 -> showFileContent(item)
                        1 -> saveFileToLocal(item)
                        2 -> deleteItem(item, position)
                        else -> {
                        }
                    }
                }
                builder.show()
            } else if (item.isDir) {
                val path = item.href
                loadDirectory(path, false)
            } else {
                val builder = AlertDialog.Builder(themedContext)
                builder.setTitle(item.displayName)
                builder.setMessage(R.string.not_support_this_file)
                builder.setPositiveButton(android.R.string.ok, null)
                builder.show()
            }
        }
        // Long press mirrors the tap menu for backup files. Directories only get a delete option
        // here, and only when their decoded href contains the app name string; other directories
        // fall through to the not-supported dialog.
        adapter.setOnItemLongClickListener { _, _, position ->
            val item = adapter.getItem(position)!!
            if (item.isCdb) {
                val options = arrayOf(getString(R.string.restore_to_the_local)
                        , getString(R.string.save_to_the_local)
                        , getString(R.string.delete))
                val builder = AlertDialog.Builder(themedContext)
                builder.setTitle(item.displayName)
                builder.setItems(options) { _, which ->
                    when (which) {
                        0 -> showFileContent(item)
                        1 -> saveFileToLocal(item)
                        2 -> deleteItem(item, position)
                        else -> Unit
                    }
                }
                builder.show()
                return@setOnItemLongClickListener true
            } else if (item.isDir) {
                // Hrefs are percent-encoded, so a name containing a space arrives as %20 and would
                // not match the app name until decoded.
                val path = URLDecoder.decode(item.href, "UTF-8")
                if (path.contains(getString(R.string.app_name))) {
                    val options = arrayOf(getString(R.string.delete))
                    val builder = AlertDialog.Builder(themedContext)
                    builder.setTitle(item.displayName)
                    builder.setItems(options) { _, _ -> deleteItem(item, position) }
                    builder.show()
                    return@setOnItemLongClickListener true
                }
            }
            val builder = AlertDialog.Builder(themedContext)
            builder.setTitle(item.displayName)
            builder.setMessage(R.string.not_support_this_file)
            builder.setPositiveButton(android.R.string.ok, null)
            builder.show()
            return@setOnItemLongClickListener true
        }
        // Reuses the item layout as a permanent parent-directory row above the listing.
        val headerView = LayoutInflater.from(themedContext).inflate(R.layout.item_auto_backup_history, list, false)
        headerView.run {
            findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_dir)
            findViewById<TextView>(R.id.tv_size).text = getString(R.string.super_dir)
            findViewById<TextView>(R.id.tv_name).text = "..."
            findViewById<TextView>(R.id.tv_time).visibility = View.GONE
            setOnClickListener {
                val superPath = computeSuperDirPath()
                // When the computed parent equals the current path, as at "/", there is nowhere to
                // climb and only a toast is shown.
                if (superPath != currentPath) {
                    // Debug builds may climb to any parent. Release builds only accept parents
                    // whose decoded path still contains the app name, which keeps browsing inside
                    // that folder tree.
                    if (AppInfo.isDebug()) {
                        loadDirectory(superPath, false)
                    } else {
                        val path = URLDecoder.decode(superPath, "UTF-8")
                        if (path.contains(getString(R.string.app_name))) {
                            loadDirectory(superPath, false)
                        } else {
                            ToastUtils.showToastRes(R.string.is_already_root_dir)
                        }
                    }
                } else {
                    ToastUtils.showToastRes(R.string.is_already_root_dir)
                }
            }
        }
        adapter.addHeaderView(headerView)
        // Reloads the shown directory, falling back to the auto-backup directory when an earlier
        // listing left currentPath null or empty. The swipe spinner, not a progress dialog, marks
        // progress here.
        srl.setOnRefreshListener {
            if (currentPath.isNullOrEmpty()) {
                currentPath = AppConstants.getJGYAutoBackupDir()
            }
            loadDirectory(currentPath!!, false)
        }
        val credentials = JGYBackupHelper.jgyCredentials
        // Both credential slots must be non-empty before any request. Otherwise the account
        // configuration screen opens and the list stays empty until onRestart retries.
        if (credentials[0].isNullOrEmpty() || credentials[1].isNullOrEmpty()) {
            ToastUtils.showToastRes(R.string.please_config_backup_first)
BackupAccountConfigActivity.Companion.start(themedContext)
        } else {
            loadDirectory(AppConstants.getJGYAutoBackupDir(), true)
        }
    }

    /**
     * Each menu item opens the auto-backup settings, since the selected item is not checked, and
     * the base handling still runs afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
AutoBackupSettingActivity.Companion.start(themedContext)
        return super.onOptionsItemSelected(item)
    }

    override fun onRestart() {
        super.onRestart()
        val credentials = JGYBackupHelper.jgyCredentials
        // Loads only when credentials are now set and nothing is listed yet, for example after
        // returning from account configuration, so an existing listing is kept.
        if (!credentials[0].isNullOrEmpty() && !credentials[1].isNullOrEmpty() && adapter.data.isEmpty()) {
            loadDirectory(AppConstants.getJGYAutoBackupDir(), true)
        }
    }

    // Path of the directory above the current one
    private fun computeSuperDirPath(): String {
        val current = currentPath
        if (current.isNullOrEmpty()) {
            return AppConstants.getJGYAutoBackupDir()
        } else if (current == "/") {
            return current
        }
        // A trailing slash is dropped before cutting at the last slash: "/dav/app/sub/" becomes
        // "/dav/app/sub" and then "/dav/app".
        val path = if (current.endsWith("/")) {
            val temp = current.substring(0, current.length - 1)
            temp.substring(0, temp.lastIndexOf("/"))
        } else {
            current.substring(0, current.lastIndexOf("/"))
        }
        return path
    }

    /**
     * showDialog is true only for the initial loads from onPostSetup and onRestart. Taps, the
     * header and swipe refresh pass false.
     */
    private fun loadDirectory(path: String, showDialog: Boolean) {
        // ListSorter runs in doOnNext before observeOn, so the sort happens on the IO thread and
        // the main thread receives an already ordered list.
        ApiServiceFactory.createWebDavService()
.propfind(path)
                .doOnNext(ListSorter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(object : ProgressObserver<DavBean>(themedContext, showDialog) {
                    override fun onSuccess(data: DavBean?) {
                        val list = data?.list
                        // The first entry is the listed directory itself
                        val beanPath = list?.get(0)?.href
                        // Adopting the server's href keeps currentPath in the same encoded form as
                        // item hrefs, which the parent computation and refresh rely on.
                        currentPath = beanPath
                        // Rows start after the directory entry, so a directory with three children
                        // gives a four-entry reply and three rows.
                        val results = list?.subList(1, list.size)
                        adapter.setNewData(results)
                    }

                    override fun onFinish(showed: Boolean) {
                        super.onFinish(showed)
                        // Stops the swipe-refresh spinner once the load finishes.
                        srl.isRefreshing = false
                    }
                })
    }

    /**
     * Sends a WebDAV DELETE for the entry's href. position is the adapter position captured when
     * the menu opened.
     */
    private fun deleteItem(item: ResponseBean, position: Int) {
        ApiServiceFactory.createWebDavService()
                .delete(item.href)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(object : ProgressObserver<Response<ResponseBody>>(themedContext) {
                    override fun onSuccess(data: Response<ResponseBody>?) {
                        // A 403 is reported as undeletable; any other refusal (not found, server
                        // error, login) keeps the row and shows the server's reason. Only a
                        // success removes the row at the clicked position.
                        if (data != null && !data.isSuccessful && data.code() != 403) {
                            showErrorMessage(parseError(data))
                            return
                        }
                        // A 403 keeps the row and shows the cannot-delete message. Any other case
                        // reaching this point removes the row at position.
                        val messageRes = if (data != null && data.code() == 403) {
                            R.string.can_not_delete_this_dir
                        } else {
                            adapter.remove(position)
                            R.string.delete_done
                        }
                        ToastUtils.showToastRes(messageRes)
                    }
                })
    }

    private fun saveFileToLocal(item: ResponseBean) {
// The callback's Uri is null when no directory is available, which only shows a no-permission
// toast.
requestDirectoryUri(true) {
            if (it != null) {
                ApiServiceFactory.createWebDavService()
                        .get(item.href)
                        .subscribeOn(Schedulers.io())
                        .flatMap { response ->
                            val message = if (response.isSuccessful) {
                                // Runs on the IO thread inside flatMap, so the document-tree
                                // writes and the copy stay off the UI thread.
                                val df = DocumentFile.fromTreeUri(themedContext, it)!!
                                val dirName = getString(R.string.backup_form_download)
                                // Downloads go into a subfolder named by the backup_form_download
                                // string, which is reused if it already exists.
                                val subDf = df.findFile(dirName) ?: df.createDirectory(dirName)
                                // A file with the same display name is reused as the target
                                // instead of a new one being created. If the folder or file cannot
                                // be created, outUri stays null and is still passed to FileCopier.
                                val outUri = subDf?.findFile(item.displayName)?.uri
                                        ?: subDf?.createFile("application/octet-stream", item.displayName)?.uri
                                val success = FileCopier.copy(themedContext, response.body()?.byteStream(), outUri)
                                if (success) {
                                    // The message embeds the target Uri, which may contain
                                    // percent-escapes. onSuccess decodes the whole message before
                                    // showing it.
                                    getString(R.string.successfully_save_to_xx, outUri)
                                } else {
                                    getString(R.string.fail)
                                }
                            } else {
                                // A failed download becomes the parsed server error text, which is
                                // delivered through onSuccess like a normal result.
                                val apiError = ProgressObserver.Companion.parseError(response)
                                apiError.errorMessage
                            }
                            return@flatMap Observable.just(message)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(object : ProgressObserver<String>(themedContext, true, R.string.save_to_the_local) {
                            override fun onSuccess(data: String?) {
                                val builder = AlertDialog.Builder(themedContext)
                                builder.setTitle(R.string.tip)
                                // Success and error texts both arrive here. The dialog is not
                                // cancelable, so only OK dismisses it.
                                builder.setMessage(URLDecoder.decode(data, "utf-8"))
                                builder.setPositiveButton(android.R.string.ok, null)
                                builder.setCancelable(false)
                                builder.show()
                            }
                        })
            } else {
                ToastUtils.showToastRes(R.string.no_permission)
            }
        }
    }

    /**
     * Downloads a backup into the cache directory, passes it to CdbImporter and toasts the string
     * the importer returns. This is the restore-to-local action.
     */
    private fun showFileContent(item: ResponseBean) {
        ApiServiceFactory.createWebDavService()
                .get(item.href)
                .subscribeOn(Schedulers.io())
                .flatMap { response ->
                    if (response.isSuccessful) {
                        // Canonical paths resolve "." and ".." segments, so the containment check
                        // compares real locations.
                        val cacheRoot = cacheDir.canonicalFile
                        val file = File(cacheRoot, item.displayName).canonicalFile
                        // A display name that resolves outside the cache directory, such as one
                        // starting with "../", yields the fail message before anything is written.
                        if (!file.path.startsWith(cacheRoot.path + File.separator)) {
                            return@flatMap Observable.just(getString(R.string.fail))
                        }
                        file.createNewFile()
val outUri = FileUriKt.getFileUri(themedContext, file)
                        // The result stays the fail message unless both the Uri lookup and the
                        // copy succeed.
                        var result = getString(R.string.fail)
                        if (outUri != null) {
                            val success = FileCopier.copy(themedContext, response.body()?.byteStream(), outUri)
                            if (success) {
                                result = CdbImporter().read(themedContext, outUri)
                                // The cached copy is deleted through the content resolver only
                                // after a successful copy and import.
                                contentResolver.delete(outUri, null, null)
                            }
                        }
                        return@flatMap Observable.just(result)
                    } else {
                        val apiError = ProgressObserver.Companion.parseError(response)
                        return@flatMap Observable.just(apiError.errorMessage)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(object : ProgressObserver<String>(themedContext, true, R.string.restore_to_the_local) {
                    override fun onSuccess(data: String?) {
                        ToastUtils.showToast(data)
                    }
                })
    }

    // Keeps the first entry on top and sorts the remaining ones
    private object ListSorter : Consumer<DavBean> {

        /**
         * Sorts the list in place, so this order is what onSuccess later reads.
         */
        override fun accept(data: DavBean) {
            val list = data.list
            if (list != null && list.size > 0) {
                // Holds the directory entry aside so the sort cannot move it away from index 0,
                // where onSuccess expects it.
                val superItem = list[0]
                list.removeAt(0)
                list.sortWith(DirFirstComparator)
                list.add(0, superItem)
            }
        }

        // Directories first by name descending, then files by modification date descending
        private object DirFirstComparator : Comparator<ResponseBean> {

            /**
             * A directory compared with a file returns -1, so directories come first. For
             * directories "b" and "a", "b" sorts first.
             */
            override fun compare(o1: ResponseBean, o2: ResponseBean): Int {
                if (o1.isDir) {
                    if (o2.isDir) {
                        return o2.displayName.compareTo(o1.displayName)
                    }
                    return -1
                }
                if (o2.isDir) {
                    return 1
                }
                // Files compare lastModifiedDate in reverse, so the more recently modified file
                // comes first.
                return o2.lastModifiedDate.compareTo(o1.lastModifiedDate)
            }

        }
    }

}
