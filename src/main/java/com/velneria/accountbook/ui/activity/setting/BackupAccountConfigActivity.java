/*
 * Screen for entering the account and password used for backups. onPostSetup fills both fields
 * from BackupSettingsKt and registers click handling. onClick checks new values by asking the
 * WebDAV service to create the backup directory with Basic authentication, and it saves them and
 * closes the screen only when that request succeeds. A separate action clears both the stored
 * credentials and the fields, and the help views open the backup help page.
 */
package com.velneria.accountbook.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.Lifecycle;

import app.util.ToastUtils;

import com.velneria.accountbook.AppConstants;
import com.velneria.accountbook.R;
import com.velneria.accountbook.http.ApiServiceFactory;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.network.webdav.DavService;
import com.velneria.accountbook.network.webdav.ProgressObserver;
import com.velneria.accountbook.ui.activity.WebViewActivity;
import com.velneria.accountbook.util.Base64Util;
import com.velneria.accountbook.backup.BackupSettingsKt;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

import okhttp3.ResponseBody;

public final class BackupAccountConfigActivity extends BaseActivity {

  /**
   * Launcher instance used by other screens, for example by AutoBackupSettingActivity when
   * credentials are missing.
   */
  public static final Launcher Companion = new Launcher();
  private HashMap viewCache;


  // Caches view lookups by id.
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    // A missing view is cached as null and looked up again on the next call.
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  @Override
  protected int getLayoutId() {
    return com.velneria.chaojiwudi.R.layout.activity_backup_account_config;
  }

  @Override
  protected void onPostSetup() {
    super.onPostSetup();
    this.setToolbarTitleRes(com.velneria.chaojiwudi.R.string.jgy_config);
    // Index 0 is the account and index 1 is the password.
    String[] credentials = BackupSettingsKt.getJgyCredentials();
    ((AppCompatEditText)this.findCachedView(R.id.et_account)).setText(credentials[0]);
    ((AppCompatEditText)this.findCachedView(R.id.et_password)).setText(credentials[1]);
    TextView tvJgyHelp = (TextView)this.findCachedView(R.id.tv_jgy_help_url);
    tvJgyHelp.setText("");
    ((Button)this.findCachedView(R.id.btn_confirm)).setOnClickListener(this);
    ((TextView)this.findCachedView(R.id.tv_forget_account_and_password)).setOnClickListener(this);
    TextView helpView = (TextView)this.findCachedView(R.id.tv_jgy_help);
    helpView.setOnClickListener(this);
    TextView helpUrlView = (TextView)this.findCachedView(R.id.tv_jgy_help_url);
    helpUrlView.setOnClickListener(this);
  }

  /**
   * Dispatches by view id; an id that matches none of the handled views gets only the base click
   * handling.
   */
  @Override
  public void onClick(View v) {
    super.onClick(v);
    Integer id;
    if (v != null) {
      id = v.getId();
    } else {
      id = null;
    }

    Intent intent;
    if (id == null || id != com.velneria.chaojiwudi.R.id.btn_confirm) {
      if (id == null || id != com.velneria.chaojiwudi.R.id.tv_forget_account_and_password) {
        if (id != null && id == com.velneria.chaojiwudi.R.id.tv_jgy_help
                || id != null && id == com.velneria.chaojiwudi.R.id.tv_jgy_help_url) {
          intent = (new Intent()).setAction("android.intent.action.VIEW").setData(Uri.parse("")).addFlags(268435456);
          if (intent.resolveActivity(this.getPackageManager()) != null) {
            this.startActivity(intent);
          }
          // Both help views end here, opening the backup help in WebViewActivity even when the
          // view intent before it was also started.
          WebViewActivity.Companion.openBackupHelp(this.getThemedContext());
        }
      } else {
        // Passing null for both clears the stored pair, so the backup settings screen then treats
        // credentials as missing.
        BackupSettingsKt.setJgyCredentials(null, null);
        EditText accountView = (AppCompatEditText)this.findCachedView(R.id.et_account);
        accountView.setText(null);
        EditText passwordView = (AppCompatEditText)this.findCachedView(R.id.et_password);
        passwordView.setText(null);
        ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.clean_done);
      }
    } else {
      DavService service = ApiServiceFactory.createWebDavService();
      final String url = AppConstants.getDavDirectory();
      AppCompatEditText accountView = (AppCompatEditText)this.findCachedView(R.id.et_account);
      final String anAccount = String.valueOf(accountView.getText());
      AppCompatEditText passwordView = (AppCompatEditText)this.findCachedView(R.id.et_password);
      final String aPassword = String.valueOf(passwordView.getText());
      // The header is "Basic " followed by the Base64 of account:password; for account a and
      // password b it encodes "a:b".
      String header = "Basic " + Base64Util.encode(anAccount + ":" + aPassword);
      // The request runs on the io scheduler and reports on the main thread; AutoDispose drops the
      // subscription at ON_DESTROY, so no callback reaches a destroyed activity.
      service.makeDirectoryWithAuth(url, header).compose(DavService.folderMade()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
              .subscribe(new ProgressObserver<ResponseBody>(getThemedContext(), false, 0, 6, null) {
                @Override
                protected void onSuccess(ResponseBody data) {
                  // The credentials the server accepted are saved, not edits made while the
                  // request ran.
                  BackupSettingsKt.setJgyCredentials(anAccount, aPassword);
                  // Finishing returns to the previous screen; for example,
                  // AutoBackupSettingActivity's onRestart then finds both values present and
                  // leaves its switch alone.
                  ToastUtils.showToast("设置成功");BackupAccountConfigActivity.this.finish();}});
    }
  }


  public static final class Launcher {
    private Launcher() {
    }

    /**
     * Opens the account screen with an explicit intent that carries no extras.
     */
    public final void start(Context context) {
      Intent intent = new Intent(context, BackupAccountConfigActivity.class);
      context.startActivity(intent);
    }
  }
}
