/*
 * Shows a fixed layout under the about-us toolbar title, with no logic beyond choosing that layout
 * and title.
 */
package com.velneria.accountbook.ui.activity;

import com.velneria.accountbook.base.BaseActivity;
import com.velneria.chaojiwudi.R;

/**
 * The about screen's little surprise (volume down there): a thank-you page.
 */
public final class SurprisedActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_surprised;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        setToolbarTitleRes(R.string.about_us);
    }
}
