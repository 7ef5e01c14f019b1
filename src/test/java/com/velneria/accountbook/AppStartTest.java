/*
 * Drives the app's start under Robolectric through the Screens helper and checks what the main
 * screen shows. It covers the empty state with the user centre's counts, and records listed under
 * today with that day's income and expense. It also checks that the pay accounts are seeded only
 * once. One test measures, lays out and draws the whole window into a PNG of 1080 by 1920 pixels,
 * which matches the xxhdpi 360 by 640 dp qualifier at 3 pixels per dp.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): Robolectric creates ChunjizhangApplication and launches FlashActivity
 * as a phone would; this prints the main screen's texts and draws it into target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStartTest {

    @After
    public void forgetInstall() {
        // Runs after every test, failed ones included, so the install state Screens keeps does not
        // carry into the next test.
        Screens.forgetInstall();
    }

    @Test
    public void launcherShowsTheIntroThenTheMainScreen() {
        // startApp returns the activity left in front after the intro, which must be the main
        // screen.
        Activity main = Screens.startApp();
        assertTrue(main instanceof MainActivity);
        String texts = Screens.texts(main);
        assertTrue(texts.contains("No records yet"));
        // user centre: 16 default categories, 4 pay accounts
        assertTrue(texts.contains("16\nCategories\n4\nPay accounts"));
    }

    @Test
    public void recordsShowOnTheHomeListUnderTheirDayWithTheMonthTotals() throws Exception {
        Screens.startApp();
        // The first pay account in the full list; the list row later names it Cash.
        Long cash = AccountRepository.getInstance().getPayAccounts(true, true).get(0).getId();
        // The 1 makes an expense, shown as -12.50 and counted under Expense; the 0 below makes an
        // income of 300 with no account.
        Screens.record(DateUtil.getToday(), 2L, 12.5, 1, "lunch", cash);
        Screens.record(DateUtil.getToday(), 13L, 300, 0, "salary", null);
        // A second start rebuilds the home list from the stored records.
        Activity main = Screens.startApp();
        String texts = Screens.texts(main);
        // The day's header is followed by its totals with two decimals, so 12.5 becomes 12.50.
        assertTrue(texts.contains(DateUtil.getToday() + "\nIncome:\n300.00\nExpense:\n12.50"));
        assertTrue(texts.contains("lunch\nCash\n-12.50"));
        // the header's labels are white on the dark header, not a colour list's unresolved reference
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.budget_balance)).getCurrentTextColor());

        // Both sizes are measured EXACTLY before layout; drawing a window that was never measured
        // or laid out would give an empty bitmap.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The result of mkdirs is ignored because the folder may already exist from an earlier
        // run.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
            // PNG is lossless, so the quality of 100 does not change the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void firstStartSeedsThePayAccountsOnce() {
        // Robolectric has already created the application before the test body runs, so no
        // startApp is needed to see the seeded accounts.
        ChunjizhangApplication app = (ChunjizhangApplication) RuntimeEnvironment.getApplication();
        List<PayAccount> accounts = AccountRepository.getInstance().getPayAccounts(true, true);
        for (PayAccount account : accounts) {
            System.out.println("pay account: " + account.getName() + " (type " + account.getType() + "), balance " + account.getBalance());
        }
        assertEquals(4, accounts.size());
        assertFalse(AppPrefs.isFirstRun());

        // A second onCreate stands for a later start, and the count must stay 4 rather than grow
        // to 8.
        app.onCreate();
        assertEquals(4, AccountRepository.getInstance().getPayAccounts(true, true).size());
    }
}
