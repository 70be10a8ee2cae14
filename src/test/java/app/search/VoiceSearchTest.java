/*
 * Runs voice search through the app's activities against a local IndexServer that serves the index
 * configuration and zips. setUp resets the SpeechManager and speech database singletons, points
 * both index properties at the server, and installs two packages with launcher activities so that
 * app-opening and hand-off intents can resolve. Tests press the voice button or the search key and
 * answer the recognizer request through the shadow activity. They then poll with await until a
 * popup fills or an activity is started.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TitleAdapter;
import app.player.model.HttpHelper;
import app.player.model.LuceneSearchManager;
import app.player.model.VoiceMeaning;

import com.calrelia.R;
import com.calrelia.activities.AllActivity;
import com.calrelia.activities.MainActivity;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.IndexServer;

/** Voice search: recognizer request 65534, the parse, the local index search and the popup. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    private Application app;
    private IndexServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes the next getInstance build a fresh manager, so no test
        // inherits an initialized one.
        SpeechManager.instance = null;
        SpeechDBMgr.Ins().release();
        server = new IndexServer(app);
        String url = server.start();
        System.setProperty("voice.index.conf.url", url + "/lucene/lucene_conf");
        System.setProperty("voice.index.zip.host", url);
        app.getSharedPreferences("FirstRun", 0).edit().putBoolean("First", false).commit();
        // Each package gets a Main activity with a MAIN/LAUNCHER filter, so launch intents for it
        // resolve.
        for (String pck : new String[]{"com.dream.hqtv", "com.dream.hqyc"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pck;
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(pck, pck + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("voice.index.conf.url");
        System.clearProperty("voice.index.zip.host");
    }

    private static void await(BooleanSupplier done) {
        // counted in steps of 20 ms: Robolectric stands in for the system clock
        boolean ok = false;
        // At most 500 rounds of 20 ms, about 10 seconds of real time. The main looper is idled
        // each round.
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(ok);
    }

    /** The home screen, after its voice engine has loaded and updated the indexes. */
    private MainActivity readyHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> SpeechManager.getInstance().isInitialized());
        return home;
    }

    /** As Android does: the recognizer the activity started answers request 65534 with the text. */
    private void answer(Activity activity, String spoken) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // This also takes the recognizer start off the plain started-activity queue, so
        // nextStarted returns only what the answer itself starts.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(65534, asked.requestCode);
        // The recognizer's result is a list holding just the spoken text under EXTRA_RESULTS.
        ArrayList<String> texts = new ArrayList<>(Collections.singletonList(spoken));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, texts));
    }

    private Intent nextStarted() {
        // A one-slot array lets the lambda hand out the intent it polled.
        Intent[] got = new Intent[1];
        await(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
        return got[0];
    }

    /** The titles of the voice popup, once its first page has come. */
    private RecyclerView popupTitles() {
        // Waits until the latest popup has a title list with at least one item.
        await(() -> {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            RecyclerView rv = popup == null ? null : popup.getContentView().findViewById(R.id.rv_title_list);
            return rv != null && rv.getAdapter().getItemCount() > 0;
        });
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_title_list);
    }

    @Test
    public void voiceButtonSpeaksTipUntilReadyThenStartsRecognizer() {
        CountDownLatch hold = new CountDownLatch(1);
        // A task blocked on the latch holds the single executor, so work queued behind it waits.
        // The first press then finds the manager not initialized and speaks the not-ready tip
        // instead of starting the recognizer.
        SpeechManager.getInstance().singleExecutor.submit(() -> { hold.await(); return null; });
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = home.findViewById(R.id.voiceButton);
        button.performClick();
        assertEquals(home.getString(R.string.speech_not_ready), shadowOf(SpeechManager.getInstance().tts).getLastSpokenText());
        assertFalse(SpeechManager.getInstance().isInitialized());

        // Releasing the latch lets initialization finish, after which the same button starts the
        // recognizer with request 65534.
        hold.countDown();
        await(() -> SpeechManager.getInstance().isInitialized());
        button.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(65534, asked.requestCode);
    }

    @Test
    public void openAppCommandOpensItsPackage() {
        MainActivity home = readyHome();
        home.findViewById(R.id.voiceButton).performClick();
        answer(home, "打開電視");
        // The spoken command opens the first installed package, com.dream.hqtv.
        assertEquals("com.dream.hqtv", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void spokenTitleFillsFirstPageAndClickOpensIt() {
        MainActivity home = readyHome();
        home.findViewById(R.id.voiceButton).performClick();
        answer(home, "我想看西游记");
        RecyclerView rv = popupTitles();
        List<TitleData> titles = ((TitleAdapter) rv.getAdapter()).titles;
        assertEquals("西游记", titles.get(0).getSrcText());

        // A RecyclerView creates view holders only after measure and layout, so without these
        // steps findViewHolderForAdapterPosition would return null.
        View content = rv.getRootView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1920, 1080);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = nextStarted();
        assertEquals("com.dream.hqyc", open.getComponent().getPackageName());
        // The clicked title travels to the video app as a parcelable extra keyed by the
        // title_type_data string.
        TitleData picked = open.getParcelableExtra(home.getString(R.string.title_type_data));
        assertEquals("西游记", picked.getSrcText());
    }

    @Test
    public void similarTitleIsFoundFromNearPinyin() {
        MainActivity home = readyHome();
        // The search key starts recognition the same way the voice button does.
        home.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        answer(home, "我想看西游后传");
        // A spoken title that is not exact still puts the nearest indexed title first.
        assertEquals("西游记后传", ((TitleAdapter) popupTitles().getAdapter()).titles.get(0).getSrcText());
    }

    @Test
    public void titleSpokenInAllAppsIsHandedToVideoApp() {
        // Marking the manager initialized lets AllActivity start recognition without waiting for
        // the indexes to load.
        SpeechManager.getInstance().initialized.set(true);
        AllActivity all = Robolectric.buildActivity(AllActivity.class,
                new Intent(app, AllActivity.class).putExtra("TYPE", 0)).setup().get();
        all.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        answer(all, "我想看西游记");
        Intent open = nextStarted();
        assertEquals("com.dream.hqyc", open.getComponent().getPackageName());
        // The video app receives the parsed meaning and the full spoken text, not a single title.
        MeanParser handed = open.getParcelableExtra(all.getString(R.string.sz_voice_result));
        assertEquals(VoiceMeaning.MEAN_OTH_APP_SEARCH_MEDIA, handed.getMeanType());
        assertEquals("我想看西游记", handed.getSrcText());
    }

    @Test
    public void indexUpdateUnpacksServerZipAndCheckKeepsNewest() throws Exception {
        LuceneSearchManager mgr = new LuceneSearchManager(new File(app.getFilesDir(), "speech").getPath());
        mgr.init(app);
        // A stale version "1" is planted: a directory with a segments file plus a 1.zip beside it.
        File vodDir = new File(mgr.indexMap.get("VOD_TITLE").indexDir);
        File old = new File(vodDir, "1");
        old.mkdirs();
        Files.write(new File(old, "segments_1").toPath(), new byte[]{1});
        Files.write(new File(vodDir, "1.zip").toPath(), new byte[]{1});
        // The HTTP client is built before the update, since the update downloads from the server.
        HttpHelper.getInstance().initClient();

        assertTrue(mgr.updateIndexes(app));
        // a newer version whose zip the server lacks is no update
        assertFalse(mgr.indexMap.get("VOD_TITLE").handleUpdate("99999999999"));
        // After the update the old zip is gone, but the old index directory stays until
        // checkIndexes runs.
        assertFalse(new File(vodDir, "1.zip").exists());
        assertTrue(new File(old, "segments_1").exists());
        // The check keeps only the newest version. The local version becomes the server's, the old
        // directory is deleted, and the new one holds files.
        mgr.checkIndexes();
        assertEquals(server.version(), mgr.indexMap.get("VOD_TITLE").localVersion);
        assertFalse(old.exists());
        assertTrue(new File(vodDir, server.version()).list().length > 0);
    }

    @Test
    public void clickOnTitleGoneWithPageReplacementOpensNothing() {
        MainActivity home = readyHome();
        home.findViewById(R.id.voiceButton).performClick();
        answer(home, "我想看西游记");
        RecyclerView rv = popupTitles();
        View content = rv.getRootView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1920, 1080);
        // The item view is taken before the titles change, so the click below lands on a view
        // whose title no longer exists.
        View item = rv.findViewHolderForAdapterPosition(0).itemView;
        // as the next page's message does: the old titles are removed before the new ones lay out
        TitleAdapter adapter = (TitleAdapter) rv.getAdapter();
        int count = adapter.getItemCount();
        adapter.titles.clear();
        // Every item is removed without new ones being laid out, which mirrors a page replacement
        // caught midway.
        adapter.notifyItemRangeRemoved(0, count);
        item.performClick();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
