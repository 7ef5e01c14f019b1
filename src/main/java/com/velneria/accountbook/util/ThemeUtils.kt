/*
 * Keeps the chosen theme as a style resource id in the "theme" preferences, and lists the four
 * themes a picker can offer. getThemes builds a new list on each call, so the theme names follow
 * the current language, and getThemeResId checks the saved id against that list. getAttrColor
 * reads a colour attribute from a context's theme; getThemeRes and the four colour methods after
 * getAttrColor are plain aliases.
 */
package com.velneria.accountbook.util

import android.content.Context
import android.content.Context.MODE_PRIVATE
import app.util.AppInfo
import com.velneria.accountbook.model.Theme
import com.velneria.chaojiwudi.R

/**
 * The app's colour themes (styles in res/values/styles.xml), the one the user chose, and colours
 * resolved from the current theme's attributes.
 */
class ThemeUtils {
    companion object {
        private const val PREFS = "theme"
        private const val KEY_THEME_ID = "KEY_THEME_ID"

        @JvmStatic
        fun getThemes(): ArrayList<Theme> = arrayListOf(
            Theme(AppInfo.getApplication().getString(R.string.theme_green), R.color.colorPrimary, R.style.AppTheme),
            Theme(AppInfo.getApplication().getString(R.string.theme_blue), R.color.Blue, R.style.AppTheme_Blue),
            Theme(AppInfo.getApplication().getString(R.string.theme_red), R.color.Red, R.style.AppTheme_Red),
            Theme(AppInfo.getApplication().getString(R.string.theme_brown), R.color.Brown, R.style.AppTheme_Brown)
        )

        @JvmStatic
        fun saveThemeId(themeId: Int?) {
            AppInfo.getApplication().getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putInt(KEY_THEME_ID, themeId ?: R.style.AppTheme).apply()
        }

        /** The style of the saved theme; the first theme when none is saved or it no longer exists. */
        @JvmStatic
        fun getThemeResId(): Int {
            val saved = AppInfo.getApplication().getSharedPreferences(PREFS, MODE_PRIVATE)
                .getInt(KEY_THEME_ID, R.style.AppTheme)
            // The stored number is a style resource id. A value that matches none of the listed
            // themes falls back to AppTheme instead of being returned.
            return if (getThemes().any { it.themeId == saved }) saved else R.style.AppTheme
        }

        @JvmStatic
        fun getThemeRes(): Int = getThemeResId()

        @JvmStatic
        fun getAttrColor(context: Context, attr: Int): Int {
            // A colour list (textColorPrimaryInverse, textColorHint) resolves to its default colour.
            val array = context.theme.obtainStyledAttributes(intArrayOf(attr))
            // also reads the colour before recycle returns the TypedArray to its pool. An
            // attribute the theme doesn't set gives 0, which is fully transparent.
            return array.getColor(0, 0).also { array.recycle() }
        }

        @JvmStatic
        fun getThemeColor(context: Context, attr: Int): Int = getAttrColor(context, attr)

        @JvmStatic
        fun resolveColor(context: Context, attr: Int): Int = getAttrColor(context, attr)

        @JvmStatic
        fun resolveAttrColor(context: Context, attr: Int): Int = getAttrColor(context, attr)

        @JvmStatic
        fun resolveThemeAttr(context: Context, attr: Int): Int = getAttrColor(context, attr)
    }
}
