/*
 * Fills item_statement rows from StatementListItem: colour bar, name, formatted total, share as a
 * percentage with a matching progress bar, and a record count. AppPrefs is read again on every
 * bind. The growth line shows only when that setting is on and the item has data for the period
 * before, so a change of setting appears when the rows are bound again.
 */
package com.velneria.accountbook.adapter.statement;

import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.model.StatementListItem;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.chaojiwudi.R;

/**
 * The rows of a statement: a category (or account) with its colour, total, share, count, and its
 * growth against the period before when the setting shows it (as percent or as amount).
 */
public class StatementAdapter extends BaseQuickAdapter<StatementListItem, BaseViewHolder> {
    public StatementAdapter() {
        super(R.layout.item_statement);
    }

    @Override
    protected void convert(BaseViewHolder helper, StatementListItem item) {
        helper.getView(R.id.v_color).setBackgroundColor(item.getCategoryColor());
        helper.setText(R.id.tv_name, item.getCategoryName());
        helper.setText(R.id.tv_money, MoneyFormatter.format(item.getMoneyOfCategory()));
        // The share is a fraction of the whole, so it is scaled before formatting. Example: 0.254
        // is formatted as 25.4, then gets a % sign.
        helper.setText(R.id.tv_percentage, MoneyFormatter.format(item.getPercentage() * 100d) + "%");
        helper.setText(R.id.tv_count, mContext.getString(R.string.notes_count, String.valueOf(item.getCount())));
        ((ProgressBar) helper.getView(R.id.pb_percentage)).setProgress(Math.round(item.getPercentage() * 100));
        boolean showGrow = AppPrefs.isShowStatementGrow() && item.isHasPreviousData();
        helper.setGone(R.id.tv_grow, showGrow);
        if (showGrow) {
            double growth = item.getMoneyOfCategory() - item.getPreviousMoneyOfCategory();
            String text;
            // A percent needs a nonzero earlier total to divide by. When the earlier total is 0,
            // the plain amount is shown even with the percent setting on. Example: 150 now against
            // 100 before gives 50%.
            if (AppPrefs.isStatementGrowPercent() && item.getPreviousMoneyOfCategory() != 0) {
                text = MoneyFormatter.format(growth / item.getPreviousMoneyOfCategory() * 100d) + "%";
            } else {
                text = MoneyFormatter.format(growth);
            }
            // Only a rise gets an added plus sign. A fall or no change is shown as formatted.
            helper.setText(R.id.tv_grow, growth > 0 ? "+" + text : text);
        }
    }
}
