package com.calrelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way Android does, under Robolectric (run by `mvn -q -B test -Pstart`, not part
 * of the test run): starts the stand-in servers, points the settings at them, launches the
 * manifest's launcher activity, lets the main looper run, prints the screen and writes a PNG of it.
 * firstStart is a new device (the language page); laterStart a device where a language was chosen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class StartApp {

    @Test
    public void firstStart() throws Exception {
        start("screen-first.png");
    }

    @Test
    public void laterStart() throws Exception {
        // The state a first run leaves: a language set (LanguageSelPage) and the guide seen (GuideDialog).
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstRun", Context.MODE_PRIVATE)
                .edit().putBoolean("First", false).putBoolean("GuideFirst", false).commit();
        start("screen.png");
    }

    /** The weather and geoip stand-ins, set before the Application reads the weather account. */
    @org.junit.BeforeClass
    public static void weatherStandIns() throws Exception {
        stubs.server.WeatherServer weather = new stubs.server.WeatherServer("launcher", "launcher-key");
        weather.setProperties(weather.start());
        System.setProperty("weather.account.id", weather.account);
        System.setProperty("weather.secret.key", weather.key);
        System.setProperty("weather.geoip.url", new stubs.server.GeoIpServer().start());
    }

    /** The activation stand-ins: licence API (refuses), public IP, data host, FTP for the log upload; local pings. */
    @org.junit.BeforeClass
    public static void activationStandIns() throws Exception {
        System.setProperty("rendara.api.host", new stubs.server.LicenceServer().start());
        System.setProperty("rendara.pubip.url", new stubs.server.GeoIpServer().start());
        System.setProperty("rendara.data.host", new stubs.server.DataHostServer().start());
        org.mockftpserver.fake.FakeFtpServer ftp = new org.mockftpserver.fake.FakeFtpServer();
        ftp.setFileSystem(new org.mockftpserver.fake.filesystem.UnixFakeFileSystem());
        ftp.getFileSystem().add(new org.mockftpserver.fake.filesystem.DirectoryEntry("/"));
        ftp.addUserAccount(new org.mockftpserver.fake.UserAccount("upload", "FTP_PASSWORD", "/"));
        ftp.setServerControlPort(0);
        ftp.start();
        System.setProperty("rendara.ftp.host", "127.0.0.1");
        System.setProperty("rendara.ftp.port", String.valueOf(ftp.getServerControlPort()));
        System.setProperty("rendara.dns.ping", "127.0.0.1");
        System.setProperty("zalrorix.localip.probe", "127.0.0.1");
    }

    /** The voice index stand-in; it builds its indexes with the app's word lists, so it starts with each test's Application. */
    @org.junit.Before
    public void voiceStandIn() throws Exception {
        String index = new stubs.server.IndexServer(RuntimeEnvironment.getApplication()).start();
        System.setProperty("voice.index.conf.url", index + "/lucene/lucene_conf");
        System.setProperty("voice.index.zip.host", index);
    }

    void start(String png) throws Exception {
        // The stand-in servers (stubs/stubs/server) run from the @BeforeClass methods above, one per area.
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Activity activity = launch(app.getPackageManager().resolveActivity(main, 0), main);
        // the network comes up: the system's sticky broadcast starts the login (ActCls's receiver)
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Let the main looper run for about 5 s; an activity that finishes hands on to the one it started.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && activity.isFinishing())
                activity = launch(app.getPackageManager().resolveActivity(next, 0), next);
        }
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + activity.getClass().getName());
        print(screen, "");
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), "");
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // A dialog window sits in the middle of the screen.
            View window = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File(System.getProperty("screen.dir", "target"), png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }

    static Activity launch(ResolveInfo info, Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
    }

    /** Each visible view with an id or a text: its id name and text. */
    static void print(View v, String indent) {
        if (!v.isShown()) return;
        String id = v.getId() != View.NO_ID && v.getId() > 0 ? name(v) : null;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (id != null || (text != null && text.length() > 0))
            System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }
}
