package com.velneria.accountbook.adapter;

import android.widget.ImageView;

import c.a.a.c.a.b_2;
import c.a.a.c.a.c_2;

import com.velneria.accountbook.model.CategoryListDrawableModel;
import com.velneria.baseblock.util.image.ImageLoader;
import com.velneria.chaojiwudi.R;

/**
 * 分类选择类适配器
 */
public class CategoryListAdapter extends b_2<CategoryListDrawableModel, c_2> {
    private int selectedPosition = -1;

    public CategoryListAdapter() {
        super(R.layout.item_category_list);
    }

    @Override
    protected void a(c_2 helper, CategoryListDrawableModel model) {
        helper.b(R.id.state, model.isSelected());
        helper.b(R.id.category_title, false);

        ImageView imgCategoryIcon = (ImageView) helper.c(R.id.category_icon);
        ImageLoader.with(imgCategoryIcon)
                .load(model.getIconSrc())
                .into(imgCategoryIcon);
    }

    /**
     * 选择指定位置的分类
     */
    public void selectItem(int position) {
        // position must be a valid index; it is not range-checked here.
        if (B == null) {
            return;
        }
        // Picking the current position again does nothing. Only clearSelection removes a
        // selection.
        if (position != selectedPosition) { // 当前项与之前项不同,则选中当前项
            B.get(position).setSelected(true);
            c(position);
            if (selectedPosition != -1) { // 取消之前的选中项
                B.get(selectedPosition).setSelected(false);
                c(selectedPosition);
            }
            selectedPosition = position;
        }
    }

    /**
     * 清空所有选择
     */
    public void clearSelection() {
        if (B == null) {
            return;
        }
        // Clears the flags but leaves selectedPosition as it was.
        for (CategoryListDrawableModel model : B) {
            model.setSelected(false);
        }
        d();
    }
}
