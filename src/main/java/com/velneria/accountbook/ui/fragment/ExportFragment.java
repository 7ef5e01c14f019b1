/*
 * Lets the user export account data in three ways from one screen: a database backup, a CSV of
 * records and a statistics export, each handed to DataTransfer. A click on an export button first
 * asks for a directory through requestDirectoryUri$default. The export runs only when a URI comes
 * back. The CSV and statistics paths read the current form through buildExportInfo: the two date
 * labels, the type spinner, the category checkbox with the adapter's selection, and the optional
 * charset field. Views are found through findCachedView, whose cache is cleared when the view is
 * destroyed.
 */
package com.velneria.accountbook.ui.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.util.ToastUtils;

import com.velneria.accountbook.adapter.CategorySelectAdapter;
import com.velneria.accountbook.base.BaseFragment;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.Category;
import com.velneria.accountbook.model.ExportInfo;
import com.velneria.accountbook.ui.dialog.picker.date.DateChooserDialog;
import com.velneria.accountbook.transfer.DataTransfer;
import com.velneria.chaojiwudi.R;

import kotlin.Unit;

import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the click listener and the checked-change listener for its own widgets, so
 * onClick and onCheckedChanged dispatch on the view id.
 */
public final class ExportFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * One adapter serves both the category grid and the export checks. Its selection is what
     * exportData, exportStatistics and buildExportInfo read. It belongs to the fragment instance,
     * so it outlives any single view hierarchy.
     */
    private final CategorySelectAdapter categoryAdapter = new CategorySelectAdapter();

    /**
     * Maps boxed view ids to views found under the root view. It is created lazily by
     * findCachedView and emptied by releaseResources.
     */
    private HashMap viewCache;

    /**
     * The database backup takes no filter. Unlike the other two exports, it never reads the date,
     * category or charset widgets.
     */
    private final void exportCdb() {
        DataTransfer.backupDatabase(getHostContext());
    }

    private final void exportData() {
        CheckBox cb_specified_categories = (CheckBox) findCachedView(R.id.cb_specified_categories);
        // With specified categories checked but nothing selected, only a tip toast is shown and no
        // export runs. While the box is unchecked, the selection plays no part in this check.
        if ((cb_specified_categories.isChecked() && this.categoryAdapter.getSelectedCategories().size() <= 0)) {
            ToastUtils.showToastRes(R.string.specified_categories_tip);
        } else {
            DataTransfer.exportCsv(getHostContext(), this.buildExportInfo());
        }
    }

    private final void exportStatistics() {
        CheckBox cb_specified_categories = (CheckBox) findCachedView(R.id.cb_specified_categories);
        // Same guard as exportData. When it passes, the same kind of ExportInfo goes to the
        // statistics export instead of the CSV export.
        if ((cb_specified_categories.isChecked() && this.categoryAdapter.getSelectedCategories().size() <= 0)) {
            ToastUtils.showToastRes(R.string.specified_categories_tip);
        } else {
            DataTransfer.exportStatistics(getHostContext(), this.buildExportInfo());
        }
    }

    /**
     * Takes a snapshot of the form at click time. It must run while the view exists, because every
     * findCachedView call here returns null once getView() is null.
     */
    private final ExportInfo buildExportInfo() {
        TextView tv = (TextView) findCachedView(R.id.export_star_time);
        String starTime = tv.getText().toString();

        tv = (TextView) findCachedView(R.id.export_end_time);
        String endTime = tv.getText().toString();

        // A label holds its prompt text until a date is picked, and again after the dialog's clear
        // action. So a label still equal to its prompt becomes null. For example, an untouched end
        // label gives setEndStrTime(null), while a picked date string passes through as shown.
        starTime = starTime.equals(getString(R.string.choose_star_date)) ? null : starTime;
        endTime = endTime.equals(getString(R.string.choose_end_date)) ? null : endTime;

        ExportInfo exportInfo = ExportInfo.newInstant()
                .setStarStrTime(starTime)
                .setEndStrTime(endTime);

        Spinner dataTypeSpinner = (Spinner) findCachedView(R.id.export_type);
        // The export type sent is the spinner's selected position, so reordering the spinner
        // entries changes which type each position means.
        exportInfo = exportInfo.setExportType(dataTypeSpinner.getSelectedItemPosition());

        CheckBox specifiedCategories = (CheckBox) findCachedView(R.id.cb_specified_categories);
        // Both the flag and the current selection are sent. The selection is passed even when the
        // flag is off.
        exportInfo = exportInfo.setSpecifiedCategories(specifiedCategories.isChecked())
                .setCategories(this.categoryAdapter.getSelectedCategories());

        CheckBox customCharset = (CheckBox) findCachedView(R.id.cb_custom_code);
        // A charset is set only when the custom box is checked and the field is non-empty. A
        // checked box with an empty field leaves the charset as ExportInfo.newInstant() created
        // it.
        if ((customCharset.isChecked()
                && ((EditText) findCachedView(R.id.et_custom_code)).getText().length() > 0)) {
            EditText code = (EditText) findCachedView(R.id.et_custom_code);
            exportInfo.setCharset(code.getText().toString());
        }

        return exportInfo;
    }

    /**
     * Returns the cached view for the id, or looks it up under getView() and caches it. When the
     * fragment has no view, it returns null and caches nothing. A null from findViewById is
     * stored, but get then yields null, so that id is searched again on the next call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        View rootView;
        view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    /**
     * Drops every cached view so that views from a destroyed hierarchy are not handed out later.
     * The map itself is kept and refilled on the next lookup.
     */
    @Override
    public void releaseResources() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_export;
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        TextView tvHelp = (TextView) findCachedView(R.id.tv_help);
        TextPaint paint = tvHelp.getPaint();
        // underline the help link
        paint.setFlags(8);

        EditText customCode = (EditText) findCachedView(R.id.et_custom_code);
        CheckBox cb = (CheckBox) findCachedView(R.id.cb_custom_code);
        // Checked-change listeners fire only when the state changes, so the field's enabled state
        // is synced here to the checkbox's starting state.
        customCode.setEnabled(cb.isChecked());

        ((TextView) findCachedView(R.id.tv_help)).setOnClickListener(this);
        ((Button) findCachedView(R.id.btn_export_cdb)).setOnClickListener(this);
        ((Button) findCachedView(R.id.btn_export)).setOnClickListener(this);
        ((Button) findCachedView(R.id.btn_export_statistics)).setOnClickListener(this);

        ((TextView) findCachedView(R.id.export_star_time)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.export_end_time)).setOnClickListener(this);

        ((CheckBox) findCachedView(R.id.cb_specified_categories)).setOnCheckedChangeListener(this);
        ((CheckBox) findCachedView(R.id.cb_custom_code)).setOnCheckedChangeListener(this);

        RecyclerView listCategory = (RecyclerView) findCachedView(R.id.list_category);
        // Lays the categories out in a five-column grid.
        listCategory.setLayoutManager(new GridLayoutManager(getHostContext(), 5));
        // Observes with the fragment as lifecycle owner. Each emitted category list replaces the
        // adapter's data as a whole.
        AccountRepository.Companion.get().getCategories().observe(this, new Observer<List<? extends Category>>() {
            @Override
            public final void onChanged(List<? extends Category> list) {
                categoryAdapter.setNewData((List<Category>) list);
            }
        });
        this.categoryAdapter.setSelectMode(1);
        // Tapping a category toggles its selection, which is what getSelectedCategories reports to
        // the export checks.
        this.categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                categoryAdapter.toggleSelection(position);
            }
        });
        RecyclerView listCategory2 = (RecyclerView) findCachedView(R.id.list_category);
        // This is the same RecyclerView as listCategory, fetched again from the cache. The adapter
        // is attached after its select mode and click listener are set.
        listCategory2.setAdapter(this.categoryAdapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A null buttonView leaves viewId null, so neither branch runs.
        Integer viewId = buttonView != null ? Integer.valueOf(buttonView.getId()) : null;
        if (viewId != null && viewId.intValue() == R.id.cb_specified_categories) {
            RecyclerView listCategory = (RecyclerView) findCachedView(R.id.list_category);
            // Shows the category grid only while specific categories are wanted. Hiding the grid
            // does not clear the adapter's selection.
            listCategory.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else if (viewId != null && viewId.intValue() == R.id.cb_custom_code) {
            EditText customCode = (EditText) findCachedView(R.id.et_custom_code);
            customCode.setEnabled(isChecked);
            // Unchecking disables the field and writes "GBK" back into it. buildExportInfo ignores
            // the field while the box is unchecked, so this only changes what is shown if the box
            // is checked again.
            if (!isChecked) {
                ((EditText) findCachedView(R.id.et_custom_code)).setText("GBK");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, then this method dispatches on the view id. A null
        // view matches no branch.
        super.onClick(v);
        Integer viewId = v != null ? Integer.valueOf(v.getId()) : null;
        if (viewId != null && viewId.intValue() == R.id.tv_help) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getHostContext());
            builder.setTitle(R.string.help);
            builder.setMessage(R.string.export_help_content);
            builder.setPositiveButton(17039370, (DialogInterface.OnClickListener) null);
            builder.show();
        } else {
            // Each export button builds a callback for the directory request. A null Uri shows the
            // no-permission toast. Any other Uri starts the matching export.
            final kotlin.jvm.functions.Function1<Uri, Unit> requestAction;
            if (viewId != null && viewId.intValue() == R.id.btn_export_cdb) {
                requestAction = new kotlin.jvm.functions.Function1<Uri, Unit>() {
                    @Override
                    public Unit invoke(Uri uri) {
                        if (uri == null) {
                            ToastUtils.showToastRes(R.string.export_fail_no_permission);
                        } else {
                            exportCdb();
                        }
                        return Unit.INSTANCE;
                    }
                };
                requestDirectoryUri$default(this, false, requestAction, 1, null);
            } else if (viewId != null && viewId.intValue() == R.id.btn_export) {
                requestAction = new kotlin.jvm.functions.Function1<Uri, Unit>() {
                    @Override
                    public Unit invoke(Uri uri) {
                        if (uri == null) {
                            ToastUtils.showToastRes(R.string.export_fail_no_permission);
                        } else {
                            exportData();
                        }
                        return Unit.INSTANCE;
                    }
                };
                requestDirectoryUri$default(this, false, requestAction, 1, null);
            } else if (viewId != null && viewId.intValue() == R.id.btn_export_statistics) {
                requestAction = new kotlin.jvm.functions.Function1<Uri, Unit>() {
                    @Override
                    public Unit invoke(Uri uri) {
                        if (uri == null) {
                            ToastUtils.showToastRes(R.string.export_fail_no_permission);
                        } else {
                            exportStatistics();
                        }
                        return Unit.INSTANCE;
                    }
                };
                requestDirectoryUri$default(this, false, requestAction, 1, null);
            } else if (viewId != null && viewId.intValue() == R.id.export_star_time) {
                // The dialog is seeded with the label's current text, which may be the prompt
                // rather than a date. Picking writes the date string into the label. Clearing
                // writes the prompt back, which buildExportInfo then turns into null.
                final DateChooserDialog starDialog = new DateChooserDialog(getHostContext());
                String title = this.getString(R.string.choose_star_date);
                starDialog.setDialogTitle(title);
                TextView starTimeTV = (TextView) findCachedView(R.id.export_star_time);
                starDialog.setCurrentDate(starTimeTV.getText().toString());
                starDialog.setOnDateSelectedListener(new kotlin.jvm.functions.Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String date) {
                        TextView starTimeTV = (TextView) findCachedView(R.id.export_star_time);
                        starTimeTV.setText(date);
                        return Unit.INSTANCE;
                    }
                });
                starDialog.setOnClearListener(new kotlin.jvm.functions.Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        TextView starTimeTV = (TextView) findCachedView(R.id.export_star_time);
                        starTimeTV.setText(getString(R.string.choose_star_date));
                        return Unit.INSTANCE;
                    }
                });
                DateChooserDialog.show$default(starDialog, false, 1, (Object) null);
            } else if (viewId != null && viewId.intValue() == R.id.export_end_time) {
                // Mirrors the start-date flow, using the end label and its own prompt.
                final DateChooserDialog endDialog = new DateChooserDialog(getHostContext());
                String title = this.getString(R.string.choose_end_date);
                endDialog.setDialogTitle(title);
                TextView endTimeTV = (TextView) findCachedView(R.id.export_end_time);
                endDialog.setCurrentDate(endTimeTV.getText().toString());
                endDialog.setOnDateSelectedListener(new kotlin.jvm.functions.Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String date) {
                        TextView endTimeTV = (TextView) findCachedView(R.id.export_end_time);
                        endTimeTV.setText(date);
                        return Unit.INSTANCE;
                    }
                });
                endDialog.setOnClearListener(new kotlin.jvm.functions.Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        TextView endTimeTV = (TextView) findCachedView(R.id.export_end_time);
                        endTimeTV.setText(getString(R.string.choose_end_date));
                        return Unit.INSTANCE;
                    }
                });
                DateChooserDialog.show$default(endDialog, false, 1, (Object) null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown. Without it, findCachedView would keep returning views from
        // the old hierarchy once the view is recreated.
        releaseResources();
    }
}
