/*
 * Binds pay accounts to rows with name, subtitle and formatted balance. The subtitle is the
 * account's remark, or its type name from the pay_account_type string array when the remark is
 * empty.
 */
package com.velneria.accountbook.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.chaojiwudi.R;

import java.util.List;

public class PayAccountAdapter extends BaseQuickAdapter<PayAccount, BaseViewHolder> {

    public PayAccountAdapter(List<PayAccount> accounts) {
        super(R.layout.item_pay_account, accounts);
    }

    /**
     * Type codes 0 to 4 index the pay_account_type array; any other code returns null, which
     * leaves the subtitle blank.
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
        String remark = payAccount.getRemark();
        remark = TextUtils.isEmpty(remark) ? getPayAccountTypeName(payAccount.getType()) : remark;
        helper.setText(R.id.tv_name, payAccount.getName());
        helper.setText(R.id.tv_remark, remark);
        helper.setText(R.id.tv_balance, MoneyFormatter.format(payAccount.getBalance()));
        // The balance is shown only for accounts whose id is non-null and positive; a null, zero
        // or negative id hides it.
        helper.setGone(R.id.tv_balance, payAccount.getId() != null && payAccount.getId() > 0);
    }
}
