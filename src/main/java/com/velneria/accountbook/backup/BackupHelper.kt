/*
 * Backs up the app's AccountBook.db to a WebDAV server. When both stored credential entries are
 * present, it makes the base folder and then a month subfolder, lists that subfolder, copies the
 * database into the cache directory under a time-stamped .cdb name, and PUTs the copy into the
 * subfolder. The steps are chained with RxJava flatMap, so each request starts only after the
 * previous one emits. The work runs on the io scheduler and results arrive on the main thread. The
 * optional BackupCallback gets the same success, failure or exception the observer gets, and
 * showProgress decides whether toasts and the base observer's own handling appear.
 */
package com.velneria.accountbook.backup

import android.content.Context
import com.velneria.accountbook.AppConstants
import com.velneria.accountbook.http.ApiServiceFactory
import com.velneria.accountbook.http.NetworkError
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.network.webdav.DavBean
import com.velneria.accountbook.network.webdav.DavService
import com.velneria.accountbook.network.webdav.ErrorInfo
import com.velneria.accountbook.network.webdav.ProgressObserver
import com.velneria.accountbook.util.DateUtils
import com.velneria.accountbook.util.FileCopier
import com.velneria.chaojiwudi.R
import app.util.AppInfo
import app.util.AppLogger
import app.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 备份辅助类
 */
object BackupHelper {
    /**
     * Receives the same three outcomes as exportAndUpload's observer, so a caller passing
     * showProgress = false can still report them; onFail also gets a code-401 ErrorInfo when
     * credentials are missing.
     */
    interface BackupCallback {
        fun onSuccess(response: Response<ResponseBody>)
        fun onFail(errorInfo: ErrorInfo?)
        fun onException(networkError: NetworkError, throwable: Throwable?)
    }

    /**
     * 导出备份数据并上传
     */
    @JvmStatic
    fun exportAndUpload(context: Context, showProgress: Boolean = true, callback: BackupCallback? = null) {
        // Both the first and second entries must be non-empty; otherwise no request is made and
        // only the failure path below runs.
        val credentials: Array<String?> = JGYBackupHelper.jgyCredentials
        if (credentials[0].isNullOrEmpty() || credentials[1].isNullOrEmpty()) {
            // 未输入有效的凭据
            if (showProgress) {
                ToastUtils.showToastRes(R.string.please_config_backup_first)
            }

            if (null != callback) {
                // The ErrorInfo built here carries code 401 and the same string as the toast,
                // built from the passed context.
                callback.onFail(object : ErrorInfo {
                    override fun getCode(): Int = 401

                    @Override
                    override fun getErrorMessage(): String {
                        return context.getString(R.string.please_config_backup_first)
                    }
                })
            }
        } else {
            // Set inside the copy step and read in onSuccess to delete the local copy after the
            // upload; it stays null if the database file was missing.
            var exportedFile: File? = null
            // The base DAV directory is made first and the month subfolder inside it second, since
            // each flatMap step starts only after the previous one emits.
            ApiServiceFactory.createWebDavService().makeDirectory(AppConstants.getDavDirectory()).compose(DavService.folderMade())
                .flatMap(CreateRemoteDirStep::createRemoteDir)
                .flatMap(ListRemoteFileStep::listRemoteFile)
                .flatMap(object : Function<DavBean, Observable<File>> {
                    override fun apply(t: DavBean): Observable<File> {
                        // 找出app中Database/AccountBook.db数据库文件，执行上传操作
                        val databaseFile: File? = AppInfo.getApplication().getDatabasePath("AccountBook.db")
                        // When the database file is absent, the step emits nothing, so no upload
                        // runs and none of the success steps below run.
                        if (databaseFile!!.isFile && databaseFile.exists()) {
                            AccountRepository.instance.closeDatabase()
                            // The copy goes to the cache directory, named by the current time in
                            // the export_time_format string plus .cdb; the remote file keeps this
                            // same name.
                            val backupFile = File(
                                context.cacheDir.absolutePath + File.separator + DateUtils.format(Date(System.currentTimeMillis()), AppInfo.getApplication().getString(R.string.export_time_format)) + ".cdb"
                            )
                            FileCopier.copy(databaseFile, backupFile)
                            exportedFile = backupFile
                            return Observable.just(backupFile)
                        } else {
                            AppLogger.log("JGYBackupHelper", "exportAndUpload menu_activity_search fail: ")
                            return Observable.empty()
                        }
                    }
                }).flatMap(UploadFileStep::uploadFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ProgressObserver<Response<ResponseBody>>(context, showProgress, R.string.backup_uploading) {
                    @Override
                    override fun onSuccess(t: Response<ResponseBody>) {
                        // The last backup time is set only once an upload response reaches here,
                        // so a failed upload or a missing database leaves it unchanged.
                        AppLogger.log("JGYBackupHelper", "exportAndUpload onSuccess: ")
                        // 更新上次备份时间
                        JGYBackupHelper.setLastBackupTime(System.currentTimeMillis())
                        // 上传成功后删除本地文件
                        val delete: Boolean? = exportedFile?.delete()
                        // delete is null when exportedFile is null, so the log then shows null
                        // rather than false.
                        AppLogger.log("JGYBackupHelper", "上传完删除本地文件：" + exportedFile?.name + ':' + delete)
                        if (showProgress) {
                            ToastUtils.showToastRes(R.string.backup_done)
                        }
                        if (null != callback) {
                            callback!!.onSuccess(t)
                        }
                    }

                    @Override
                    public override fun onException(networkError: NetworkError, e: Throwable) {
                        // The base observer's own error handling runs only when progress is shown;
                        // in silent mode the error is just logged and forwarded to the callback.
                        if (showProgress) {
                            super.onException(networkError, e)
                        }
                        AppLogger.log("JGYBackupHelper", "onException:" + networkError.name)
                        if (null != callback) {
                            callback!!.onException(networkError, e)
                        }
                    }

                    public override fun onFail(errorInfo: ErrorInfo?) {
                        // Same split as onException: the base handling runs only with
                        // showProgress, while logging and forwarding always happen.
                        if (showProgress) {
                            super.onFail(errorInfo)
                        }
                        AppLogger.log("JGYBackupHelper", "onFail:" + errorInfo?.code)
                        if (null != callback) {
                            callback!!.onFail(errorInfo)
                        }
                    }
                })
        }
    }

    /**
     * Makes the current month's folder under the DAV directory; the body from the previous step is
     * ignored.
     */
    private object CreateRemoteDirStep {
        fun createRemoteDir(responseBody: ResponseBody): Observable<ResponseBody> {
            // 创建远程目录
            return ApiServiceFactory.createWebDavService().makeDirectory(backupPath).compose(DavService.folderMade())
        }
    }

    /**
     * Requests a listing of the month folder; the argument is ignored.
     */
    private object ListRemoteFileStep {
        fun listRemoteFile(responseBody: ResponseBody?): Observable<DavBean> {
            // 获取指定目录下文件列表
            return ApiServiceFactory.createWebDavService().propfind(backupPath)
        }
    }

    /**
     * Uploads the file's bytes as application/octet-stream into the month folder under the file's
     * own name.
     */
    private object UploadFileStep {
        fun uploadFile(file: File): Observable<Response<ResponseBody>> {
            // 将备份文件上传到远程目录
            return ApiServiceFactory.createWebDavService().put(backupPath + File.separator + file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        }

    }

    /**
     * Recomputed from the clock on every read, so each of the three steps builds the path again;
     * the folder name is year and month as yyyy-MM.
     */
    private val backupPath: String
        private get() {
            // 目录以日期分类
            val simpleDateFormat = SimpleDateFormat.getInstance() as SimpleDateFormat
            simpleDateFormat.applyPattern("yyyy-MM")
            return AppConstants.getDavDirectory() + File.separator + simpleDateFormat.format(Date(System.currentTimeMillis()))
        }
}
