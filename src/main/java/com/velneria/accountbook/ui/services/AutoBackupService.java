/*
 * A foreground service that runs WebDAV backups through BackupHelper.exportAndUpload. All timers
 * sit on a main-looper Handler, and the running flag keeps backups from overlapping.
 * onStartCommand chooses a path from the action and the backup type. Success clears the change
 * count, records the time and, for the interval type, arms the next timer. Failure, including a
 * missing Wi-Fi connection when Wi-Fi-only is set, schedules a retry only when the retry setting
 * is on.
 */
package com.velneria.accountbook.ui.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.velneria.accountbook.backup.BackupHelper;
import com.velneria.accountbook.backup.BackupSettingsKt;
import com.velneria.accountbook.http.NetworkError;
import com.velneria.accountbook.network.webdav.ErrorInfo;
import com.velneria.accountbook.util.NetworkUtils;
import com.velneria.chaojiwudi.R;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Automatic WebDAV backups, as a foreground service on notification channel "2". Backup type 0
 * backs up when MainActivity's change counter reaches the trigger (startBackup), type 1 every
 * BackupSettingsKt.getBackupSpace() hours, type 2 once each time it starts. Wi-Fi only, the
 * notice after a backup and the retry after a failure follow the settings.
 */
public class AutoBackupService extends Service {
    static final String CHANNEL_ID = "2";
    private static final int NOTIFICATION_ID = 2;
    private static final String ACTION_BACKUP = "backup";
    private static final long HOUR = 3600_000L;
    /**
     * A retry waits half an hour (1,800,000 ms).
     */
    private static final long RETRY_DELAY = HOUR / 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one Runnable instance so removeCallbacks can cancel the pending interval timer.
     */
    private final Runnable scheduledBackup = this::backupIfDue;
    /**
     * True only while an upload is in progress; it is reset in every callback path.
     */
    private boolean running;

    /**
     * On Android 8 and later the service is started as a foreground service, which requires
     * onCreate to call startForeground promptly.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AutoBackupService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, AutoBackupService.class));
    }

    /** A backup now. */
    public static void startBackup(Context context) {
        Intent intent = new Intent(context, AutoBackupService.class).setAction(ACTION_BACKUP);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Minimum importance keeps the ongoing notice as quiet as possible; channels exist
            // only from Android 8.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.auto_backup), NotificationManager.IMPORTANCE_MIN));
        }
        // Tapping the notice opens the channel's settings, where it can be hidden.
        Intent settings = new Intent(Intent.ACTION_VIEW,
                Uri.parse("chunjizhang://open?action=foreground_service_notification_settings")).setPackage(getPackageName());
        // This runs on every start path, meeting the foreground service requirement.
        startForeground(NOTIFICATION_ID, notification(getString(R.string.auto_backup_running),
                PendingIntent.getActivity(this, 0, settings, PendingIntent.FLAG_IMMUTABLE)));
    }

    /**
     * intent may be null, which gives a notice that does nothing when tapped.
     */
    private Notification notification(String text, PendingIntent intent) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.auto_backup))
                .setContentText(text)
                .setContentIntent(intent)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = BackupSettingsKt.getAutoBackupType();
        if (intent != null && ACTION_BACKUP.equals(intent.getAction())) {
            // An explicit backup request runs whatever the backup type is.
            backup();
        } else if (type == 1) {
            backupIfDue();
        } else if (type == 2 && !running) {
            backup();
        }
        // START_STICKY lets the system restart the service with a null intent, which then takes
        // the type-based branches.
        return START_STICKY;
    }

    /** Type 1: a backup once the interval since the last one has passed; then wait for the next. */
    private void backupIfDue() {
        // Cancels any earlier timer so at most one interval timer is pending.
        handler.removeCallbacks(scheduledBackup);
        // For example, a setting of 2 gives 7,200,000 ms. If the last backup was one hour ago, the
        // timer is posted for the remaining hour.
        long interval = (long) (BackupSettingsKt.getBackupSpace() * HOUR);
        long due = BackupSettingsKt.getLastAutoBackupTime() + interval;
        long now = System.currentTimeMillis();
        // A negative last time is treated as no backup yet, so the first backup runs at once.
        if (BackupSettingsKt.getLastAutoBackupTime() < 0 || due <= now) {
            backup();
        } else {
            handler.postDelayed(scheduledBackup, due - now);
        }
    }

    private void backup() {
        // A request during an upload is dropped rather than queued.
        if (running) {
            return;
        }
        if (BackupSettingsKt.isOnlyBackupOnWifi() && !NetworkUtils.isWifi(this)) {
            // A missing Wi-Fi connection is handled like a failed upload and goes through the same
            // retry rule.
            failed();
            return;
        }
        running = true;
        BackupHelper.exportAndUpload(this, false, new BackupHelper.BackupCallback() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                running = false;
                // The change counter is reset so the type 0 trigger counts from zero again.
                BackupSettingsKt.setTotalChange(0);
                BackupSettingsKt.setLastAutoBackupTime(System.currentTimeMillis());
                if (BackupSettingsKt.isNotifyAfterBackup()) {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Uses a separate id from the foreground notice, so the running notice is not
                    // replaced.
                    manager.notify(NOTIFICATION_ID + 1, notification(getString(R.string.backup_done), null));
                }
                if (BackupSettingsKt.getAutoBackupType() == 1) {
                    // Re-reads the type, so a type changed during the upload is honoured.
                    backupIfDue();
                }
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                running = false;
                failed();
            }

            @Override
            public void onException(NetworkError networkError, Throwable throwable) {
                running = false;
                failed();
            }
        });
    }

    private void failed() {
        // With retry off, nothing is scheduled here; the next backup waits for another start
        // command.
        if (BackupSettingsKt.isTryAgainAfterBackupFail()) {
            // Dropping the interval timer leaves the retry as the next attempt.
            handler.removeCallbacks(scheduledBackup);
            handler.postDelayed(this::backup, RETRY_DELAY);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the interval timer and any pending retry, so no backup starts after the service
        // stops.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }
}
