/*
 * Robolectric tests of the launcher's home screen and app lists: the shortcut tiles, the app
 * carousel, a category grid in AllActivity, the settings tiles, the web search box, cleanup after
 * the activity stops, and equality of the app record types. setUp points every outside service the
 * home screen calls at a local port so those calls fail at once. It also marks the first run as
 * done and installs a fake launchable package through ShadowPackageManager. The helpers lay out
 * lists, send key events and poll the main looper until scanned app lists arrive.
 */
package com.calrelia.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.CarouselAppsFragment;
import app.fragments.GridAppsFragment;
import app.fragments.MainFragment;
import app.fragments.SettingsFragment;
import app.launcher.task.TaskManager;
import app.models.AppEntry;
import app.ui.misc.AppListDialog;

import com.blankj.utilcode.util.SPUtils;
import com.calrelia.R;
import com.calrelia.datas.MAPP;
import com.calrelia.db.DBMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shortcut tiles, carousel, category grids, settings tiles and web search, from the started home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class AppListsTest {
    /**
     * The package that setUp installs with a launcher activity, so it shows up wherever installed
     * apps are scanned.
     */
    static final String PLAYER = "com.example.player";
    Application app;

    @Before
    public void setUp() {
        // the outside services the home screen calls on start: a closed local port instead
        for (String k : new String[]{"rendara.pubip.url", "weather.geoip.url", "weather.lookup.url", "weather.forecast.url", "weather.auth.url", "rendara.data.host", "rendara.api.host"}) {
            System.setProperty(k, "http://127.0.0.1:9");
        }
        // The ping target is also set to the loopback address.
        System.setProperty("rendara.dns.ping", "127.0.0.1");
        app = RuntimeEnvironment.getApplication();
        // Skips the language page and the guide, so MainActivity opens the home screen.
        app.getSharedPreferences("FirstRun", Context.MODE_PRIVATE).edit()
                .putBoolean("First", false).putBoolean("GuideFirst", false).commit();
        install(PLAYER, "Player");
    }

    @After
    public void tearDown() {
        DBMgr.Ins().release();
    }

    @Test
    public void emptyTilePicksLaunchesAndClears() {
        MainActivity a = home();
        MainFragment f = a.mainFragment;
        // A tile's tag is the preference key under which it stores its package, as the check after
        // the pick shows.
        String tag = (String) f.shortcut1.getTag();
        f.shortcut1.performClick();
        assertEquals(0, ShadowToast.shownToastCount());   // an empty tile opens the picker, no "not installed"
        AppListDialog picker = f.chooserDialog;
        pick(picker, PLAYER);
        assertEquals(PLAYER, SPUtils.getInstance().getString(tag));
        assertEquals("Player", f.shortcut1.textView.getText().toString());
        // the carousel still shows its own list, "All apps" first
        assertEquals("com.all.app", a.appsFragment.carouselAdapter.apps.get(0).packageName);

        f.shortcut1.performClick();
        assertEquals(PLAYER, shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        // A long click clears the tile; idling runs the update, after which the key holds "" and
        // the label shows shortcut_not_set.
        f.shortcut1.performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", SPUtils.getInstance().getString(tag));
        assertEquals(a.getString(R.string.shortcut_not_set), f.shortcut1.textView.getText().toString());
    }

    @Test
    public void carouselListsAppsAllFirstAndLaunches() {
        MainActivity a = home();
        CarouselAppsFragment c = a.appsFragment;
        // More than one item means the scan has added apps after the leading "All apps" entry.
        waitFor(() -> c.carouselAdapter.getItemCount() > 1);
        List<MAPP> apps = c.carouselAdapter.apps;
        assertEquals("com.all.app", apps.get(0).packageName);
        // The last test in this class shows that MAPP records with the same package but different
        // ids and labels are equal, so this record with a null id is found.
        assertTrue(apps.contains(new MAPP(null, "Player", PLAYER)));

        View first = c.carouselList.findViewHolderForAdapterPosition(0).itemView;
        // Enter on the "All apps" entry starts AllActivity with TYPE 0.
        key(first, KeyEvent.KEYCODE_ENTER);
        Intent all = shadowOf(a).getNextStartedActivity();
        assertEquals(AllActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(0, all.getIntExtra("TYPE", -1));

        int at = apps.indexOf(new MAPP(null, "Player", PLAYER));
        // Each right key moves focus one entry; idling a second runs the scroll and focus steps
        // posted for it before the next key is sent.
        for (int i = 0; i < at; i++) {
            key(c.carouselList.getFocusedChild(), KeyEvent.KEYCODE_DPAD_RIGHT);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(at, c.selectedIndex);
        key(c.carouselList.getFocusedChild(), KeyEvent.KEYCODE_ENTER);
        assertEquals(PLAYER, shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void categoryGridAddsAndDeletesApp() {
        // TYPE 2 opens the grid for category 2, which starts empty apart from its "add" entry.
        AllActivity a = Robolectric.buildActivity(AllActivity.class, new Intent().putExtra("TYPE", 2)).setup().get();
        GridAppsFragment g = (GridAppsFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        waitFor(() -> g.gridAdapter.getItemCount() == 1);
        cell(g.appGrid, 0).performClick();      // the "add" entry
        pick(g.loader, PLAYER);
        waitFor(() -> g.gridAdapter.getItemCount() == 2);
        // The added app comes before the "add" entry, which moves to index 1.
        assertEquals(PLAYER, g.gridAdapter.apps.get(0).packageName);
        assertNotNull(DBMgr.Ins().queryTypeApp(2, PLAYER));

        // A long click opens a confirmation dialog; its positive button deletes the app from the
        // grid and the database.
        cell(g.appGrid, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> g.gridAdapter.getItemCount() == 1);
        assertNull(DBMgr.Ins().queryTypeApp(2, PLAYER));
    }

    @Test
    public void settingsTilesStartTheirScreens() {
        // The settings package is installed before home() starts the activity.
        install("com.android.tv.settings", "Settings");
        MainActivity a = home();
        // After this call the settings fragment is read and its tiles are clicked.
        a.selectRadioV(false, true);
        ShadowLooper.idleMainLooper();
        SettingsFragment s = a.settingsFragment;
        // Each click returns the next activity started, so the tiles are checked one by one.
        assertEquals(Settings.ACTION_SYSTEM_UPDATE_SETTINGS, click(a, s.systemUpdateItem).getAction());
        assertEquals("com.android.tv.settings.connectivity.NetworkActivity", click(a, s.networkItem).getComponent().getClassName());
        Intent sound = click(a, s.soundItem);
        assertEquals("com.android.tv.settings.MainSettings", sound.getComponent().getClassName());
        assertEquals("com.android.tv.settings.device.sound.SoundFragment", sound.getStringExtra(":android:show_fragment"));
        assertEquals("com.android.tv.settings.device.apps.AllAppsActivity", click(a, s.appsItem).getComponent().getClassName());
        assertEquals("com.android.tv.settings", click(a, s.tvSettingsItem).getComponent().getPackageName());
        assertEquals("com.android.tv.settings.about.AboutActivity", click(a, s.aboutItem).getComponent().getClassName());
    }

    @Test
    public void searchBoxStartsWebSearch() {
        MainActivity a = home();
        a.mainFragment.searchInput.setText("news today");
        a.mainFragment.searchInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("news today", search.getStringExtra("query"));
    }

    @Test
    public void emptyQueryAndMissingAppGiveTheCodesAnswer() {
        MainActivity a = home();
        a.mainFragment.searchInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty box still starts a web search, with "" as the query.
        assertEquals("", shadowOf(a).getNextStartedActivity().getStringExtra("query"));
        // a tile whose app is gone: the click shows the "not installed" toast
        SPUtils.getInstance().put((String) a.mainFragment.shortcut2.getTag(), "com.example.gone");
        a.mainFragment.shortcut2.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("应用程式未安装。", ShadowToast.getTextOfLatestToast());
    }

    MainActivity home() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Adds both a PackageInfo and a .Main activity with a MAIN and LAUNCHER filter, so launcher
     * queries return the package; the label is set on both.
     */
    void install(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Waits for the picker's scanned list and clicks the cell of that package. */
    void pick(AppListDialog picker, String pkg) {
        waitFor(() -> picker.adapter != null && picker.adapter.getItemCount() > 0);
        // Finds the cell by MAPP equality, which needs only the package name.
        int at = picker.adapter.apps.indexOf(new MAPP(null, null, pkg));
        assertTrue(at >= 0);
        cell(picker.recyclerView, at).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lays the list out at the 960 by 540 size of the test configuration so holders exist for the
     * visible positions.
     */
    static View cell(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 960, 540);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view must take focus first; down and up are sent through the root view so the normal key
     * and focus handling sees them.
     */
    static void key(View v, int code) {
        assertTrue(v.requestFocus());
        v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    static Intent click(MainActivity a, View tile) {
        tile.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 20 ms each round; it then
     * idles once more and asserts the condition.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void secondStopReleasesAndClosedPickerSkipsItsFocusStep() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // After the second stop, the apps listener must be gone from TaskManager and the network
        // receiver unregistered.
        c.pause().stop().restart().resume().pause().stop();   // the app goes to the background twice
        MainFragment f = c.get().mainFragment;
        assertFalse(TaskManager.getInstance().listeners.contains(c.get().appsFragment.appsListener));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver == f.networkReceiver));

        // The activity is brought back so the picker can be opened again.
        c.restart().resume();
        f.shortcut1.performClick();
        AppListDialog picker = f.chooserDialog;
        waitFor(() -> picker.adapter != null && picker.adapter.getItemCount() > 0);
        // setApps posts a focus step; dismissing before the looper runs it, then idling, checks
        // that the step does not bring the dialog back.
        picker.setApps(new ArrayList<>(picker.adapter.apps));
        picker.dismiss();   // before the posted focus step runs
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
    }

    @Test
    public void equalAppRecordsHashAlike() {
        // Records that differ only in id and label, or in id and the last constructor argument,
        // hash and compare as one entry.
        assertEquals(1, new HashSet<>(Arrays.asList(new MAPP(null, "A", PLAYER), new MAPP(2L, "B", PLAYER))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(new AppEntry(null, PLAYER, 2, 0), new AppEntry(5L, PLAYER, 2, 3))).size());
    }
}
