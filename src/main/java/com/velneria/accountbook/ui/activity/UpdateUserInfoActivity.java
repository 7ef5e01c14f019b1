/*
 * Edits one field of the local user profile, chosen by the "type" extra: 1 edits the nickname and
 * 2 edits the motto, while any other value shows an error and finishes. onPostSetup reads the
 * extras, fills the hint from the stored value and strips spaces as they are typed. The finish
 * button calls saveNickname, which trims the text, writes it to AppPrefs, posts a
 * UserDataChangedEvent and closes the screen. finish() is overridden so that, when the caller asks
 * for it, every exit also opens UserInfoActivity.
 */
package com.velneria.accountbook.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.event.UserDataChangedEvent;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.chaojiwudi.R;

import app.util.ToastUtils;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.HashMap;

public final class UpdateUserInfoActivity extends BaseActivity {

    /**
     * Set from the extras in onPostSetup and read in finish(), so it applies to the error exits as
     * well.
     */
    private boolean jumpUserInfoOnFinish;
    private HashMap views;
    public static final Companion companion = new Companion();

    /**
     * Stays -1 when no "type" extra is supplied, which leads to the error branch in both
     * onPostSetup and saveNickname.
     */
    private int type = -1;

    /**
     * Creates the map lazily and remembers each id's view after the first findViewById. A null
     * lookup is stored as null, so it is looked up again on the next call.
     */
    public View findViewCached(int i) {
        if (this.views == null) {
            this.views = new HashMap();
        }
        View cachedVersion = (View) this.views.get(i);
        if (cachedVersion != null) {
            return cachedVersion;
        }
        View viewById = findViewById(i);
        this.views.put(i, viewById);
        return viewById;
    }

    @Override
    public void finish() {
        if (this.jumpUserInfoOnFinish) {
            // Started before super.finish(), so the profile screen opens as this one closes,
            // including when finish() is reached from an invalid type.
            UserInfoActivity.Companion.start(getThemedContext());
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_displayname;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        setToolbarTitleRes(R.string.title_activity_change_nick);
        Bundle intentExtras = getIntentExtras();
        boolean jump = this.jumpUserInfoOnFinish;
        // Without extras the current field value (initially false) is kept. With extras, a missing
        // key also yields false.
        if (intentExtras != null) {
            jump = intentExtras.getBoolean("jumpUserInfoOnFinish");
        }
        this.jumpUserInfoOnFinish = jump;
        Bundle intentExtras2 = getIntentExtras();
        this.type = intentExtras2 != null ? intentExtras2.getInt("type", this.type) : this.type;
        String hint = "";
        int i = this.type;
        if (i != 1) {
            if (i != 2) {
                ToastUtils.showToastRes(R.string.error);
                finish();
            } else {
                hint = AppPrefs.getLocalMotto();
            }
        } else {
            // The type 1 hint is the old_nick label followed by the stored nickname, while type 2
            // shows the stored motto as its hint.
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.old_nick));
            sb.append(AppPrefs.getLocalNick());
            hint = sb.toString();
        }
        EditText editText = (EditText) findViewCached(com.velneria.accountbook.R.id.edt_display_name);
        editText.setHint(hint);
        Button button = (Button) findViewCached(com.velneria.accountbook.R.id.btn_finish);
        button.setOnClickListener(this);
        EditText editText2 = (EditText) findViewCached(com.velneria.accountbook.R.id.edt_display_name);
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Spaces are removed as soon as they are typed
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Replacing the text fires this callback again, but the new text has no spaces, so
                // it stops after one extra pass. Example: typing a space into "ab" to give "a b"
                // sets "ab" and puts the cursor at index 2, the end.
                if (StringsKt.contains((CharSequence) s.toString(), (CharSequence) " ", false)) {
                    EditText target = (EditText) UpdateUserInfoActivity.this.findViewCached(com.velneria.accountbook.R.id.edt_display_name);
                    EditText source = (EditText) UpdateUserInfoActivity.this.findViewCached(com.velneria.accountbook.R.id.edt_display_name);
                    String current = source.getText().toString();
                    target.setText(new Regex(" ").replace(current, ""));
                    EditText selectionTarget = (EditText) UpdateUserInfoActivity.this.findViewCached(com.velneria.accountbook.R.id.edt_display_name);
                    EditText selectionSource = (EditText) UpdateUserInfoActivity.this.findViewCached(com.velneria.accountbook.R.id.edt_display_name);
                    selectionTarget.setSelection(selectionSource.getText().length());
                    ToastUtils.showToastRes(R.string.can_not_with_space);
                }
            }
        });
    }

    public final void saveNickname() {
        EditText editText = (EditText) findViewCached(com.velneria.accountbook.R.id.edt_display_name);
        CharSequence text = editText.getText().toString();
        // Scans inward from both ends, dropping any char at or below ' ', which covers the space
        // and control characters. Example: "  ab " gives start 2 and end 3, so "ab". For all-blank
        // text, start passes end: "   " gives start 3 and end 2, and subSequence(3, 3) is "".
        // Empty text skips the loop and yields "".
        int end = text.length() - 1;
        int start = 0;
        boolean startFound = false;
        // Trim leading and trailing characters up to ' '
        while (start <= end) {
            boolean isBlank = text.charAt(!startFound ? start : end) <= ' ';
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!isBlank) {
                break;
            } else {
                end--;
            }
        }
        String trimmed = text.subSequence(start, end + 1).toString();
        int currentType = this.type;
        // The motto (type 2) is saved even when empty, and any other type only shows an error;
        // both paths close the screen.
        if (currentType != 1) {
            if (currentType != 2) {
                ToastUtils.showToastRes(R.string.error);
            } else {
                AppPrefs.setLocalMotto(trimmed);
                ToastUtils.showToastRes(R.string.update_success);
                EventBusHelper.post(new UserDataChangedEvent());
            }
            finish();
            return;
        }
        // An empty nickname is rejected with a prompt, and the screen stays open for another try.
        if (TextUtils.isEmpty(trimmed)) {
            ToastUtils.showToastRes(R.string.please_entry_new_nick);
            return;
        } else {
            AppPrefs.setLocalNick(trimmed);
            ToastUtils.showToastRes(R.string.update_success);
            EventBusHelper.post(new UserDataChangedEvent());
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Integer id = view != null ? Integer.valueOf(view.getId()) : null;
        // After the base class handles the click, a null view or any other id is ignored.
        if (id != null && id.intValue() == R.id.btn_finish) {
            saveNickname();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Both extras are always set, so the receiver gets the caller's flag and type rather than
         * its own defaults.
         */
        public final void start(Context context, boolean jumpUserInfoOnFinish, int type) {
            Bundle bundle = new Bundle();
            String str = "jumpUserInfoOnFinish";
            bundle.putBoolean(str, jumpUserInfoOnFinish);
            bundle.putInt("type", type);
            Intent intent = new Intent(context, UpdateUserInfoActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
