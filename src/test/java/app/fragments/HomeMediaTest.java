/*
 * Drives the home screen under Robolectric against local stub servers. setUp points every
 * configured host at one local URL, restarts the app, and then aims the data host at a
 * DataHostServer that records each request's headers by path. Media players are collected in
 * creation order through ShadowMediaPlayer's create listener, so tests can check each player's
 * data source and volume by index. waitFor advances the main looper's clock while real time
 * passes, so both delayed messages and background HTTP work make progress. tearDown releases the
 * task manager, Glide, both servers and every property, so no state carries into the next test.
 */
package app.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.launcher.task.TaskManager;
import app.ui.dialog.CardDialog;
import app.ui.misc.BannerItem;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.calrelia.R;
import com.calrelia.activities.MainActivity;
import com.calrelia.utils.AppMain;
import com.rendara.data.UsrInfo;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import stubs.server.DataHostServer;
import stubs.server.LicenceServer;

/** The home screen: video/banner area, notices, refusal and pay dialogs, image headers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class HomeMediaTest {
    /**
     * Every key here is cleared in tearDown, including rendara.api.host, which one test points at
     * the licence server.
     */
    static final String[] SETTINGS = {"rendara.api.host", "rendara.data.host", "rendara.pubip.url", "rendara.dns.ping",
            "weather.geoip.url", "weather.lookup.url", "weather.forecast.url", "weather.auth.url", "rendara.ftp.host"};
    static final String DIR = "/static/ug2ydw78/2011/";

    /** The data host, also noting the headers of each path it was asked for. */
    final Map<String, Headers> asked = new ConcurrentHashMap<>();
    final DataHostServer dataHost = new DataHostServer() {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            asked.put(ex.getRequestURI().getPath(), ex.getRequestHeaders());
            super.handle(ex);
        }
    };
    final LicenceServer licence = new LicenceServer();
    final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    String host;
    Application app;

    @Before
    public void setUp() throws Exception {
        // Every setting first gets the same local URL, so only the hosts a test starts actually
        // answer.
        for (String k : SETTINGS) System.setProperty(k, "http://127.0.0.1:9");
        // These two take a bare address rather than a URL, so they overwrite the value the loop
        // just wrote.
        System.setProperty("rendara.ftp.host", "127.0.0.1");
        System.setProperty("rendara.dns.ping", "127.0.0.1");
        // start() returns the stub's base URL, which is kept in host to build the expected media
        // and page URLs.
        System.setProperty("rendara.data.host", host = dataHost.start());
        // Every source reports a 60000 ms duration, so idling the looper 60 seconds reaches the
        // end of playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // players.get(0) is the first player the app creates, get(1) the second, and so on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flags are in place before onCreate below runs.
        app.getSharedPreferences("FirstRun", Context.MODE_PRIVATE).edit()
                .putBoolean("First", false).putBoolean("GuideFirst", false).commit();
        // TaskManager is a singleton. Releasing it before onCreate keeps a listener or task from
        // an earlier test out of this one.
        resetTaskManager();
        ((AppMain) app).onCreate();
        // With the saved mode removed, each test starts without a stored news/banner choice.
        SPUtils.getInstance().remove("NEWS_OR_BANNER");
    }

    @After
    public void tearDown() {
        resetTaskManager();
        Glide.tearDown();
        dataHost.stop();
        licence.stop();
        for (String k : SETTINGS) System.clearProperty(k);
    }

    /**
     * Unregisters the lifecycle listener only when one was registered, then releases the manager's
     * hold on the app.
     */
    void resetTaskManager() {
        TaskManager tm = TaskManager.getInstance();
        if (tm.mActivityLifeCycleListener != null) app.unregisterActivityLifecycleCallbacks(tm.mActivityLifeCycleListener);
        tm.release(app);
    }

    /**
     * Each popup button stores a mode number and shows one layer. Auto news stores 2 and plays
     * muted (left volume 0), banner stores 3 and stops the video, and news stores 1 with full
     * volume.
     */
    @Test
    public void popupModesShowTheirLayer() {
        MainFragment f = home();
        pickMode(f, R.id.btn_news_auto);
        assertEquals(2, SPUtils.getInstance().getInt("NEWS_OR_BANNER"));
        waitFor(() -> players.size() == 1 && f.videoView.isPlaying());
        assertLayer(f, f.videoLayer);
        assertEquals(0f, players.get(0).getLeftVolume(), 0f);

        pickMode(f, R.id.btn_banner);
        assertEquals(3, SPUtils.getInstance().getInt("NEWS_OR_BANNER"));
        assertLayer(f, f.bannerLayer);
        assertFalse(f.videoView.isPlaying());

        pickMode(f, R.id.btn_news);
        assertEquals(1, SPUtils.getInstance().getInt("NEWS_OR_BANNER"));
        assertLayer(f, f.videoLayer);
        // Returning to news creates a new player, so the count goes from 1 to 2 and the volume is
        // read from index 1.
        waitFor(() -> players.size() == 2 && f.videoView.isPlaying());
        assertEquals(1f, players.get(1).getLeftVolume(), 0f);
    }

    @Test
    public void videoListUrlPlaysAndCompletionPlaysAgain() throws Exception {
        MainFragment f = home();
        // Message 53 starts the video list, which plays news.mp4 from the data host.
        Utils.sendMsg(f.handler, 53);
        waitFor(() -> players.size() == 1 && f.videoView.isPlaying());
        assertEquals(DataSource.toDataSource(host + DIR + "news.mp4"), players.get(0).getDataSource());
        assertLayer(f, f.videoLayer);

        // 60 seconds equals the 60000 ms duration set in setUp, so playback completes and a second
        // player opens the same file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> players.size() == 2 && f.videoView.isPlaying());
        assertEquals(DataSource.toDataSource(host + DIR + "news.mp4"), players.get(1).getDataSource());

        // a playback error falls back to the banner: no reload, no new player
        players.get(1).invokeErrorListener(1, 0);
        // Ten rounds of 50 ms real time with looper idling give the app time to react to the error
        // before the assertions below.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertLayer(f, f.bannerLayer);
        assertEquals(2, players.size());
    }

    @Test
    public void playlistPageGivesItsHlsUrl() {
        MainFragment f = home();
        try {
            // The task runs on the test thread. It fetches the watch page from the data host and
            // hands the HLS URL found there to the player.
            new TaskManager.PlaylistTask(host + "/watch?v=news", f.handler).run();
            waitFor(() -> players.size() == 1);
        } finally {
            OKHttpUtils.getIns().client = null;   // the next use builds the app's own client again
        }
        // The page's URL points at port 1 on the loopback address, and only the player's data
        // source is checked, so nothing needs to answer there.
        assertEquals(DataSource.toDataSource("https://127.0.0.1:1/hls/news/index.m3u8"), players.get(0).getDataSource());
    }

    @Test
    public void imageListFillsBannerAndEmptyListShowsDefault() {
        MainFragment f = home();
        List<String> shown = new CopyOnWriteArrayList<>();
        // Wraps the real loader so the URL of each model is recorded before it is loaded.
        f.banner.loadImage((banner, model, view, position) -> {
            shown.add(((BannerItem) model).url);
            new MainFragment.BannerLoader(f).loadBanner(banner, model, view, position);
        });
        f.actListener.onImg(Arrays.asList(DIR + "banner1.png", DIR + "banner2.png"));
        // Waiting for the data host to receive the first image's request shows that the banner
        // really loaded from the list.
        waitFor(() -> asked.containsKey(DIR + "banner1.png"));
        assertEquals(2, f.banner.getRealCount());

        f.actListener.onImg(new ArrayList<String>());
        ShadowLooper.idleMainLooper();
        // An empty list leaves one default item, whose URL "ad_def" is the last one loaded.
        assertEquals(1, f.banner.getRealCount());
        assertEquals("ad_def", shown.get(shown.size() - 1));
    }

    @Test
    public void noticeShowsHeaderAndContentForTheirTime() {
        MainFragment f = home();
        // Header and content both become visible first. Each later 5-second idle hides first the
        // header and then the content.
        waitFor(() -> f.noticeHeader.getVisibility() == View.VISIBLE && f.noticeContent.getVisibility() == View.VISIBLE);
        assertEquals("Welcome", f.noticeHeader.getText().toString());
        assertEquals("Service notice: maintenance tonight", f.noticeContent.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, f.noticeHeader.getVisibility());
        assertEquals(View.VISIBLE, f.noticeContent.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, f.noticeContent.getVisibility());
    }

    @Test
    public void refusedLoginOffersBuyAndOnlyConfirmPays() throws Exception {
        // The licence server must be set before home() starts the app, so the login goes to it.
        System.setProperty("rendara.api.host", licence.start());
        MainFragment f = home();
        // the network comes up once the home screen shows: the login starts and is refused
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> f.dialog != null && f.dialog.isShowing());
        AlertDialog refusal = (AlertDialog) f.dialog;
        // The refusal dialog's positive button is the buy action, which opens the card dialog.
        assertEquals(app.getString(R.string.dlg_ul_buy), refusal.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        CardDialog card = (CardDialog) ShadowDialog.getLatestDialog();
        card.idField.setText("8888");
        // Cancelling with only an id typed must not create a pay task.
        card.cancelButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(TaskManager.getInstance().payTask);

        // Message 10 reopens the card dialog. This time both fields are filled, and confirm starts
        // payTask at once.
        Utils.sendMsg(f.handler, 10);
        ShadowLooper.idleMainLooper();
        card = (CardDialog) ShadowDialog.getLatestDialog();
        card.idField.setText("8888");
        card.passwordField.setText("1234");
        card.confirmButton.performClick();
        assertNotNull(TaskManager.getInstance().payTask);
        // the server's unpaid answer shows in an error dialog (a new refused login may follow it)
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("card not valid: 8888")));
    }

    @Test
    public void imageRequestsCarryLoginHeaders() {
        MainFragment f = home();
        // The login fields expire one hour (3600_000 ms) from now, so the token counts as current.
        UsrInfo.Ins().setUsrID("TV1234");
        UsrInfo.Ins().setUsrTOKEN("tok-5678");
        UsrInfo.Ins().setTokenExpireTime(System.currentTimeMillis() + 3600_000L);
        // The flag is set by hand before onToken, and then the image request is triggered.
        f.weatherLoaded = true;
        f.actListener.onToken();
        f.actListener.onImg(Arrays.asList(DIR + "banner2.png"));
        waitFor(() -> asked.containsKey(DIR + "banner2.png"));
        Headers headers = asked.get(DIR + "banner2.png");
        // The header names come from string resources, and the recorded request for banner2.png
        // must carry both values.
        assertEquals("TV1234", headers.getFirst(app.getString(R.string.http_headers_userid)));
        assertEquals("tok-5678", headers.getFirst(app.getString(R.string.http_headers_usertoken)));
    }

    /**
     * setup() takes the activity through its start lifecycle. One idle then runs what it posted
     * before the fragment is returned.
     */
    MainFragment home() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a.mainFragment;
    }

    /** A long press on the media area opens the mode popup; a button picks the mode. */
    void pickMode(MainFragment f, int button) {
        (f.videoLayer.getVisibility() == View.VISIBLE ? f.videoLayer : f.bannerLayer).performLongClick();
        // The latest popup window is the one the long click just opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Passes only when the given layer is visible and the other one is GONE.
     */
    static void assertLayer(MainFragment f, View shown) {
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, (shown == f.videoLayer ? f.bannerLayer : f.videoLayer).getVisibility());
    }

    /**
     * Polls for up to 20 seconds of real time. Each round advances the looper clock 20 ms and
     * sleeps 20 ms, so delayed messages and other threads both progress, and an expired deadline
     * fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void playlistTakesResolutionThatEndsItsLine() {
        MainFragment f = home();
        // the HLS host: its master playlist names the resolution last on the stream line
        OKHttpUtils.getIns().client = new OkHttpClient.Builder().addInterceptor(chain -> chain.request().url().port() != 1
                ? chain.proceed(chain.request())
                : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(null, "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\n"
                                + host + DIR + "news.mp4\n")).build()).build();
        try {
            new TaskManager.PlaylistTask(host + "/watch?v=news", f.handler).run();
            waitFor(() -> players.size() == 1);
        } finally {
            OKHttpUtils.getIns().client = null;   // the next use builds the app's own client again
        }
        // The player must get the URL on the line after the stream info, even though RESOLUTION
        // closes that line.
        assertEquals(DataSource.toDataSource(host + DIR + "news.mp4"), players.get(0).getDataSource());
    }
}
