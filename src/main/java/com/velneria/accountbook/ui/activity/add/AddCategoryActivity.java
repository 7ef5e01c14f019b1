/*
 * Screen for creating or editing an account-book category: the user names it, picks a color from
 * two linked color rows and an icon from a bottom sheet, and can set a default pay type and pay
 * account. Setup runs in onPostSetup, which wires the color pickers, loads the category whose id
 * came in the intent extras (or reserves the next serial number), and attaches the icon sheet. The
 * chosen values live in fields that the listeners update and saveCategory reads. Saving writes
 * through AccountRepository, posts a category change event and finishes with the new id as the
 * result.
 */
package com.velneria.accountbook.ui.activity.add;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.KeyboardUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velneria.accountbook.R;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.RecordChangedEvent;
import com.velneria.accountbook.model.CategoryListDrawableModel;
import com.velneria.accountbook.model.DatabaseEntity.Category;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.ui.dialog.PayAccountPickerSheet;
import com.velneria.accountbook.ui.fragment.AddRecordFragment;
import com.velneria.accountbook.ui.fragment.PickerIconFragment;
import com.velneria.accountbook.util.ColorPalette;
import com.velneria.baseblock.util.image.ImageLoader;
import com.velneria.behavior.MultipleNestedScrollBottomSheetBehavior;

import java.util.HashMap;

import kotlin.text.StringsKt;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

/**
 * 添加分类 Activity
 */
public final class AddCategoryActivity extends BaseActivity {
    /**
     * Holder for the launch helpers; its constructor is private, so this is the only instance.
     */
    public static final Companion Companion = new Companion();
    /**
     * Id of the category being edited; it stays null while adding, and saveCategory uses that null
     * to tell a new category from an edit.
     */
    private Long categoryId;
    /**
     * Integer.MAX_VALUE means no color has been taken yet; saveCategory refuses to save while it
     * still holds that value.
     */
    private int color = Integer.MAX_VALUE;
    private MultipleNestedScrollBottomSheetBehavior<?> behavior;
    /**
     * Starts as the icon picker's default URI, so a new category has an icon even if the user
     * never opens the sheet.
     */
    private String icon = PickerIconFragment.Companion.getDEFAULT_ICON_URI();
    /**
     * Sort position stored on the category: copied from the loaded category when editing, or the
     * largest existing serial number plus one when adding.
     */
    private int serialNumber;
    /**
     * 默认支付类型
     */
    private Integer defPayType;
    /**
     * 默认支付账户
     */
    private Long defPayAccountId;
    /**
     * Set once the peek height has been computed, so the global layout listener does its work only
     * on the first layout pass.
     */
    private boolean pickerLaidOut;
    /**
     * Maps view ids to views found by findViewCached; it is created on first use.
     */
    private HashMap viewCache;

/** Companion.startForResult for Kotlin callers, which can't reach the Companion field. */
    public static void startForResult(Object actOrFragment, int requestCode, Long categoryId) {
        Companion.startForResult(actOrFragment, requestCode, categoryId);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Fills in an omitted categoryId: when the mask has the bit of value 2 set, the id becomes
         * null, so the screen opens in add mode.
         */
        public static /* synthetic */ void start$default(Companion companion, Context context, Long l, int mask, Object marker) {
            if ((mask & 2) != 0) {
                l = (Long) null;
            }
            companion.start(context, l);
        }

        /**
         * Same defaulting as start$default, but for the third parameter, which is flagged by the
         * mask bit of value 4.
         */
        public static /* synthetic */ void startForResult$default(Companion companion, Object obj, int requestCode, Long l, int mask, Object marker) {
            if ((mask & 4) != 0) {
                l = (Long) null;
            }
            companion.startForResult(obj, requestCode, l);
        }

        /**
         * Opens the screen without waiting for a result; the categoryId extra is added only when
         * an id is given, and that switches the screen to edit mode.
         */
        public final void start(Context context, Long l) {
            Intent intent = new Intent(context, AddCategoryActivity.class);
            if (l != null) {
                intent.putExtra("categoryId", l.longValue());
            }
            context.startActivity(intent);
        }

        /**
         * Builds the intent from an Activity, a Fragment or a plain Context, and launches it the
         * same way. Only the Activity and Fragment paths return a result; a plain Context uses
         * startActivity, so requestCode goes unused. Any other object throws
         * IllegalArgumentException.
         */
        public final void startForResult(Object obj, int requestCode, Long l) {
            Intent intent;
            if (obj instanceof Activity) {
                intent = new Intent((Context) obj, AddCategoryActivity.class);
            } else if (obj instanceof Fragment) {
                intent = new Intent(((Fragment) obj).getContext(), AddCategoryActivity.class);
            } else if (obj instanceof Context) {
                intent = new Intent((Context) obj, AddCategoryActivity.class);
            } else {
                throw new IllegalArgumentException("actOrFragment 必须为Activity 或者 Fragment");
            }
            if (l != null) {
                intent.putExtra("categoryId", l.longValue());
            }
            if (obj instanceof Activity) {
                ((Activity) obj).startActivityForResult(intent, requestCode);
            } else if (obj instanceof Fragment) {
                ((Fragment) obj).startActivityForResult(intent, requestCode);
            } else if (obj instanceof Context) {
                ((Context) obj).startActivity(intent);
            }
        }
    }

    /**
     * Looks up a view once and keeps it by id. A missing view is stored as null, but get then
     * returns null as well, so the next call runs findViewById again.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Any touch anywhere on the screen first clears the validation error shown on the name field,
     * then passes the event on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        EditText editText = (EditText) findViewCached(R.id.category_name);
        editText.setError(null);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected int getMenuResId() {
        return com.velneria.chaojiwudi.R.menu.add_category;
    }

    @Override
    protected int getLayoutId() {
        return com.velneria.chaojiwudi.R.layout.activity_add_category;
    }

    /**
     * Color pickers are set up before bindCategory, because bindCategory reads the primary
     * picker's colors to find the stored color. If the extras exist but have no categoryId,
     * getLong returns 0 and that id is looked up. When nothing is found the screen stays in add
     * mode. For example, a largest serial number of 7 gives the new category 8.
     */
    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        setToolbarTitleRes(com.velneria.chaojiwudi.R.string.add_new_category);
        setupColorPickers();
        Bundle intentExtras = getIntentExtras();
        Category category = AccountRepository.instance.get().getCategoryById(intentExtras != null ? Long.valueOf(intentExtras.getLong("categoryId")) : null);
        if (category != null) {
            Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                toolbar.setTitle(com.velneria.chaojiwudi.R.string.update_category);
            }
            bindCategory(category);
        } else {
            this.serialNumber = AccountRepository.instance.get().getMaxSerialNumber() + 1;
        }
        // The icon sheet is attached after bindCategory so that the picker starts with the loaded
        // category's icon rather than the default.
        setupBottomSheet();
        ((ImageView) findViewCached(R.id.category_icon)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.tv_def_pay_type)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.tv_def_pay_account)).setOnClickListener(this);
    }

    /**
     * Routes clicks from the icon, the default pay type and the default pay account views; each
     * was registered in onPostSetup.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Integer valueOf = view != null ? Integer.valueOf(view.getId()) : null;
        int iconId = com.velneria.chaojiwudi.R.id.category_icon;
        if (valueOf != null && valueOf.intValue() == iconId) {
            // 5 and 4 are the bottom sheet's hidden and collapsed states, so tapping the icon
            // shows or hides the icon picker.
            if (this.behavior.getState() == 5) {
                this.behavior.setState(4);
            } else {
                this.behavior.setState(5);
            }
        } else {
            int payTypeId = com.velneria.chaojiwudi.R.id.tv_def_pay_type;
            if (valueOf != null && valueOf.intValue() == payTypeId) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getThemedContext());
                // The list order sets the meaning of which: 0 clears the default (null), 1 is the
                // "out" type stored as 1, and 2 is the "in" type stored as 0.
                builder.setItems(new String[]{getString(com.velneria.chaojiwudi.R.string._default), getString(com.velneria.chaojiwudi.R.string.type_out), getString(com.velneria.chaojiwudi.R.string.type_in)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            TextView textView = (TextView) findViewCached(R.id.tv_def_pay_type);
                            textView.setText(getString(com.velneria.chaojiwudi.R.string.def_pay_type));
                            defPayType = null;
                        } else if (which == 1) {
                            TextView textView = (TextView) findViewCached(R.id.tv_def_pay_type);
                            textView.setText(getString(com.velneria.chaojiwudi.R.string.type_out));
                            defPayType = 1;
                        } else {
                            TextView textView = (TextView) findViewCached(R.id.tv_def_pay_type);
                            textView.setText(getString(com.velneria.chaojiwudi.R.string.type_in));
                            defPayType = 0;
                        }
                    }
                });
                builder.show();
                return;
            }
            int payAccountId = com.velneria.chaojiwudi.R.id.tv_def_pay_account;
            if (valueOf != null && valueOf.intValue() == payAccountId) {
                // An existing sheet under this tag is reused as is, without a new listener; a
                // fresh sheet is made only when none is found.
                PayAccountPickerSheet payAccountPickerSheet = (PayAccountPickerSheet) getSupportFragmentManager().findFragmentByTag(AddRecordFragment.class.getSimpleName());
                if (payAccountPickerSheet == null) {
                    PayAccountPickerSheet.OnAccountSelectedListener listener = new PayAccountPickerSheet.OnAccountSelectedListener() {
                        @Override
                        public void onAccountSelected(PayAccount payAccount, int position) {
                            // The special add entry opens the screen for adding a pay account and
                            // leaves the current default unchanged; any other entry becomes the
                            // default account.
                            if (PayAccount.isSheetAddAction(payAccount)) {
                                AddPayAccountActivity.Companion.start(getThemedContext(), null);
                            } else {
                                defPayAccountId = payAccount.getId();
                                TextView textView = (TextView) findViewCached(R.id.tv_def_pay_account);
                                textView.setText(payAccount.getName());
                            }
                        }
                    };
                    payAccountPickerSheet = new PayAccountPickerSheet();
                    payAccountPickerSheet.setListener(listener);
                    payAccountPickerSheet.setShowAddOption(true);
                }
                // Showing the sheet only when it is not already added avoids adding the same
                // fragment twice on quick repeated taps.
                if (!payAccountPickerSheet.isAdded()) {
                    payAccountPickerSheet.show(getSupportFragmentManager(), AddRecordFragment.class.getSimpleName());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId;
        Integer valueOf = menuItem != null ? Integer.valueOf(menuItem.getItemId()) : null;
        // The condition holds only for a non-null item whose id is save; every item, save
        // included, still goes on to the superclass handler.
        if (!(valueOf == null || valueOf.intValue() != (itemId = com.velneria.chaojiwudi.R.id.save) || valueOf == null || valueOf.intValue() != itemId)) {
            saveCategory();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Puts the icon picker fragment into the bottom_sheet container and keeps that container's
     * behavior in the behavior field, which onClick and the icon listener need.
     */
    private final void setupBottomSheet() {
        PickerIconFragment pickerIconFragment = new PickerIconFragment();
        pickerIconFragment.setSelectedIcon(this.icon);
        pickerIconFragment.setOnIconSelectedListener(new PickerIconFragment.OnIconSelectedListener() {
            @Override
            public void onIconSelected(CategoryListDrawableModel categoryListDrawableModel) {
                // Takes the picked icon, shows it on the category icon view and collapses the
                // sheet back to its peek height.
                icon = categoryListDrawableModel.getIconSrc();
                ImageLoader.load$default(ImageLoader.Companion.with(AddCategoryActivity.this), icon, false, 2, null).into((ImageView) findViewCached(R.id.category_icon));
                behavior.setState(4);
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.velneria.chaojiwudi.R.id.bottom_sheet, pickerIconFragment);
        transaction.commit();
        MultipleNestedScrollBottomSheetBehavior<FrameLayout> sheetBehavior = MultipleNestedScrollBottomSheetBehavior.from((FrameLayout) findViewCached(R.id.bottom_sheet));
        this.behavior = sheetBehavior;
        LinearLayout linearLayout = (LinearLayout) findViewCached(R.id.ll_color_picket);
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: with a screen height of 1920, a picker row top at 600 and a row height
                // of 200, the peek height is 1920 - 600 - 200 = 1120, the space left below the
                // row.
                if (!pickerLaidOut) {
                    // Let the collapsed sheet fill the screen below the color pickers
                    int[] location = new int[2];
                    ((LinearLayout) findViewCached(R.id.ll_color_picket)).getLocationOnScreen(location);
                    int screenHeight = ScreenUtils.getScreenHeight(getThemedContext());
                    LinearLayout layout = (LinearLayout) findViewCached(R.id.ll_color_picket);
                    int height = layout.getHeight();
                    behavior.setPeekHeight(screenHeight - location[1] - height);
                    pickerLaidOut = true;
                }
            }
        });
        this.behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Hides the soft keyboard on every change of sheet state, so the name field's
                // keyboard does not cover the sheet.
                KeyboardUtils.hideSoftInput(AddCategoryActivity.this);
            }
        });
    }

    /**
     * Links the two color rows: color_picker1 holds the primary palette and color_picker2 holds
     * the shades of the chosen primary. The chosen shade is what goes into the color field.
     */
    private final void setupColorPickers() {
        LineColorPicker lineColorPicker = (LineColorPicker) findViewCached(R.id.color_picker1);
        lineColorPicker.setColors(ColorPalette.getPrimaryColors(getApplicationContext()));
        ((LineColorPicker) findViewCached(R.id.color_picker1)).setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                // Changing the primary reloads the shade row with that primary's shades, selects
                // the shade equal to the primary itself, and takes the shade row's current color
                // as the category color.
                LineColorPicker shadePicker = (LineColorPicker) findViewCached(R.id.color_picker2);
                Context applicationContext = getApplicationContext();
                LineColorPicker primaryPicker = (LineColorPicker) findViewCached(R.id.color_picker1);
                shadePicker.setColors(ColorPalette.getShades(applicationContext, primaryPicker.getColor()));
                LineColorPicker shadePicker2 = (LineColorPicker) findViewCached(R.id.color_picker2);
                LineColorPicker primaryPicker2 = (LineColorPicker) findViewCached(R.id.color_picker1);
                shadePicker2.setSelectedColor(primaryPicker2.getColor());
                LineColorPicker shadePicker3 = (LineColorPicker) findViewCached(R.id.color_picker2);
                color = shadePicker3.getColor();
            }
        });
        ((LineColorPicker) findViewCached(R.id.color_picker2)).setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                ((LinearLayout) findViewCached(R.id.ll_preview)).setBackgroundColor(c);
                LineColorPicker shadePicker = (LineColorPicker) findViewCached(R.id.color_picker2);
                color = shadePicker.getColor();
                if (color == -1) {
                    ((EditText) findViewCached(R.id.category_name)).setTextColor(ContextCompat.getColor(getThemedContext(), com.velneria.chaojiwudi.R.color.text_primary));
                    ((EditText) findViewCached(R.id.category_name)).setHintTextColor(ContextCompat.getColor(getThemedContext(), com.velneria.chaojiwudi.R.color.text_disable_or_hint));
                } else {
                    ((EditText) findViewCached(R.id.category_name)).setTextColor(ContextCompat.getColor(getThemedContext(), com.velneria.chaojiwudi.R.color.text_primary_dark));
                    ((EditText) findViewCached(R.id.category_name)).setHintTextColor(ContextCompat.getColor(getThemedContext(), com.velneria.chaojiwudi.R.color.text_disable_or_hint_dark));
                }
            }
        });
        ((LineColorPicker) findViewCached(R.id.color_picker1)).setSelectedColorPosition(5);
        // Initial choice: the primary at position 5, then the shade row rebuilt from it with
        // position 2 selected. bindCategory may later replace both.
        LineColorPicker lineColorPicker2 = (LineColorPicker) findViewCached(R.id.color_picker2);
        Context applicationContext = getApplicationContext();
        LineColorPicker lineColorPicker3 = (LineColorPicker) findViewCached(R.id.color_picker1);
        lineColorPicker2.setColors(ColorPalette.getShades(applicationContext, lineColorPicker3.getColor()));
        ((LineColorPicker) findViewCached(R.id.color_picker2)).setSelectedColorPosition(2);
    }

    /**
     * Checks run in order (name, then color, then icon) and only the first failure shows a toast.
     * The method is synchronized on the activity, so two saves cannot run it at the same time.
     */
    private final synchronized void saveCategory() {
        EditText nameView = (EditText) findViewCached(R.id.category_name);
        Editable text = nameView.getText();
        if (text == null || StringsKt.isBlank(text)) {
            ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.please_enter_the_category_name);
        } else if (this.color == Integer.MAX_VALUE) {
            ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.please_choose_the_category_color);
        } else if (TextUtils.isEmpty(this.icon)) {
            ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.please_choose_the_category_icon);
        } else {
            EditText nameView2 = (EditText) findViewCached(R.id.category_name);
            // Strip leading and trailing characters up to ' '
            String rawName = nameView2.getText().toString();
            // Trims from both ends every char whose code is at most ' ', which covers control
            // characters as well as spaces. Example: "  Food \t" gives start 2 and end 5, so the
            // name is "Food". If every char qualifies, start passes end and the name is empty.
            int end = rawName.length() - 1;
            boolean startFound = false;
            int start = 0;
            while (start <= end) {
                boolean whitespace = rawName.charAt(!startFound ? start : end) <= ' ';
                if (!startFound) {
                    if (!whitespace) {
                        startFound = true;
                    } else {
                        start++;
                    }
                } else if (!whitespace) {
                    break;
                } else {
                    end--;
                }
            }
            final String categoryName = rawName.subSequence(start, end + 1).toString();
            final Category existing = AccountRepository.instance.get().getCategoryByName(categoryName);
            // Only in add mode does a name clash ask the user to confirm. On confirm, the existing
            // category takes this screen's name, color, icon and defaults, is reactivated and
            // saved, and its own serial number is kept. In edit mode a clash is ignored and the
            // save goes ahead.
            if (existing != null && this.categoryId == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getThemedContext());
                builder.setTitle(com.velneria.chaojiwudi.R.string.tip);
                builder.setMessage(com.velneria.chaojiwudi.R.string.same_name_category_already_exist);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        existing.setCategoryName(categoryName);
                        existing.setCategoryColor(color);
                        existing.setCategoryIcon(icon);
                        existing.setIsActivate(true);
                        existing.setDefPayAccountId(defPayAccountId);
                        existing.setDefPayType(defPayType);
                        long id = AccountRepository.instance.get().saveCategory(existing);
                        EventBusHelper.post(new RecordChangedEvent(RecordChangedEvent.TYPE_CATEGORY));
                        Intent putExtra = new Intent().putExtra("CATEGORY_ID", id);
                        // -1 is Activity.RESULT_OK; callers read the saved id from the CATEGORY_ID
                        // extra.
                        setResult(-1, putExtra);
                        finish();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null);
                builder.show();
                return;
            }
            // A new Category gets every field from this screen. In edit mode categoryId carries
            // the loaded id, so the repository save applies to that category.
            Category category = new Category();
            category.setCategoryName(categoryName);
            category.setCategoryColor(this.color);
            category.setSerialNumber(this.serialNumber);
            category.setCategoryIcon(this.icon);
            category.setCategoryId(this.categoryId);
            category.setIsActivate(true);
            category.setDefPayAccountId(this.defPayAccountId);
            category.setDefPayType(this.defPayType);
            long id = AccountRepository.instance.get().saveCategory(category);
            // The change event is posted before finish so that other screens can reload their
            // category lists.
            EventBusHelper.post(new RecordChangedEvent(RecordChangedEvent.TYPE_CATEGORY));
            Intent putExtra = new Intent().putExtra("CATEGORY_ID", id);
            setResult(-1, putExtra);
            finish();
        }
    }

    /**
     * Copies a stored category into the fields and the views: name with the cursor at the end,
     * preview color, text colors, icon, default pay type and pay account. It then selects the
     * matching entries in both color rows.
     */
    private final void bindCategory(Category category) {
        this.categoryId = category.getCategoryId();
        Integer categoryColor = category.getCategoryColor();
        this.color = categoryColor.intValue();
        String categoryIcon = category.getCategoryIcon();
        this.icon = categoryIcon;
        this.serialNumber = category.getSerialNumber();
        this.defPayAccountId = category.getDefPayAccountId();
        // A stored pay type of 1 shows the "out" label and 0 shows the "in" label; when the stored
        // value is null the field keeps its null default and the label is left unchanged.
        Integer defPayType2 = category.getDefPayType();
        if (defPayType2 != null) {
            this.defPayType = defPayType2;
            Integer num = this.defPayType;
            if (num != null && num.intValue() == 1) {
                TextView textView = (TextView) findViewCached(R.id.tv_def_pay_type);
                textView.setText(getString(com.velneria.chaojiwudi.R.string.type_out));
            } else if (num != null && num.intValue() == 0) {
                TextView textView2 = (TextView) findViewCached(R.id.tv_def_pay_type);
                textView2.setText(getString(com.velneria.chaojiwudi.R.string.type_in));
            }
        }
        // The account label is filled only when the stored id still finds an account.
        PayAccount payAccount = AccountRepository.instance.get().getPayAccountById(this.defPayAccountId);
        if (payAccount != null) {
            TextView textView3 = (TextView) findViewCached(R.id.tv_def_pay_account);
            textView3.setText(payAccount.getName());
        }
        ((EditText) findViewCached(R.id.category_name)).setText(category.getCategoryName());
        EditText nameView = (EditText) findViewCached(R.id.category_name);
        EditText nameView2 = (EditText) findViewCached(R.id.category_name);
        nameView.setSelection(nameView2.getText().length());
        LinearLayout linearLayout = (LinearLayout) findViewCached(R.id.ll_preview);
        linearLayout.setBackgroundColor(this.color);
        if (this.color == -1) {
            ((EditText) findViewCached(R.id.category_name)).setTextColor(ContextCompat.getColor(getThemedContext(), com.velneria.chaojiwudi.R.color.text_primary));
            ((EditText) findViewCached(R.id.category_name)).setHintTextColor(ContextCompat.getColor(getThemedContext(), com.velneria.chaojiwudi.R.color.text_disable_or_hint));
        } else {
            ((EditText) findViewCached(R.id.category_name)).setTextColor(ContextCompat.getColor(getThemedContext(), com.velneria.chaojiwudi.R.color.text_primary_dark));
            ((EditText) findViewCached(R.id.category_name)).setHintTextColor(ContextCompat.getColor(getThemedContext(), com.velneria.chaojiwudi.R.color.text_disable_or_hint_dark));
        }
        // The icon is shown on the category icon view.
        ImageLoader.load$default(ImageLoader.Companion.with(this), this.icon, false, 2, null).into((ImageView) findViewCached(R.id.category_icon));
        LineColorPicker lineColorPicker = (LineColorPicker) findViewCached(R.id.color_picker1);
        int[] colors = lineColorPicker.getColors();
        int length = colors.length;
        int index = 0;
        // Select the primary color and shade that match the category's color
        while (index < length) {
            int primary = colors[index];
            // If the color is itself a primary, that primary is selected, its shades are loaded,
            // the same color is selected in the shade row, and the method returns. Otherwise each
            // shade of that primary is checked. A matching shade selects that primary and that
            // shade and leaves only the inner loop, so the scan goes on with the next primary.
            if (primary != this.color) {
                int[] shades = ColorPalette.getShades(getBaseContext(), primary);
                int shadeCount = shades.length;
                int shadeIndex = 0;
                while (shadeIndex < shadeCount) {
                    int shade = shades[shadeIndex];
                    if (shade != this.color) {
                        shadeIndex++;
                    } else {
                        ((LineColorPicker) findViewCached(R.id.color_picker1)).setSelectedColor(primary);
                        LineColorPicker lineColorPicker2 = (LineColorPicker) findViewCached(R.id.color_picker2);
                        lineColorPicker2.setColors(ColorPalette.getShades(getBaseContext(), primary));
                        ((LineColorPicker) findViewCached(R.id.color_picker2)).setSelectedColor(shade);
                        break;
                    }
                }
                index++;
            } else {
                ((LineColorPicker) findViewCached(R.id.color_picker1)).setSelectedColor(primary);
                LineColorPicker lineColorPicker3 = (LineColorPicker) findViewCached(R.id.color_picker2);
                lineColorPicker3.setColors(ColorPalette.getShades(getBaseContext(), primary));
                ((LineColorPicker) findViewCached(R.id.color_picker2)).setSelectedColor(primary);
                return;
            }
        }
    }
}
