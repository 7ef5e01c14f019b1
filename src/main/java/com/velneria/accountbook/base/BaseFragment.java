/*
 * Provides a base fragment that inflates a subclass layout once and reuses it, caches the
 * attaching context and host activity, and forwards lifecycle events to hooks. onAttach stores the
 * context, host activity and arguments, and onCreateView inflates the layout and calls initView.
 * onActivityCreated calls onInitialized, and onDestroyView calls releaseResources.
 * requestDirectoryUri stores resultCallback and onActivityResult hands it to
 * BackupDirectoryManager, so results reach the latest caller. setUserVisibleHint pairs the
 * analytics page start and end through pageStarted.
 */
package com.velneria.accountbook.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.backup.BackupDirectoryManager;
import com.velneria.accountbook.util.permission.AppPermissionHandler;
import com.velneria.chaojiwudi.R;
import com.umeng.analytics.MobclickAgent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach when the context is an Activity; getHostActivity falls back to getActivity()
     * while it is null.
     */
    private Activity hostActivity;
    /**
     * Null until onAttach; getNonNullContext and onActivityResult throw while it is null.
     */
    protected Context context;
    protected abstract int getLayoutId();
    /**
     * Inflated on the first onCreateView and kept, so later onCreateView calls return the same
     * view.
     */
    private View rootView;

    /**
     * True while an analytics page start has been sent without its matching end.
     */
    private boolean pageStarted;

    private AppPermissionHandler permissionHandler;

    /**
     * Copied from getArguments() in onAttach when the host's intent is non-null.
     */
    private Bundle fragmentArgs;


    protected void initView(View view){}

    protected final Bundle getFragmentArgs() {
        return fragmentArgs;
    }

/**
 * Hook called from onDestroyView.
 */
public void releaseResources() {
    }

    private Function1<? super Uri, Unit> resultCallback;

    /**
     * Default-argument helper: bit 1 of mask sets showExplanation to true, and bit 2 sets callback
     * to null. For example, mask = 3 calls requestDirectoryUri(true, null). A non-null marker is
     * rejected.
     */
    public static void requestDirectoryUri$default(BaseFragment baseFragment, boolean showExplanation, Function1 callback, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestDirectoryUri");
        } else {
            if ((mask & 1) != 0) {
                showExplanation = true;
            }
            if ((mask & 2) != 0) {
                callback = null;
            }
            baseFragment.requestDirectoryUri(showExplanation, callback);
        }
    }

    /**
     * Passes the directory Uri to the callback when access is already granted,
     * otherwise requests access, optionally after an explanation dialog.
     */
    protected final void requestDirectoryUri(boolean showExplanation, Function1<? super Uri, Unit> callback) {
        resultCallback = callback;
        // Before onAttach the context is null.
        if (BackupDirectoryManager.hasDirectoryPermission(context)) {
            if (resultCallback != null) {
                resultCallback.invoke(BackupDirectoryManager.getBackupUri());
            }
        } else if (showExplanation) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.permission_explain_dialog_title);
            builder.setMessage(R.string.permission_explain_dialog_message);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // The fragment itself is passed, so the result arrives in this fragment's
                    // onActivityResult.
                    BackupDirectoryManager.INSTANCE.requestDirectoryAccess(BaseFragment.this);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        } else {
            BackupDirectoryManager.INSTANCE.requestDirectoryAccess(this);
        }
    }



    public final Activity getHostActivity() {
        // Returns the cached host activity, otherwise getActivity(), and throws a
        // NullPointerException when both are null, for example before attach.
        Activity activity = this.hostActivity;
        if (activity != null) {
            if (activity == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull((Object) activity,  "activity!!");
        }
        return activity;
    }

protected final Context getHostContext() {
        return context;
    }

    protected final View getRootView() {
        return rootView;
    }

    /**
     * Throws UninitializedPropertyAccessException naming mContext when called before onAttach.
     */
    protected final Context getNonNullContext() {
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mContext");
        throw null;
    }


    protected void onInitialized() {
    }

    @Override
    
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // onInitialized runs after the host activity's onCreate has completed.
        onInitialized();
    }

    @Override
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (context != null) {
            // Hands the result and the stored callback to BackupDirectoryManager; before onAttach
            // the method throws instead.
            BackupDirectoryManager.INSTANCE.handleActivityResult(context, requestCode, resultCode, data, this.resultCallback);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            throw null;
        }
    }

    @Override
    
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context,  "context");
        super.onAttach(context);
        this.context = context;
        if (context instanceof Activity) {
            this.hostActivity = (Activity) context;
        }
        // A non-Activity context leaves hostActivity null on the first attach, and the method
        // throws here.
        if (this.hostActivity == null) {
            Intrinsics.throwNpe();
            throw null;
        } else if (hostActivity.getIntent() != null) {
            fragmentArgs = getArguments();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater,  "inflater");
        // Inflates only when nothing is cached and the layout id is non-zero; with id 0 and no
        // cached view the method throws.
        if (rootView == null && getLayoutId() != 0) {
            rootView = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        }
        View view = rootView;
        if (view != null) {
            // initView runs on every onCreateView, including when the cached view is reused.
            initView(view);
            return rootView;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any event bus registration a subclass made.
        if (EventBusHelper.isRegistered(this)) {
            EventBusHelper.unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    @Override
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions,  "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults,  "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded only when a handler exists.
        if (this.permissionHandler != null) {
            if (permissionHandler != null) {
                permissionHandler.onRequestPermissionsResult(permissions, grantResults);
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A start is recorded only when the fragment is visible and its view exists, so becoming
        // visible before onCreateView records nothing. Hiding sends the end only if a start was
        // sent.
        if (!isVisibleToUser || rootView == null) {
            if (pageStarted) {
                MobclickAgent.onPageEnd(getClass().getSimpleName());
                pageStarted = false;
                return;
            }
            return;
        }
        pageStarted = true;
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

}
