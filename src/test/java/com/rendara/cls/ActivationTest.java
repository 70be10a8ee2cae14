/*
 * Runs TaskManager's activation, feedback upload, public-IP lookup, payment, ping, update download
 * and install flows under Robolectric. They run against HTTP servers and an in-memory FTP server
 * started in setUp, whose addresses are handed over as system properties. setUp resets the
 * TaskManager singleton and reruns AppMain.onCreate before adding Events, whose log gets one line
 * per listener call. tearDown resets again, stops the servers and clears every property in
 * SETTINGS. await polls that log while idling the main looper.
 */
package com.rendara.cls;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceSpecificException;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import app.launcher.task.TaskManager;
import app.ui.dialog.CardDialog;

import com.calrelia.activities.MainActivity;
import com.calrelia.services.InstallService;
import com.calrelia.utils.AppMain;
import com.rendara.R;
import com.rendara.data.PingHelper;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystemEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.DataHostServer;
import stubs.server.LicenceServer;
import stubs.server.GeoIpServer;

/** Activation through TaskManager against the stand-ins: the licence server refuses, pay is unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class ActivationTest {
    /**
     * These are all the properties that setUp or a test sets; tearDown clears every one so no
     * value carries over to later tests in the same JVM.
     */
    static final String[] SETTINGS = {"rendara.api.host", "rendara.data.host", "rendara.pubip.url",
            "rendara.dns.ping", "rendara.ftp.host", "rendara.ftp.port", "rendara.ping.cmd"};

    final LicenceServer licence = new LicenceServer();
    final GeoIpServer pubIp = new GeoIpServer();
    final DataHostServer dataHost = new DataHostServer();
    /**
     * FakeFtpServer keeps uploads in its in-memory file system, where the tests list and read
     * them.
     */
    final FakeFtpServer ftp = new FakeFtpServer();
    final Events events = new Events();
    Application app;

    /** What the listeners hear, one line per call. */
    static class Events extends OnSimpleActListener {
        /**
         * A CopyOnWriteArrayList is used because listener calls may add lines from other threads
         * while await iterates; a plain ArrayList could throw ConcurrentModificationException
         * there.
         */
        final List<String> log = new CopyOnWriteArrayList<>();

        @Override public void onAct(boolean ok, String tips) { log.add("act " + ok + " " + tips); }
        @Override public void onFeedBackLogNotify(String result) { log.add("feedback " + result); }
        @Override public void onPubIpAddOver() { log.add("pubip"); }
        @Override public void onPay(boolean ok, String tips) { log.add("pay " + ok + " " + tips); }
        /**
         * Only the path goes into the line, so the test can rebuild the File from the text after
         * the prefix.
         */
        @Override public void onUpdate(File apk, String tips) { log.add("update " + apk.getAbsolutePath()); }
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("rendara.api.host", licence.start());
        System.setProperty("rendara.pubip.url", pubIp.start());
        System.setProperty("rendara.data.host", dataHost.start());
        System.setProperty("rendara.dns.ping", "127.0.0.1");
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        // The account's home directory has to exist in the fake file system before a login to it
        // can work.
        fs.add(new DirectoryEntry("/"));
        ftp.setFileSystem(fs);
        ftp.addUserAccount(new UserAccount("upload", "FTP_PASSWORD", "/"));
        // Port 0 lets the server pick a free port, so the real port can be read only after
        // start().
        ftp.setServerControlPort(0);
        ftp.start();
        System.setProperty("rendara.ftp.host", "127.0.0.1");
        System.setProperty("rendara.ftp.port", String.valueOf(ftp.getServerControlPort()));
        app = RuntimeEnvironment.getApplication();
        // TaskManager is a singleton that outlives a test's Application: join a fresh one to this one, as AppMain does
        resetTaskManager();
        ((AppMain) app).onCreate();
        TaskManager.getInstance().addActListener(events);
    }

    @After
    public void tearDown() {
        resetTaskManager();
        licence.stop();
        pubIp.stop();
        dataHost.stop();
        ftp.stop();
        for (String s : SETTINGS) System.clearProperty(s);
    }

    void resetTaskManager() {
        TaskManager tm = TaskManager.getInstance();
        // The null check covers a TaskManager that never registered lifecycle callbacks.
        if (tm.mActivityLifeCycleListener != null) app.unregisterActivityLifecycleCallbacks(tm.mActivityLifeCycleListener);
        tm.release(app);
    }

    /** The home screen as Android starts it on a device past its first run; then the network comes up (the system's sticky broadcast). */
    MainActivity startHome() {
        // commit() writes synchronously, so the activity built next already sees both flags as
        // false.
        app.getSharedPreferences("FirstRun", Context.MODE_PRIVATE).edit()
                .putBoolean("First", false).putBoolean("GuideFirst", false).commit();
        // setup() takes the activity through create, start, resume and visible.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return home;
    }

    /**
     * Polls for up to 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper so
     * posted work runs, then returns the first line with the prefix; on timeout the test fails
     * with the whole log.
     */
    String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            for (String line : events.log) if (line.startsWith(prefix)) return line;
            Thread.sleep(50);
        }
        fail("no " + prefix + " in " + events.log);
        return null;
    }

    @Test
    public void loginIsRefusedWithTipsIdAndBuy() throws Exception {
        MainActivity home = startHome();
        String act = await("act ");
        String id = UsrInfo.Ins().getUsrID();
        // The ID in the tips must be the one UsrInfo reports, and the code must sit on its own
        // line.
        assertTrue(act, act.startsWith("act false This device is not activated.\nID: " + id + "\n"));
        assertTrue(act, act.contains("\nCode: 402\n"));
        // The dialog can arrive after the act event, so this waits the same 200 × 50 ms for
        // Robolectric to record one.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("ID : " + id, ((TextView) home.findViewById(com.calrelia.R.id.user_id_view)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button's label comes from the calrelia resources, not rendara's R.
        assertEquals(app.getString(com.calrelia.R.string.dlg_ul_buy), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void failedLoginLogArrivesByFtp() throws Exception {
        startHome();
        assertTrue(await("feedback " + app.getString(R.string.feedback)).contains(app.getString(R.string.feedback_ok)));
        List<FileSystemEntry> files = ftp.getFileSystem().listFiles("/");
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName(), files.get(0).getName().endsWith("-dream_log.txt"));
        try (InputStream in = ((FileEntry) files.get(0)).createInputStream()) {
            // The \A delimiter makes next() return the whole stream as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("method=1-1-2"));
        }
    }

    @Test
    public void publicIpAndAddressAreStored() throws Exception {
        startHome();
        await("pubip");
        android.content.SharedPreferences sp = app.getSharedPreferences("act_conf", Context.MODE_PRIVATE);
        assertEquals("127.0.0.1", sp.getString(app.getString(R.string.uip), ""));
        assertEquals("Taiwan Taipei City Taipei", sp.getString(app.getString(R.string.uaddr), ""));
    }

    @Test
    public void payAnswersUnpaid() throws Exception {
        // pay is called without starting the home screen, and the tips must echo the card number
        // that was refused.
        TaskManager.getInstance().pay(app, "8888", "1234");
        String pay = await("pay ");
        assertTrue(pay, pay.startsWith("pay false "));
        assertTrue(pay, pay.contains("card not valid: 8888"));
    }

    @Test
    public void pingOutputGivesLossNumber() throws Exception {
        // A shell script takes the place of ping: it echoes its third argument as the host and
        // reports 3 sent, 2 received and 33.3333% loss.
        File ping = File.createTempFile("ping", ".sh");
        Files.write(ping.toPath(), ("#!/bin/sh\n"
                + "echo \"PING $3 ($3) 56(84) bytes of data.\"\n"
                + "echo \"64 bytes from $3: icmp_seq=1 ttl=64 time=0.031 ms\"\n"
                + "echo \"64 bytes from $3: icmp_seq=3 ttl=64 time=0.045 ms\"\n"
                + "echo \"--- $3 ping statistics ---\"\n"
                + "echo \"3 packets transmitted, 2 received, 33.3333% packet loss, time 2003ms\"\n")
                .getBytes(StandardCharsets.UTF_8));
        ping.setExecutable(true);
        // The script runs as the ping command through this property, which tearDown clears.
        System.setProperty("rendara.ping.cmd", ping.getAbsolutePath());
        PingHelper helper = new PingHelper();
        helper.setHost("http://127.0.0.1:8080/api");
        // run() is called directly, so the result is already in the helper when it returns.
        new ActCls.PingHostTask(TaskManager.getInstance(), helper).run();
        ping.delete();
        // A loss of 33.3333% should come out as the whole number 33. The host should appear as the
        // bare address after -c 4, cut from the URL given to setHost.
        assertEquals(33, helper.getLossPkgNum());
        assertTrue(helper.getQueue().contains("-c 4 127.0.0.1"));
    }

    @Test
    public void updateApkIsFetchedFromDataHost() throws Exception {
        UpdateApp update = new UpdateApp();
        update.setPackageName("com.example.updatesample");
        update.setUrl("/update/sample.apk");
        update.version = 2;
        TaskManager tm = TaskManager.getInstance();
        tm.downloadUpdate(app, update);
        File apk = new File(await("update ").substring("update ".length()));
        // The download must equal, byte for byte, the file the data host serves for
        // /update/sample.apk.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/datahost/update/sample.apk").toPath()), Files.readAllBytes(apk.toPath()));
        // the home screen hands it to InstallApkTask: pm (stubs/bin/pm here) installs it, and the file goes
        new TaskManager.InstallApkTask(tm, apk).run();
        assertFalse(apk.exists());
    }

    @Test
    public void boundInstallServiceRunsInstall() throws Exception {
        Intent intent = new Intent().setClassName(app, InstallService.class.getName());
        // resolveService finds only services declared in the manifest, so this checks that
        // InstallService is declared.
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        // onBind is called directly, which gives the binder without a bindService round trip.
        IBinder binder = Robolectric.setupService(InstallService.class).onBind(intent);
        File apk = File.createTempFile("install", ".apk");
        // A copy is installed because a successful install deletes the file it is given.
        Files.copy(new File("stubs/data/datahost/update/sample.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File installs = new File("target/pm-installs.txt");
        // The file is deleted first so it lists only this test's install.
        installs.delete();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Transaction 1 carries the InstallMgr interface token followed by the APK path.
        data.writeInterfaceToken("com.calrelia.services.InstallMgr");
        data.writeString(apk.getAbsolutePath());
        assertTrue(binder.transact(1, data, reply, 0));
        // The reply is rewound so readException can read its header; readException throws if the
        // service wrote an exception and returns quietly otherwise.
        reply.setDataPosition(0);
        reply.readException();
        assertFalse(apk.exists());
        assertEquals(Arrays.asList("com.example.updatesample 2"), Files.readAllLines(installs.toPath()));
    }

    @Test
    public void installServiceReportsFailureAndKeepsTheFile() throws Exception {
        IBinder binder = Robolectric.setupService(InstallService.class).onBind(new Intent());
        File notApk = File.createTempFile("install", ".apk");
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.calrelia.services.InstallMgr");
        data.writeString(notApk.getAbsolutePath());
        // pm refuses a file that is no APK: the caller hears it and keeps its file
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        // readException rethrows the service's ServiceSpecificException on this side, with its
        // error code 1.
        assertEquals(1, assertThrows(ServiceSpecificException.class, reply::readException).errorCode);
        // delete() returns true only if the file was still there, which is the check that it was
        // kept.
        assertTrue(notApk.delete());
    }

    @Test
    public void releasedTaskManagerNoLongerHearsTheNetwork() throws Exception {
        startHome();
        ShadowLooper.idleMainLooper();
        TaskManager.getInstance().release(app);
        // There is no assertion: the test passes if this broadcast after release throws nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cardDialogStartsEachShowingUnconfirmedWithItsHintSize() {
        MainActivity home = startHome();
        // One dialog is shown three times, and each showing has to start unconfirmed.
        CardDialog card = new CardDialog(home, com.calrelia.R.style.card_dialog);
        List<Boolean> confirmed = new ArrayList<>();
        card.setOnResultListener((id, passwd, ok) -> confirmed.add(ok));
        card.show();
        // Only ACTION_DOWN is sent, so confirming must happen on touch-down, with no full click.
        card.confirmButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        card.show();
        card.onBackPressed();
        card.show();
        card.cancelButton.performClick();
        assertEquals(Arrays.asList(true, false, false), confirmed);
        TextPaint paint = new TextPaint();
        // updateDrawState multiplies the span size by paint.density when the span is in dip units,
        // so the density is set first.
        paint.density = home.getResources().getDisplayMetrics().density;
        ((Spanned) card.idField.getHint()).getSpans(0, 1, AbsoluteSizeSpan.class)[0].updateDrawState(paint);
        assertEquals(home.getResources().getDimension(com.calrelia.R.dimen.text_26sp), paint.getTextSize(), 1f);
    }
}
