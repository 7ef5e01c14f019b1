/*
 * Receives the update check result from MainActivity and decides whether to show a dialog. When
 * the running build equals the published version and that code is not yet stored, it shows the
 * changes once, with a donate or update-log button depending on flavor. When the running build is
 * older, it offers the download. A forced update swaps cancel and ignore for an exit button and
 * reopens the dialog after the download button. An ignored version is skipped unless forced.
 */
package com.velneria.accountbook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.velneria.accountbook.model.AppUpdate;
import com.velneria.accountbook.model.AppVersion;
import com.velneria.accountbook.ui.activity.WebViewActivity;
import com.velneria.accountbook.ui.dialog.DonateDialog;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.backup.NotificationLinkHandler;
import com.velneria.chaojiwudi.R;

import app.util.ActivityStack;
import app.util.AppInfo;

import io.reactivex.functions.Consumer;

final class UpdateCallback implements Consumer<AppUpdate> {
	final MainActivity activity;

	UpdateCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void accept(AppUpdate update) {
		// Picks the version entry for this build's flavor.
		final AppVersion version = update.getVersion(AppInfo.getFlavor());
		// Continues only for a non-ignored or forced version when the running build is not newer.
		// With running 40, published 42 and ignored 42, an unforced update is skipped and a forced
		// one is shown.
		if ((version.getVersionCode() != AppPrefs.getIgnoreVersion() || version.getForce()) && AppInfo.getVersionCode() <= version.getVersionCode()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.access$getHostContext(this.activity));
			String versionName = version.getVersionName();
			builder.setTitle(versionName == null ? this.activity.getString(R.string.tip) : versionName);
			String updateLog = version.getUpdateLog();
			builder.setMessage(updateLog != null ? updateLog.replace("\\n", "\n") : null);
			// Not cancelable, so only the dialog's buttons close it.
			builder.setCancelable(false);
			if (AppInfo.getVersionCode() == version.getVersionCode() && AppInfo.getVersionCode() != AppPrefs.getVersionCode()) {
				// First start after an update: show what changed once
				AppPrefs.setVersionCode(AppInfo.getVersionCode());
				builder.setPositiveButton(android.R.string.ok, null);
				int textRes;
				DialogInterface.OnClickListener listener;
				if (!"Google".equals(AppInfo.getFlavor())) {
					textRes = R.string.donate_author;
					listener = new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							DonateDialog.INSTANCE.show(MainActivity.access$getHostContext(UpdateCallback.this.activity), null);
						}
					};

				} else {
					textRes = R.string.update_log;
					listener = new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							WebViewActivity.Companion.openUrl(MainActivity.access$getHostContext(UpdateCallback.this.activity), AppConstants.UPDATE_LOG_URL);
						}
					};

				}

				builder.setNeutralButton(textRes, listener);
			} else {
				// Equal codes that are already stored leave nothing to show. Running 42, published
				// 42 and stored 42 returns here, so only an older running build reaches the
				// download offer.
				if (AppInfo.getVersionCode() >= version.getVersionCode()) {
					return;
				}

				builder.setPositiveButton(R.string.update_2, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// The deep-link handler gets the URL first. Otherwise it opens in a
						// chooser when some activity can view it, or through WebViewActivity's
						// external opener.
						if (!NotificationLinkHandler.INSTANCE.handleDeepLink(MainActivity.access$getHostContext(UpdateCallback.this.activity), version.getApkUrl())) {
							Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(version.getApkUrl()));
							intent.addFlags(268435456);
							if (UpdateCallback.this.activity.getPackageManager().resolveActivity(intent, 0) != null) {
								Activity host = UpdateCallback.this.activity;
								host.startActivity(Intent.createChooser(intent, host.getString(R.string.update_2)));
							} else {
								WebViewActivity.Companion.openUrlExternal(MainActivity.access$getHostContext(UpdateCallback.this.activity), version.getApkUrl());
							}

						}
						// A forced update must not let the user get past the dialog, whoever opened
						// the link
						if (version.getForce()) {
							builder.show();
						}
					}
				});

				if (version.getForce()) {
					builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							ActivityStack.exitApp();
						}
					});

				} else {
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.setNeutralButton(R.string.ignore_this_version, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// Stores the published code so the check at the top of accept skips
							// this version later unless it is forced.
							AppPrefs.setIgnoreVersion(version.getVersionCode());
						}
					});
				}
			}

			builder.show();
		}
	}
}
