/*
 * Runs the WebDAV backup flow end to end against a local server that is started once for the
 * class. The tests check the account, back up, list and restore from the history, see a delete
 * refused for wrong credentials, and fire the auto backup after a set number of changes. Progress
 * is checked from outside the app by counting files in the server's AccountBook folder, which
 * holds one subfolder per month. Refusals are counted from the 401 lines of the server's access
 * log. Each test first empties that folder, so backups() counts only that test's uploads.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velneria.accountbook.backup.BackupSettingsKt;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.ui.services.AutoBackupService;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * WebDAV backups against the local Apache of .ci/webdav (user test, password secret, files in
 * target/webdav/dav): the account check, backup now, the history, restore and auto backup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BackupTest {
    /**
     * This folder is read directly on disk by backups() and by the history and restore steps.
     */
    private static final File SERVER = new File("target/webdav/dav/AccountBook");

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test in the class, not once per test.
        Screens.startServer();
    }

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    /**
     * Points backups at the local server and then deletes its folder, so the file count starts at
     * zero.
     */
    private static Activity startPointedAtTheServer() {
        Activity main = Screens.startApp();
        BackupSettingsKt.setDavBaseUrl("http://127.0.0.1:8808/");
        deleteAll(SERVER);
        return main;
    }

    private static void deleteAll(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion at
        // files.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // The folder itself is deleted last, after its children, since a folder that still has
        // files is not removed; a failed delete is ignored.
        file.delete();
    }

    private static int backups() {
        int count = 0;
        // A missing server folder counts as no backups; otherwise every file in every month folder
        // is added, so one month with one file gives 1.
        File[] months = SERVER.listFiles();
        for (File month : months == null ? new File[0] : months) {
            String[] files = month.list();
            count += files == null ? 0 : files.length;
        }
        return count;
    }

    /** The requests the server refused for their credentials, from its access log. */
    private static int refusals() {
        try {
            int count = 0;
            // The log grows across tests, so callers compare against a count taken before their
            // request.
            for (String line : Files.readAllLines(Paths.get("target/webdav/logs/access.log"))) {
                count += line.endsWith(" 401") ? 1 : 0;
            }
            return count;
        } catch (IOException e) {
            // Before the server has written any log, the count is 0, which still works as a
            // baseline.
            return 0;
        }
    }

    private static void saveRecord(double money) {
        Screens.record(DateUtil.getToday(), 2L, money, 1, null, null);
    }

    @Test
    public void accountCheckThenBackupNowListedInTheHistoryAndRestored() {
        Activity main = startPointedAtTheServer();
        saveRecord(7.5);
        Screens.drawer(main, R.id.nav_backup_now);
        Activity account = Screens.follow(main);
        ((EditText) account.findViewById(R.id.et_account)).setText("test");
        ((EditText) account.findViewById(R.id.et_password)).setText("wrong");
        // The baseline is taken before the tap, and the wait below looks for any refusal beyond
        // it.
        int refusals = refusals();
        Screens.tap(account, R.id.btn_confirm);
        Screens.await("the refusal", () -> refusals() > refusals);
        assertFalse(account.isFinishing());
        // A refused check stores no credentials and leaves the account screen open.
        assertArrayEquals(new String[]{null, null}, BackupSettingsKt.getJgyCredentials());
        ((EditText) account.findViewById(R.id.et_password)).setText("secret");
        Screens.tap(account, R.id.btn_confirm);
        Screens.await("the account check", account::isFinishing);
        assertArrayEquals(new String[]{"test", "secret"}, BackupSettingsKt.getJgyCredentials());

        // Now that credentials are stored, the same drawer item uploads a backup.
        Screens.drawer(main, R.id.nav_backup_now);
        Screens.await("the backup", () -> backups() == 1);

        Screens.tap(main, R.id.ll_backup_history);
        Activity history = Screens.follow(main);
        // The first seven characters of today's date name the month folder that the history lists.
        String month = DateUtil.getToday().substring(0, 7);
        Screens.await("the folders", () -> Screens.shows(history, month));
        Screens.tapText(history, month);
        Screens.await("the files", () -> Screens.shows(history, ".cdb"));

        // Emptying the records first means the one record found after the restore can only have
        // come from the backup.
        AccountRepository.getInstance().deleteAllRecords();
        // The only file in the only month folder, as backups() == 1 showed.
        String file = SERVER.listFiles()[0].list()[0];
        Screens.tapText(history, file);
        // The first item of the file's dialog is the one that starts the restore, as the wait on
        // the record count shows.
        Screens.dialogItem(0);
        Screens.await("the restore", () -> AccountRepository.getInstance().getDatabase().getRecordDao().findAll().size() == 1);
        assertEquals(7.5, AccountRepository.getInstance().getDatabase().getRecordDao().findAll().get(0).getMoney(), 0);

        // a delete that the server refuses keeps the file and its row, and says why
        BackupSettingsKt.setJgyCredentials("test", "wrong");
        Screens.tapText(history, file);
        // The third item is the delete; with wrong credentials, the file stays both on the server
        // and in the list.
        Screens.dialogItem(2);
        String why = history.getString(R.string.wrong_account_or_password);
        Screens.await("the refusal", () -> why.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.shows(history, file));
        assertEquals(file, SERVER.listFiles()[0].list()[0]);

        // a release build logs no call, so no backup or password reaches the log
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AccountBook")) {
            assertFalse(item.msg, item.msg.startsWith("-->") || item.msg.startsWith("<--") || item.msg.startsWith("Authorization"));
        }
    }

    @Test
    public void autoBackupRunsAfterTheSetNumberOfChanges() {
        Activity main = startPointedAtTheServer();
        // Credentials are stored directly here, without the account screen.
        BackupSettingsKt.setJgyCredentials("test", "secret");
        BackupSettingsKt.setAutoBackup(true);
        BackupSettingsKt.setAutoBackupType(0);
        BackupSettingsKt.setBackupTrigger(2);
        // the stored count starts at -1, so the first backup comes with the third change
        for (int i = 0; i < 3; i++) {
            // Each pass opens the add screen, types 5 and saves it, which makes one change.
            Screens.tap(main, R.id.fab);
            Activity add = Screens.follow(main);
            Screens.tap(add, R.id.key_5);
            Screens.tap(add, R.id.done);
        }
        Intent backup = null;
        // Drains every service the app started and allows only one with the action "backup".
        for (Intent started = Shadows.shadowOf(main.getApplication()).getNextStartedService(); started != null;
             started = Shadows.shadowOf(main.getApplication()).getNextStartedService()) {
            if ("backup".equals(started.getAction())) {
                assertFalse("one backup", backup != null);
                backup = started;
            }
        }
        assertTrue(backup != null);
        // Robolectric does not run started services, so the test builds the service itself from
        // the captured intent and delivers one start command.
        Robolectric.buildService(AutoBackupService.class, backup).create().startCommand(0, 1);
        Screens.await("the auto backup", () -> backups() == 1);
    }
}
