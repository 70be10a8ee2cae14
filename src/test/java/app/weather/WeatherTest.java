/*
 * Robolectric tests that run the home screen's weather widget against two local HTTP servers,
 * started once for the class: a GeoIP server, whose address goes into a system property, and a
 * weather server, whose log of request lines the tests read through logged. Each test starts from
 * empty preferences and cleared static request holders. It then starts MainActivity, or calls the
 * weather classes directly, and polls with waitFor until the widget, the WEATHER_SP day cache or
 * the server log shows the expected result. The cases are IP location, a GPS fix, cache freshness,
 * city search, a failed authorisation and a lookup that finds no city.
 */
package app.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.engine.TranslateHelper;
import app.forecast.Forecast;
import app.fragments.MainFragment;
import app.launcher.task.TaskManager;
import app.ui.dialog.CitySearchDialog;
import app.units.Language;
import app.units.Range;
import app.units.Unit;

import com.blankj.utilcode.util.SPUtils;
import com.calrelia.R;
import com.calrelia.activities.MainActivity;
import com.calrelia.datas.CityBean;
import com.calrelia.datas.MDailyBean;
import com.calrelia.db.DBMgr;
import com.calrelia.views.WeatherView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.GeoIpServer;
import stubs.server.WeatherServer;

/** The weather widget from the IP location, the GPS path, the day cache and the city search, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class WeatherTest {
    /**
     * Shared by every test; the weather server's log is cleared in setUp and read only through
     * logged.
     */
    static WeatherServer weather;
    static GeoIpServer geoip;
    Application app;

    @BeforeClass
    public static void servers() throws Exception {
        // The account id and secret given here are the same ones put into the system properties
        // below; failedLookupLeavesWidget sets a different secret to make authorisation fail.
        weather = new WeatherServer("launcher-test", "test-secret");
        // The value start returns is passed to setProperties; a later test reads weather.auth.url
        // and expects it to contain /sdk/authorize.
        weather.setProperties(weather.start());
        geoip = new GeoIpServer();
        System.setProperty("weather.geoip.url", geoip.start());
        System.setProperty("weather.account.id", "launcher-test");
        System.setProperty("weather.secret.key", "test-secret");
    }

    @AfterClass
    public static void stopServers() {
        weather.stop();
        geoip.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With First and GuideFirst false, MainActivity opens the home screen instead of sending
        // the user to the language page, as StartTest shows.
        app.getSharedPreferences("FirstRun", Context.MODE_PRIVATE).edit()
                .putBoolean("First", false).putBoolean("GuideFirst", false).commit();
        // Clears cityName, CHOICE_CACHE and the cached days left by earlier tests, so a cached day
        // cannot stand in for a network fetch.
        SPUtils.getInstance().clear();
        SPUtils.getInstance("WEATHER_SP").clear();
        weather.log.clear();
        ApiRequest.cachedLocation = null;   // no authorisation kept from an earlier test,
        TranslateHelper.lookupRequest = null; // nor in an earlier test's preferences
        TranslateHelper.forecastRequest = null;
    }

    @After
    public void tearDown() {
        // Releases the database singleton so the next test, which has a new Application, opens it
        // again.
        DBMgr.Ins().release();
    }

    @Test
    public void ipLocationFillsWidgetWithSevenDays() {
        MainFragment f = home();
        waitFor(() -> f.weatherLoaded);
        // The seven days sit under the keys "0" to "6", the same layout the cache helper writes.
        assertEquals(7, SPUtils.getInstance("WEATHER_SP").getAll().size());
        MDailyBean today = new Gson().fromJson(SPUtils.getInstance("WEATHER_SP").getString("0"), MDailyBean.class);
        assertEquals(LocalDate.now().toString(), today.fxDate);
        int max = Integer.parseInt(today.tempMax), min = Integer.parseInt(today.tempMin);
        WeatherView w = f.weatherView;
        assertEquals("臺灣省\n臺北", w.locationText.getText().toString());
        // The shown temperature is the midpoint, rounded down by integer division: for 20 and 30
        // it is (30-20)/2+20 = 25, and for 20 and 29 it is 9/2+20 = 24.
        assertEquals((max - min) / 2 + min + "°", w.temperatureText.getText().toString());
        assertEquals(min + "~" + max + "℃", w.todayRangeText.getText().toString());
        // The lookup is queried with the city name from the IP location, and the forecast with its
        // longitude,latitude pair.
        assertTrue(logged("/city/lookup", "location=Taipei"));
        assertTrue(logged("/weather/7d", "location=121.5319,25.0478"));
        // the lookup's authorisation is stored, so the forecast goes without one
        assertEquals(1, weather.log.stream().filter(l -> l.startsWith("/sdk/authorize")).count());
    }

    @Test
    @Config(shadows = GpsStatusAllowed.class)
    public void gpsPositionBecomesLookupQuery() {
        TranslateHelper.forecastRequest = null;
        // Both location permissions are granted before the GPS task runs; setProviderEnabled below
        // turns on the GPS provider it listens to.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) TranslateHelper.getForecastRequest(app).context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<Bundle> got = new ArrayList<>();
        // Collects the data bundle of each message with what 17 and ignores every other message.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 17) got.add(msg.getData());
            }
        };
        // Runs the geocode task in GPS mode on this thread; "here" is the label it returns as
        // LOCATION in the result bundle.
        new TaskManager.GeocodeTask(TaskManager.getInstance(), app, handler, "", "here", "GPS").run();
        // WGS-84 near Beijing; GCJ-02 moves it to 116.398,39.905, reported as 116.40,39.91
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.392);
        fix.setLatitude(39.904);
        fix.setTime(System.currentTimeMillis());
        // Hands the fix to the listeners the task registered on the shadow LocationManager.
        shadowOf(lm).simulateLocation(fix);
        waitFor(() -> !got.isEmpty());
        // The trailing comma makes the match end after 39.91, so a longer latitude such as 39.915
        // would not count.
        assertTrue(logged("/city/lookup", "location=116.4,39.91,"));
        // The forecast is asked for with the city id that the lookup returned, not with
        // coordinates.
        assertTrue(logged("/weather/7d", "location=101010100"));
        assertEquals(7, ((List<?>) got.get(0).getSerializable("WEATHER_SP")).size());
        assertEquals("here", got.get(0).getString("LOCATION"));
        // a later request reports the kept fix at once, rounded the same way
        weather.log.clear();
        // This second run must report again without a new simulated fix, so the test waits for a
        // second bundle.
        new TaskManager.GeocodeTask(TaskManager.getInstance(), app, handler, "", "here", "GPS").run();
        waitFor(() -> got.size() == 2);
        assertTrue(logged("/city/lookup", "location=116.4,39.91,"));
    }

    @Test
    public void cachedDayIsUsedAndStaleOneRefetched() {
        // A cityName together with a cache starting today lets the widget fill from preferences
        // without any /weather/ request.
        SPUtils.getInstance().put("cityName", "臺北");
        cache(0);
        MainFragment f = home();
        waitFor(() -> f.weatherLoaded);
        assertEquals("25°", f.weatherView.temperatureText.getText().toString());
        // An empty param matches every line, so this checks that no path starting with /weather/
        // was requested.
        assertFalse(logged("/weather/", ""));
        // Shifting the days ten back makes day "0" ten days old and no day today, so the cache is
        // stale.
        cache(-10);
        f.loadWeather(121.53, 25.05, new ArrayList<>(Arrays.asList("臺灣省", "臺北")));
        // Day "0" shows today's date again only once a fetched forecast has overwritten the stale
        // cache.
        waitFor(() -> LocalDate.now().toString().equals(
                new Gson().fromJson(SPUtils.getInstance("WEATHER_SP").getString("0"), MDailyBean.class).fxDate));
        assertTrue(logged("/weather/7d", "location=121.53,25.05"));
    }

    @Test
    public void citySearchListsCitiesAndPickLoadsWeather() {
        MainFragment f = home();
        waitFor(() -> f.weatherLoaded);
        // Clicking the widget opens the city search dialog.
        f.weatherView.performClick();
        CitySearchDialog dialog = f.dialogHelper;
        assertTrue(dialog.isShowing());
        // The list is filled asynchronously, so both checks poll; typing a character narrows the
        // list to the cities that match it.
        waitFor(() -> names(dialog).equals(Arrays.asList("臺北", "新北", "臺中", "臺南", "高雄", "新竹")));
        dialog.searchInput.setText("新");
        waitFor(() -> names(dialog).equals(Arrays.asList("新北", "新竹")));
        RecyclerView list = dialog.cityList;
        // Measuring and laying out at 960 by 540 makes the RecyclerView create view holders;
        // without this the lookup below finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 960, 540);
        // Position 1 of the filtered list is 新竹.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_city_button).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> "臺灣省\n新竹".equals(f.weatherView.locationText.getText().toString()));
        assertTrue(logged("/weather/7d", "location=120.97,24.8"));
        // A picked city sets USER_CHOICE and stores the chosen CityBean as JSON under
        // CHOICE_CACHE.
        assertTrue(SPUtils.getInstance().getBoolean("USER_CHOICE"));
        assertEquals("新竹", new Gson().fromJson(SPUtils.getInstance().getString("CHOICE_CACHE"), CityBean.class).d);
    }

    @Test
    public void failedLookupLeavesWidget() {
        // The secret no longer matches the server's, so authorisation of the lookup fails.
        WeatherSdk.secretKey = "not-the-key";
        MainFragment f = home();
        // Once the lookup has been attempted, the main looper is idled for one more second so that
        // any late callback would have reached the widget.
        waitFor(() -> logged("/city/lookup", "location=Taipei"));
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) ShadowLooper.idleMainLooper();
        assertFalse(f.weatherLoaded);
        assertEquals("", f.weatherView.temperatureText.getText().toString());
        assertEquals("", f.weatherView.locationText.getText().toString());
        assertTrue(SPUtils.getInstance("WEATHER_SP").getAll().isEmpty());
    }

    /** GpsStatus as a device gives it to this app's target SDK (29); Robolectric refuses it above SDK 30. */
    @Implements(LocationManager.class)
    public static class GpsStatusAllowed extends ShadowLocationManager {
        /**
         * Accepts the listener instead of refusing it, so the GPS path can register for status
         * updates.
         */
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }
    }

    /**
     * setup() runs create, start and resume; idling afterwards runs the tasks those steps posted.
     */
    MainFragment home() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a.mainFragment;
    }

    /** Seven cached days from today + offset, 20~30 and sunny. */
    static void cache(int offset) {
        for (int i = 0; i < 7; i++) {
            MDailyBean day = new MDailyBean();
            day.fxDate = LocalDate.now().plusDays(offset + i).toString();
            day.tempMax = "30";
            day.tempMin = "20";
            day.textDay = "晴";
            day.textNight = "晴";
            SPUtils.getInstance("WEATHER_SP").put(String.valueOf(i), new Gson().toJson(day));
        }
    }

    static List<String> names(CitySearchDialog dialog) {
        List<String> names = new ArrayList<>();
        // Returns an empty list while the adapter has no cities yet, so a polling waitFor keeps
        // going instead of failing.
        if (dialog.cityAdapter.cities != null) {
            for (CityBean c : dialog.cityAdapter.cities) names.add(c.d);
        }
        return names;
    }

    static boolean logged(String path, String param) {
        // The server's handler threads append to the log while the test reads it, so the loop
        // holds the log's lock.
        synchronized (weather.log) {
            for (String line : weather.log) {
                if (line.startsWith(path) && line.contains(param)) return true;
            }
        }
        return false;
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 20 ms each round so that
     * background threads can progress. It then idles once more and asserts the condition; if
     * interrupted, it returns without asserting.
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
    public void unreadableAuthorisationStillRunsTheLookup() {
        // the reply promises 100 bytes and the connection closes before any
        weather.server.createContext("/sdk/cut", ex -> {
            weather.log.add("/sdk/cut");
            // Declares a 100-byte body and then closes without sending any, so the client reads a
            // cut-off reply.
            ex.sendResponseHeaders(200, 100);
            ex.close();
        });
        String auth = System.getProperty("weather.auth.url");
        // Points authorisation at the cut handler for this test only; the finally block puts the
        // old URL back.
        System.setProperty("weather.auth.url", auth.replace("/sdk/authorize", "/sdk/cut"));
        List<Forecast> got = new ArrayList<>();
        try {
            // onError does nothing, so a failed lookup shows up as a timeout in waitFor rather
            // than as an exception.
            TranslateHelper.lookupCity(app, "Taipei", Range.WORLD, 10, Language.ZH_HANS, new TranslateHelper.Callback() {
                @Override
                public void onSuccess(Forecast forecast) {
                    got.add(forecast);
                }

                @Override
                public void onError(Throwable e) {
                }
            });
            waitFor(() -> !got.isEmpty());
        } finally {
            System.setProperty("weather.auth.url", auth);
        }
        assertTrue(logged("/sdk/cut", ""));
        // The lookup still answers with the city even though its authorisation reply could not be
        // read.
        assertEquals("臺北", got.get(0).items.get(0).name);
    }

    @Test
    public void positionWithNoCityFetchesNoForecast() {
        // Keeps a copy of the server's city table, empties it so the lookup finds nothing, and
        // restores it in finally.
        List<String[]> cities = new ArrayList<>(weather.cities);
        weather.cities.clear();
        try {
            // Calls onLocation directly with a fixed position, bypassing the GPS path.
            new LocationForecastListener(TranslateHelper.getForecastRequest(app), null, Language.ZH_HANT, Unit.METRIC, 7).onLocation(116.4, 39.91);
            waitFor(() -> logged("/city/lookup", "location=116.4,39.91"));
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) ShadowLooper.idleMainLooper();
        } finally {
            weather.cities.addAll(cities);
        }
        assertFalse(logged("/weather/", ""));
    }

    @Test
    public void cacheOfTodayServesWithoutDayFive() {
        SPUtils.getInstance().put("cityName", "臺北");
        cache(0);   // today's cache, cut to the five days the widget shows
        // Removing days "5" and "6" leaves only days "0" to "4".
        SPUtils.getInstance("WEATHER_SP").remove("5");
        SPUtils.getInstance("WEATHER_SP").remove("6");
        MainFragment f = home();
        waitFor(() -> f.weatherLoaded);
        assertEquals("25°", f.weatherView.temperatureText.getText().toString());
        assertFalse(logged("/weather/", ""));
    }
}
