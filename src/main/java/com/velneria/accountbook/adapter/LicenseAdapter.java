/*
 * Lists third-party license entries: each row shows the project name, its developers as one line
 * and the first license's description. Tapping the header opens the project URL and tapping the
 * description opens the first license's URL, both through WebViewActivity's external opener with
 * the adapter's context. A tap whose URL is null or empty does nothing.
 */
package com.velneria.accountbook.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.velneria.accountbook.model.License;
import com.velneria.accountbook.model.LicenseBean;
import com.velneria.accountbook.ui.activity.WebViewActivity;
import com.velneria.chaojiwudi.R;

import java.util.List;

import kotlin.text.StringsKt;

public final class LicenseAdapter extends BaseQuickAdapter<License, BaseViewHolder> {
    public LicenseAdapter() {
        super(R.layout.item_license);
    }

    @Override
    protected void convert(BaseViewHolder helper, final License item) {
        /**加载文字*/
        String developers = String.valueOf(item.getDevelopers());
        developers = StringsKt.replace(developers, "[", "", false);
        developers = StringsKt.replace(developers, "]", "", false);

        helper.setText(R.id.tv_project, item.getProject());
        helper.setText(R.id.tv_developer, developers);
        // The developer line is hidden when nothing remains, e.g. an empty list rendered as []
        // becomes an empty string.
        helper.setGone(R.id.tv_developer, !(developers.length() == 0));
        List<LicenseBean> licenses = item.getLicenses();
        // Only the first license is shown, through its toString; a null list gives the text null.
        helper.setText(R.id.tv_des, String.valueOf(licenses != null ? licenses.get(0) : null));

        // Listeners are set again on each bind, so a recycled row always opens the URL of the item
        // now bound to it.
        helper.getView(R.id.ll_header).setOnClickListener(new View.OnClickListener() {
            /**点击打开网址*/
            @Override
            public final void onClick(View view) {
                if (!(item.getUrl() == null || item.getUrl().length() == 0)) {
                    /*点击打开链接*/
                    WebViewActivity.Companion.openUrlExternal(
                            getAdapterContext(LicenseAdapter.this),
                            item.getUrl());
                }
            }
        });

        helper.getView(R.id.tv_des).setOnClickListener(new View.OnClickListener() {
            /**点击打开网址*/
            @Override
            public final void onClick(View view) {
                List<LicenseBean> licenses = item.getLicenses();
                // Takes the first license's URL, treating a null list or a null first entry as no
                // URL, and opens it only when it is non-empty.
                if (!(((licenses == null || (licenses.get(0)) == null) ? null : licenses.get(0).getLicenseUrl()) == null || ((licenses == null || (licenses.get(0)) == null) ? null : licenses.get(0).getLicenseUrl()).length() == 0)) {
                    /*点击打开链接*/
                    WebViewActivity.Companion.openUrlExternal(
                            getAdapterContext(LicenseAdapter.this),
                            ((licenses == null || (licenses.get(0)) == null) ? null : licenses.get(0).getLicenseUrl()));
                }
            }
        });
    }

    /**
     * Gives the anonymous click listeners the adapter's mContext as the Context for openUrlExternal.
     */
    public static final Context getAdapterContext(LicenseAdapter adapter) {
        return adapter.mContext;
    }
}
