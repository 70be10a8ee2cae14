/*
 * Robolectric tests of the start sequence. On a first start MainActivity finishes itself and opens
 * the language page, which labels its rows once a local public-IP server reports the country. A
 * click there leads to the guide, and skipping the guide starts MainActivity again. Whether the
 * locale change takes effect depends on the SystemApp shadow, which decides if First is cleared
 * and so whether the home screen stays. A later start, with both FirstRun flags set, goes straight
 * to the home screen.
 */
package com.calrelia.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class StartTest {

    /**
     * Set when each test instance is created, which is after Robolectric has made that test's
     * Application.
     */
    Application app = RuntimeEnvironment.getApplication();

    /** A first start: language page, a language click, the guide, then MainActivity. */
    @Test
    public void firstStartShowsLanguagePageThenGuide() throws Exception {
        firstStart(false);
    }

    /** As a system app the locale change goes through: First=false, and the guide leads to the home screen. */
    @Test
    @Config(shadows = SystemApp.class)
    public void firstStartAsSystemAppEndsOnHomeScreen() throws Exception {
        firstStart(true);
    }

    /**
     * The server's URL is set only for this run; finally stops it and clears the property so later
     * tests never reach a stopped port.
     */
    void firstStart(boolean systemApp) throws Exception {
        stubs.server.GeoIpServer pubIp = new stubs.server.GeoIpServer();
        System.setProperty("rendara.pubip.url", pubIp.start());
        try {
            firstStartPages(systemApp);
        } finally {
            pubIp.stop();
            System.clearProperty("rendara.pubip.url");
        }
    }

    void firstStartPages(boolean systemApp) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first run MainActivity finishes itself and starts LanguageSelPage.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(LanguageSelPage.class.getName(), next.getComponent().getClassName());

        LanguageSelPage lang = Robolectric.buildActivity(LanguageSelPage.class, next).setup().get();
        View first = lang.findViewById(R.id.id_llLang1);
        // The rows get their languages once the country is known: this machine is in Taiwan (stubs/data/geoip.txt).
        waitFor(() -> first.getTag() != null);
        // Row tags hold "language/country" pairs; the first row gets the country the server
        // reported.
        assertEquals("zh/TW", first.getTag());
        assertEquals("zh/CN", lang.findViewById(R.id.id_llLang2).getTag());
        first.performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        // Setting up GuideActivity shows the guide dialog, whose skip button starts MainActivity.
        Robolectric.buildActivity(GuideActivity.class, next).setup();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.btn_skip).performClick();
        ShadowLooper.idleMainLooper();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The system-wide locale change needs a system app: where it fails, First stays unset and
        // MainActivity sends the user back to the language page.
        assertEquals(systemApp, !prefs().getBoolean("First", true));
        // With First still true the new MainActivity finishes and returns to the language page;
        // with it false the home screen stays.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        if (systemApp) {
            // The first language row's pair became the locale that updateConfiguration handed to
            // the shadow.
            assertEquals(new java.util.Locale("zh", "TW"), SystemApp.config.locale);
            assertFalse(main.isFinishing());
            assertTrue(main.findViewById(R.id.shortcut1).isShown());
            return;
        }
        assertTrue(main.isFinishing());
        assertEquals(LanguageSelPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A later start: the home screen with its tiles, the app carousel and the weather widget. */
    @Test
    public void laterStartShowsHomeScreen() throws Exception {
        // Both flags false: no language page and no guide dialog.
        prefs().edit().putBoolean("First", false).putBoolean("GuideFirst", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        int[] tiles = {R.id.shortcut1, R.id.shortcut2, R.id.shortcut3, R.id.shortcut4, R.id.shortcut5, R.id.shortcut6, R.id.shortcut7};
        for (int id : tiles) assertTrue(main.findViewById(id).isShown());
        assertTrue(main.findViewById(R.id.weather_view).isShown());
        RecyclerView carousel = main.findViewById(R.id.carousel_list);
        // Waits until the carousel's adapter has items and the RecyclerView has laid out child
        // views.
        waitFor(() -> carousel.getAdapter() != null && carousel.getAdapter().getItemCount() > 0 && carousel.getChildCount() > 0);
        assertTrue(carousel.isShown());
        // The guide was seen on the first run.
        assertFalse(ShadowDialog.getLatestDialog() instanceof app.ui.misc.GuideDialog);
    }

    /** The activity manager of a system app: it hands out and takes the system configuration. */
    @org.robolectric.annotation.Implements(value = android.app.ActivityManagerNative.class, isInAndroidSdk = false)
    public static class SystemApp {
        /**
         * Static, so it is shared across test instances; it starts as an empty Configuration and
         * each updateConfiguration call replaces it.
         */
        static android.content.res.Configuration config = new android.content.res.Configuration();

        @org.robolectric.annotation.Implementation
        protected static Object getDefault() throws Exception {
            // Builds a dynamic proxy for the IActivityManager interface: getConfiguration returns
            // config, updateConfiguration stores its argument, methods returning boolean answer
            // true and all others return null.
            Class<?> am = Class.forName("android.app.IActivityManager");
            return java.lang.reflect.Proxy.newProxyInstance(am.getClassLoader(), new Class<?>[]{am},
                    (proxy, method, args) -> {
                        if (method.getName().equals("getConfiguration")) return config;
                        if (method.getName().equals("updateConfiguration")) config = (android.content.res.Configuration) args[0];
                        return method.getReturnType() == boolean.class ? true : null;
                    });
        }
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
    }

    /**
     * Checks up to 100 times, sleeping 100 ms and idling the main looper between checks, so it
     * gives up after about 10 seconds; a condition already met returns at once.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
