/*
 * Robolectric tests that drive the app through its screens with the Screens helpers and check the
 * end results. A local server is started once for the class, and Screens.forgetInstall runs after
 * each test. The update test counts requests in the server's access log under target/webdav. Each
 * activity is followed from the one before it, and results are checked through Robolectric
 * shadows: started intents, delivered activity results and package manager entries.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.data.AccountRepository;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** About and licences, the update check against the local server, the user's nick, sharing today. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Screens.startServer();
    }

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    @Test
    public void aboutListsTheLicencesOfTheAsset() {
        Activity main = Screens.startApp();
        Screens.drawer(main, R.id.nav_setting);
        Activity settings = Screens.follow(main);
        Screens.tap(settings, R.id.ll_about);
        Activity about = Screens.follow(settings);
        Screens.tap(about, R.id.tv_license);
        Activity licences = Screens.follow(about);
        Screens.await("the licences", () -> Screens.shows(licences, "AndroidX") && Screens.shows(licences, "The Apache Software License, Version 2.0"));
    }

    /**
     * Counts GET lines for app_update.json under the given path. A missing or unreadable log
     * counts as 0, so the first request still raises the count above the baseline. Example: the
     * path /update/old/ matches lines that start with GET /update/old/app_update.json.
     */
    private static int updateRequests(String path) {
        try {
            return (int) Files.readAllLines(Paths.get("target/webdav/logs/access.log")).stream()
                    .filter(line -> line.startsWith("GET " + path + "app_update.json")).count();
        } catch (IOException e) {
            return 0;
        }
    }

    @Test
    public void newerUpdateFileShowsTheDialogAndAnOlderNone() {
        Screens.startApp();
        AppPrefs.setUpdateBaseUrl("http://127.0.0.1:8808/update/old/");
        // Counting before the restart means the wait below ends only on a request made after this
        // point.
        int before = updateRequests("/update/old/");
        Screens.startApp();
        Screens.await("the check", () -> updateRequests("/update/old/") > before);
        Screens.await("its answer", () -> true);
        // After the request is logged and one more wait has passed, the older file must leave no
        // dialog with V3.0.
        assertTrue(!Screens.dialogShows("V3.0"));

        AppPrefs.setUpdateBaseUrl("http://127.0.0.1:8808/update/");
        Screens.startApp();
        Screens.await("the update dialog", () -> Screens.dialogShows("V3.6") && Screens.dialogShows("A newer version"));

        // a forced update stays in the way, also when the app opens its link itself
        AppPrefs.setUpdateBaseUrl("http://127.0.0.1:8808/update/force/");
        Activity main = Screens.startApp();
        Screens.await("the forced update", () -> Screens.dialogShows("V3.7"));
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The loop drains every started activity and keeps the action of the last one, so the
        // assertion checks what was started last. If nothing was started, opened stays null and
        // the assertion fails.
        String opened = null;
        for (Intent started = Shadows.shadowOf(main.getApplication()).getNextStartedActivity(); started != null;
             started = Shadows.shadowOf(main.getApplication()).getNextStartedActivity()) {
            opened = started.getAction();
        }
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", opened);
        assertTrue(Screens.dialogShows("V3.7"));
    }

    @Test
    public void nickSavedOnTheUserScreenShowsInTheDrawerHeader() {
        Activity main = Screens.startApp();
        Screens.tap(main, R.id.tv_user_nick);
        Activity user = Screens.follow(main);
        Screens.tap(user, R.id.ll_nick_name);
        Activity edit = Screens.follow(user);
        ((EditText) edit.findViewById(R.id.edt_display_name)).setText("Ann");
        Screens.tap(edit, R.id.btn_finish);
        // The header is read from the first main activity, which stayed open behind the user and
        // edit screens, so the saved nick has to reach that activity.
        TextView nick = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_nick);
        Screens.await("the nick", () -> "Ann".contentEquals(nick.getText()));
    }

    @Test
    public void shareTodaySendsTheDayTotals() {
        Screens.startApp();
        Screens.record(DateUtil.getToday(), 2L, 12, 1, "lunch", null);
        Activity main = Screens.startApp();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_share_today, 0);
        Screens.idle();
        Screens.dialogItem(0);
        // The share goes out as a chooser, and the text sits in the wrapped EXTRA_INTENT rather
        // than on the chooser itself.
        Intent chooser = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
        assertNotNull(chooser);
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        System.out.println(text);
        // Both the amount with two decimals, 12.00, and the note lunch must appear in the shared
        // text.
        assertTrue(text.contains("12.00") && text.contains("lunch"));
    }

    @Test
    public void pickedHeaderPictureBecomesTheHomeBackground() throws Exception {
        FragmentActivity main = (FragmentActivity) Screens.startApp();
        File picture = Screens.picture(File.createTempFile("header", ".png"));
        main.findViewById(R.id.header).performLongClick();
        Screens.idle();
        Screens.dialogItem(0);
        Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Screens.idle();
        String background = AppPrefs.getHomeHeaderBg();
        // The pick result is a file Uri, but the stored background must be a content Uri that ends
        // in the same file name.
        assertTrue(background, background.startsWith("content://") && background.endsWith(picture.getName()));
        assertTrue(Screens.dialogShows(main.getString(R.string.do_you_want_to_crop_the_image)));

        // a crop app that writes to the given output and returns no intent
        ComponentName cropper = new ComponentName("com.example.crop", "com.example.crop.Crop");
        ShadowPackageManager packages = Shadows.shadowOf(main.getPackageManager());
        packages.addActivityIfNotPresent(cropper);
        // Registered before the positive button is pressed, so the crop intent resolves to an
        // activity; the filter accepts content Uris of any image type.
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataScheme("content");
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(cropper, filter);
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent crop = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // No result intent comes back, so the stored background must equal the EXTRA_OUTPUT Uri
        // the app put on its crop intent.
        Shadows.shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        Screens.idle();
        assertEquals(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(), AppPrefs.getHomeHeaderBg());
    }

    @Test
    public void avatarPickedAgainStaysOnDisk() throws Exception {
        Activity main = Screens.startApp();
        Screens.tap(main, R.id.tv_user_nick);
        Activity user = Screens.follow(main);
        File picture = Screens.picture(File.createTempFile("avatar", ".png"));
        // Picking the same file twice; afterwards the stored avatar must still be a file with the
        // picture's name and length.
        for (int i = 0; i < 2; i++) {
            Screens.tap(user, R.id.ll_head_icon);
            Intent pick = Shadows.shadowOf(user).getNextStartedActivityForResult().intent;
            Shadows.shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            Screens.idle();
        }
        File avatar = new File(AppPrefs.getLocalAvatar());
        assertTrue(avatar.getName(), avatar.getName().equals(picture.getName()) && avatar.length() == picture.length());
    }

    @Test
    public void donateFromTheDrawerShowsTheDialog() {
        Activity main = Screens.startApp();
        Screens.drawer(main, R.id.nav_donate);
        // The donate dialog is recognised by one of its option labels.
        assertTrue(Screens.dialogShows("微信"));
    }
}
