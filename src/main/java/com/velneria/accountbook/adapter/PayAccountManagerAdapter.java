/*
 * Binds pay accounts to draggable management rows showing name, remark, type name, formatted
 * balance, an inclusion icon and a background colour. sumIncludedBalance totals the balances of
 * the accounts flagged inclusive in the adapter's current data.
 */
package com.velneria.accountbook.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.accountbook.util.ThemeUtils;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.chaojiwudi.R;

public class PayAccountManagerAdapter extends BaseItemDraggableAdapter<PayAccount, BaseViewHolder> {

    public PayAccountManagerAdapter() {
        super(R.layout.item_pay_account_manager, null);
    }

    /**
     * Same mapping as in the account picker list: codes 0 to 4 index pay_account_type, and other
     * codes give null.
     */
    private String getPayAccountTypeName(int type) {
        String[] accountTypes = mContext.getResources().getStringArray(R.array.pay_account_type);
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return accountTypes[type];
            default:
                return null;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, PayAccount payAccount) {
        helper.setText(R.id.tv_name, payAccount.getName());
        helper.setText(R.id.tv_remark, payAccount.getRemark());
        helper.setText(R.id.tv_type, getPayAccountTypeName(payAccount.getType()));
        helper.setText(R.id.tv_balance, MoneyFormatter.format(payAccount.getBalance()));
        // The remark view is removed when the remark is empty, and the inclusion icon shows only
        // for accounts counted in the total.
        helper.setGone(R.id.tv_remark, !TextUtils.isEmpty(payAccount.getRemark()));
        helper.setGone(R.id.iv_inclusive, !payAccount.getInclusive());
        // With the colourful preference on, each row uses the account's own colour; otherwise all
        // rows share the theme's background_color attribute.
        int color = AppPrefs.isColorful() ? payAccount.getColor() : ThemeUtils.getAttrColor(mContext, R.attr.background_color);
        helper.setBackgroundColor(R.id.rl_bg, color);
    }

    /**
     * 计算计算在内资产总额
     */
    public double sumIncludedBalance() {
        // Adds the balances as doubles in list order, e.g. inclusive 10.5 and 2.25 plus a
        // non-inclusive 100 give 12.75; an empty list gives 0.
        double balance = 0;
        for (PayAccount payAccount : mData) {
            if (payAccount.getInclusive()) {
                balance += payAccount.getBalance();
            }
        }
        return balance;
    }
}
