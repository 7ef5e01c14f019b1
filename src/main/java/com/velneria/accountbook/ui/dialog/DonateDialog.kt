/*
 * Builds and shows a donation dialog whose content is a tabbed pager of two payment-code images,
 * then returns the AlertDialog it has already shown. Each of the three buttons first reports a
 * fixed choice code to the optional listener and then acts. The negative button only reports its
 * choice. The positive one tries to open a scan-code app URI and falls back to a web page offered
 * in a chooser. The neutral one opens the system uninstall prompt for a package.
 */
package com.velneria.accountbook.ui.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lihb.customviewpager.adapter.ViewPagerAdapter
import com.velneria.chaojiwudi.R

object DonateDialog {
    fun show(context: Context, onDonateChoiceListener: DonateChoiceListener? = null): AlertDialog {
        val donateView = LayoutInflater.from(context).inflate(R.layout.dialog_donate, null)
        val alipayView = ImageView(context)
        alipayView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        alipayView.setImageResource(R.mipmap.donate_alipay)
        val wechatView = ImageView(context)
        wechatView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        wechatView.setImageResource(R.mipmap.donate_wechat)
        val view = donateView.findViewById<ViewPager>(R.id.vp)
        // The view order must match titleList index for index, because the adapter pairs each page
        // with the title at the same position; here page 0 is wechatView.
        val viewList = arrayListOf<View>(wechatView, alipayView)
        val wechatTitle = "微信"
        val alipayTitle = "支付宝"
        val titleList = arrayListOf(wechatTitle, alipayTitle)
        view.adapter = ViewPagerAdapter(viewList, titleList)
        val tabLayout = donateView.findViewById<TabLayout>(R.id.tabLayout)
        //设置tablayout和viewpager关联
        tabLayout.setupWithViewPager(view)
        val dialogBuilder = AlertDialog.Builder(context).let {
            it.setTitle(R.string.donate_author)
                    .setView(donateView)
                    .setNegativeButton(R.string.when_i_get_rich) { dialog, _ ->
                        // 以后再说
                        onDonateChoiceListener?.onClick(dialog, 0)
                    }
                    .setPositiveButton(R.string.to_donate) { dialog, which ->
                        onDonateChoiceListener?.onClick(dialog, 1)
                        // 支付宝扫码页面的intent
                        try {
                            // If no installed activity handles this URI, startActivity throws
                            // ActivityNotFoundException and the catch block opens the web page
                            // instead.
                            val qrCodeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("alipayqr://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2FPAYMENT_CODE_PLACEHOLDER%3F_s%3Dweb-other&_t=1472443966571#Intent;scheme=alipayqr;package=com.eg.android.AlipayGphone;end"))
                            // NEW_TASK lets the launch work even when context is not an Activity.
                            qrCodeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(qrCodeIntent)
                        } catch (e: ActivityNotFoundException) {
                            // 打开捐赠网页
                            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://donate.example/#donates"))
                            // The chooser lets the user pick a browser; unlike the first launch,
                            // this one is started without the NEW_TASK flag.
                            context.startActivity(Intent.createChooser(viewIntent, context.getString(R.string.donate_author)))
                        }
                    }
                    .setNeutralButton(R.string.dont_like) { dialog, _ ->
                        onDonateChoiceListener?.onClick(dialog, 2)
                        // 跳转到卸载应用页面
                        val packageURI = Uri.fromParts("package", "com.velneria.accountbook", null)
                        // ACTION_DELETE with a package: URI asks the system to show its uninstall
                        // confirmation for that package name.
                        val intent = Intent(Intent.ACTION_DELETE, packageURI)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
        }

        val donateDialog = dialogBuilder.create()
        // The dialog is shown before it is returned, so callers receive a visible dialog they may
        // dismiss or keep a reference to.
        donateDialog.show()
        return donateDialog
    }

    interface DonateChoiceListener {
        // which
        // 0:以后再说
        // 1:去捐赠
        // 2:不喜欢
        fun onClick(dialog: DialogInterface?, which: Int)
    }
}
