/*
 * Runs the launcher lock screen, where a gesture password is set or checked; when unlocking, a
 * fingerprint is also accepted. changerMode, read from the changerState extra, picks the flow. A
 * matched gesture, a matched fingerprint or a newly set gesture sets verified and calls finish,
 * which sets the result and, when unlocking, starts the pending nextIntent. Missed gestures are
 * tracked in AppPrefs: each time the view's limit of 10 is exceeded, the lockout grows by 10
 * seconds, and onResume and isRetryLimited derive the remaining wait from the stored time and
 * count. The reset button leads through three dialogs to clearAllData.
 */
package com.velneria.accountbook.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.Fragment;

import app.util.ActivityStack;
import app.util.AppInfo;
import app.util.ToastUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.velneria.accountbook.ChunjizhangApplication;
import com.velneria.accountbook.R;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.event.BalanceChangedEvent;
import com.velneria.accountbook.event.UserDataChangedEvent;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.RecordChangedEvent;
import com.velneria.accountbook.event.RecordDataChangedEvent;
import com.velneria.accountbook.util.FingerprintHelper;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.view.CountdownView;
import com.syd.oden.gesturelock.view.GestureLockViewGroup;
import com.syd.oden.gesturelock.view.listener.GestureEventListener;
import com.syd.oden.gesturelock.view.listener.GesturePasswordSettingListener;
import com.syd.oden.gesturelock.view.listener.GestureUnmatchedExceedListener;

import java.util.HashMap;

public final class SecurityLockActivity extends BaseActivity {

    public static final Companion Companion = new Companion();
/**
 * Built on the first startFingerprint call and reused on every later resume.
 */
private FingerprintManagerCompat.AuthenticationCallback fingerprintCallback;
    /**
     * True unless the changerState extra says otherwise. With a stored password it means the
     * screen guards app entry: back exits the app, fingerprint is offered, and finish starts
     * nextIntent.
     */
    private boolean changerMode = true;
    /**
     * Intent to start after an unlock in changer mode; null when the screen was opened without
     * one.
     */
    private Intent nextIntent;
/**
 * Cancelled by stopFingerprint from onStop, from the back key and from finish.
 */
private CancellationSignal fingerprintCancel;
    // Set once a gesture or fingerprint was verified, or a new gesture set; only then is the
    // result OK.
    private boolean verified;
    private HashMap viewCache;

    /**
     * These static accessors let the nested listeners and ClearDataTask reach this activity's
     * private state and methods.
     */
    public static final Context getActivityContext(SecurityLockActivity activity) {
        return activity.getThemedContext();
    }

    public static final boolean isChangerMode(SecurityLockActivity activity) {
        return activity.changerMode;
    }

    public static final void triggerClearAll(SecurityLockActivity activity) {
        activity.clearAllData();
    }

    public static final void confirmDelete(SecurityLockActivity activity) {
        activity.showDeleteDialog();
    }

    /**
     * Runs the wipe and reseed through repository.runInTransaction. After that call returns, it
     * posts record, balance and user-data change events, removes the gesture from the lock view
     * and finishes. verified stays false, so the result is 0.
     */
    private final void clearAllData() {
        AccountRepository repository = AccountRepository.instance.getInstance();
        repository.runInTransaction(new ClearDataTask(repository, this));
        EventBusHelper.post(new RecordDataChangedEvent());
        EventBusHelper.post(new RecordChangedEvent());
        EventBusHelper.post(new BalanceChangedEvent());
        EventBusHelper.post(new UserDataChangedEvent());
        GestureLockViewGroup view = (GestureLockViewGroup) getCachedView(R.id.lock);
        if (view != null) {
            view.removePassword();
        }
        finish();
    }

    private final void initMode() {
        Bundle extras = getIntentExtras();
        // A missing extras bundle leaves nextIntent null and changerMode at its current value,
        // which is true by default. Companion.start always sends changerState true together with a
        // nextIntent.
        nextIntent = (extras != null) ? (Intent) extras.getParcelable("nextIntent") : null;
        Bundle extras2 = getIntentExtras();
        changerMode = extras2 != null ? extras2.getBoolean("changerState", changerMode) : changerMode;
        // There are three cases. Setting a first password shows a title and hides the reset
        // button. Changer mode with a password, or no password outside changer mode, hides the app
        // bar. Confirming outside changer mode shows a title and hides the reset
        // button.
        if (changerMode && !AppPrefs.hasLauncherPassword()) {
            setToolbarTitle(getString(com.velneria.chaojiwudi.R.string.set_launcher_password));
            Button button = (Button) getCachedView(R.id.btn_reset_password);
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        } else if (changerMode || !AppPrefs.hasLauncherPassword()) {
            AppBarLayout appBarLayout = getAppBarLayout();
            if (appBarLayout != null) {
                appBarLayout.setVisibility(View.GONE);
            }
        } else {
            setToolbarTitle(getString(com.velneria.chaojiwudi.R.string.confirm_launcher_password));
            Button button = (Button) getCachedView(R.id.btn_reset_password);
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks twice: the first OK only opens a second dialog with its own message, and only that
     * dialog's OK calls triggerClearAll. Cancel on either dialog dismisses it without changes.
     */
    private final void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getThemedContext());
        builder.setTitle(getString(com.velneria.chaojiwudi.R.string.notice));
        builder.setMessage(getString(com.velneria.chaojiwudi.R.string.delete_all_record_tip));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface p1, int p2) {
                AlertDialog.Builder inner = new AlertDialog.Builder(getActivityContext(SecurityLockActivity.this));
                inner.setTitle(getString(com.velneria.chaojiwudi.R.string.notice));
                inner.setMessage(getString(com.velneria.chaojiwudi.R.string.delete_all_record_again_tip));
                inner.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface p1, int p2) {
                        triggerClearAll(SecurityLockActivity.this);
                    }
                });
                inner.setNegativeButton(android.R.string.cancel, null);
                inner.show();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private final void startFingerprint() {
        // Fingerprint is offered only when unlocking in changer mode with a stored password and
        // FingerprintHelper reports it available; every other case just hides the fingerprint
        // icon.
        if (changerMode && AppPrefs.hasLauncherPassword()) {
            boolean supportFingerPrint = FingerprintHelper.isFingerprintAvailable(getThemedContext());
            if (supportFingerPrint) {
                ImageView imageView = (ImageView) getCachedView(R.id.iv_finger_print);
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
                // The callback is built once. A cancel handle that onStop cancelled is replaced, so
                // each resume listens again.
                if (fingerprintCallback == null) {
                    fingerprintCallback = new FingerprintManagerCompat.AuthenticationCallback() {
                        @Override
public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
super.onAuthenticationSucceeded(result);
                            // A fingerprint match clears the stored error time and count just as a
                            // matched gesture does, so no lockout carries over.
                            AppPrefs.setLastErrorLauncherPasswordTime(0L);
                            AppPrefs.setLastErrorLauncherPasswordTimes(0);
                            verified = true;
                            finish();
                        }

                        @Override
public void onAuthenticationError(int errorCode, CharSequence errString) {
super.onAuthenticationError(errorCode, errString);
                            // Error code 5 produces no toast. Every error hides the icon until the
                            // next startFingerprint on resume.
                            if (errorCode != 0x5) {
                                ToastUtils.showToast(errString != null ? errString.toString() : null);
                            }
                            ImageView imageView = (ImageView) getCachedView(R.id.iv_finger_print);
                            if (imageView != null) {
                                imageView.setVisibility(View.GONE);
                            }
                        }

                        @Override
public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            // A rejected finger only shows a toast; the request is not cancelled
                            // here.
                            ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.error_finger_print);
                        }
                    };
                }
                if (fingerprintCancel == null || fingerprintCancel.isCanceled()) {
                    fingerprintCancel = new CancellationSignal();
                }
                FingerprintHelper.authenticate(getThemedContext(), fingerprintCallback, fingerprintCancel);
            } else {
                ImageView imageView = (ImageView) getCachedView(R.id.iv_finger_print);
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            ImageView imageView = (ImageView) getCachedView(R.id.iv_finger_print);
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from finish, onStop and the back key. The cancelled signal is replaced on the next
     * startFingerprint.
     */
    private final void stopFingerprint() {
        if (fingerprintCancel != null) {
CancellationSignal cancel = fingerprintCancel;
            cancel.cancel();
        }
        ImageView imageView = (ImageView) getCachedView(R.id.iv_finger_print);
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Same lazy id-to-view cache as in HistoryActivity: a view that is not found is stored as null
     * and looked up again next time, and call sites check for null.
     */
    public View getCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(
                i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Without nextIntent neither extra is added, so the lock screen falls back to
         * changerMode's default of true.
         */
        public final void start(Context context, Intent nextIntent) {
            Intent intent = new Intent(context, SecurityLockActivity.class);
            if (nextIntent != null) {
                intent.putExtra("nextIntent", nextIntent);
                intent.putExtra("changerState", true);
            }
            context.startActivity(intent);
        }

/**
 * When bit 2 is set in mask, nextIntent is replaced with null before start is called.
 */
public static void start$default(Companion companion, Context context, Intent nextIntent, int mask, Object obj) {
            Intent intent = (mask & 2) != 0 ? null : nextIntent;
            companion.start(context, intent);
        }

        /**
         * Resolves a Context from an Activity, a Fragment or a plain Context. Any other object
         * returns at once, and so does a Fragment whose getContext is null. Activities and
         * fragments get a result under requestCode; a plain Context only starts the screen, so no
         * result arrives.
         */
        public final void startForResult(Object actOrFragment, int requestCode, boolean changerState) {
            boolean isActivity = actOrFragment instanceof Activity;
            Context context;
            if (!isActivity) {
                if ((actOrFragment instanceof Fragment)) {
                    context = ((Fragment) actOrFragment).getContext();
                } else {
                    if ((actOrFragment instanceof Context)) {
                        context = (Context) actOrFragment;
                    } else {
                        return;
                    }
                }
            } else {
                context = (Context) actOrFragment;
            }
            if (context != null) {
                Intent intent = new Intent(context, SecurityLockActivity.class);
                intent.putExtra("changerState", changerState);
                if (isActivity) {
                    ((Activity) actOrFragment).startActivityForResult(intent, requestCode);
                } else if ((actOrFragment instanceof Fragment)) {
                    ((Fragment) actOrFragment).startActivityForResult(intent, requestCode);
                } else if ((actOrFragment instanceof Context)) {
                    ((Context) actOrFragment).startActivity(intent);
                }
            }
        }

public static void startForResult$default(Companion companion, Object actOrFragment, int requestCode, boolean changerState, int mask, Object obj) {
            // When bit 4 is set in mask, changerState is forced to true, matching the field's
            // default.
            boolean changer = (mask & 4) != 0 ? true : changerState;
            companion.startForResult(actOrFragment, requestCode, changer);
        }
    }

    @Override
    public void finish() {
        // Fingerprint is cancelled first. The result is -1 only when the gesture or fingerprint was
        // verified or a new gesture set; back or leaving the screen gives 0.
        stopFingerprint();
        setResult(verified ? -1 : 0);
        // Only when unlocking: it fades out, calls cancelDelayedCheck on the application, then
        // starts nextIntent before this screen closes. In any other mode no nextIntent is started.
        if (changerMode && AppPrefs.hasLauncherPassword()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            ((ChunjizhangApplication) AppInfo.getApplication()).cancelDelayedCheck();
            if (nextIntent != null) {
                startActivity(nextIntent);
            }
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return com.velneria.chaojiwudi.R.layout.activity_security_lock;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        // initMode reads the extras and adjusts the toolbar and reset button before the gesture
        // view is wired.
        initMode();
        Button resetPassword = (Button) getCachedView(R.id.btn_reset_password);
        if (resetPassword != null) {
            // Clicks go to this activity's onClick, which acts only on the reset button's id.
            resetPassword.setOnClickListener(this);
        }
        ((GestureLockViewGroup) getCachedView(R.id.lock)).setGesturePasswordSettingListener(new GesturePasswordSettingListener() {
            @Override
public boolean onFirstInputComplete(int count) {
                // Returns true only when more than three points are connected. A count of 4 passes
                // with a prompt to draw again; a count of 3 shows a tip and returns false.
                if (count > 0x3) {
                    ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.set_launcher_password_again);
                    return true;
                } else {
                    ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.least_points_connection_tip);
                }
                return false;
            }

            @Override
public void onFail() {
                ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.not_agree_with_the_last_drawing);
            }

            @Override
public void onSuccess() {
                ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.set_launcher_password_success);
                // A newly set gesture counts as verified, so finish returns result -1.
                verified = true;
                finish();
            }
        });
        ((GestureLockViewGroup) getCachedView(R.id.lock)).setGestureEventListener(new GestureEventListener() {
            @Override
public final void onGestureEvent(boolean p1, int p2) {
                // On a match, the stored error time and count are cleared. Outside changer mode,
                // the lock view's password is also removed; then the screen finishes as verified.
                if (p1) {
                    AppPrefs.setLastErrorLauncherPasswordTime(0L);
                    AppPrefs.setLastErrorLauncherPasswordTimes(0);
                    if (!isChangerMode(SecurityLockActivity.this)) {
                        GestureLockViewGroup view = (GestureLockViewGroup) getCachedView(R.id.lock);
                        if (view != null) {
                            view.removePassword();
                        }
                    }
                    verified = true;
                    finish();
                } else if (0x1 > p2 || 0x2 < p2) {
                    ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.wrong_password);
                } else {
                    ToastUtils.showToast(getString(com.velneria.chaojiwudi.R.string.entry_launcher_password_error) + p2);
                }
            }
        });
        ((GestureLockViewGroup) getCachedView(R.id.lock)).setGestureUnmatchedExceedListener(10, new GestureUnmatchedExceedListener() {
            @Override
public boolean isRetryLimited() {
                boolean limit;
                // The lockout lasts 10 seconds per recorded lockout, measured in whole seconds
                // since the last one. With a count of 2 the bound is 20 s, so 15 s after it gives
                // true and 25 s gives false. Once the wait is over, retries are set back to 10.
                if ((System.currentTimeMillis() - AppPrefs.getLastErrorLauncherPasswordTime()) / 0x3e8 < (AppPrefs.getLastErrorLauncherPasswordTimes()) * 10) {
                    limit = true;
                } else {
                    GestureLockViewGroup view = (GestureLockViewGroup) getCachedView(R.id.lock);
                    if (view != null) {
                        view.setRetryTimes(10);
                    }
                    limit = false;
                }
                return limit;
            }

            @Override
public void onUnmatchedExceedBoundary() {
                ((GestureLockViewGroup) getCachedView(R.id.lock)).resetView();
                // Stamps the time and bumps the count before deriving the wait, so the first
                // lockout is 10 s, the second 20 s, and so on. The countdown then starts from that
                // many seconds.
                AppPrefs.setLastErrorLauncherPasswordTime(System.currentTimeMillis());
                AppPrefs.setLastErrorLauncherPasswordTimes(AppPrefs.getLastErrorLauncherPasswordTimes() + 1);
                int second = (AppPrefs.getLastErrorLauncherPasswordTimes()) * 10;
                ToastUtils.showToast(getString(com.velneria.chaojiwudi.R.string.upper_limit_of_error, String.valueOf(second)));
                CountdownView countdownView = (CountdownView) getCachedView(R.id.countdownView);
                if (countdownView != null) {
                    countdownView.setTime(second);
                }
                CountdownView countdownView2 = (CountdownView) getCachedView(R.id.countdownView);
                if (countdownView2 != null) {
                    countdownView2.setVisibility(View.VISIBLE);
                }
                CountdownView countdownView3 = (CountdownView) getCachedView(R.id.countdownView);
                if (countdownView3 != null) {
                    countdownView3.start();
                }
            }
        });
        GestureLockViewGroup passwordView = (GestureLockViewGroup) getCachedView(R.id.lock);
        if (passwordView != null) {
            // The gesture view reads and saves its password through AppPrefs via PasswordStore.
            passwordView.setGestureSpListener(new PasswordStore());
        }
        CountdownView countdownView = (CountdownView) getCachedView(R.id.countdownView);
        if (countdownView != null) {
            countdownView.setOnTimeOutListen(new CountdownView.OnTimeOutListener() {
                @Override
                public void onTick(int hours, int minutes, int seconds) {
                }

                @Override
                public void onTimeOut() {
                    // Only hides the countdown when it ends; retries are restored by
                    // isRetryLimited or by the next onResume, not here.
                    CountdownView countdownView = (CountdownView) getCachedView(R.id.countdownView);
                    if (countdownView != null) {
                        countdownView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Integer viewId;
        if (v != null) {
            viewId = Integer.valueOf(v.getId());
        } else {
            viewId = null;
        }
        // The reset button opens a confirm dialog whose OK leads to the two-step delete dialog, so
        // three OKs are needed before any data is cleared.
        if ((viewId != null) && (viewId == com.velneria.chaojiwudi.R.id.btn_reset_password)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getThemedContext());
dialogBuilder.setTitle(com.velneria.chaojiwudi.R.string.reset_launcher_password);
dialogBuilder.setMessage(com.velneria.chaojiwudi.R.string.set_launcher_password_tip);
dialogBuilder.setNegativeButton(android.R.string.cancel, null);
dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface p1, int p2) {
                    confirmDelete(SecurityLockActivity.this);
                }
            });
            dialogBuilder.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
// Back while unlocking in changer mode exits through ActivityStack.exitApp instead of closing
        // this screen. In all other cases back behaves normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK && changerMode) && AppPrefs.hasLauncherPassword()) {
            stopFingerprint();
ActivityStack.exitApp();
            // exitApp does not return
            throw null;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startFingerprint();
        // Compares whole seconds since the last lockout with 10 s per lockout. With a count of 3
        // and 12 s elapsed, remain is 18, the countdown starts from 18, and the view's retry times
        // are set to 0.
        int spaceTime = (int) ((System.currentTimeMillis() - AppPrefs.getLastErrorLauncherPasswordTime()) / 0x3e8);
        int second = (AppPrefs.getLastErrorLauncherPasswordTimes()) * 10;
        if (spaceTime < second) {
            int remain = second - spaceTime;
            ToastUtils.showToast(remain + "秒后重试");
            CountdownView countdownView = (CountdownView) getCachedView(R.id.countdownView);
            if (countdownView != null) {
                countdownView.setTime(remain);
            }
            CountdownView countdownView2 = (CountdownView) getCachedView(R.id.countdownView);
            if (countdownView2 != null) {
                countdownView2.setVisibility(View.VISIBLE);
            }
            CountdownView countdownView3 = (CountdownView) getCachedView(R.id.countdownView);
            if (countdownView3 != null) {
                countdownView3.start();
            }
            GestureLockViewGroup passwordView = (GestureLockViewGroup) getCachedView(R.id.lock);
            if (passwordView != null) {
                passwordView.setRetryTimes(0);
            }
        } else {
            // Once the wait is over, retries go back to 10 and both stored values are cleared, so
            // the next lockout starts again at 10 s.
            GestureLockViewGroup passwordView = (GestureLockViewGroup) getCachedView(R.id.lock);
            if (passwordView != null) {
                passwordView.setRetryTimes(10);
            }
            AppPrefs.setLastErrorLauncherPasswordTimes(0);
            AppPrefs.setLastErrorLauncherPasswordTime(0L);
        }
    }

    @Override
    protected void onStop() {
        stopFingerprint();
        // Stopping while no password is stored finishes the screen, so an unfinished set-up is not
        // resumed later.
        if (!AppPrefs.hasLauncherPassword()) {
            finish();
        }
        super.onStop();
    }
}
