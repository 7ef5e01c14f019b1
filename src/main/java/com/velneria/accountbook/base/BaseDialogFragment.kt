/*
 * An abstract base dialog fragment. On attach it captures the host context, activity and intent.
 * It inflates getLayoutId once and caches the result, puts the view into an AlertDialog host, and
 * then calls the onViewsReady hook. onDestroyView hands cleanup to the subclass's releaseViews,
 * and onDestroy unregisters the fragment from EventBus. The fragment also forwards permission
 * results to a callback and pairs analytics page start and end events with its visibility.
 */
package com.velneria.accountbook.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.velneria.accountbook.event.EventBusHelper
import com.velneria.accountbook.util.permission.PermissionCallback
import com.umeng.analytics.MobclickAgent

abstract class BaseDialogFragment : AppCompatDialogFragment(),
    View.OnClickListener {
    protected var hostActivity: Activity? = null
        private set
    protected lateinit var mContext: Context
        private set

    protected var contentView: View? = null
        private set
    /**
     * Refreshed from arguments in onAttach when the host has an intent.
     */
    protected var argumentBundle: Bundle? = arguments
        private set
    protected var intentData: Intent? = null
        private set
    private var pageStarted = false


    protected open fun onViewsReady() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val view = view
        val dialog = dialog
        if (view != null && view.parent != null) {
            // The inflated view is set on the dialog only when the view already has a parent and
            // the dialog is an AlertDialog.
            if (dialog is AlertDialog) {
                dialog.setView(view)
            }
        }
        onViewsReady()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setContext(context)
        // The host context must be an Activity, or this cast throws ClassCastException.
        setActivity(context as Activity)
        setIntent(hostActivity!!.intent)
        if (intentData != null) {
            setArgumentBundle(arguments)
        }
    }

    override fun onClick(v: View) {}
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated only once and reused when the view is recreated, while
        // onViewInflated runs on every call.
        if (contentView == null) {
            setView(inflater.inflate(getLayoutId(), container, false))
        }
        onViewInflated(contentView!!)
        return contentView
    }

    abstract fun getLayoutId(): Int

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusHelper.isRegistered(this)) {
            EventBusHelper.unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    abstract fun releaseViews()
    private var permissionCallback: PermissionCallback? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded only when a callback is set.
        permissionCallback?.onResult(permissions, grantResults)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // pageStarted ensures onPageEnd is sent only after a matching onPageStart.
        if (isVisibleToUser) {
            pageStarted = true
            MobclickAgent.onPageStart(javaClass.simpleName)
        } else if (pageStarted) {
            MobclickAgent.onPageEnd(javaClass.simpleName)
            pageStarted = false
        }
    }

    protected open fun onViewInflated(contentView: View) {}
    protected open fun setActivity(hostActivity: Activity?) {
        this.hostActivity = hostActivity
    }

    protected open fun setContext(context: Context) {
        this.mContext = context
    }

    protected open fun setIntent(intent: Intent?) {
        intentData = intent
    }

    protected open fun setArgumentBundle(bundle: Bundle?) {
        argumentBundle = bundle
    }

    protected open fun setView(view: View?) {
        contentView = view
    }
}
