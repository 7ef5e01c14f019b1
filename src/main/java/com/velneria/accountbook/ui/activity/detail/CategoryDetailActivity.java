/*
 * Shows one category's detail screen: a collapsing header with its icon, income, expenditure,
 * surplus and record count, above a paged list of that category's records. The category id comes
 * from the launch intent and must be read before any query, because every repository call filters
 * by it. LiveData observers keep the totals, the record count, the menu title and the colour theme
 * in step with the database, while RxJava queries fill the adapter ten rows per page. The fields
 * page, income, expenditure and category are shared between these callbacks, and the menu and
 * dialogs read category to choose between delete, deactivate and reactivate.
 */
package com.velneria.accountbook.ui.activity.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uber.autodispose.AutoDispose;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.velneria.accountbook.adapter.MonthRecordAdapter;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.event.RecordChangedEvent;
import com.velneria.accountbook.event.RecordDataChangedEvent;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.accountbook.model.DatabaseEntity.Category;
import com.velneria.accountbook.ui.activity.add.AddCategoryActivity;
import com.velneria.baseblock.util.image.ImageLoader;
import com.velneria.chaojiwudi.R;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class CategoryDetailActivity extends BaseActivity {
    /**
     * Shared launcher; its start method builds the intent whose "categoryId" extra onPostSetup
     * reads back.
     */
    public static final Companion launcher = new Companion();

    /**
     * Created with the activity so the load-more listener, the empty view and the theme colour can
     * all be attached to the same instance.
     */
    private final MonthRecordAdapter adapter = new MonthRecordAdapter();
    /**
     * Stays -1 when the intent carries no id, and every repository query is then run with -1.
     */
    private long categoryId = -1;
    /**
     * Number of pages loaded so far. It is 0 before the first result, and the next request asks
     * for page + 1.
     */
    private int page;
    /**
     * Kept alongside expenditure because each sum observer redraws the surplus from both values,
     * whichever of them arrived last.
     */
    private double income;
    private double expenditure;
    /**
     * Latest row from getCategoryLive, or null until it arrives. Menu titles and the header title
     * read it, so they fall back to "delete" and no title while it is null.
     */
    private Category category;
    /**
     * View lookups keyed by resource id, filled lazily by getViewById.
     */
    private HashMap viewCache;
    /**
     * Starts true to match an app bar that is open at launch, so the first offset of 0 changes
     * nothing.
     */
    private boolean expanded = true;

    @Override
    protected int getMenuResId() {
        return R.menu.activity_category_details;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category_detail;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();

        Bundle bundle = getIntentExtras();
        // With no extras the -1 default is kept. Otherwise the stored id is used, falling back to
        // the current value when the key is absent.
        categoryId = bundle == null ? categoryId : bundle.getLong("categoryId", categoryId);
        ((CollapsingToolbarLayout) getViewById(R.id.toolbar_layout)).setTitleEnabled(false);

        // The observers are registered before the first page is requested; the record observer can
        // therefore fire and re-query while page is still 0.
        observeRecords();
        observeData();
        reloadRecords(false);

        ((RecyclerView) getViewById(R.id.list)).setLayoutManager(new LinearLayoutManager(getThemedContext()));
        // Scrolling to the list end calls reloadRecords(true), which appends the next page rather
        // than replacing the list.
        adapter.setOnLoadMoreListener(() -> reloadRecords(true), (RecyclerView) getViewById(R.id.list));
        ((RecyclerView) getViewById(R.id.list)).setAdapter(adapter);
        adapter.setEmptyView(R.layout.empty_universal, (RecyclerView) getViewById(R.id.list));

        ((AppBarLayout) getViewById(R.id.app_bar)).addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (AppBarLayout appBarLayout, int offset)-> {
            if (offset == 0) {
                if (expanded)
                    return;

                expanded = true;
                ((CollapsingToolbarLayout) getViewById(R.id.toolbar_layout)).setTitle(null);
                ((ConstraintLayout) getViewById(R.id.header)).setAlpha(1);
            } else if (Math.abs(offset) >= (appBarLayout != null ? appBarLayout.getTotalScrollRange() : 0)) {
                if (!expanded)
                    return;

                expanded = false;
                ((CollapsingToolbarLayout) getViewById(R.id.toolbar_layout)).setTitle(category != null ? category.getCategoryName() : null);
                ((ConstraintLayout) getViewById(R.id.header)).setAlpha(0);
            } else {
                int scrollRange = appBarLayout != null ? appBarLayout.getTotalScrollRange() : 0;
                // For a negative offset this is the fraction of the bar still visible: with scroll
                // range 300 and offset -150, (-150 + 300) / 300 = 0.5, so the header is half
                // transparent.
                float alpha = (float) (offset <= 0 ? offset + scrollRange : offset) / scrollRange;
                ((ConstraintLayout) getViewById(R.id.header)).setAlpha(alpha);

                if (alpha > 10)
                    ((CollapsingToolbarLayout) getViewById(R.id.toolbar_layout)).setTitle(null);
                else
                    ((CollapsingToolbarLayout) getViewById(R.id.toolbar_layout)).setTitle(category != null ? category.getCategoryName() : null);
            }
        });
        ((ConstraintLayout) getViewById(R.id.header)).setOnClickListener(this);
    }

    /**
     * When reload is false the list restarts: page is reset to 0, page 1 is fetched and the
     * adapter's data is replaced. When it is true, page + 1 is fetched and appended.
     */
    private void reloadRecords(boolean reload) {
        if (!reload) {
            page = 0;
        }

        AccountRepository.Companion
                .getInstance()
                .queryRecords(page + 1, 10, categoryId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(data-> {
                    // Incremented even for an empty page; the empty result then ends paging
                    // through loadMoreEnd.
                    page++;
                    if (reload) {
                        adapter.addData((Collection) data);
                    } else {
                        adapter.setNewData((List) data);
                    }
                    // Only an empty page marks the end. A short page of fewer than ten rows still
                    // allows one more request, which comes back empty.
                    if (data.isEmpty()) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                }, (Throwable e)-> {
                    e.printStackTrace();
                    // Failure lets the adapter show its retry state; page is left unchanged, so a
                    // retry asks for the same page again.
                    adapter.loadMoreFail();
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        // Tapping the header opens the same edit screen as the update menu item.
        if (id == R.id.header) {
            openEditCategory();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created = super.onCreateOptionsMenu(menu);
        if (menu != null) {
            MenuItem menuItem = menu.getItem(0);
            if (menuItem != null)
                menuItem.setTitle(getString(Objects.equals(category != null ? category.getIsActivate() : null, false) ? R.string.do_able : R.string.delete));
        }
        return created;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer itemId = item != null ? item.getItemId() : null;
        // The delete item has two meanings. For a deactivated category that still has records it
        // reactivates the category; in every other case it opens the delete dialog.
        if (itemId != null && itemId == R.id.delete) {
            if (AccountRepository.Companion.getInstance().countRecords(categoryId) > 0) {
                if (Objects.equals(category != null ? category.getIsActivate() : null, false)) {
                    reactivateCategory();
                } else {
                    showDeleteDialog();
                }
            } else showDeleteDialog();
        } else {
            if (itemId != null && itemId == R.id.update) {
                openEditCategory();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Colours the header, toolbar, status bar and list headers with the category colour when it is
     * active, or with grey and a grey-tinted icon when it is deactivated. It runs on every
     * category emission, so it must set both branches fully.
     */
    private void applyCategoryTheme(Category category) {
        if (category == null) {
            return;
        }
        int tint;
        if (category.getIsActivate()) {
            ((ImageView) getViewById(R.id.iv_icon)).clearColorFilter();
            ConstraintLayout header = (ConstraintLayout) getViewById(R.id.header);
            if (header != null)
                header.setBackgroundColor(category.getCategoryColor());

            CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) getViewById(R.id.toolbar_layout);
            if (toolbarLayout != null)
                toolbarLayout.setBackgroundColor(category.getCategoryColor());

            Toolbar mToolBar = getToolbar();
            if (mToolBar != null) {
                mToolBar.setBackgroundColor(category.getCategoryColor());
            }
            applyStatusBarColor(category.getCategoryColor());
            adapter.setHeaderColor(category.getCategoryColor());
        } else {
            tint = ContextCompat.getColor(getThemedContext(), R.color.Grey);
            ((ImageView) getViewById(R.id.iv_icon)).setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            ConstraintLayout header = (ConstraintLayout) getViewById(R.id.header);
            if (header != null)
                header.setBackgroundResource(R.color.md_grey_400);

            CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) getViewById(R.id.toolbar_layout);
            if (toolbarLayout != null)
                toolbarLayout.setBackgroundResource(R.color.md_grey_400);

            Toolbar mToolBar = getToolbar();
            if (mToolBar != null) {
                mToolBar.setBackgroundResource(R.color.md_grey_400);
            }
            applyStatusBarColor(ContextCompat.getColor(getThemedContext(), R.color.md_grey_400));
            adapter.setHeaderColor(ContextCompat.getColor(getThemedContext(), R.color.md_grey_400));
        }

        // A colour int of -1 is opaque white (0xFFFFFFFF). In that case light-on-colour text would
        // be unreadable, so text, the title and the back icon switch to dark variants.
        if (category.getCategoryColor() != null && -1 == category.getCategoryColor()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A white category needs dark status bar icons
                View decorView = getWindow().getDecorView();
                // This call replaces every system UI visibility flag with this single flag, rather
                // than adding it to those already set.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            tint = ContextCompat.getColor(getThemedContext(), R.color.text_primary);
            ((TextView) getViewById(R.id.tv_surplus)).setTextColor(tint);
            ((AppCompatTextView) getViewById(R.id.tv_count)).setTextColor(tint);
            ((TextView) getViewById(R.id.tv_in_sum)).setTextColor(tint);
            ((TextView) getViewById(R.id.tv_out_sum)).setTextColor(tint);
            ((TextView) getViewById(R.id.tv_out_max)).setTextColor(tint);
            ((TextView) getViewById(R.id.tv_out_min)).setTextColor(tint);
            ((TextView) getViewById(R.id.tv_in_max)).setTextColor(tint);
            ((TextView) getViewById(R.id.tv_in_min)).setTextColor(tint);

            Toolbar toolBar = getToolbar();
            if (toolBar != null) {
                toolBar.setTitleTextColor(tint);
            }

            Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.icon_back_dark);
            }
        }
    }

    private void showDeleteDialog() {
        // Wraps the full delete as a Kotlin Function0 so runTransaction can run the record
        // deletion and the category deletion as one unit.
        final class DeleteAction extends Lambda implements Function0 {
            DeleteAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runDelete();
                return Unit.INSTANCE;
            }

            /**
             * Records are removed before their category, then both change events are posted so
             * other screens reload, and the screen closes because its category no longer exists.
             */
            public final void runDelete() {
                AccountRepository.Companion
                        .getInstance()
                        .deleteRecordsByCategory(categoryId);

                AccountRepository.Companion
                        .getInstance()
                        .deleteCategory(categoryId);

                EventBusHelper.post(new RecordChangedEvent());
                EventBusHelper.post(new RecordDataChangedEvent());
                finish();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getThemedContext());
        builder.setTitle(R.string.tip);
        builder.setNegativeButton(android.R.string.cancel, null);
        // With records present the user chooses between deleting everything (neutral button) and
        // deactivating (positive button). With no records only plain deletion is offered.
        if (AccountRepository.Companion
                .getInstance()
                .countRecords(categoryId) > 0) {
            builder.setMessage(R.string.delete_category_tip);
            builder.setNeutralButton(R.string.delete, (DialogInterface dialog, int which)-> {
                AccountRepository.Companion
                        .getInstance()
                        .runTransaction(new DeleteAction());
            });
            builder.setPositiveButton(R.string.do_unable, (DialogInterface dialog, int which)-> {
                if (category != null) {
                    // Deactivating keeps the records. Updating the row makes getCategoryLive emit
                    // again, which greys the theme through applyCategoryTheme.
                    category.setIsActivate(false);
                    AccountRepository.Companion
                            .getInstance()
                            .updateCategory(category);
                    EventBusHelper.post(new RecordChangedEvent());
                }
            });
        } else {
            builder.setMessage(R.string.delete_category_tip2);
            builder.setPositiveButton(R.string.delete, (DialogInterface dialog, int which)-> {
                AccountRepository.Companion
                        .getInstance()
                        .deleteCategory(categoryId);
                EventBusHelper.post(new RecordChangedEvent());
                // Only RecordChangedEvent is posted here because no records were removed.
                finish();
            });
        }
        builder.show();
    }

    private void openEditCategory() {
        // The edit screen receives the id rather than the Category object; changes come back
        // through getCategoryLive.
        AddCategoryActivity.Companion.start(getThemedContext(), categoryId);
    }

    /**
     * Reached only from the delete menu item when records exist and the category is deactivated.
     */
    private void reactivateCategory() {
        if (category != null) {
            category.setIsActivate(true);
            AccountRepository.Companion
                    .getInstance()
                    .updateCategory(category);
            EventBusHelper.post(new RecordChangedEvent());
        }
    }

    private void observeData() {
        // The sum queried with type 1 is stored as expenditure and the one with type 0 as income.
        // A null sum, such as for a category with no rows, shows as 0.
        AccountRepository.Companion
                .getInstance()
                .sumAmount(categoryId, 1)
                .observe(this, (Double amount)-> {
                    expenditure = amount != null ? amount.doubleValue() : 0;
                    ((TextView) getViewById(R.id.tv_out_sum)).setText(getString(R.string.expenditure, MoneyFormatter.format(expenditure)));
                    ((TextView) getViewById(R.id.tv_surplus)).setText(getString(R.string.surplus_, MoneyFormatter.format(income - expenditure)));
                });

        AccountRepository.Companion
                .getInstance()
                .sumAmount(categoryId, 0)
                .observe(this, (Double amount)-> {
                    income = amount != null ? amount.doubleValue() : 0;
                    ((TextView) getViewById(R.id.tv_in_sum)).setText(getString(R.string.income, MoneyFormatter.format(income)));
                    ((TextView) getViewById(R.id.tv_surplus)).setText(getString(R.string.surplus_, MoneyFormatter.format(income - expenditure)));
                });

        // Also retitles the delete item, because the count decides between "enable" and "delete".
        // With zero records a deactivated category shows "delete".
        AccountRepository.Companion
                .getInstance()
                .countRecordsLive(categoryId)
                .observe(this, (Long count)-> {
                    ((AppCompatTextView) getViewById(R.id.tv_count)).setText(getString(R.string.notes_count, String.valueOf(count.longValue())));

                    MenuItem menuItem;
                    Toolbar toolBar = getToolbar();
                    if (toolBar != null) {
                        Menu menu = toolBar.getMenu();
                        if (menu != null) {
                            menuItem = menu.findItem(R.id.delete);
                            if (menuItem != null) {
                                if (count > 0 && Objects.equals(category != null ? category.getIsActivate() : null, false))
                                    menuItem.setTitle(getString(R.string.do_able));
                                else menuItem.setTitle(getString(R.string.delete));
                            }
                        }
                    }
                });

        AccountRepository.Companion
                .getInstance()
                .getCategoryLive(categoryId)
                .observe(this, (Category category)-> {
                    // Stored before the theme is applied so menu and scroll callbacks see the same
                    // row that is being drawn.
                    this.category = category;

                    setToolbarTitle(category != null ? category.getCategoryName(): null);
                    applyCategoryTheme(category);

                    // Passing a null icon when the category is missing still calls the loader, so
                    // the icon view is loaded with null.
                    ImageLoader.load$default(ImageLoader.Companion.with(this), category != null ? category.getCategoryIcon() : null, false, 2, null).into((ImageView) getViewById(R.id.iv_icon));
                });
    }

    private void observeRecords() {
        AccountRepository.Companion
                .getInstance()
                .observeTable("RECORD", new String[0])
                .observe(this, this::onRecordsChanged);
    }

    private void onRecordsChanged(Set<String> tables) {
        app.util.AppLogger.debug("addObserver", tables.toString());
        // Re-fetches every row loaded so far as one page, so edits show up without losing the
        // scroll depth. For example, after 3 pages this asks for page 1 with 30 rows; before the
        // first page has arrived it asks for that page.
        AccountRepository.Companion
                .getInstance()
                .queryRecords(1, Math.max(page, 1) * 10, categoryId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(data -> adapter.setNewData((List) data), (Throwable e)-> {
                    e.printStackTrace();
                    adapter.loadMoreFail();
                });
    }

    @Override
    public void refresh() {
        super.refresh();

        ((RecyclerView) getViewById(R.id.list)).smoothScrollToPosition(0);
    }

    /**
     * Caches each looked-up view by id. A lookup that found nothing is stored as null and so is
     * searched again on the next call.
     */
    public View getViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Static accessors expose private fields and methods through an explicit activity argument
     * instead of through instance members.
     */
    public static final MonthRecordAdapter getAdapter(CategoryDetailActivity activity) {
        return activity.adapter;
    }
    public static final void setPage(CategoryDetailActivity activity, int value) {
        activity.page = value;
    }
    public static final int getPage(CategoryDetailActivity activity) { return activity.page; }
    public static final void setIncome(CategoryDetailActivity activity, double value) {
        activity.income = value;
    }
    public static final double getIncome(CategoryDetailActivity activity) { return activity.income; }
    public static final void setExpenditure(CategoryDetailActivity activity, double value) {
        activity.expenditure = value;
    }
    public static final double getExpenditure(CategoryDetailActivity activity) { return activity.expenditure; }
    public static final void setCategory(CategoryDetailActivity activity, Category value) {
        activity.category = value;
    }
    public static final Category getCategory(CategoryDetailActivity activity) { return activity.category; }
    public static final long getCategoryId(CategoryDetailActivity activity) { return activity.categoryId; }

    public static final class Companion {

        /**
         * Stores the boxed id under the same "categoryId" key that onPostSetup reads.
         */
        public final void start(Context context, Long categoryId) {
            Intent intent = new Intent(context, CategoryDetailActivity.class);
            intent.putExtra("categoryId", categoryId);
            context.startActivity(intent);
        }

        private Companion() {
        }

    }

    /**
     * Reads the same flag that the offset listener uses to skip repeating the open and collapsed
     * states.
     */
    public static final boolean isExpanded(CategoryDetailActivity activity) {
        return activity.expanded;
    }

    public static final void setExpanded(CategoryDetailActivity activity, boolean expanded) {
        activity.expanded = expanded;
    }
    public static final void setCategoryName(CategoryDetailActivity activity, String title) {
        activity.setToolbarTitle(title);
    }

    public static final Toolbar getToolbar(CategoryDetailActivity activity) {
        return activity.getToolbar();
    }

    /**
     * Same paging contract as the instance method: false restarts from page 1 and true appends the
     * next page.
     */
    public static final void reloadRecords(CategoryDetailActivity activity, boolean reload) {
        activity.reloadRecords(reload);
    }

    public static final void applyCategory(CategoryDetailActivity activity, Category category) {
        activity.applyCategoryTheme(category);
    }

}
