/*
 * Binds income and expense records to list rows with category icon and name, remark, account name
 * and formatted amount. Preferences in AppPrefs are read on each bind and decide whether the
 * not-in-budget icon, a strike mark on negative amounts and the account name appear.
 */
package com.velneria.accountbook.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.velneria.accountbook.model.DatabaseEntity.Record;
import com.velneria.baseblock.util.image.ImageLoader;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.chaojiwudi.R;

/**
 * 收支项目复合列表控件适配器
 */
public final class RecordAdapter extends BaseQuickAdapter<Record, BaseViewHolder> {
    public RecordAdapter() {
        super(R.layout.item_record_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Record record) {
        String remark = record.getRemark(); //列表项备注
        boolean isIncludeBudget = record.isIncludeBudget(); //是否计入预算
        double money = record.getMoney(); //列表项金额
        // The sign comes from the stored amount before any flip, so the strike mark follows the
        // stored value, not the displayed one.
        boolean isNegativeMoney = money < 0 ? true : false;
        // When outOrIn is 1 the displayed amount is negated, e.g. a stored 25.0 shows as -25.0; a
        // null or other value leaves it as stored.
        if (record.getOutOrIn() != null && record.getOutOrIn() == 1) {
            money = 0 - money;
        }

        // 是否显示备注
        helper.setGone(R.id.remark, !TextUtils.isEmpty(remark));

        // 是否显示“不计入预算”标识
        helper.setGone(R.id.iv_exclude, AppPrefs.isExcludeOnList() && !isIncludeBudget);

        // 是否显示负金额带删除符号
        helper.setGone(R.id.iv_strike, AppPrefs.isStrikeBalanceOnList() && isNegativeMoney);

        //设置列表项内容
        helper.setText(R.id.remark, remark);

        // 是否显示账户名称
        helper.setGone(R.id.tv_pay_account_name, AppPrefs.isShowPayAccountOnList());
        // 账户名称
        helper.setText(R.id.tv_pay_account_name, record.getPayAccount().getName());

        helper.setText(R.id.money, MoneyFormatter.format(money));

        //设置分类名称和图标
        String categoryName = record.getCategorySimple() != null ? record.getCategorySimple().getCategoryName() : null;
        // A record without a category, or a category without a name, falls back to the unknown
        // string.
        helper.setText(R.id.category_name,
                categoryName != null ? categoryName : mContext.getString(R.string.unknown));
ImageView iconView = (ImageView) helper.getView(R.id.category_icon);
        // Passes null as the source when the category is missing; the placeholder and error images
        // are both def_category_icon.
        ImageLoader.with(iconView).load(
                (record.getCategorySimple() != null) ? record.getCategorySimple().getCategoryIcon() : null)
                .placeholder(R.drawable.def_category_icon).error(R.drawable.def_category_icon).into(iconView);
    }
}
