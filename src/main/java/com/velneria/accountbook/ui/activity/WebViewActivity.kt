/*
 * Shows a web page inside a WebViewFragment, with companion helpers that build intents carrying a
 * "url" extra and, for feedback, a "postData" extra. onPostSetup reads those extras, picks the
 * toolbar title and adds the fragment. It also wires the fragment's callbacks, so the page title
 * drives the toolbar and a close request from the page finishes the screen. Back and toolbar Up
 * first step back through the page history and fall back to the base behaviour only when the page
 * cannot go back. openUrlExternal prefers another app that can view the link and falls back to
 * this screen.
 */
package com.velneria.accountbook.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.MenuItem
import android.webkit.WebView
import com.velneria.accountbook.base.BaseActivity
import com.velneria.accountbook.ui.fragment.WebViewFragment
import com.velneria.accountbook.util.LoginInfo
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.chaojiwudi.R
import app.util.AppInfo
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * WebView Activity
 */
class WebViewActivity : BaseActivity() {
    /**
     * Assigned in onPostSetup; while it is null, back and Up go straight to the base class
     * behaviour.
     */
    private var webViewFragment: WebViewFragment? = null

    override fun interceptNavigateUp(): Boolean {
        // Routing Up through onBackPressed makes the toolbar arrow step back in page history
        // instead of leaving the screen while history remains.
        if (webViewFragment != null && webViewFragment!!.canGoBack()) {
            onBackPressed()
            return true
        }
        return super.interceptNavigateUp()
    }

    override fun getMenuResId(): Int {
        return R.menu.activity_feedback
    }

    public override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun onPostSetup() {
        super.onPostSetup()

        val url = intentExtras?.getString("url")
        val postData = intentExtras?.getString("postData")

        // The fixed feedback title is used only when the url contains the feedback address for the
        // current build type, debug or release; a null url fails the == true check. Any other page
        // starts blank and gets its title later from onTitleReceived.
        if (url?.contains(if (AppInfo.isDebug()) "https://support.qq.com/product/YOUR_DEBUG_PRODUCT_ID?d-wx-push=1" else "https://support.qq.com/product/YOUR_PRODUCT_ID?d-wx-push=1") == true) {
            setToolbarTitleRes(R.string.feedback_and_help)
        } else {
            setToolbarTitle("")
        }

        // Either extra may be null when the intent lacks it, and is passed on unchanged.
        webViewFragment = WebViewFragment.newInstance(url, postData)

        webViewFragment?.setOnWebViewCallback(object : WebViewFragment.OnWebViewCallback {

            override fun onProgressChanged(view: WebView, progress: Int) {

            }

            override fun onTitleReceived(view: WebView, title: String) {
                setToolbarTitle(title)
            }

            override fun onWebViewClose(webView: WebView) {
                // On API 21 and above finishAfterTransition runs the exit transition before
                // closing; older devices just finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition()
                } else {
                    finish()
                }
            }
        })

        val transaction = supportFragmentManager.beginTransaction()
        // The fragment goes into the container with id webView from activity_feedback.
        transaction.add(R.id.webView, webViewFragment!!)
        transaction.commit()
    }

    override fun onBackPressed() {
        // 网页无法后退执行父类方法
        if (webViewFragment != null && webViewFragment!!.canGoBack()) {
            webViewFragment!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The close item leaves at once, whatever history the page still has.
        if (item.itemId == R.id.close) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        @JvmStatic
        fun buildIntent(context: Context, url: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            return intent
        }

/** The help page of the CSV import template. */
        fun openTemplatePage(context: Context) {
            // Goes through openUrl, which starts nothing for an empty url.
            openUrl(context, "https://www.app-vendor.example/help/csv_template")
        }

        fun openBackupHelp(context: Context) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", "https://www.app-vendor.example/help/how_backup_to_jgy")
            context.startActivity(intent)
        }

        /**
         * 打开反馈页面
         *
         * @param context context
         */
        fun openFeedback(context: Context) {
            val openId = LoginInfo.getOpenId()
            // 如果无昵称，将获取openId后四位添加到默认昵称后
            var nickname = AppPrefs.getLocalNick()
            // The openId suffix is added only while the nickname still equals the default name and
            // the openId has more than four characters. For example, a nine-character openId
            // ending in "a1b2" gives the default name followed by "a1b2".
            if (nickname == context.getString(R.string.default_display_name) && openId!!.length > 4) {
                nickname += openId.substring(openId.length - 4)
            }
            // Longer names are cut to their first 10 characters, so a 14-character name keeps
            // characters 0 to 9.
            if (nickname.length > 10) {
                nickname = nickname.substring(0, 10)
            }

            val avatar = LoginInfo.getAvatar()
            val postData = StringBuilder()
            try {
                // Fields are joined as key=value pairs separated by &, and the avatar is the only
                // value passed through URLEncoder. If encoding throws, the body keeps everything
                // appended before it, ending at "avatar=".
                postData.append("openid=").append(openId).append("&").append("nickname=").append(nickname).append("&").append("clientInfo=").append(Build.BRAND + "__" + Build.MODEL).append("&").append("clientVersion=").append(AppInfo.getVersionName()).append("&").append("osVersion=").append(Build.VERSION.RELEASE).append("&").append("avatar=").append(URLEncoder.encode(avatar, "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            val intent = Intent(context, WebViewActivity::class.java)
            // This is the same build-type choice that onPostSetup tests, so the feedback title
            // appears for this page.
            intent.putExtra("url", if (AppInfo.isDebug()) "https://support.qq.com/product/YOUR_DEBUG_PRODUCT_ID?d-wx-push=1" else "https://support.qq.com/product/YOUR_PRODUCT_ID?d-wx-push=1")
            intent.putExtra("postData", postData.toString())
            context.startActivity(intent)
        }


        fun openUrl(context: Context, url: String?) {
            // A null or empty url starts nothing.
            if (url == null || url.isEmpty()) {
                return
            }
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        /**
         * 外部浏览器打开url
         */
        fun openUrlExternal(context: Context, url: String?) {
            if (TextUtils.isEmpty(url)) {
                return
            }

            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            // NEW_TASK allows starting from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A null result means no installed app handles the uri, so the page opens in this
            // screen instead.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                openUrl(context, url)
            }

        }
    }
}
