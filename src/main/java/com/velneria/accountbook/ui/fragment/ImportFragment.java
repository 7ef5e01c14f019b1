/*
 * Starts the import flows. Two buttons open the system file picker and hand the chosen file to
 * DataTransfer, either as a database restore or as a CSV import. A link writes a CSV template to a
 * location the user creates. Each flow starts an activity with its own request code, and
 * onActivityResult dispatches on that code once a URI comes back. Views are found through
 * findCachedView, whose cache is cleared in onDestroyView.
 */
package com.velneria.accountbook.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.ToastUtils;

import com.velneria.accountbook.base.BaseFragment;
import com.velneria.accountbook.ui.activity.WebViewActivity;
import com.velneria.accountbook.transfer.DataTransfer;
import com.velneria.chaojiwudi.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.HashMap;

public final class ImportFragment extends BaseFragment {

    /**
     * Static holder object. Companion declares no members beyond its constructors.
     */
    public static final ImportFragment.Companion Companion = new ImportFragment.Companion((DefaultConstructorMarker) null);

    /**
     * Maps boxed view ids to found views. It is created lazily by findCachedView and emptied by
     * releaseResources.
     */
    private HashMap viewCache;

    /**
     * Offers any openable file of any type. The choice comes back to onActivityResult under
     * request code 6280, which restores the database from it.
     */
    private final void pickCdbFile() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        this.startActivityForResult(Intent.createChooser(intent, null), 6280);
    }

    /**
     * Same picker as pickCdbFile, but request code 6281 routes the chosen file to importCsv.
     */
    private final void pickExcelFile() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        this.startActivityForResult(Intent.createChooser(intent, null), 6281);
    }

    private final void createTemplateFile() {
        Intent intent;
        // From API 19 up, the user creates the target document. Older systems get a tip dialog
        // instead, whose positive button opens the template page and writes no file.
        if (Build.VERSION.SDK_INT >= 19) {
            intent = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("application/octet-stream");
            String title = this.getString(R.string.template_csv_file_name);
            // The template file name resource is only a suggested title, which the user may change
            // before the document is created.
            intent.putExtra("android.intent.extra.TITLE", title);
            this.startActivityForResult(intent, 6288);
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getHostContext());
            builder.setTitle(R.string.tip);
            builder.setMessage((CharSequence) "你的系统版本过低，请联系作者获取模板");
            builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface di, int i) {
                    WebViewActivity.Companion.openTemplatePage(getHostContext());
                }
            });
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code -1 is handled. Any other result code returns without a message.
        if (resultCode == -1) {
            // A missing Intent and a missing data URI both lead to the same read-failure toast.
            Uri uri = data != null ? data.getData() : null;
            if (uri == null) {
                ToastUtils.showToast("读取文件失败");
            } else {
                // The request code picks the action. Codes not listed fall out of the switch with
                // no action and no message.
                switch(requestCode) {
                    case 6280:
                        DataTransfer.restoreDatabase(getHostContext(), uri);
                        break;
                    case 6281:
                        DataTransfer.importCsv(getHostContext(), uri);
                        break;
                    case 6288:
                        // Writes the CSV template as UTF-8 with a byte-order mark (the importer
                        // reads GBK without one): a note row, then the five-column
                        // header (date, account, category, amount, note), then two sample rows.
                        // The note says a negative amount is an expense and a positive one is
                        // income.
                        try (OutputStream ous = getHostContext().getContentResolver().openOutputStream(uri);
                             BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(ous, Charset.forName("UTF-8")))) {
                            bufWriter.write('\uFEFF');
                            bufWriter.write("金额为正数则为收入，负数为支出。避免单元格内容包含英文逗号,,,,");
                            bufWriter.newLine();
                            bufWriter.write("日期,账户,分类,金额,备注");
                            bufWriter.newLine();
                            bufWriter.write("2019/1/1,支付宝,其他,-30,");
                            bufWriter.newLine();
                            bufWriter.write("2019/1/1,微信,吃喝饮食,30,这是一个收入备注");
                            // try-with-resources then closes the writer and the stream in reverse
                            // order of opening. The last sample row ends without a line break.
                            bufWriter.flush();
                        } catch (IOException e) {
                            // A location that can't be opened or written gets a failure toast, and
                            // the success dialog below is skipped.
                            e.printStackTrace();
                            ToastUtils.showToastRes(R.string.fail);
                            return;
                        }
                        // Reached only after the writer and stream were written and closed,
                        // because any IOException returns early.
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getHostContext());
                        builder.setTitle(R.string.tip);
                        builder.setMessage(R.string.template_create_success);
                        builder.setPositiveButton(17039370, (DialogInterface.OnClickListener) null);
                        builder.show();
                }
            }
        }
    }

    /**
     * Returns the cached view or looks it up under getView() and caches it. Returns null without
     * caching while there is no view.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        View rootView;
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

    @Override
    public void releaseResources() {
        // Clearing drops views from the old hierarchy, so a recreated view is looked up afresh.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_import;
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // The template link shares this fragment's click handling with the two import buttons.
        TextView tvGetTemplare = (TextView)this.findCachedView(R.id.tv_get_template);
        TextPaint paint = tvGetTemplare.getPaint();
        // underline the template link
        paint.setFlags(8);
        ((Button)this.findCachedView(R.id.btn_import)).setOnClickListener(this);
        ((Button)this.findCachedView(R.id.btn_import_template)).setOnClickListener(this);
        ((TextView)this.findCachedView(R.id.tv_get_template)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The id is autoboxed, and the comparisons with the int ids unbox it. A null view leaves
        // viewId null, so no branch runs.
        Integer viewId = v != null ? v.getId() : null;
        if (viewId != null && viewId == R.id.btn_import) {
            this.pickCdbFile();
        } else if (viewId != null && viewId == R.id.btn_import_template) {
            this.pickExcelFile();
        } else if (viewId != null && viewId == R.id.tv_get_template) {
            this.createTemplateFile();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown, so the cache never hands out views from the destroyed
        // hierarchy.
        this.releaseResources();
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original Throwable itself
        // is thrown. Because T can be inferred as an unchecked type, callers need no throws
        // clause. The declared RuntimeException return is never reached.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Delegates to the private constructor. This is how the static Companion field above is
         * built.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
