/*
 * Exports and imports through a folder the user grants, with FolderProvider serving a temporary
 * folder as both the document tree and single documents. It covers a month's CSV of records and
 * the alternate CSV of totals, which are read back as GBK. Files are imported back through the
 * document picker: the app's own template, a UTF-8 CSV with a byte-order mark, and a CSV with a
 * bad row. The database file is exported and restored, and the delete-all is checked. The helpers
 * drain earlier activity requests before each tap, so the request read afterwards belongs to that
 * tap. They answer the request through Robolectric's receiveResult, since no picker runs.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.Record;
import com.velneria.accountbook.ui.dialog.ExportAndImportSheet;
import com.velneria.accountbook.ui.dialog.picker.date.DateChooserDialog;
import com.velneria.accountbook.ui.fragment.ExportFragment;
import com.velneria.accountbook.ui.fragment.ImportFragment;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Export and import through a folder the user grants: CSV of a month, the database file, delete all. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void folderProvider() {
        // Set before each test, so every test gets a fresh temporary root with FolderProvider
        // registered for it.
        FolderProvider.root = folder.getRoot();
        Robolectric.setupContentProvider(FolderProvider.class, FolderProvider.AUTHORITY);
    }

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    private static void record(String day, long category, double money, String remark) {
        // Stores an expense (1) on the first pay account, which the CSV names Cash.
        Screens.record(day, category, money, 1, remark, AccountRepository.getInstance().getPayAccounts(true, true).get(0).getId());
    }

    /** Opens the export and import sheet from the user centre and returns its two pages. */
    private static Fragment[] sheet(FragmentActivity main) {
        Screens.tap(main, R.id.ll_export);
        ExportAndImportSheet sheet = (ExportAndImportSheet) main.getSupportFragmentManager()
                .findFragmentByTag(ExportAndImportSheet.class.getSimpleName());
        Fragment[] pages = new Fragment[2];
        for (Fragment page : sheet.getChildFragmentManager().getFragments()) {
            // The export page goes in slot 0 and the import page in slot 1; any other child
            // fragment would get index -1 and throw.
            pages[page instanceof ExportFragment ? 0 : page instanceof ImportFragment ? 1 : -1] = page;
        }
        return pages;
    }

    private static void pickDate(Fragment page, int field, String day) {
        // Opens the date dialog from the field, sets the day and confirms it.
        page.requireView().findViewById(field).performClick();
        Screens.idle();
        ((DateChooserDialog) ShadowDialog.getLatestDialog()).setDate(day);
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the button; the first time the folder is asked for, and granted. */
    private static void tapAndGrant(FragmentActivity main, Fragment page, int button) {
        // Consumes any earlier requests, so the one read after the tap belongs to it.
        while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) {
            // earlier requests
        }
        page.requireView().findViewById(button).performClick();
        Screens.idle();
        // Peeks before taking, so when there is no request nothing is consumed.
        Intent request = Shadows.shadowOf(main).peekNextStartedActivityForResult() == null ? null
                : Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // The folder may be asked for only after an explanation dialog, or not at all once it has
        // been granted; in that last case nothing more is done.
        if (request == null && Screens.dialogShows(main.getString(R.string.permission_explain_dialog_message))) {
            Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
            request = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        }
        if (request != null) {
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
            // the picker grants the chosen folder to the app
            main.grantUriPermission(main.getPackageName(), FolderProvider.tree(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The result carries the tree URI that was just granted, as a folder picker would
            // return it.
            Shadows.shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(FolderProvider.tree()));
            Screens.idle();
        }
    }

    private List<File> files(String suffix) {
        List<File> found = new ArrayList<>();
        // Searches the whole temporary root, subfolders included, since exports may go into a
        // subfolder of the granted tree.
        collect(folder.getRoot(), suffix, found);
        return found;
    }

    private static void collect(File dir, String suffix, List<File> found) {
        File[] children = dir.listFiles();
        // A missing or unreadable folder counts as empty.
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                collect(child, suffix, found);
            } else if (child.getName().endsWith(suffix)) {
                found.add(child);
            }
        }
    }

    @Test
    public void monthCsvHoldsItsRecordsAndImportsBack() throws Exception {
        Screens.startApp();
        String today = DateUtil.getToday();
        // The first eight characters, the year, month and trailing dash, followed by 01 give the
        // first of this month.
        String monthStart = today.substring(0, 8) + "01";
        record(today, 2, 12.5, "lunch");
        record(monthStart, 3, 3, "bus");
        // Dated 2020, outside the picked range, so it must not be exported.
        record("2020-01-01", 4, 99, "old");
        FragmentActivity main = (FragmentActivity) Screens.startApp();
        Fragment[] pages = sheet(main);
        pickDate(pages[0], R.id.export_star_time, monthStart);
        pickDate(pages[0], R.id.export_end_time, today);
        tapAndGrant(main, pages[0], R.id.btn_export);
        // Four lines: one line before the header, the header itself, and the two records inside
        // the range.
        Screens.await("the csv", () -> files(".csv").size() == 1 && gbkLines(files(".csv").get(0)).size() == 4);
        // GBK unless another charset is chosen
        List<String> rows = gbkLines(files(".csv").get(0));
        assertEquals("日期,账户,分类,金额,备注", rows.get(1));
        String category2 = AccountRepository.getInstance().getCategoryById(2L).getCategoryName();
        String category3 = AccountRepository.getInstance().getCategoryById(3L).getCategoryName();
        // Expenses are written with a minus sign and two decimals, with the account and category
        // names in place of their ids.
        assertEquals(Arrays.asList(today + ",Cash," + category2 + ",-12.50,lunch", monthStart + ",Cash," + category3 + ",-3.00,bus"),
                rows.subList(2, rows.size()));

        // the alternate CSV: the month's totals by category and by account
        tapAndGrant(main, pages[0], R.id.btn_export_statistics);
        Screens.await("the alternate csv", () -> files(".csv").size() == 2);
        File csv = files(".csv").get(0);
        File statistics = files(".csv").get(1);
        // The file list comes from listFiles, whose order is not fixed, so the files are swapped
        // if the second one holds the record header.
        if (gbkLines(statistics).contains("日期,账户,分类,金额,备注")) {
            File swap = csv;
            csv = statistics;
            statistics = swap;
        }
        File alternate = statistics;
        Screens.await("its rows", () -> String.join("\n", gbkLines(alternate)).contains(category2 + ",12.50,"));
        // The Cash row totals both records in the range: 12.50 + 3.00 = 15.50.
        assertTrue(String.join("\n", gbkLines(alternate)).contains("Cash,15.50,100"));

        List<String> before = describe(AccountRepository.getInstance().getDatabase().getRecordDao().findAll());
        // describe sorts the rows, so the 2020 record comes before this month's and sits at index
        // 0.
        before.remove(0); // the 2020 record, outside the month
        AccountRepository.getInstance().deleteAllRecords();
        pick(main, pages[1], R.id.btn_import_template, csv);
        Screens.await("the import", () -> AccountRepository.getInstance().getDatabase().getRecordDao().findAll().size() == 2);
        // The import must bring back exactly the two exported records, with the same dates,
        // direction, amount, category, account and remark.
        assertEquals(before, describe(AccountRepository.getInstance().getDatabase().getRecordDao().findAll()));
    }

    @Test
    public void templateWrittenByTheAppImportsBack() {
        Screens.startApp();
        FragmentActivity main = (FragmentActivity) Screens.startApp();
        Fragment[] pages = sheet(main);
        // a place that can't be written gets a failure message
        pages[1].requireView().findViewById(R.id.tv_get_template).performClick();
        Screens.idle();
        Intent refused = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(refused, Activity.RESULT_OK,
                new Intent().setData(FolderProvider.document(new File(folder.getRoot(), "missing/template.csv"))));
        Screens.idle();
        assertEquals(main.getString(R.string.fail), ShadowToast.getTextOfLatestToast());

        pages[1].requireView().findViewById(R.id.tv_get_template).performClick();
        Screens.idle();
        Intent create = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The template file is created in the root under the file name suggested by the request's
        // title.
        File template = new File(folder.getRoot(), create.getStringExtra(Intent.EXTRA_TITLE));
        Shadows.shadowOf(main).receiveResult(create, Activity.RESULT_OK, new Intent().setData(FolderProvider.document(template)));
        Screens.idle();
        // Confirms the dialog that follows the saved template.
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);

        pick(main, pages[1], R.id.btn_import_template, template);
        Screens.await("the import", () -> AccountRepository.getInstance().getDatabase().getRecordDao().findAll().size() == 2);
        List<String> rows = describe(AccountRepository.getInstance().getDatabase().getRecordDao().findAll());
        // Both template records are dated 2019-01-01 with 30.0, one with direction 0 and one with
        // direction 1.
        assertTrue(rows.get(0), rows.get(0).startsWith("2019-01-01 0 30.0 "));
        assertTrue(rows.get(1), rows.get(1).startsWith("2019-01-01 1 30.0 "));
    }

    /** A CSV as other programs write it: UTF-8 with a byte-order mark, dash and slash dates mixed. */
    @Test
    public void csvWithMarkAndMixedDatesImportsACardAsCredit() throws Exception {
        Screens.startApp();
        FragmentActivity main = (FragmentActivity) Screens.startApp();
        File csv = folder.newFile("other.csv");
        // Starts with a byte-order mark and mixes 2020-1-2 with 2020/1/3; both must be stored as
        // zero-padded dashed dates.
        Files.write(csv.toPath(), ("\uFEFF日期,账户,分类,金额,备注\n2020-1-2,招商银行信用卡,吃喝饮食,-10,a\n"
                + "2020/1/3,招商银行信用卡,吃喝饮食,-5,b").getBytes("UTF-8"));
        pick(main, sheet(main)[1], R.id.btn_import_template, csv);
        Screens.await("the import", () -> Screens.dialogShows(main.getString(R.string.import_success)));
        List<String> rows = describe(AccountRepository.getInstance().getDatabase().getRecordDao().findAll());
        // Amounts of -10 and -5 are stored as expenses (1) of 10.0 and 5.0.
        assertTrue(rows.toString(), rows.get(0).startsWith("2020-01-02 1 10.0 ") && rows.get(1).startsWith("2020-01-03 1 5.0 "));
        // The account named in the file is created by the import with type 2, which the test name
        // calls credit.
        assertEquals(2, AccountRepository.getInstance().findPayAccountByName("招商银行信用卡").getType());
    }

    @Test
    public void csvWithABadRowChangesNoBalance() throws Exception {
        Screens.startApp();
        FragmentActivity main = (FragmentActivity) Screens.startApp();
        File csv = folder.newFile("bad.csv");
        // The second data row has "ten" as its amount, so the whole file is refused.
        Files.write(csv.toPath(), "日期,账户,分类,金额,备注\n2020/1/2,Cash,x,-10,\n2020/1/3,Cash,x,ten,".getBytes("GBK"));
        pick(main, sheet(main)[1], R.id.btn_import_template, csv);
        Screens.await("the refusal", () -> Screens.dialogShows(main.getString(R.string.the_s_lineamount_is_not_recognized, 3)));
        AccountRepository repository = AccountRepository.getInstance();
        assertTrue(repository.getDatabase().getRecordDao().findAll().isEmpty());
        // The valid first row is not applied either: no record is stored and Cash keeps a balance
        // of 0.
        assertEquals(0, repository.getBalance(repository.findPayAccountByName("Cash").getId()), 0);
    }

    private static List<String> gbkLines(File file) {
        try {
            // The exported CSVs are read as GBK, the charset used unless another is chosen.
            return Files.readAllLines(file.toPath(), Charset.forName("GBK"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the import button and picks the file in the document picker. */
    private static void pick(FragmentActivity main, Fragment page, int button, File file) {
        while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) {
            // earlier requests
        }
        page.requireView().findViewById(button).performClick();
        Screens.idle();
        // Unlike tapAndGrant, a request is always expected here, and it is answered with the
        // single document.
        Intent request = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(FolderProvider.document(file)));
        Screens.idle();
    }

    /**
     * One line per record in a fixed field order, sorted so that lists compare equal whatever
     * order the database returns.
     */
    private static List<String> describe(List<Record> records) {
        List<String> rows = new ArrayList<>();
        for (Record record : records) {
            rows.add(record.getCreateDate() + " " + record.getOutOrIn() + " " + record.getMoney() + " "
                    + record.getCategoryId() + " " + record.getPayAccountId() + " " + record.getRemark());
        }
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void databaseFileRestoresRecordsCategoriesAndAccounts() {
        Screens.startApp();
        record(DateUtil.getToday(), 5, 40, "gift");
        FragmentActivity main = (FragmentActivity) Screens.startApp();
        AccountRepository repository = AccountRepository.getInstance();
        List<String> records = describe(repository.getDatabase().getRecordDao().findAll());
        int categories = repository.getAllCategories().size();
        int accounts = repository.getPayAccounts(true, true).size();
        Fragment[] pages = sheet(main);
        tapAndGrant(main, pages[0], R.id.btn_export_cdb);
        // written once the result dialog is up
        Screens.await("the database file", () -> files(".cdb").size() == 1
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());

        // Clears every table, categories and accounts included, so their counts after the restore
        // show that they came back from the file.
        repository.getDatabase().clearAllTables();
        pick(main, pages[1], R.id.btn_import, files(".cdb").get(0));
        Screens.await("the restore", () -> !repository.getDatabase().getRecordDao().findAll().isEmpty());
        assertEquals(records, describe(repository.getDatabase().getRecordDao().findAll()));
        assertEquals(categories, repository.getAllCategories().size());
        assertEquals(accounts, repository.getPayAccounts(true, true).size());
    }

    @Test
    public void deleteAllAfterThreeConfirmationsLeavesNoRecord() {
        Screens.startApp();
        record(DateUtil.getToday(), 2, 1, null);
        Activity main = Screens.startApp();
        Screens.tap(main, R.id.btn_delete_all);
        // The delete-all asks three times, and each time it is confirmed with the positive button.
        for (int i = 0; i < 3; i++) {
            Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        Screens.await("the deletion", () -> AccountRepository.getInstance().getDatabase().getRecordDao().findAll().isEmpty());
    }
}
