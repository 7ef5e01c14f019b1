/*
 * Settings screen for automatic backup. onPostSetup loads each stored backup preference into
 * switches, text fields and a type picker, then registers this activity as the listener, so later
 * user changes go straight back to BackupSettingsKt. The toggle and click handlers tie the auto
 * backup switch to having both a saved account and a saved password, and they send the user to
 * BackupAccountConfigActivity when either is missing. The numeric interval or trigger value is
 * read and stored only in onStop, and only while auto backup is on. onStop also starts
 * AutoBackupService for interval backups, while turning the switch off stops that service.
 */
package com.velneria.accountbook.ui.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.AppLogger;
import app.util.KeyboardUtils;
import app.util.ToastUtils;

import com.velneria.accountbook.R;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.ui.activity.AutoBackupHistoryActivity;
import com.velneria.accountbook.ui.services.AutoBackupService;
import com.velneria.accountbook.backup.BackupHelper;
import com.velneria.accountbook.backup.BackupSettingsKt;

import java.util.HashMap;

public final class AutoBackupSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

  /**
   * Shared launcher instance, so callers use Companion.start(context) instead of building the
   * intent themselves.
   */
  public static final Launcher Companion = new Launcher();
  /**
   * Index into the backup_type and backup_type_tip string arrays: 1 shows the interval field, 0
   * shows the trigger field, and any other value hides both. onStop reads it to decide which field
   * to save.
   */
  private int backupType;
  /**
   * Lazily created map from view id to the looked-up view, filled by findCachedView.
   */
  private HashMap viewCache;

  /**
   * Exports and uploads right away through BackupHelper; the menu handler calls it only after
   * finding both credentials.
   */
  private final void startBackup() {
    BackupHelper.exportAndUpload(getThemedContext(), false, null);
  }

  // Caches view lookups by id.
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    // A view that findViewById cannot find is stored as null, so get returns null again and each
    // later call repeats the lookup.
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  @Override
  protected int getMenuResId() {
    return com.velneria.chaojiwudi.R.menu.menu_backup_account_config;
  }

  @Override
  protected int getLayoutId() {
    return com.velneria.chaojiwudi.R.layout.activity_auto_backup_setting;
  }

  @Override
  protected void onPostSetup() {
    super.onPostSetup();
    this.setToolbarTitle(this.getString(com.velneria.chaojiwudi.R.string.backup_setting));
    // The credentials array is read by index, 0 for the account and 1 for the password, here and
    // in the handlers below.
    String[] credentials = BackupSettingsKt.getJgyCredentials();
    Switch switchAutoBackup = (Switch)this.findCachedView(R.id.switch_auto_backup);
    // Auto backup only shows as enabled when both account and password are set
    boolean isChecked = false;
    if (BackupSettingsKt.isAutoBackup()) {
      CharSequence anAccount = credentials[0];
      boolean isEmp = anAccount == null || anAccount.length() == 0;
      if (!isEmp) {
        CharSequence aPassword = credentials[1];
        boolean isEmp2 = aPassword == null || aPassword.length() == 0;
        isChecked = !isEmp2;
      }
    }
    // For example, a stored auto backup flag of true with an empty password leaves the switch off.
    switchAutoBackup.setChecked(isChecked);
    Switch switchOnlyWifi = (Switch)this.findCachedView(R.id.switch_only_wifi);
    switchOnlyWifi.setChecked(BackupSettingsKt.isOnlyBackupOnWifi());
    Switch switchNotifyAfterBackup = (Switch)this.findCachedView(R.id.switch_notify_after);
    switchNotifyAfterBackup.setChecked(BackupSettingsKt.isNotifyAfterBackup());
    Switch switchTryAgainAfterFailed = (Switch)this.findCachedView(R.id.switch_try_again);
    // Listeners are attached only after all four switches get their stored state, so these initial
    // setChecked calls write nothing back to settings and do not stop the service.
    switchTryAgainAfterFailed.setChecked(BackupSettingsKt.isTryAgainAfterBackupFail());
    ((Switch)this.findCachedView(R.id.switch_auto_backup)).setOnCheckedChangeListener(this);
    ((Switch)this.findCachedView(R.id.switch_only_wifi)).setOnCheckedChangeListener(this);
    ((Switch)this.findCachedView(R.id.switch_notify_after)).setOnCheckedChangeListener(this);
    ((Switch)this.findCachedView(R.id.switch_try_again)).setOnCheckedChangeListener(this);
    ((TextView)this.findCachedView(R.id.tv_jgy_account)).setOnClickListener(this);
    ((TextView)this.findCachedView(R.id.tv_backup_history)).setOnClickListener(this);
    ((RelativeLayout)this.findCachedView(R.id.rl_backup_type)).setOnClickListener(this);

    String[] backupTypes = this.getResources().getStringArray(com.velneria.chaojiwudi.R.array.backup_type);

    String[] backupTypeTips = this.getResources().getStringArray(com.velneria.chaojiwudi.R.array.backup_type_tip);

    // Both string arrays are indexed by this stored type, so it must be a valid index into each; a
    // value past either array's end throws ArrayIndexOutOfBoundsException.
    this.backupType = BackupSettingsKt.getAutoBackupType();
    TextView tvBackupType = (TextView)this.findCachedView(R.id.tv_backup_type);
    tvBackupType.setText(backupTypes[this.backupType]);
    TextView tvBackupTypeTip = (TextView)this.findCachedView(R.id.tv_tip5);
    tvBackupTypeTip.setText(backupTypeTips[this.backupType]);
    ((EditText)this.findCachedView(R.id.et_backup_interval)).setText(String.valueOf(BackupSettingsKt.getBackupSpace()));
    ((EditText)this.findCachedView(R.id.et_backup_trigger)).setText(String.valueOf(BackupSettingsKt.getBackupTrigger()));
    // Only the field matching the type is shown.
    switch(this.backupType) {
      case 1:
        this.findCachedView(R.id.ll_backup_interval).setVisibility(View.VISIBLE);
        this.findCachedView(R.id.ll_backup_trigger).setVisibility(View.GONE);
        break;
      case 0:
        this.findCachedView(R.id.ll_backup_interval).setVisibility(View.GONE);
        this.findCachedView(R.id.ll_backup_trigger).setVisibility(View.VISIBLE);
        break;
      default:
        this.findCachedView(R.id.ll_backup_interval).setVisibility(View.GONE);
        this.findCachedView(R.id.ll_backup_trigger).setVisibility(View.GONE);
    }

    float space = BackupSettingsKt.getBackupSpace();
    ((EditText)this.findCachedView(R.id.et_backup_interval)).setText(String.valueOf(space));
  }

  /**
   * Persists each switch as soon as it flips; a null view or an id that matches no switch changes
   * nothing.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    Integer id;
    if (buttonView != null) {
      id = buttonView.getId();
    } else {
      id = null;
    }

    if (id != null && id == com.velneria.chaojiwudi.R.id.switch_auto_backup) {
      String[] credentials = BackupSettingsKt.getJgyCredentials();
      if (isChecked) {
        CharSequence anAccount = credentials[0];
        boolean fail = anAccount == null || anAccount.length() == 0;
        if (!fail) {
          CharSequence aPassword = credentials[1];
          fail = aPassword == null || aPassword.length() == 0;
        }

        // Turning the switch on without both credentials shows a hint and opens the account
        // screen, but the on state is still saved below; onRestart turns it back off if the user
        // returns without saving credentials.
        if (fail) {
          ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.please_config_backup_first);
          BackupAccountConfigActivity.Companion.start(this.getThemedContext());
        }
      }

      BackupSettingsKt.setAutoBackup(isChecked);
      // Only the off transition touches the service here; starting it is left to onStop.
      if (!isChecked) {
        AutoBackupService.stop(this.getThemedContext());
      }
    } else if (id != null && id == com.velneria.chaojiwudi.R.id.switch_only_wifi) {
      BackupSettingsKt.setOnlyBackupOnWifi(isChecked);
    } else if (id != null && id == com.velneria.chaojiwudi.R.id.switch_notify_after) {
      BackupSettingsKt.setNotifyAfterBackup(isChecked);
    } else if (id != null && id == com.velneria.chaojiwudi.R.id.switch_try_again) {
      BackupSettingsKt.setTryAgainAfterBackupFail(isChecked);
    }
  }

  /**
   * Dispatches by view id: the account text opens BackupAccountConfigActivity, the history text
   * opens AutoBackupHistoryActivity only when both credentials exist, and the type row opens a
   * picker dialog.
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

    if (id == null || id != com.velneria.chaojiwudi.R.id.tv_jgy_account) {
      if (id == null || id != com.velneria.chaojiwudi.R.id.tv_backup_history) {
        if (id != null && id == com.velneria.chaojiwudi.R.id.rl_backup_type) {
          KeyboardUtils.hideKeyboard(this);
          final String[] backupTypes = this.getResources().getStringArray(com.velneria.chaojiwudi.R.array.backup_type);
          final String[] backupTypeTips = this.getResources().getStringArray(com.velneria.chaojiwudi.R.array.backup_type_tip);
          // The dialog lists the type names; picking one saves its index at once, while the
          // numeric field it reveals is saved only in onStop.
          AlertDialog.Builder builder = (new AlertDialog.Builder(this.getThemedContext())).setItems(backupTypes, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
              // The field is updated too, so onStop saves the value of the field now shown.
              AutoBackupSettingActivity.this.backupType = which;
              BackupSettingsKt.setAutoBackupType(AutoBackupSettingActivity.this.backupType);
              TextView tvBackupType = (TextView)AutoBackupSettingActivity.this.findCachedView(R.id.tv_backup_type);
              tvBackupType.setText(backupTypes[which]);
              TextView tvBackupTypeTip = (TextView)AutoBackupSettingActivity.this.findCachedView(R.id.tv_tip5);
              tvBackupTypeTip.setText(backupTypeTips[which]);
              // Same visibility rule as in onPostSetup; for example, picking index 1 shows the
              // interval field and hides the trigger field.
              switch(which) {
                case 1:
                  AutoBackupSettingActivity.this.findCachedView(R.id.ll_backup_interval).setVisibility(View.VISIBLE);
                  AutoBackupSettingActivity.this.findCachedView(R.id.ll_backup_trigger).setVisibility(View.GONE);
                  break;
                case 0:
                  AutoBackupSettingActivity.this.findCachedView(R.id.ll_backup_interval).setVisibility(View.GONE);
                  AutoBackupSettingActivity.this.findCachedView(R.id.ll_backup_trigger).setVisibility(View.VISIBLE);
                  break;
                default:
                  AutoBackupSettingActivity.this.findCachedView(R.id.ll_backup_interval).setVisibility(View.GONE);
                  AutoBackupSettingActivity.this.findCachedView(R.id.ll_backup_trigger).setVisibility(View.GONE);
              }

            }
          });
          builder.show();
        }
      } else {
        String[] credentials = BackupSettingsKt.getJgyCredentials();
        CharSequence anAccount = credentials[0];
        boolean fail = anAccount == null || anAccount.length() == 0;
        if (!fail) {
          CharSequence aPassword = credentials[1];
          fail = aPassword == null || aPassword.length() == 0;
        }

        if (fail) {
          ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.please_config_backup_first);
        } else {
          AutoBackupHistoryActivity.Companion.start(this.getThemedContext());
        }
      }
    } else {
      BackupAccountConfigActivity.Companion.start(this.getThemedContext());
    }
  }

  /**
   * The selected item is not inspected, so any menu selection either sends the user to configure
   * credentials or starts a backup, and then falls through to the base handling.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    String[] credentials = BackupSettingsKt.getJgyCredentials();
    CharSequence anAccount = credentials[0];
    boolean fail = anAccount == null || anAccount.length() == 0;
    if (!fail) {
      CharSequence aPassword = credentials[1];
      fail = aPassword == null || aPassword.length() == 0;
    }
    if (fail) {
      ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.please_config_backup_first);
      BackupAccountConfigActivity.Companion.start(this.getThemedContext());
    } else {
      this.startBackup();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    String[] credentials = BackupSettingsKt.getJgyCredentials();
    CharSequence anAccount = credentials[0];
    boolean accountEmpty = anAccount == null || anAccount.length() == 0;
    if (!accountEmpty) {
      CharSequence aPassword = credentials[1];
      boolean passwordEmpty = aPassword == null || aPassword.length() == 0;
      if (!passwordEmpty) {
        return;
      }
    }
    // Without saved credentials auto backup cannot stay on
    Switch switchAutoBackup = (Switch)this.findCachedView(R.id.switch_auto_backup);
    // If the switch was on, this change fires onCheckedChanged with false, which saves auto backup
    // as off and stops AutoBackupService.
    switchAutoBackup.setChecked(false);
  }

  /**
   * Saves the visible numeric field when the screen stops; with the switch off nothing is saved,
   * so edits to either field are dropped.
   */
  @Override
  protected void onStop() {
    super.onStop();
    Switch switchAutoBackup = (Switch)this.findCachedView(R.id.switch_auto_backup);
    if (switchAutoBackup.isChecked()) {
      CharSequence text;
      boolean isEmpty;
      EditText editText;
      switch(this.backupType) {
        case 1:
          editText = (EditText)this.findCachedView(R.id.et_backup_interval);
          text = editText.getText();
          isEmpty = text == null || text.length() == 0;
          float space;
          // Empty text, unparsable text or exactly zero all fall back to 168; for example, "24.5"
          // is stored as 24.5, while "0" or "abc" store 168.
          if (isEmpty) {
            space = 168.0F;
          } else {
            try {
              float parsed = Float.parseFloat(text.toString());
              space = parsed != 0.0F ? parsed : 168.0F;
            } catch (NumberFormatException e) {
              AppLogger.d("备份间隔格式化错误。使用默认值");
              space = 168.0F;
            }
          }
          BackupSettingsKt.setBackupSpace(space);
          break ;
        case 0:
          editText = (EditText)this.findCachedView(R.id.et_backup_trigger);
          text = editText.getText();
          isEmpty = text == null || text.length() == 0;
          int trigger;
          // Empty or unparsable text falls back to 100; unlike the interval, a parsed 0 or a
          // negative number is stored as entered.
          if (isEmpty) {
            trigger = 100;
          } else {
            try {
              trigger = Integer.parseInt(text.toString());
            } catch (NumberFormatException e) {
              AppLogger.d( "阈值格式化错误。使用默认值");
              trigger = 100;
            }
          }
          BackupSettingsKt.setBackupTrigger(trigger);
          break;
        default: {
          break;
        }
      }
      String[] credentials = BackupSettingsKt.getJgyCredentials();
      // Interval backups need the service running
      if (this.backupType == 1) {
        // Credentials are checked again because the switch can be on without them, since
        // onCheckedChanged saves the on state regardless.
        CharSequence anAccount = credentials[0];
        boolean fail = anAccount == null || anAccount.length() == 0;
        if (!fail) {
          CharSequence aPassword = credentials[1];
          fail = aPassword == null || aPassword.length() == 0;
        }

        if (!fail) {
          AutoBackupService.start(this.getThemedContext());
        }
      }
    }

  }


  /**
   * The private constructor keeps creation inside this class, which creates only Companion.
   */
  public static final class Launcher {
    private Launcher() {
    }

    /**
     * Opens this screen with an explicit intent that carries no extras.
     */
    public final void start(Context context) {
      Intent intent = new Intent(context, AutoBackupSettingActivity.class);
      context.startActivity(intent);
    }
  }

}
