/*
 * Binds category icon models to item_category_list rows, showing icons only with a marker on the
 * selected one. Selection is single: selectItem flags the new model, clears the previous one and
 * refreshes just those two rows, while clearSelection resets every flag at once. selectedPosition
 * mirrors the one flagged model, and both methods keep the two in step.
 */
package com.velneria.accountbook.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.velneria.accountbook.model.CategoryListDrawableModel;
import com.velneria.baseblock.util.image.ImageLoader;
import com.velneria.chaojiwudi.R;

/**
 * 分类选择类适配器
 */
public class CategoryListAdapter extends BaseQuickAdapter<CategoryListDrawableModel, BaseViewHolder> {
    /**
     * Index into mData of the selected model, or -1 when none; it tells selectItem which row to
     * unflag.
     */
    private int selectedPosition = -1;

    public CategoryListAdapter() {
        super(R.layout.item_category_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoryListDrawableModel model) {
        // setGone shows the view when the flag is true and removes it from layout otherwise, so
        // the state marker appears only on the selected model.
        helper.setGone(R.id.state, model.isSelected());
        // The title is always hidden in this list.
        helper.setGone(R.id.category_title, false);

        ImageView imgCategoryIcon = (ImageView) helper.getView(R.id.category_icon);
        ImageLoader.with(imgCategoryIcon)
                .load(model.getIconSrc())
                .into(imgCategoryIcon);
    }

    /**
     * 选择指定位置的分类
     */
    public void selectItem(int position) {
        if (mData == null) {
            return;
        }
        // Selecting 3 after 1 flags 3, unflags 1 and refreshes both rows; selecting 3 again
        // changes nothing, so a tap never deselects.
        if (position != selectedPosition) { // 当前项与之前项不同,则选中当前项
            mData.get(position).setSelected(true);
            notifyItemChanged(position);
            if (selectedPosition != -1) { // 取消之前的选中项
                mData.get(selectedPosition).setSelected(false);
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
        }
    }

    /**
     * 清空所有选择
     */
    public void clearSelection() {
        if (mData == null) {
            return;
        }
        // Clears the flags and the remembered position, so any item can be selected again.
        for (CategoryListDrawableModel model : mData) {
            model.setSelected(false);
        }
        selectedPosition = -1;
        // Any row may have changed, so a full refresh replaces per-item notifications.
        notifyDataSetChanged();
    }
}
