/*
 * Shows the about screen: its two text links open the license screen and a web page, the menu's
 * website item sends a VIEW intent to an outside app when one can handle it and to the in-app web
 * view otherwise, and pressing volume down opens SurprisedActivity. Views are looked up through a
 * small per-activity cache.
 */
package com.velneria.accountbook.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.ui.activity.setting.LicenseActivity;
import com.velneria.chaojiwudi.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class AboutActivity extends BaseActivity {
    /**
     * Maps view ids to found views; created on the first getView call.
     */
    private HashMap viewCache;

    @Override
    protected int getMenuResId() {
        return  R.menu.activity_about;
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.activity_about;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        this.setToolbarTitleRes(R.string.about_us);
        ((TextView)this.getView(R.id.tv_license)).setOnClickListener(this);
        ((TextView)this.getView(R.id.tv_green)).setOnClickListener(this);
    }

    @Override
    public void onClick( View v) {
        super.onClick(v);
        // Boxed so that a null view gives a null id and matches neither link.
        Integer id = v != null ? v.getId() : null;
        if (id != null && id == R.id.tv_license) {
            LicenseActivity.Companion.start(this.getThemedContext());
        } else if (id != null && id == R.id.tv_green) {
            WebViewActivity.Companion.openUrl(this.getThemedContext(), "https://green-android.org/");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        // Throws if the key event is null.
        Intrinsics.checkParameterIsNotNull(event, "event");
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // The key still goes on to the base class after the screen is opened.
            this.startActivity(new Intent(this.getThemedContext(), SurprisedActivity.class));
        }

        return super.onKeyDown( keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (item.getItemId() == R.id.official_website) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(""));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Fall back to the in-app web view when no browser can handle the link
            if (intent.resolveActivity(this.getPackageManager()) != null) {
                this.startActivity(intent);
            } else {
                WebViewActivity.Companion.openUrl(this.getThemedContext(), "");
            }
        }

        // The base class still receives every menu item, the website one included.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks a view up once and caches it by id; a null result is stored too, but a null from the
     * cache triggers findViewById again.
     */
    public View getView(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(resId);
        if (view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }
}
