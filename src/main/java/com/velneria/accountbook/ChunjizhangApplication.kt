/*
 * Sets up the app process at start-up and tracks when the app leaves the foreground while a
 * launcher password is set. onCreate initializes app info, toasts, theme, backup settings and
 * logging. In the main process only, it also starts auto backup, registers itself for activity
 * callbacks and seeds default accounts. On each activity stop it samples whether the app is still
 * in the foreground into inBackground, and a handler message five seconds later copies that sample
 * into initialized. The companion object installs global RxJava and AutoDispose error handlers
 * when the class is loaded, before any instance exists.
 */
package com.velneria.accountbook

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.squareup.leakcanary.LeakCanary
import com.uber.autodispose.AutoDisposePlugins
import com.uber.autodispose.OutsideScopeException
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.ui.services.AutoBackupService
import com.velneria.accountbook.util.ThemeUtils
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.accountbook.backup.BackupSettingsKt
import com.velneria.baseblock.util.image.ImageUtils
import com.velneria.chaojiwudi.R
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import app.util.AppInfo
import app.util.AppLogger
import app.util.DialogUtils
import app.util.ToastUtils
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

class ChunjizhangApplication : MultiDexApplication(),
    Application.ActivityLifecycleCallbacks {
    /**
     * Sampled in onActivityStopped and read only by delayHandler once the delay has passed.
     */
    private var inBackground = false
    /**
     * Written only through setInitialized; the delayed check stores the background sample here.
     */
    private var initialized = false

    @SuppressLint("HandlerLeak")
    private val delayHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                removeMessages(0)
                setInitialized(inBackground)
            }
        }
    }

    /**
     * Scans the running processes for the one whose pid matches this process. If none matches, it
     * returns an empty string, and onCreate then skips all main-process setup.
     */
    private fun getCurrentProcessName(): String {
        val pid = Process.myPid()
        val context = applicationContext
        var processName = ""
        val mActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (appProcess in mActivityManager.runningAppProcesses) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName
            }
        }
        return processName
    }

    /**
     * Debug builds use a fixed test channel and release builds use the flavor as the channel.
     * Manual page mode means pages are reported only through explicit onPageStart and onPageEnd
     * calls.
     */
    private fun initUmeng() {
        if (AppInfo.isDebug()) {
            UMConfigure.init(
                this,
                "YOUR_UMENG_DEBUG_APPKEY",
                "channel_test",
                UMConfigure.DEVICE_TYPE_PHONE,
                null
            )
        } else {
            UMConfigure.init(
                this,
                "YOUR_UMENG_APPKEY",
                AppInfo.getFlavor(),
                UMConfigure.DEVICE_TYPE_PHONE,
                null
            )
        }
        UMConfigure.setEncryptEnabled(true)
        UMConfigure.setLogEnabled(AppInfo.isDebug())
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL)
    }


    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    /**
     * Returns true only when a process named exactly like the package reports foreground
     * importance. A null process list gives false.
     */
    fun isAppForeground(): Boolean {
        val context = applicationContext
        val activityManager = context
            .getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val packageName = context.packageName
        assert(activityManager != null)
        val appProcesses = activityManager
            .runningAppProcesses ?: return false
        for (appProcess in appProcesses) {
            if (appProcess.processName == packageName &&
                appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return true
            }
        }
        return false
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * Drops the pending delayed check, so initialized keeps its current value.
     */
    fun cancelDelayedCheck() {
        delayHandler.removeMessages(0)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {
        Log.i("tag", "onActivityDestroyed: ")
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    /**
     * For example, pressing Home: the stop sees no foreground process, so inBackground becomes
     * true, and five seconds later initialized becomes true. Moving between screens in the app
     * leaves the process in the foreground, so the result is false.
     */
    override fun onActivityStopped(activity: Activity) {
        if (AppPrefs.hasLauncherPassword()) {
            //任意activity onStop且有密码时延迟检测
            inBackground = !isAppForeground()
            delayHandler.sendEmptyMessageDelayed(0, 5000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // AppInfo must be initialized first because later steps read isDebug and getApplicationId
        // from it.
        AppInfo.init(
            this,
            "V3.5",
            86,
            "com.velneria.accountbook",
            false,
            "Google",
            "release"
        )
        ToastUtils.init(this)
        setTheme(ThemeUtils.getThemeRes())
        BackupSettingsKt.initialize(this)
        AppLogger.init(false, true)
        val currentProcessName = getCurrentProcessName()
        AppLogger.log("ChunjizhangApplication onCreate: $currentProcessName")
        // The leak analyzer process exits here, before any main-process setup, LeakCanary.install
        // or analytics.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }
        if (currentProcessName == AppInfo.getApplicationId()) {
            // Auto backup type 3 never starts the service at launch.
            if (BackupSettingsKt.isAutoBackup() && BackupSettingsKt.getAutoBackupType() != 3) {
                AutoBackupService.start(this)
            }
            registerActivityLifecycleCallbacks(this)
            // A null count is treated the same as zero, so on first run the default pay account is
            // inserted when the count is absent or not positive.
            val payCount =
                AccountRepository.getInstance().countPayAccounts()
                    .value
            if (AppPrefs.isFirstRun && (payCount == null || payCount <= 0)) {
                AccountRepository.getInstance().insertDefaultPayAccount(this)
            }

            val transferCount =
                AccountRepository.getInstance().countTransferAccounts()
                    .value
            // Default transfer accounts are gated by AppPrefs.isNeedInitPayAccount, not by
            // isFirstRun.
            if (AppPrefs.isNeedInitPayAccount && (transferCount == null || transferCount <= 0)) {
                AccountRepository.getInstance().insertDefaultTransferAccount(this)
            }
        }
        LeakCanary.install(this)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        initUmeng()

        ImageUtils.setDefaultImageRes(R.drawable.def_category_icon)
    }

    /**
     * A singleton RxJava fallback handler that dismisses any dialog, logs the error, reports it to
     * analytics and shows a generic error toast. The toast is posted to the main looper because
     * accept may run on any thread.
     */
    internal class RxErrorHandler private constructor() : Consumer<Throwable> {
        companion object {
            val instance = RxErrorHandler()
        }

        override fun accept(throwable: Throwable) {
            DialogUtils.dismissDialog()
            AppLogger.log("RxJavaPlugins ErrorHandler:" + throwable.message)
            throwable.printStackTrace()
            MobclickAgent.reportError(AppInfo.getApplication(), throwable)
            android.os.Handler(Looper.getMainLooper()).post(ReportErrorRunnable.instance)
        }

        private class ReportErrorRunnable : Runnable {
            override fun run() {
                ToastUtils.showToastRes(R.string.unknown_error)
            }

            companion object {
                val instance: ReportErrorRunnable = ReportErrorRunnable()
            }
        }
    }

    /**
     * A singleton AutoDispose handler that only logs an OutsideScopeException and reports it to
     * analytics, with no dialog or toast handling.
     */
    internal class AutoDisposeErrorHandler private constructor() :
        Consumer<OutsideScopeException> {
        override fun accept(throwable: OutsideScopeException) {
            AppLogger.log("AutoDisposePlugins ErrorHandler:" + throwable.message)
            throwable.printStackTrace()
            MobclickAgent.reportError(AppInfo.getApplication(), throwable)
        }

        companion object {
            val instance: AutoDisposeErrorHandler = AutoDisposeErrorHandler()
        }
    }

    companion object {
        init {
            RxJavaPlugins.setErrorHandler(RxErrorHandler.instance)
            AutoDisposePlugins.setOutsideScopeHandler(AutoDisposeErrorHandler.instance)
        }
    }
}
