/*
 * Fills one item_theme row per Theme with its name and a swatch painted from the theme's colour
 * resource. The selected mark shows only when the theme's id equals the current theme id from
 * ThemeUtils. The swatch is registered as a child click, so a tap on it goes to the adapter's
 * child click listener.
 */
package com.velneria.accountbook.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velneria.accountbook.model.Theme;
import com.velneria.accountbook.util.ThemeUtils;
import com.velneria.chaojiwudi.R;

/**
 * The themes to pick from: name and colour, the current one marked; the colour swatch is a
 * child click of its own.
 */
public class ThemeAdapter extends BaseQuickAdapter<Theme, BaseViewHolder> {
    public ThemeAdapter() {
        super(R.layout.item_theme);
    }

    @Override
    protected void convert(BaseViewHolder helper, Theme item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setBackgroundColor(R.id.v_color, ContextCompat.getColor(mContext, item.getColorRes()));
        helper.setGone(R.id.iv_selected, item.getThemeId() == ThemeUtils.getThemeResId());
        helper.addOnClickListener(R.id.v_color);
    }
}
