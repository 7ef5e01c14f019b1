/*
 * Configures the colour and transparency of one clock home-screen widget. onPostSetup reads the
 * widget id, loads that widget's stored values from a private SharedPreferences file, and wires
 * two colour pickers and an alpha slider. Each of these previews its choice on the rl layout's
 * background. The base picker refills the shade picker, and the shade picker's colour becomes the
 * preview. Pressing btn_add saves the shade colour and the alpha for the id, refreshes the widget
 * through WithClockAppWidget.updateWidget and returns RESULT_OK with the id. The result is set to
 * cancelled first and onStop finishes the activity, so leaving the screen any other way drops the
 * configuration.
 */
package com.velneria.accountbook.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.ui.widget.WithClockAppWidget;
import com.velneria.accountbook.util.ColorPalette;
import com.velneria.chaojiwudi.R;

import app.util.AppInfo;
import app.util.AppLogger;

import java.util.HashMap;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

public final class WithClockAppWidgetConfigureActivity extends BaseActivity {

    public static final Companion companion = new Companion();
    /**
     * Stays 0 until it is read from the "appWidgetId" extra. 0 equals
     * AppWidgetManager.INVALID_APPWIDGET_ID and makes onPostSetup finish at once.
     */
    private int appWidgetId;
    private HashMap views;

    /**
     * A static shortcut to the companion's loadPref, callable with just a context and a widget id.
     */
    public static final int loadPref(Context context, int appWidgetId, String key, int defaultValue) {
        return companion.loadPref(context, appWidgetId, key, defaultValue);
    }

    /**
     * Lets the anonymous listeners below reach the enclosing activity's themed context.
     */
    public static final Context getContext(WithClockAppWidgetConfigureActivity activity) {
        return activity.getThemedContext();
    }

    public static final void clearPrefs(Context context, int appWidgetId) {
        companion.clearPrefs(context, appWidgetId);
    }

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
    public int getLayoutId() {
        return R.layout.with_clock_app_widget_configure;
    }

    @Override
    protected boolean isThemeSkipped() {
        return true;
    }

    @Override
    protected void onPostSetup() {
        // 0 is RESULT_CANCELED. It is set before anything else, so an early finish or a back press
        // tells the host the widget was not configured.
        setResult(0);
        Bundle intentExtras = getIntentExtras();
        this.appWidgetId = intentExtras != null ? intentExtras.getInt("appWidgetId", this.appWidgetId) : this.appWidgetId;
        if (this.appWidgetId == 0) {
            finish();
        } else {
            // The base setup runs only for a valid id, so an invalid launch finishes without it.
            super.onPostSetup();
            // Index 0 holds the background values, index 1 the content values
            final int[] alphas = new int[2];
            final int[] colors = new int[2];
            // Defaults when nothing is stored for this id: background alpha 125 out of 255, and
            // colour -1, which is opaque white as an ARGB int.
            alphas[0] = companion.loadPref(this, this.appWidgetId, "_bg_alpha", 125);
            colors[0] = companion.loadPref(this, this.appWidgetId, "_bg", -1);
            alphas[1] = companion.loadPref(this, this.appWidgetId, "_content_alpha", 0);
            colors[1] = companion.loadPref(this, this.appWidgetId, "_content", 0);
            SeekBar seekBar = (SeekBar) findViewCached(com.velneria.accountbook.R.id.sb_alpha);
            // The stored alpha (0..255) is shown as a percent on the slider. Example: 125 / 255 *
            // 100 = 49.02, truncated to 49.
            seekBar.setProgress((int) (((float) alphas[0]) / 255.0f * ((float) 100)));
            ((RelativeLayout) findViewCached(com.velneria.accountbook.R.id.rl)).setBackgroundColor(colors[0]);
            RelativeLayout relativeLayout = (RelativeLayout) findViewCached(com.velneria.accountbook.R.id.rl);
            Drawable background = relativeLayout.getBackground();
            // setBackgroundColor replaces the background drawable, so the alpha must be applied
            // afterwards to the new drawable. Each colour listener below keeps the same order.
            background.setAlpha(alphas[0]);
            LineColorPicker lineColorPicker = (LineColorPicker) findViewCached(com.velneria.accountbook.R.id.color_picker1);
            lineColorPicker.setColors(ColorPalette.getColors(getThemedContext()));
            ((LineColorPicker) findViewCached(com.velneria.accountbook.R.id.color_picker1)).setOnColorChangedListener(new OnColorChangedListener() {
                @Override
                public final void onColorChanged(int color) {
                    LineColorPicker shadePicker = (LineColorPicker) WithClockAppWidgetConfigureActivity.this.findViewCached(com.velneria.accountbook.R.id.color_picker2);
                    Context context = WithClockAppWidgetConfigureActivity.getContext(WithClockAppWidgetConfigureActivity.this);
                    LineColorPicker basePicker = (LineColorPicker) WithClockAppWidgetConfigureActivity.this.findViewCached(com.velneria.accountbook.R.id.color_picker1);
                    // A new base colour refills the shade picker with that colour's shades and
                    // preselects the base colour among them.
                    shadePicker.setColors(ColorPalette.getShades(context, basePicker.getColor()));
                    LineColorPicker shadePicker2 = (LineColorPicker) WithClockAppWidgetConfigureActivity.this.findViewCached(com.velneria.accountbook.R.id.color_picker2);
                    LineColorPicker basePicker2 = (LineColorPicker) WithClockAppWidgetConfigureActivity.this.findViewCached(com.velneria.accountbook.R.id.color_picker1);
                    shadePicker2.setSelectedColor(basePicker2.getColor());
                }
            });
            ((LineColorPicker) findViewCached(com.velneria.accountbook.R.id.color_picker2)).setOnColorChangedListener(new OnColorChangedListener() {
                @Override
                public final void onColorChanged(int color) {
                    // Updates the array that the listeners share. The colour saved on btn_add is
                    // read from the shade picker instead.
                    colors[0] = color;
                    ((RelativeLayout) WithClockAppWidgetConfigureActivity.this.findViewCached(com.velneria.accountbook.R.id.rl)).setBackgroundColor(color);
                    RelativeLayout layout = (RelativeLayout) WithClockAppWidgetConfigureActivity.this.findViewCached(com.velneria.accountbook.R.id.rl);
                    Drawable layoutBackground = layout.getBackground();
                    layoutBackground.setAlpha(alphas[0]);
                }
            });
            ((LineColorPicker) findViewCached(com.velneria.accountbook.R.id.color_picker1)).setSelectedColor(ContextCompat.getColor(getThemedContext(), R.color.md_grey_500));
            ((LineColorPicker) findViewCached(com.velneria.accountbook.R.id.color_picker2)).setSelectedColorPosition(0);
            ((SeekBar) findViewCached(com.velneria.accountbook.R.id.sb_alpha)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The inverse of the conversion above, also truncated. Example: progress 49
                    // gives 49 / 100 * 255 = 124.95, so 124, one less than the default 125.
                    alphas[0] = (int) ((float) progress / 100 * 255);
                    RelativeLayout layout = (RelativeLayout) WithClockAppWidgetConfigureActivity.this.findViewCached(com.velneria.accountbook.R.id.rl);
                    Drawable layoutBackground = layout.getBackground();
                    layoutBackground.setAlpha(alphas[0]);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            ((Button) findViewCached(com.velneria.accountbook.R.id.btn_add)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Integer id = view != null ? Integer.valueOf(view.getId()) : null;
        if (id != null && id.intValue() == R.id.btn_add) {
            Companion companion2 = companion;
            Context themedContext = getThemedContext();
            int i = this.appWidgetId;
            LineColorPicker lineColorPicker = (LineColorPicker) findViewCached(com.velneria.accountbook.R.id.color_picker2);
            // The saved colour comes from the shade picker's current selection, not from
            // colors[0].
            companion2.savePref(themedContext, i, "_bg", lineColorPicker.getColor());
            Companion companion3 = companion;
            Context themedContext2 = getThemedContext();
            int i2 = this.appWidgetId;
            SeekBar seekBar = (SeekBar) findViewCached(com.velneria.accountbook.R.id.sb_alpha);
            // Uses the same percent-to-alpha conversion as the slider listener, so the stored
            // value matches what the preview showed.
            companion3.savePref(themedContext2, i2, "_bg_alpha", (int) (((float) seekBar.getProgress()) / ((float) 100) * 255.0f));
            AppWidgetManager instance = AppWidgetManager.getInstance(AppInfo.getApplication());
            // The widget is redrawn before returning, so it shows the saved values as soon as
            // configuration ends.
            WithClockAppWidget.updateWidget(getThemedContext(), instance, this.appWidgetId);
            Intent intent = new Intent();
            intent.putExtra("appWidgetId", this.appWidgetId);
            // -1 is RESULT_OK, and the intent carries the widget id back to the host.
            setResult(-1, intent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop ends the configuration. Unless btn_add has already set RESULT_OK, the host
        // receives the cancelled result set in onPostSetup.
        finish();
    }

    public static final class Companion {
        private Companion() {
        }

        public final void savePref(Context context, int appWidgetId, String key, int value) {
            // Keys are "appwidget_" + id + suffix, so id 7 with "_bg_alpha" gives
            // "appwidget_7_bg_alpha". apply() writes asynchronously.
            SharedPreferences.Editor edit = context.getSharedPreferences("com.velneria.accountbook.ui.widget.WithClockAppWidget", Context.MODE_PRIVATE).edit();
            edit.putInt("appwidget_" + appWidgetId + key, value);
            edit.apply();
            AppLogger.log("savePref:" + appWidgetId + ":" + key + ":" + value);
        }

        /**
         * Reads the same "appwidget_" + id + key name that savePref writes, returns defaultValue
         * when the key is absent, and logs each read.
         */
        public final int loadPref(Context context, int appWidgetId, String key, int defaultValue) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.velneria.accountbook.ui.widget.WithClockAppWidget", Context.MODE_PRIVATE);
            int value = sharedPreferences.getInt("appwidget_" + appWidgetId + key, defaultValue);
            AppLogger.log("loadPref:" + appWidgetId + ":" + key + ":" + value);
            return value;
        }

        /**
         * Removes all four per-widget keys, including the "_content" pair that onClick never
         * saves, so a later loadPref for this id returns the defaults.
         */
        public final void clearPrefs(Context context, int appWidgetId) {
            SharedPreferences.Editor edit = context.getSharedPreferences("com.velneria.accountbook.ui.widget.WithClockAppWidget", Context.MODE_PRIVATE).edit();
            edit.remove("appwidget_" + appWidgetId + "_bg_alpha");
            edit.remove("appwidget_" + appWidgetId + "_bg");
            edit.remove("appwidget_" + appWidgetId + "_content_alpha");
            edit.remove("appwidget_" + appWidgetId + "_content");
            edit.apply();
        }
    }
}
