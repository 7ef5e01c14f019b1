/*
 * Hosts the main screen: a view pager with a home page and a user-centre page, inside a navigation
 * drawer. onPostSetup builds the two fragments and wires the drawer menu and header. Outside
 * multi-window mode it also makes the status bar transparent. It then picks the start page from
 * the "current" extra and starts an update check whose result goes to UpdateCallback. Drawer
 * entries either switch pages through showPage, or open other screens and set closeDrawerOnStop so
 * that onStop closes the drawer. Event-bus handlers refresh the header and menu, and count record
 * changes towards an automatic backup; all view lookups go through findViewCached.
 */
package com.velneria.accountbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;
import com.lihb.customviewpager.CustomViewPager;
import com.lihb.customviewpager.adapter.TabFragmentPagerAdapter;
import com.velneria.accountbook.http.ApiServiceFactory;
import com.velneria.accountbook.http.NetworkError;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.event.UserDataChangedEvent;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.NavUpdateEvent;
import com.velneria.accountbook.event.RecordDataChangedEvent;
import com.velneria.accountbook.network.webdav.ErrorInfo;
import com.velneria.accountbook.ui.activity.CategoryManagerActivity;
import com.velneria.accountbook.ui.activity.HistoryActivity;
import com.velneria.accountbook.ui.activity.PayAccountManagerActivity;
import com.velneria.accountbook.ui.activity.SearchActivity;
import com.velneria.accountbook.ui.activity.SecurityLockActivity;
import com.velneria.accountbook.ui.activity.StatementActivity;
import com.velneria.accountbook.ui.activity.UserInfoActivity;
import com.velneria.accountbook.ui.activity.WebViewActivity;
import com.velneria.accountbook.ui.activity.setting.BackupAccountConfigActivity;
import com.velneria.accountbook.ui.activity.setting.SettingActivity;
import com.velneria.accountbook.ui.dialog.DonateDialog;
import com.velneria.accountbook.ui.dialog.ReminderDialog;
import com.velneria.accountbook.ui.fragment.HomeFragment;
import com.velneria.accountbook.ui.fragment.UserCentreFragment;
import com.velneria.accountbook.ui.services.AutoBackupService;
import com.velneria.accountbook.util.Analytics;
import com.velneria.accountbook.util.DateUtils;
import com.velneria.accountbook.util.RxUtils;
import com.velneria.accountbook.util.ThemeUtils;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.backup.BackupHelper;
import com.velneria.accountbook.backup.BackupSettingsKt;
import com.velneria.baseblock.util.image.ImageLoader;

import app.util.ActivityStack;
import app.util.AppInfo;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    public static final Companion companion = new Companion(null);
    /**
     * Map from view id to the view found for it, created on first use by findViewCached.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Pager pages in order: index 0 is HomeFragment and index 1 is UserCentreFragment. The list is
     * rebuilt in onPostSetup.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Time in milliseconds of the last back press on page 0 that showed the exit toast.
     */
    private long lastBackPressTime;
    private TextView userNickText;
    private TextView userMailText;
    private ImageView userAvatar;
    /**
     * Page indexes that onBackPressed steps back through, last entry first. The list is cleared on
     * every drawer selection and when back returns to page 0.
     */
    private final ArrayList<Integer> history = new ArrayList<>();
    /**
     * First header view of the navigation drawer, or null when there is none. A click on it is
     * routed to onClick.
     */
    private View navHeader;
    // Set when a menu entry opened another screen; the drawer is closed once this activity stops
    private boolean closeDrawerOnStop;
    /**
     * Status bar style wanted for page 0. It is set through setLightStatusBar and read by the
     * page-change listeners.
     */
    private boolean lightStatusBar;

    /**
     * 显示指定id(位置)的页面
     * 0→今日；1→我的
     *
     * @param currentItem 要显示的位置(ID)
     */
    private final void showPage(int currentItem) {
        // Indexes above the fragment count are logged and ignored, leaving the pager and the menu
        // unchanged.
        if (currentItem > fragments.size()) {
            Log.e("mainAct", "error currentItem is " + currentItem + "fragments.size is" + fragments.size());
            return;
        }
        ((CustomViewPager) findViewCached(R.id.viewPager)).setCurrentItem(currentItem, false);
        // Only indexes 0 and 1 have a drawer entry to check. Any other index moves the pager but
        // leaves the menu selection as it was.
        switch (currentItem) {
            case 0:
                NavigationView navigationView = (NavigationView) findViewCached(R.id.nav_view);
                Menu menu = navigationView.getMenu();
                if (menu != null) {
                    MenuItem item = menu.findItem(com.velneria.chaojiwudi.R.id.nav_today);
                    if (item != null) {
                        item.setChecked(true);
                    }
                }
                break;
            case 1:
                NavigationView navigationView2 = (NavigationView) findViewCached(R.id.nav_view);
                Menu menu2 = navigationView2.getMenu();
                if (menu2 != null) {
                    MenuItem item2 = menu2.findItem(com.velneria.chaojiwudi.R.id.nav_user_centre);
                    if (item2 != null) {
                        item2.setChecked(true);
                    }
                }
        }
        // Closing here means a page chosen from the drawer leaves the drawer shut.
        DrawerLayout drawer = (DrawerLayout) findViewCached(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Runs the update request on the schedulers from RxUtils, bound to this activity's lifecycle,
     * and hands the AppUpdate to UpdateCallback. Errors are only printed.
     */
    private final void checkForUpdate() {
        RxUtils.bindToLifecycle$default(RxUtils.applySchedulers(ApiServiceFactory.createApiService().checkUpdate()), this, null, 2, null)
                .subscribe(new UpdateCallback(this), Throwable::printStackTrace);
    }

    /**
     * True only when the current time lies strictly between two fixed instants parsed with the
     * same pattern; both bounds are exclusive.
     */
    private final boolean isPromoPeriod() {
        String dateFormat = "yyyyMMdd_HHmmss";
        Date dateNow = new Date(System.currentTimeMillis());
        Date dateStart = DateUtils.parseDate("20200124_000000", dateFormat);
        Date dateEnd = DateUtils.parseDate("20200131_235959", dateFormat);
        return dateNow.after(dateStart) && dateNow.before(dateEnd);
    }

    /**
     * Shows or hides drawer entries from AppPrefs flags. The donate entry is always hidden for the
     * "Google" flavor and follows isDisplayDonate otherwise. Category, pay account, backup and
     * search each follow their own flag. Every lookup tolerates a missing view, menu or item.
     */
    private final void updateMenuVisibility() {
        MenuItem item;
        if ("Google".equals(AppInfo.getFlavor())) {
            NavigationView navigationView = (NavigationView) findViewCached(R.id.nav_view);
            if (navigationView != null) {
                Menu menu = navigationView.getMenu();
                if (menu != null) {
                    item = menu.findItem(com.velneria.chaojiwudi.R.id.nav_donate);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
            }
        } else {
            NavigationView navigationView2 = (NavigationView) findViewCached(R.id.nav_view);
            if (navigationView2 != null) {
                Menu menu = navigationView2.getMenu();
                if (menu != null) {
                    item = menu.findItem(com.velneria.chaojiwudi.R.id.nav_donate);
                    if (item != null) {
                        item.setVisible(AppPrefs.isDisplayDonate());
                    }
                }
            }
        }
        NavigationView navigationView3 = (NavigationView) findViewCached(R.id.nav_view);
        if (navigationView3 != null) {
            Menu menu = navigationView3.getMenu();
            if (menu != null) {
                MenuItem item2 = menu.findItem(com.velneria.chaojiwudi.R.id.nav_category);
                if (item2 != null) {
                    item2.setVisible(AppPrefs.isDisplayCategory());
                }
            }
        }
        NavigationView navigationView4 = (NavigationView) findViewCached(R.id.nav_view);
        if (navigationView4 != null) {
            Menu menu = navigationView4.getMenu();
            if (menu != null) {
                MenuItem item2 = menu.findItem(com.velneria.chaojiwudi.R.id.nav_pay_account);
                if (item2 != null) {
                    item2.setVisible(AppPrefs.isDisplayPayAccount());
                }
            }
        }
        NavigationView navigationView5 = (NavigationView) findViewCached(R.id.nav_view);
        if (navigationView5 != null) {
            Menu menu = navigationView5.getMenu();
            if (menu != null) {
                MenuItem item2 = menu.findItem(com.velneria.chaojiwudi.R.id.nav_backup_now);
                if (item2 != null) {
                    item2.setVisible(AppPrefs.isDisplayBackup());
                }
            }
        }
        NavigationView navigationView6 = (NavigationView) findViewCached(R.id.nav_view);
        if (navigationView6 != null) {
            Menu menu = navigationView6.getMenu();
            if (menu != null) {
                MenuItem item2 = menu.findItem(com.velneria.chaojiwudi.R.id.nav_search);
                if (item2 != null) {
                    item2.setVisible(AppPrefs.isDisplaySearch());
                }
            }
        }
    }

    /**
     * Copies the locally stored nickname, motto and avatar into the drawer header, skipping any
     * view that initViews could not find. The avatar is cropped to a circle and shows the default
     * avatar drawable while loading and on error.
     */
    private final void updateHeaderInfo() {
        TextView textView = userNickText;
        if (textView != null) {
            textView.setText(AppPrefs.getLocalNick());
        }
        TextView textView2 = userMailText;
        if (textView2 != null) {
            textView2.setText(AppPrefs.getLocalMotto());
        }
        ImageView imageView = userAvatar;
        if (imageView != null) {
            ImageLoader.load$default(ImageLoader.Companion.with(this), AppPrefs.getLocalAvatar(), false, 2, null)
                    .apply(RequestOptions.circleCropTransform()).placeholder(com.velneria.chaojiwudi.R.drawable.ic_def_user_avatar)
                    .error(com.velneria.chaojiwudi.R.drawable.ic_def_user_avatar).into(imageView);
        }
    }

    /**
     * Lets the page listeners set the status bar color through this activity.
     */
    public static final void access$applyStatusBarColor(MainActivity mainActivity, int i) {
        mainActivity.applyStatusBarColor(i);
    }

    public static final void access$applyStatusBarStyle(MainActivity mainActivity, int i2, boolean flag) {
        mainActivity.applySystemBarColors(i2, flag);
    }

    /**
     * Exposes the page-0 style flag to the page listeners.
     */
    public static final boolean access$isLightStatusBar$p(MainActivity mainActivity) {
        return mainActivity.lightStatusBar;
    }

    /**
     * Returns the themed context that UpdateCallback and the inner listeners use to start screens
     * and build dialogs.
     */
    public static final Context access$getHostContext(MainActivity mainActivity) {
        return mainActivity.getThemedContext();
    }

    /**
     * Stores the style for page 0 and applies it at once only while page 0 is showing. Otherwise
     * the page-change listener applies it when page 0 is selected again.
     */
    public final void setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
        ViewPager viewPager = (CustomViewPager) findViewCached(R.id.viewPager);
        if (viewPager.getCurrentItem() == 0) {
            applySystemBarColors(0, this.lightStatusBar);
        }
    }

    /**
     * Returns true in every case, so the chosen item is shown as selected. Backup, donate and the
     * two page entries return straight from the switch. Entries that open another screen break out
     * and set closeDrawerOnStop, so the drawer stays open during the transition and is closed once
     * this activity stops.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Any drawer choice discards the back history.
        history.clear();
        switch (item.getItemId()) {
            case com.velneria.chaojiwudi.R.id.nav_backup_now:
// Exports the data and uploads it. Exceptions and success lead to no action here; only onFail
// reacts.
BackupHelper.exportAndUpload(getThemedContext(), true, new BackupHelper.BackupCallback() {
                    @Override
public void onException(NetworkError reason, Throwable e) {
                    }

                    @Override
public void onFail(ErrorInfo info) {
                        // Credentials were rejected: let the user fix the backup account
                        if (info != null && info.getCode() == 401) {
                            BackupAccountConfigActivity.Companion.start(MainActivity.access$getHostContext(MainActivity.this));
                        }
                    }

                    @Override
public void onSuccess(Response<ResponseBody> response) {
                    }
                });
                return true;
            case com.velneria.chaojiwudi.R.id.nav_category:
                CategoryManagerActivity.Companion.start(getThemedContext());
                break;
            case com.velneria.chaojiwudi.R.id.nav_donate:
DonateDialog.INSTANCE.show(getThemedContext(), null);
                return true;
            case com.velneria.chaojiwudi.R.id.nav_feedback:
                WebViewActivity.Companion.openFeedback(getThemedContext());
                break;
            case com.velneria.chaojiwudi.R.id.nav_history:
                HistoryActivity.Companion.start(getThemedContext());
                break;
            case com.velneria.chaojiwudi.R.id.nav_pay_account:
                PayAccountManagerActivity.Companion.start(getThemedContext());
                break;
            case com.velneria.chaojiwudi.R.id.nav_search:
SearchActivity.Companion.start(getThemedContext(), null);
                break;
            case com.velneria.chaojiwudi.R.id.nav_setting:
SettingActivity.companion.start(getThemedContext());
                break;
            case com.velneria.chaojiwudi.R.id.nav_statement:
StatementActivity.Companion.start$default(StatementActivity.companion, getThemedContext(), null, null, 6, null);
                break;
            case com.velneria.chaojiwudi.R.id.nav_today:
                showPage(0);
                return true;
            case com.velneria.chaojiwudi.R.id.nav_user_centre:
                showPage(1);
                return true;
            default:
                // Unknown ids are consumed without flagging the drawer for closing.
                return true;
        }
        closeDrawerOnStop = true;
        return true;
    }

    /**
     * Links the toolbar to the drawer through a toggle, registered as a drawer listener. syncState
     * makes the icon match the drawer's current state. Returns null when the toolbar or the drawer
     * view is missing, so callers have to check.
     */
    public final ActionBarDrawerToggle createDrawerToggle(Toolbar toolbar) {
        DrawerLayout drawer = (DrawerLayout) findViewCached(R.id.drawer_layout);
        if (toolbar == null || drawer == null) {
            return null;
        }
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
        com.velneria.chaojiwudi.R.string.navigation_drawer_open, com.velneria.chaojiwudi.R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        return toggle;
    }

    /**
     * Looks up the drawer header and its nickname, motto and avatar views. Each stays null when
     * the header is missing, and updateHeaderInfo skips null views.
     */
    @Override
    protected void initViews() {
        super.initViews();
        NavigationView navigationView = (NavigationView) findViewCached(R.id.nav_view);
        this.navHeader = navigationView != null ? navigationView.getHeaderView(0) : null;
        this.userNickText = navHeader != null ? navHeader.findViewById(com.velneria.chaojiwudi.R.id.user_nick) : null;
        this.userMailText = navHeader != null ? navHeader.findViewById(com.velneria.chaojiwudi.R.id.user_mail) : null;
        this.userAvatar = navHeader != null ? navHeader.findViewById(com.velneria.chaojiwudi.R.id.user_icon) : null;
    }

    /**
     * Calls findViewById only when the map has no non-null entry for the id. A null result is
     * stored, but it is looked up again on the next call. A cached view keeps being returned even
     * if the layout later replaces it.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }
        View view = this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return com.velneria.chaojiwudi.R.layout.activity_main;
    }

    @SuppressLint({"InlinedApi"})
    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        int sdk = Build.VERSION.SDK_INT;
        // Lay the content out behind a transparent status bar, except in multi-window mode
        if ((sdk >= 24 && !isInMultiWindowMode()) || (sdk >= 16 && sdk < 24)) {
            // Color 0 is fully transparent, so the layout-fullscreen content shows under the
            // status bar.
            applyStatusBarColor(0);
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ((CustomViewPager) findViewCached(R.id.viewPager)).clearOnPageChangeListeners();
            ((CustomViewPager) findViewCached(R.id.viewPager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Page 0 draws behind a transparent bar in the stored light or dark style.
                    // Every other page gets an opaque bar in the theme's primary color.
                    if (position == 0) {
                        MainActivity activity = MainActivity.this;
                        MainActivity.access$applyStatusBarStyle(activity, 0, MainActivity.access$isLightStatusBar$p(activity));
                    } else {
                        MainActivity activity = MainActivity.this;
                        MainActivity.access$applyStatusBarColor(activity,
                                ThemeUtils.getAttrColor(MainActivity.access$getHostContext(activity), com.velneria.chaojiwudi.R.attr.colorPrimary));
                    }
                }
            });
        }
        // Registers this activity for the onEventMainThread handlers below.
        EventBusHelper.register(this);
        ((NavigationView) findViewCached(R.id.nav_view)).setNavigationItemSelectedListener(this);
        if (this.navHeader != null) {
            // A click on the header reaches onClick, which opens the user info screen.
            this.navHeader.setOnClickListener(this);
        }
        // Clearing first keeps the list at two pages if setup runs again.
        this.fragments.clear();
        this.fragments.add(new HomeFragment());
        this.fragments.add(new UserCentreFragment());
        ViewPager viewPager = (CustomViewPager) findViewCached(R.id.viewPager);
        FragmentManager fragmentManager = getSupportFragmentManager();
        ArrayList<Fragment> flagment = this.fragments;
        viewPager.setAdapter(new TabFragmentPagerAdapter(fragmentManager, flagment, null, 4, null));
        ViewPager viewPager2 = (CustomViewPager) findViewCached(R.id.viewPager);
        // A limit equal to the page count keeps both fragments alive while switching.
        viewPager2.setOffscreenPageLimit(this.fragments.size());
        updateMenuVisibility();
        updateHeaderInfo();
        Bundle it = getIntentExtras();
        // A missing extras bundle or key starts on page 0; a caller passing "current" as 1 opens
        // the user centre.
        int currentItem = it != null ? it.getInt("current", 0) : 0;
        // If showPage throws, the pager is still moved to the requested page, this time with
        // animation, and the error is printed.
        try {
            showPage(currentItem);
        } catch (Exception exception) {
            ViewPager viewPager3 = (CustomViewPager) findViewCached(R.id.viewPager);
            viewPager3.setCurrentItem(currentItem);
            exception.printStackTrace();
        }
        checkForUpdate();
        // The reminder appears only when its preference flag is set and the current time falls
        // inside the isPromoPeriod window.
        if ((AppPrefs.isShowNewYearDialog2020() && isPromoPeriod())) {
            ReminderDialog.INSTANCE.show(getThemedContext());
        }
    }

    /**
     * Handles back in order. An open drawer is closed first. Failing that, the last page in
     * history is shown. Failing that, page 1 returns to page 0. On page 0, the app exits only if
     * the previous toast-showing press was under 2.2 seconds ago.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer_layout = (DrawerLayout) findViewCached(R.id.drawer_layout);
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            DrawerLayout drawer = (DrawerLayout) findViewCached(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } else if (history.size() > 0) {
            ArrayList<Integer> tempList = history;
            // Pages are popped last in, first out: with history [0, 1] this press shows page 1 and
            // leaves [0].
            Object tempObj = tempList.get(tempList.size() - 1);
            int index = ((Number) tempObj).intValue();
            showPage(index);
            ArrayList<Integer> historyTemp = history;
            historyTemp.remove(historyTemp.size() - 1);
        } else {
            ViewPager viewPager = (CustomViewPager) findViewCached(R.id.viewPager);
            if (viewPager.getCurrentItem() != 0) {
                //如果不在首页，回到首页
                history.clear();
                showPage(0);
                NavigationView nav_view = (NavigationView) findViewCached(R.id.nav_view);
                Menu menu = nav_view.getMenu();
                // Checks the first menu item directly, besides what showPage does for page 0.
                MenuItem item = menu.getItem(0);
                boolean flag = true;
                item.setChecked(flag);
            } else {
                //在首页，退出应用
                long currentTime = System.currentTimeMillis();
                //本次按下时间与上次按下时间差小于2.2秒:退出
                if (currentTime - lastBackPressTime < 2200) {
                    ActivityStack.exitApp();
                } else {
                    //显示一个toast提示
                    ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.push_again_to_exit);
                    // Only a press that shows the toast sets the timestamp. After a toast at 1000
                    // ms, a press at 3000 ms exits (2000 < 2200), while one at 3300 ms shows the
                    // toast again.
                    lastBackPressTime = currentTime;
                }
            }
        }
    }

    /**
     * After BaseActivity's handling, only a click on the drawer header is acted on; a null view
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Integer num = view != null ? (Integer) (view.getId()) : (null);
        if (num != null) {
            if (num == com.velneria.chaojiwudi.R.id.nav_view_header) {
                UserInfoActivity.Companion.start(getThemedContext());
            }
        }
    }

    /**
     * When a launcher password is set, the lock screen is started over this activity on each
     * creation. Every launch is also reported to Analytics.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPrefs.hasLauncherPassword()) {
            SecurityLockActivity.Companion.start$default(SecurityLockActivity.Companion, getThemedContext(), null, 2, null);
        }
        Analytics.Launcher.onLaunch(getThemedContext());
    }

    /**
     * Counts record changes while automatic backup is on with type 0, storing the running total.
     * Once the total reaches the trigger, a backup run starts; with a trigger of 5, the fifth
     * change starts it. This method does not reset the total, so every further change starts
     * another run until the total drops below the trigger.
     */
    public final void onEventMainThread(RecordDataChangedEvent event) {
        if ((BackupSettingsKt.isAutoBackup() && BackupSettingsKt.getAutoBackupType() == 0)) {
            int totalChange = BackupSettingsKt.getTotalChange() + 1;
            BackupSettingsKt.setTotalChange(totalChange);
            if (totalChange >= BackupSettingsKt.getBackupTrigger()) {
                AutoBackupService.startBackup(getThemedContext());
            }
        }
    }

    /**
     * Refreshes the drawer header after the user's profile data changes.
     */
    public final void onEventMainThread(UserDataChangedEvent event) {
        updateHeaderInfo();
    }

    /**
     * Reapplies the drawer entry visibility flags.
     */
    public final void onEventMainThread(NavUpdateEvent event) {
        updateMenuVisibility();
    }

    /**
     * Repeats onPostSetup's status bar handling when the mode changes. Entering multi-window gives
     * an opaque primary-colored bar, drops the layout-fullscreen flag and removes every page
     * listener. Leaving restores the transparent bar, the flag and the page listener.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isIn, Configuration configuration) {
        super.onMultiWindowModeChanged(isIn, configuration);
        if (Build.VERSION.SDK_INT >= 16) {
            if (isIn) {
                applyStatusBarColor(ThemeUtils.getAttrColor(getThemedContext(), com.velneria.chaojiwudi.R.attr.colorPrimary));
                Window window2 = getWindow();
                View decorView = window2.getDecorView();
                // AND with the inverted bit clears only layout-fullscreen and keeps the other
                // visibility flags.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                ((CustomViewPager) findViewCached(R.id.viewPager)).clearOnPageChangeListeners();
            } else {
                applyStatusBarColor(0);
                Window window3 = getWindow();
                View decorView2 = window3.getDecorView();
                // OR adds layout-fullscreen without touching the other visibility flags.
                decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                ((CustomViewPager) findViewCached(R.id.viewPager)).clearOnPageChangeListeners();
                ((CustomViewPager) findViewCached(R.id.viewPager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        if (position == 0) {
                            MainActivity activity = MainActivity.this;
                            MainActivity.access$applyStatusBarStyle(activity, 0, MainActivity.access$isLightStatusBar$p(activity));
                        } else {
                            MainActivity activity = MainActivity.this;
                            MainActivity.access$applyStatusBarColor(activity,
                                    ThemeUtils.getAttrColor(MainActivity.access$getHostContext(activity), com.velneria.chaojiwudi.R.attr.colorPrimary));
                        }
                    }
                });
            }
        }
    }

    /**
     * When the activity is brought forward by a new intent, the launcher password is asked for
     * again before the intent is handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (AppPrefs.hasLauncherPassword()) {
            SecurityLockActivity.Companion.start$default(SecurityLockActivity.Companion, getThemedContext(), null, 2, null);
        }
        super.onNewIntent(intent);
    }

    /**
     * When the tour-home preference is set, returning to this activity lands on page 0 with the
     * drawers shut and the today entry checked.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppPrefs.isTourHome()) {
            ((CustomViewPager) findViewCached(R.id.viewPager)).setCurrentItem(0, false);
            ((DrawerLayout) findViewCached(R.id.drawer_layout)).closeDrawers();
            boolean z = true;
            NavigationView nav_view = (NavigationView) findViewCached(R.id.nav_view);
            MenuItem item2 = nav_view.getMenu().findItem(com.velneria.chaojiwudi.R.id.nav_today);
            item2.setChecked(z);
        }
    }

    /**
     * Closes the drawer once another screen covers this one, so it is shut on return. The flag is
     * reset so that later stops leave the drawer alone.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (closeDrawerOnStop) {
            DrawerLayout drawer = (DrawerLayout) findViewCached(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
            closeDrawerOnStop = false;
        }
    }

    /**
     * Holds the static start helper, exposed through the companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Public constructor that ignores its marker argument and delegates to the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * 启动指定的Activity
         */
        public final void start(Context context) {
            // Builds an intent for this activity and adds a fixed set of flags before starting it.
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(32768).addFlags(67108864).addFlags(131072).addFlags(4194304);
            context.startActivity(intent);
        }
    }
}
