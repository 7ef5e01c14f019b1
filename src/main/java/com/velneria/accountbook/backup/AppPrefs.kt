/*
 * Keeps the app's settings as typed properties and getter/setter pairs over a PrefsStore named
 * "config", opened on the application. Each member reads one key with its own default and writes
 * straight back through put or remove, so nothing is held in this object's own fields. Several
 * members share keys: every tour setter clears "showHighLightNext" when turned off, and
 * setTipsEnabled rewrites all of those tour keys together. The identity helpers create their
 * values lazily on first read and persist them, and getMachineUuidDigit combines two of them.
 */
package com.velneria.accountbook.backup

import android.net.Uri
import android.text.TextUtils
import app.util.AppInfo
import app.util.PrefsStore
import com.velneria.accountbook.util.PasswordCipher
import com.velneria.chaojiwudi.R
import java.security.SecureRandom
import java.util.UUID

object AppPrefs : PrefsStore(app.util.AppInfo.getApplication(), "config") {
    @JvmStatic
    var isFirstRun: Boolean
        get() = getBoolean("isFirstRun", true)
        set(value) { putBoolean("isFirstRun", value) }

    @JvmStatic
    var firstDay: Int
        get() = getInt(KEY_FIRST_DAY, 1)
        set(value) {
            // Clamps the day into 1..31 before storing, so 0 or -3 is stored as 1, 40 as 31 and 15
            // as 15; the getter applies no clamp and returns 1 when nothing is stored.
            val newValue = when {
                value <= 0 -> 1
                value > 31 -> 31
                else -> value
            }
            putInt(KEY_FIRST_DAY, newValue)
        }

    @JvmStatic
    var isColorful: Boolean
        get() = getBoolean("isColorful", false)
        set(value) { putBoolean("isColorful", value) }

    @JvmStatic
    fun setLastCategoryId(value: Long?) {
        // Passing null removes the key, so the getter falls back to -2 instead of returning a
        // stale id.
        if (value == null) {
            remove(KEY_LAST_CATEGORY_ID)
        } else {
            putLong(KEY_LAST_CATEGORY_ID, value)
        }
    }

    @JvmStatic
    fun getLastCategoryId(): Long {
        // Returns -2 when no id has been saved or the key was removed.
        return getLong(KEY_LAST_CATEGORY_ID, -2)
    }

    @JvmStatic
    fun setLastPayAccountId(value: Long?) {
        // Passing null removes the key, so the getter falls back to -2.
        if (value == null) {
            remove(KEY_LAST_PAY_ACCOUNT_ID)
        } else {
            putLong(KEY_LAST_PAY_ACCOUNT_ID, value)
        }
    }

    @JvmStatic
    fun getLastPayAccountId(): Long {
        return getLong(KEY_LAST_PAY_ACCOUNT_ID, -2)
    }

    // 保存为 "转出账户ID,转入账户ID"，空值记为 -1
    @JvmStatic
    fun setLastTransferAccountId(firstId: Long?, secondId: Long?) {
        // A null id is written as -1, so (5, null) is stored as "5,-1".
        val first = firstId ?: -1L
        val second = secondId ?: -1L
        putString(KEY_LAST_TRANSFER_ACCOUNT_ID, "$first,$second")
    }

    @JvmStatic
    fun getLastTransferAccountId(): LongArray {
        // The default "-1,-1" gives [-1, -1] when no pair has been saved.
        var strAccount = getString(KEY_LAST_TRANSFER_ACCOUNT_ID, "-1,-1")!!
        // The parts are read by position: index 0 is the outgoing account and index 1 the incoming
        // one.
        val split = strAccount.split(",").toTypedArray()
        val longArray = LongArray(2)
        for (i in split.indices) {
            // Only the first two parts are used; any extra parts after the second comma are
            // ignored.
            if (i < 2) {
                try {
                    longArray[i] = split[i].toLong()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    // A part that is not a number becomes -1, so "7,x" yields [7, -1]; if the
                    // string has fewer than two parts, the slot that has no part keeps the array's
                    // initial 0, so "7" yields [7, 0].
                    longArray[i] = -1
                }
            }
        }
        return longArray
    }

    @JvmStatic
    var isDisplayCategory: Boolean
        get() = getBoolean(KEY_DISPLAY_CATEGORY, true)
        set(value) { putBoolean(KEY_DISPLAY_CATEGORY, value) }

    @JvmStatic
    var lastHistoryIndex: Int
        get() = getInt(KEY_LAST_HISTORY_INDEX, 0)
        set(value) { putInt(KEY_LAST_HISTORY_INDEX, value) }

    @JvmStatic
    var lastStatementChartIndex: Int
        get() = getInt(KEY_LAST_STATEMENT_CHART_INDEX, 0)
        set(value) { putInt(KEY_LAST_STATEMENT_CHART_INDEX, value) }

    @JvmStatic
    var isDisplayBackup: Boolean
        get() = getBoolean(KEY_DISPLAY_BACKUP, true)
        set(value) { putBoolean(KEY_DISPLAY_BACKUP, value) }

    /**
     * Each tour flag defaults to true, so an unseen tour counts as pending.
     */
    @JvmStatic
    var isTourHome: Boolean
        get() = getBoolean(KEY_TOUR_HOME, true)
        set(value) {
            putBoolean(KEY_TOUR_HOME, value)
            // Turning a tour off also clears the shared "showHighLightNext" flag, while turning it
            // on leaves that flag untouched; the same rule repeats in every tour setter below.
            if (!value) {
                putBoolean("showHighLightNext", false)
            }
        }

    @JvmStatic
    var isTourAddRecord: Boolean
        get() = getBoolean(KEY_TOUR_ADD_RECORD, true)
        set(value) {
            putBoolean(KEY_TOUR_ADD_RECORD, value)
            if (!value) {
                putBoolean("showHighLightNext", false)
            }
        }

    @JvmStatic
    var isTourStatementV2: Boolean
        get() = getBoolean(KEY_TOUR_STATEMENT_V2, true)
        set(value) {
            putBoolean(KEY_TOUR_STATEMENT_V2, value)
            if (!value) {
                putBoolean("showHighLightNext", false)
            }
        }

    @JvmStatic
    var isTourBudgetHistory: Boolean
        get() = getBoolean(KEY_TOUR_BUDGET_HISTORY, true)
        set(value) {
            putBoolean(KEY_TOUR_BUDGET_HISTORY, value)
            if (!value) {
                putBoolean("showHighLightNext", false)
            }
        }

    @JvmStatic
    var isTourUserCentre: Boolean
        get() = getBoolean(KEY_TOUR_USER_CENTRE, true)
        set(value) {
            putBoolean(KEY_TOUR_USER_CENTRE, value)
            if (!value) {
                putBoolean("showHighLightNext", false)
            }
        }

    @JvmStatic
    var isTourPayManager: Boolean
        get() = getBoolean(KEY_TOUR_PAY_MANAGER, true)
        set(value) {
            putBoolean(KEY_TOUR_PAY_MANAGER, value)
            if (!value) {
                putBoolean("showHighLightNext", false)
            }
        }

    @JvmStatic
    var isTourCategoryManager: Boolean
        get() = getBoolean(KEY_TOUR_CATEGORY_MANAGER, true)
        set(value) {
            putBoolean(KEY_TOUR_CATEGORY_MANAGER, value)
            if (!value) {
                putBoolean("showHighLightNext", false)
            }
        }

    @JvmStatic
    var isDisplaySearch: Boolean
        get() = getBoolean(KEY_DISPLAY_SEARCH, true)
        set(value) { putBoolean(KEY_DISPLAY_SEARCH, value) }

    @JvmStatic
    fun setHomeHeaderBg(file: String?) {
        // The value is passed to putString unchanged, and the getter returns null when the key is
        // absent.
        putString(KEY_HOME_HEADER_BG, file)
    }

    @JvmStatic
    fun getHomeHeaderBg(): String? {
        return getString(KEY_HOME_HEADER_BG, null)
    }

    @JvmStatic
    var isDisplayDonate: Boolean
        get() = getBoolean(KEY_DISPLAY_DONATE, true)
        set(value) { putBoolean(KEY_DISPLAY_DONATE, value) }


    @JvmStatic
    fun setFeedbackAvatar(value: String?) {
        putString(KEY_FEEDBACK_AVATAR, value)
    }

    @JvmStatic
    fun getFeedbackAvatar(): String? {
        // Unlike the local avatar, which falls back to null, this getter falls back to an empty
        // string, so callers should test for emptiness rather than for null.
        return getString(KEY_FEEDBACK_AVATAR, "")
    }


    @JvmStatic
    fun setLocalAvatar(value: String?) {
        putString(KEY_LOCAL_AVATAR, value)
    }

    @JvmStatic
    fun getLocalAvatar(): String? {
        return getString(KEY_LOCAL_AVATAR, null)
    }

    @JvmStatic
    fun setLocalNick(value: String?) {
        putString(KEY_LOCAL_NICK, value)
    }

    @JvmStatic
    fun getLocalNick(): String {
        // When no nick is stored, the localized default string resource is looked up on each call,
        // so it follows the current app language.
        return getString(KEY_LOCAL_NICK, AppInfo.getApplication().getString(R.string.default_display_name))!!
    }

    @JvmStatic
    fun setLocalMotto(value: String?) {
        putString(KEY_LOCAL_MOTTO, value)
    }

    @JvmStatic
    fun getLocalMotto(): String {
        // Falls back to a different string resource when no motto is stored.
        return getString(KEY_LOCAL_MOTTO, AppInfo.getApplication().getString(R.string.default_mail))!!
    }


    @JvmStatic
    fun setDirectoryUri(uri: Uri?) {
        // A null uri removes the key; otherwise the uri is kept as its string form and parsed
        // again on read.
        if (uri == null) {
            remove(KEY_DIRECTORY_URI)
        } else {
            putString(KEY_DIRECTORY_URI, uri.toString())
        }
    }

    @JvmStatic
    fun getDirectoryUri(): Uri? {
        val url: String? = getString(KEY_DIRECTORY_URI, null)
        // A missing or empty stored string yields null, so an empty string never reaches
        // Uri.parse.
        return if (url.isNullOrEmpty()) {
            null
        } else {
            Uri.parse(url)
        }
    }


    /**
     * The stored value is the output of PasswordCipher.encrypt; it is decrypted only when a
     * non-empty value exists, and null is returned otherwise.
     */
    @JvmStatic
    fun getLauncherPassword(): String? {
        val password = getString("LauncherPassword", null)
        if (TextUtils.isEmpty(password)) {
            return null
        }
        return PasswordCipher.decrypt(password)
    }

    @JvmStatic
    fun hasLauncherPassword(): Boolean {
        // Checks only that an encrypted value is present, without decrypting it.
        return !TextUtils.isEmpty(getString("LauncherPassword", null))
    }

    @JvmStatic
    fun setLauncherPassword(password: String?) {
        // A null or empty password removes the key, so an empty password is never stored and
        // hasLauncherPassword becomes false.
        if (TextUtils.isEmpty(password)) {
            remove("LauncherPassword")
        } else {
            putString("LauncherPassword", PasswordCipher.encrypt(password))
        }
    }

    /**
     * The count of failed password attempts, stored as given with a default of 0; this object
     * applies no limit to it.
     */
    @JvmStatic
    var lastErrorLauncherPasswordTimes: Int
        get() = getInt("LastErrorLauncherPasswordTimes", 0)
        set(value) { putInt("LastErrorLauncherPasswordTimes", value) }

    /**
     * Stored with a default of 0 when nothing has been saved.
     */
    @JvmStatic
    var lastErrorLauncherPasswordTime: Long
        get() = getLong("LastErrorLauncherPasswordTime", 0L)
        set(value) { putLong("LastErrorLauncherPasswordTime", value) }

    /**
     * Both version codes default to 0, so a fresh install reads 0 until a value is written.
     */
    @JvmStatic
    var versionCode: Int
        get() = getInt("version_code", 0)
        set(value) { putInt("version_code", value) }

    @JvmStatic
    var welcomeVersionCode: Int
        get() = getInt("version_Welcome_code", 0)
        set(value) { putInt("version_Welcome_code", value) }

    /** The server of the update file. */
    @JvmStatic
    var updateBaseUrl: String
        get() = getString("KEY_UPDATE_BASE_URL", "https://www.accountbook.example/update/")!!
        set(value) { putString("KEY_UPDATE_BASE_URL", value) }

    /**
     * Defaults to -2 when no version has been stored.
     */
    @JvmStatic
    var ignoreVersion: Int
        get() = getInt("KEY_IGNORE_VERSION", -2)
        set(value) { putInt("KEY_IGNORE_VERSION", value) }

    /**
     * Produces one hex digit from 0 to 15 that stays stable per install: it takes the stored UUID,
     * drops its hyphens and picks the character at getMachineId().
     */
    @JvmStatic
    fun getMachineUuidDigit(): Long {
        var uuid: String = getUuid()
        // Removing the four hyphens leaves 32 hex characters, indexed 0..31, which matches the
        // range getMachineId produces.
        uuid = uuid.replace("-".toRegex(), "") //获得一个32个字符的 uuid
        // substring(n, n + 1) takes one character and parses it as base 16, so if machineId is 3
        // and that character is 'a', the result is 10.
        return uuid.substring(getMachineId(), getMachineId() + 1).toLong(16)
    }

    @JvmStatic
    var isGroupingUsed: Boolean
        get() = getBoolean(KEY_GROUPING_USED, false)
        set(value) { putBoolean(KEY_GROUPING_USED, value) }

    @JvmStatic
    var isShowNewYearDialog2020: Boolean
        get() = getBoolean(KEY_SHOW_NEW_YEAR_DIALOG_2020, true)
        set(value) { putBoolean(KEY_SHOW_NEW_YEAR_DIALOG_2020, value) }

    @JvmStatic
    var isShowStatementGrow: Boolean
        get() = getBoolean(KEY_SHOW_STATEMENT_GROW, true)
        set(value) { putBoolean(KEY_SHOW_STATEMENT_GROW, value) }

    @JvmStatic
    var isShowPayAccountOnList: Boolean
        get() = getBoolean(KEY_SHOW_PAY_ACCOUNT_ON_LIST, true)
        set(value) { putBoolean(KEY_SHOW_PAY_ACCOUNT_ON_LIST, value) }

    @JvmStatic
    var isStrikeBalanceOnList: Boolean
        get() = getBoolean(KEY_STRIKE_BALANCE_ON_LIST, false)
        set(value) { putBoolean(KEY_STRIKE_BALANCE_ON_LIST, value) }

    @JvmStatic
    var isDisplayPayAccount: Boolean
        get() = getBoolean(KEY_DISPLAY_PAY_ACCOUNT, true)
        set(value) { putBoolean(KEY_DISPLAY_PAY_ACCOUNT, value) }

    @JvmStatic
    var isNeedInitPayAccount: Boolean
        get() = getBoolean(KEY_NEED_INIT_PAY_ACCOUNT, true)
        set(value) { putBoolean(KEY_NEED_INIT_PAY_ACCOUNT, value) }

    @JvmStatic
    var isExcludeOnList: Boolean
        get() = getBoolean(KEY_EXCLUDE_ON_LIST, true)
        set(value) { putBoolean(KEY_EXCLUDE_ON_LIST, value) }

    @JvmStatic
    fun getMachineId(): Int {
        // A missing key reads as -1, and any negative value is treated as unset.
        var machineId = getInt(KEY_MACHINE_ID, -1)
        if (machineId < 0) {
            // The random index is persisted at once, so every later call returns the same value.
            machineId = SecureRandom().nextInt(32) // 生成 0 - 31 之间的随机数，对应32个字符
            putInt(KEY_MACHINE_ID, machineId)
        }
        return machineId
    }

    @JvmStatic
    fun getUuid(): String {
        // The UUID is created and saved on the first call, and later calls return the stored
        // string.
        var uuid = getString(KEY_UUID, "")
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString()
            putString(KEY_UUID, uuid)
        }
        // The value is non-empty by this point, because an empty one was replaced above.
        return uuid!!
    }

    @JvmStatic
    var isShowTransferOnHome: Boolean
        get() = getBoolean(KEY_SHOW_TRANSFER_ON_HOME, false)
        set(value) { putBoolean(KEY_SHOW_TRANSFER_ON_HOME, value) }

    @JvmStatic
    var isShowWeekOnList: Boolean
        get() = getBoolean(KEY_SHOW_WEEK_ON_LIST, false)
        set(value) { putBoolean(KEY_SHOW_WEEK_ON_LIST, value) }

    @JvmStatic
    var isStatementGrowPercent: Boolean
        get() = getBoolean(KEY_STATEMENT_GROW_PERCENT, true)
        set(value) { putBoolean(KEY_STATEMENT_GROW_PERCENT, value) }

    @JvmStatic
    var isCompatRemarkDialog: Boolean
        get() = getBoolean(KEY_COMPAT_REMARK_DIALOG, true)
        set(value) { putBoolean(KEY_COMPAT_REMARK_DIALOG, value) }

    @JvmStatic
    var isPickerDateDialogV2: Boolean
        get() = getBoolean(KEY_PICKER_DATE_DIALOG_V2, true)
        set(value) { putBoolean(KEY_PICKER_DATE_DIALOG_V2, value) }

    @JvmStatic
    var isUseWeekView: Boolean
        get() = getBoolean("useWeekView", true)
        set(value) { putBoolean("useWeekView", value) }

    /**
     * Reads the flag that the tour setters clear and that setTipsEnabled sets.
     */
    @JvmStatic
    fun isShowHighLightNext() = getBoolean("showHighLightNext", false)

    /**
     * Writes one value to every tour flag plus the two tip flags, so passing true re-enables all
     * tours at once. It writes the keys directly and does not go through the tour setters, so
     * their clearing side effect does not run here.
     */
    @JvmStatic
    fun setTipsEnabled(value: Boolean) {
        putBoolean("showHighLightNext", value)
        putBoolean("showAddCategoryTip", value)
        putBoolean(KEY_TOUR_CATEGORY_MANAGER, value)
        putBoolean(KEY_TOUR_STATEMENT_V2, value)
        putBoolean(KEY_TOUR_HOME, value)
        putBoolean(KEY_TOUR_ADD_RECORD, value)
        putBoolean(KEY_TOUR_USER_CENTRE, value)
        putBoolean(KEY_TOUR_BUDGET_HISTORY, value)
        putBoolean(KEY_TOUR_PAY_MANAGER, value)
    }

    /**
     * These strings are the names under which values are saved, so changing one leaves any value
     * already stored under the old name unread and the getter returns its default.
     */
    private const val KEY_LOCAL_AVATAR = "KEY_LOCAL_AVATAR"
    private const val KEY_LOCAL_NICK =  "KEY_LOCAL_NICK"
    private const val KEY_LOCAL_MOTTO =  "KEY_LOCAL_MOTTO"
    private const val KEY_FEEDBACK_AVATAR = "KEY_FEEDBACK_AVATAR"
    private const val KEY_HOME_HEADER_BG = "KEY_HOME_HEADER_BG"

    private const val KEY_DIRECTORY_URI = "KEY_DIRECTORY_URI"

    private const val KEY_MACHINE_ID = "KEY_MACHINE_ID"
    private const val KEY_UUID = "KEY_UUID"
    private const val KEY_FIRST_DAY = "KEY_FIRST_DAY"
    private const val KEY_DISPLAY_CATEGORY = "KEY_DISPLAY_CATEGORY"
    private const val KEY_DISPLAY_SEARCH = "KEY_DISPLAY_SEARCH"
    private const val KEY_DISPLAY_BACKUP = "KEY_DISPLAY_BACKUP"
    private const val KEY_DISPLAY_DONATE = "KEY_DISPLAY_DONATE"

    private const val KEY_TOUR_HOME = "KEY_TOUR_HOME"
    private const val KEY_TOUR_ADD_RECORD = "KEY_TOUR_ADD_RECORD"
    private const val KEY_TOUR_STATEMENT_V2 = "KEY_TOUR_STATEMENT_V2"
    private const val KEY_TOUR_BUDGET_HISTORY = "KEY_TOUR_BUDGET_HISTORY"
    private const val KEY_TOUR_USER_CENTRE = "KEY_TOUR_USER_CENTRE"
    private const val KEY_TOUR_PAY_MANAGER = "KEY_TOUR_PAY_MANAGER"
    private const val KEY_TOUR_CATEGORY_MANAGER = "KEY_TOUR_CATEGORY_MANAGER"

    private const val KEY_LAST_CATEGORY_ID = "KEY_LAST_CATEGORY_ID"
    private const val KEY_LAST_PAY_ACCOUNT_ID = "KEY_LAST_PAY_ACCOUNT_ID"
    private const val KEY_LAST_TRANSFER_ACCOUNT_ID = "KEY_LAST_TRANSFER_ACCOUNT_ID"
    private const val KEY_LAST_HISTORY_INDEX = "KEY_LAST_HISTORY_INDEX"
    private const val KEY_LAST_STATEMENT_CHART_INDEX = "KEY_LAST_STATEMENT_CHART_INDEX"

    private const val KEY_GROUPING_USED = "KEY_GROUPING_USED"
    private const val KEY_SHOW_NEW_YEAR_DIALOG_2020 = "KEY_SHOW_NEW_YEAR_DIALOG_2020"
    private const val KEY_SHOW_STATEMENT_GROW = "KEY_SHOW_STATEMENT_GROW"

    private const val KEY_SHOW_PAY_ACCOUNT_ON_LIST = "KEY_SHOW_PAY_ACCOUNT_ON_LIST"
    private const val KEY_DISPLAY_PAY_ACCOUNT = "KEY_DISPLAY_PAY_ACCOUNT"
    private const val KEY_NEED_INIT_PAY_ACCOUNT = "KEY_NEED_INIT_PAY_ACCOUNT"
    private const val KEY_EXCLUDE_ON_LIST = "KEY_EXCLUDE_ON_LIST"
    private const val KEY_STRIKE_BALANCE_ON_LIST = "KEY_STRIKE_BALANCE_ON_LIST"
    private const val KEY_SHOW_TRANSFER_ON_HOME = "KEY_SHOW_TRANSFER_ON_HOME"

    private const val KEY_SHOW_WEEK_ON_LIST = "KEY_SHOW_WEEK_ON_LIST"
    private const val KEY_STATEMENT_GROW_PERCENT = "KEY_STATEMENT_GROW_PERCENT"

    private const val KEY_COMPAT_REMARK_DIALOG = "KEY_COMPAT_REMARK_DIALOG"
    private const val KEY_PICKER_DATE_DIALOG_V2 = "KEY_PICKER_DATE_DIALOG_V2"
}
