/*
 * Shows the user's nickname, motto and avatar, all read from AppPrefs, and routes taps on each
 * row. Picking an image returns a content URI, and the image is copied into the cache directory.
 * The copy's path is then stored, and a UserDataChangedEvent is posted. This activity also
 * receives that event and redraws from AppPrefs, except after sign-out, when `refreshOnUpdate`
 * blocks the reload. The nickname and motto rows open UpdateUserInfoActivity.
 */
package com.velneria.accountbook.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.util.AppLogger
import app.util.DialogUtils
import app.util.ToastUtils

import com.bumptech.glide.request.RequestOptions
import com.velneria.accountbook.base.BaseActivity
import com.velneria.accountbook.event.UserDataChangedEvent
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.util.FileCopier
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.baseblock.util.image.ImageLoader
import com.velneria.chaojiwudi.R

import java.io.File
import java.io.IOException

class UserInfoActivity : BaseActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, UserInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Sign-out sets this to false before posting UserDataChangedEvent, so this screen does not reload
     * its own views while finishing.
     */
    private var refreshOnUpdate = true

    /**
     * The image is cropped to a circle, and the default avatar drawable is shown both while
     * loading and when the stored path is missing or fails to load.
     */
    private fun loadAvatar() {
        ImageLoader.with(this)
            .load(AppPrefs.getLocalAvatar())
            .apply(RequestOptions.circleCropTransform())
            .placeholder(R.drawable.ic_def_user_avatar)
            .error(R.drawable.ic_def_user_avatar)
            .into(findViewById<ImageView>(R.id.iv_head_icon))
    }

    /**
     * Any dialog left open through DialogUtils is dismissed before the views are filled again from
     * AppPrefs.
     */
    private fun loadUserInfo() {
        DialogUtils.dismissDialog()
        val tvNick = findViewById<TextView>(R.id.tv_nick)
        tvNick.text = AppPrefs.getLocalNick()

        val tvMotto = findViewById<TextView>(R.id.tv_motto)
        tvMotto.text = AppPrefs.getLocalMotto()

        loadAvatar()
    }


    public override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun onPostSetup() {
        super.onPostSetup()
        EventBusHelper.register(this)
        setToolbarTitleRes(R.string.user_info)
        loadUserInfo()
        findViewById<LinearLayout>(R.id.ll_head_icon).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_head_icon).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_nick_name).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_motto).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_email).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sign_out).setOnClickListener(this)
    }


    /**
     * Only the image pick started with request code 1001, and a successful result, are handled
     * here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (data != null) {
                val mImageUri = data.data
                if (mImageUri != null) {
                    try {
                        val inputStream = contentResolver.openInputStream(mImageUri)
                        // The name is the URI's last segment with its leading slash, so a URI
                        // ending in "/42" gives "/42", which File resolves to a file named 42
                        // inside cacheDir.
                        val target = File(cacheDir,
                            mImageUri.toString().substring(mImageUri.toString().lastIndexOf("/")))

                        FileCopier.copy(inputStream, target)
                        // The old avatar file is deleted only after the copy succeeds, and not when
                        // the copy went to the same path. An IOException leaves both the stored
                        // path and the old file in place.
                        val prevLocalAvatar = AppPrefs.getLocalAvatar()
                        if (prevLocalAvatar != null && prevLocalAvatar != target.absolutePath) {
                            AppLogger.log("删除旧的头像：" + File(prevLocalAvatar).delete())
                        }
                        // The new path is stored before the event is posted, so handlers that read
                        // AppPrefs see the new avatar.
                        AppPrefs.setLocalAvatar(target.absolutePath)
                        EventBusHelper.post(UserDataChangedEvent())
                        ToastUtils.showToastRes(R.string.update_avatar_success)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        ToastUtils.showToastRes(R.string.update_avatar_fail)
                    }

                }
            }
        }
    }

    /**
     * The avatar row and the avatar image both open the same image chooser.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ll_head_icon, R.id.iv_head_icon -> {
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.picker_avatar)),
                    1001)
            }
            R.id.ll_nick_name -> {
                // The nickname row passes 1 and the motto row passes 2 as the last argument.
                UpdateUserInfoActivity.companion.start(themedContext, false, 1)
            }
            R.id.ll_motto -> {
                UpdateUserInfoActivity.companion.start(themedContext, false, 2)
            }
            R.id.ll_email -> {

            }
            R.id.tv_sign_out -> {
                // The flag is cleared before posting, because this activity is itself a subscriber
                // to the event.
                refreshOnUpdate = false
                EventBusHelper.post(UserDataChangedEvent())
                ToastUtils.showToastRes(R.string.sign_out_success)
                finish()
            }
        }
    }


    /**
     * Receives both the event posted after an avatar change and events posted elsewhere, and
     * redraws all three fields each time.
     */
    fun onEventMainThread(event: UserDataChangedEvent) {
        if (refreshOnUpdate) {
            loadUserInfo()
        }
    }


}
