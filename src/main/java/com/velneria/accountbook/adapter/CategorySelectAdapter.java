/*
 * Binds database Category entities to draggable rows with icon, name and a selected marker,
 * greying out inactive categories. toggleSelection works in two modes set by selectMode: 0 is
 * single choice, where a tap selects the item and clears the previous one, and any other value is
 * multi choice, where a tap flips the item's own flag. getSelectedCategories reads the flags
 * rather than selectedPosition, so it serves both modes.
 */
package com.velneria.accountbook.adapter;

import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.velneria.accountbook.model.DatabaseEntity.Category;
import com.velneria.accountbook.util.ThemeUtils;
import com.velneria.baseblock.util.image.ImageLoader;
import com.velneria.chaojiwudi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表控件适配器
 */
public class CategorySelectAdapter extends BaseItemDraggableAdapter<Category, BaseViewHolder> {
    /**
     * 0 means single selection; any other value makes toggleSelection flip flags independently.
     */
    private int selectMode = 0;//默认单选
    private int selectedPosition = -1;

    public CategorySelectAdapter() {
        // Starts with no data list, so mData stays null until data is set; the null checks below
        // cover that.
        super(R.layout.item_category_list, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Category category) {
        helper.setGone(R.id.state, category.isSelect());

        helper.setText(R.id.category_title, category.getCategoryName());

        ImageView imgCategoryIcon = (ImageView) helper.getView(R.id.category_icon);
        ImageLoader.with(imgCategoryIcon)
                .load(category.getCategoryIcon())
                .into(imgCategoryIcon);

        TextView title = (TextView) helper.getView(R.id.category_title);
        int textColor;
        // Active categories take the theme's primary text colour; inactive ones use grey for the
        // title and as a tint over the icon. Clearing the filter matters because a recycled view
        // may still carry the tint from an inactive row.
        if (category.getIsActivate()) {
            imgCategoryIcon.clearColorFilter();
            textColor = ThemeUtils.getAttrColor(mContext, android.R.attr.textColorPrimary);
        } else {
            textColor = ContextCompat.getColor(mContext, R.color.Grey);
            imgCategoryIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        }
        title.setTextColor(textColor);
    }

    /**
     * 切换分类的选中状态
     */
    public boolean toggleSelection(int position) {
        // Missing data or an index outside 0..size-1 returns false and changes nothing.
        if (mData == null || position >= mData.size() || position < 0) {
            return false;
        }

        //多选模式切换状态
        final Category category = mData.get(position);
        // Multi mode flips the flag and returns the new value, e.g. tapping a selected item
        // unselects it and returns false.
        if (selectMode != 0) {
            category.setSelect(category.isSelect() ? false : true);
            notifyItemChanged(position);
            selectedPosition = position;
            return category.isSelect();
        }

        // In single mode, tapping the already selected item returns false and keeps it selected.
        // The second condition still lets it be selected again when its flag was cleared
        // elsewhere, as setSelectMode does; the previous-item branch is then skipped because the
        // position is the same.
        if (position != selectedPosition || !category.isSelect()) { // 当前项与之前项不同或者当前项没选中,则选中当前项
            mData.get(position).setSelect(true);
            notifyItemChanged(position);
            if (selectedPosition != -1 && position != selectedPosition) { // 取消之前的选中项
                mData.get(selectedPosition).setSelect(false);
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
            return true;
        }
        return false;
    }

    /**
     * 单选还是多选模式切换
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        // Clears every flag, but only when a tap has set selectedPosition before.
        if (mData != null && selectedPosition != -1) {
            for (Category category : mData) {
                category.setSelect(false);
            }
        }
    }

    /**
     * 获取已选中的分类
     */
    public List<Category> getSelectedCategories() {
        // Collects, in list order, every category whose flag is set; an empty list is returned
        // when none are.
        List<Category> selectedCategories = new ArrayList<>();
        for (Category category : mData) {
            if (category.isSelect()) {
                selectedCategories.add(category);
            }
        }
        return selectedCategories;
    }
}
