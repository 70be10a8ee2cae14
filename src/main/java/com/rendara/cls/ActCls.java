/*
 * Runs a client session and its side jobs. init stores app and device settings and registers
 * activity lifecycle callbacks. startInitTask then submits an InitTask to a fixed pool; it signs a
 * request, posts it to the current API host, parses the reply and moves between login and
 * heartbeat rounds until login fails or the task is cancelled. Callers get results only through
 * the registered OnActListener and OnSpeedListener lists, which every background task walks by the
 * counts actListenerNum and speedListenerNum. When the app enters the foreground a connectivity
 * receiver is registered that refreshes public IP data and restarts the init task; going to the
 * background unregisters it and stops the feedback, init, pay and speed tasks.
 */
package com.rendara.cls;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.GsonBuilder;
import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.HttpResult;
import com.rendara.data.Params;
import com.rendara.data.PingHelper;
import com.rendara.data.REGCls;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.handler.LoginParser;
import com.rendara.handler.Parser119;
import com.rendara.handler.PayParser;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.FileLog;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;

import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 用于执行用户登录,用户心跳,获取可用服务器,更新信息,调用支付等处理逻辑
 */
public class ActCls {
    /**
     * Shared by every nested task class as the MLog tag, so all log lines from this file carry the
     * same tag.
     */
    public static final String TAG = ActCls.class.getSimpleName();
    /**
     * Set once by init and never cleared; the startInitTask overload that takes credentials throws
     * IllegalArgumentException while it is still false.
     */
    public boolean inited;

    /**
     * Keyed by UpdateApp package name and holds the Future for each download; updateTaskObjMap
     * holds the matching task object so downloadUpdate can read its active flag. downloadUpdate
     * writes both maps together, and release cancels, clears and nulls both.
     */
    public ArrayMap<String, Future<DownloadUpdateTask>> updateTaskMap = new ArrayMap<>();
    public ArrayMap<String, DownloadUpdateTask> updateTaskObjMap = new ArrayMap<>();

    /**
     * The singletons are captured when the instance is built; release nulls these fields, so
     * methods that use them afterwards throw NullPointerException.
     */
    public UsrInfo usrInfo = UsrInfo.Ins();

    public HostUtil hostUtil = HostUtil.Ins();

    public Dev dev = Dev.Ins();

    /**
     * Background tasks loop i from 0 to actListenerNum - 1 and call get(i), so the count must
     * match the list size; addActListener and delActListener change both together.
     */
    public List<OnActListener> actListeners = new ArrayList<OnActListener>();
    public int actListenerNum;
    /**
     * Same pairing as the action listeners: SpeedTask reads speedListenerNum to decide how many
     * entries to fetch.
     */
    public List<OnSpeedListener> speedListeners = new ArrayList<OnSpeedListener>();
    public int speedListenerNum;

    /**
     * Ten threads run the init, pay, feedback, speed, ping and public-IP tasks; the separate
     * twenty-thread pool keeps long downloads from taking those slots.
     */
    public ExecutorService taskPool = Executors.newFixedThreadPool(10);
    public ExecutorService downloadPool = Executors.newFixedThreadPool(20);

    /**
     * Both the receiver and the lifecycle listener keep a back reference to this instance; release
     * clears the listener's reference and unregisters both.
     */
    public NetChangeReceiver mReceiver = new NetChangeReceiver(this);
    public ActivityLifecycleListener mActivityLifeCycleListener =
            new ActivityLifecycleListener(this);
    /**
     * Each Future/object pair below is stopped the same way: the Future is cancelled with
     * interruption and the task object's release drops its references.
     */
    public Future<?> handlePubIPTask;
    public Future<?> feedBackLogTask;
    public FeedBackLogTask feedBackLogTaskObj;
    public Future<?> initTask;
    public Future<?> updateSpeedTask;
    public SpeedTask updateSpeedTaskObj;
    public Future<?> payTask;
    public PayTask payTaskObj;

    public AppAdapter appAdapter = AppAdapter.getInstance();

    /**
     * loginOK is read by listeners through isLoginOK. loginSerErr stops network changes from
     * restarting the init task. manually makes startInitTask refuse to submit. release sets all
     * three to null, which the getters turn into false.
     */
    public AtomicBoolean loginOK = new AtomicBoolean(false);
    public AtomicBoolean loginSerErr = new AtomicBoolean(false);
    public AtomicBoolean manually = new AtomicBoolean(false);

    public ActCls() {
    }

    /**
     * Appends one block with time, package name, version code, function, host, request and
     * response to dream_log.txt under Utils.getRootPath. When the file is over 2,000,000 bytes it
     * is deleted and recreated first, so the log stays near 2 MB plus one entry. A null context
     * returns without writing; write failures are only logged.
     */
    public static void wNetLog(Context context, String method, String host,
                               String reqDataStr, String resultStr) {
        if (context == null) {
            return;
        }
        File file = new File(Utils.getRootPath(context), "dream_log.txt");
        // The size is checked before the stream opens. For example, a 2,000,001-byte file is
        // emptied and then the new entry becomes its first block.
        if (file.length() > 2000000L) {
            file.delete();
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        FileOutputStream fos = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String packageName = context.getPackageName();
            stringBuilder.append("\n");
            stringBuilder.append("\ntime: ").append(Utils.genGMT8_FullTime());
            stringBuilder.append("\napp: ").append(packageName);
            stringBuilder.append("\nversion: ").append(Utils.getVerCode(context, packageName));
            stringBuilder.append("\nfunction: ").append(method);
            stringBuilder.append("\nhost: ").append(host);
            stringBuilder.append("\nrequest: ").append(reqDataStr);
            stringBuilder.append("\nresponse: ").append(resultStr);
            // Append mode, so entries from wNetLog and wLog pile up in the same file that
            // uploadLog later sends.
            fos = new FileOutputStream(file, true);
            // getBytes() uses the platform default charset, so the file's encoding follows the
            // device setting.
            fos.write(stringBuilder.toString().getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shares the file and the 2,000,000-byte rotation with wNetLog but records a single free-text
     * log field instead of request and response fields.
     */
    public static void wLog(Context context, String log) {
        if (context == null) {
            return;
        }
        File file = new File(Utils.getRootPath(context), "dream_log.txt");
        if (file.length() > 2000000L) {
            file.delete();
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        FileOutputStream fos = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String packageName = context.getPackageName();
            stringBuilder.append("\n");
            stringBuilder.append("\ntime: ").append(Utils.genGMT8_FullTime());
            stringBuilder.append("\napp: ").append(packageName);
            stringBuilder.append("\nversion: ").append(Utils.getVerCode(context, packageName));
            stringBuilder.append("\nlog: ").append(log);
            fos = new FileOutputStream(file, true);
            fos.write(stringBuilder.toString().getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns false once release has nulled the flag, so callers do not need their own null check.
     */
    private boolean isLoginSerErr() {
        if (loginSerErr != null) {
            return loginSerErr.get();
        }
        return false;
    }

    /**
     * Listens for CONNECTIVITY_ACTION so NetChangeReceiver can react to network changes; the
     * lifecycle listener calls this when the first activity starts, and unRegReceiver undoes it
     * when the last one stops.
     */
    private void regReceiver(Context context) {
        MLog.d(TAG, "regReceiver");
        if (context != null && mReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * The null check exists because release sets loginOK to null while pool threads may still be
     * finishing.
     */
    private synchronized void setLoginOK(boolean value) {
        if (loginOK != null) {
            loginOK.set(value);
        }
    }

    private synchronized void setLoginSerErr(boolean value) {
        if (loginSerErr != null) {
            loginSerErr.set(value);
        }
    }

    /**
     * Cancels the previous lookup first so only the lookup for the latest network change runs.
     */
    private void startHandlePubIPTask(Context context) {
        stopHandlePubIPTask();
        handlePubIPTask = submitTask(new PubIpTask(this, context));
    }

    /**
     * Returns null for an empty host; InitTask stores the helper and wraps later reads in try
     * blocks because of that. The helper is marked running before submission, and PingHostTask
     * clears the flag in its finally block.
     */
    private PingHelper startPingHostTask(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        PingHelper pingHelper = new PingHelper();
        pingHelper.setRunning(true);
        pingHelper.setHost(host);
        pingHelper.setTask(submitTask(new PingHostTask(this, pingHelper)));
        return pingHelper;
    }

    /**
     * cancel(true) interrupts the lookup thread; the field is nulled so the next start sees no
     * pending task.
     */
    private void stopHandlePubIPTask() {
        if (handlePubIPTask != null) {
            handlePubIPTask.cancel(true);
            handlePubIPTask = null;
        }
    }

    /**
     * Only cancels the Future; the PingHelper that holds it is left as it is.
     */
    private void stopPingHostTask(Future<?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example on a second background transition, so the exception is swallowed.
     */
    private void unRegReceiver(Context context) {
        MLog.d(TAG, "unRegReceiver");
        if (context == null) {
            return;
        }
        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Connects over FTP to the host and port from the rendara.ftp.host and rendara.ftp.port system
     * properties, logs in, and stores dream_log.txt in binary passive mode. Returns true only when
     * storeFile succeeds. A non-2xx greeting, a failed login or any exception leaves the result
     * false. It blocks the calling thread, so it runs inside FeedBackLogTask.
     */
    public static boolean uploadLog(Context context) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        FTPClient ftpClient = new FTPClient();
        FTPClientConfig config = new FTPClientConfig();
        config.setUnparseableEntries(false);
        ftpClient.configure(config);
        InputStream inputStream = null;
        try {
            ftpClient.connect(System.getProperty("rendara.ftp.host", "ftp.logs.example"),
                    Integer.getInteger("rendara.ftp.port", 21));
            int replyCode = ftpClient.getReplyCode();
            // isPositiveCompletion accepts only 2xx reply codes; any other greeting skips login
            // and the method returns false.
            if (FTPReply.isPositiveCompletion(replyCode)) {
                if (ftpClient.login("upload", "FTP_PASSWORD")) {
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    ftpClient.enterLocalPassiveMode();
                    File file = new File(Utils.getRootPath(context), "dream_log.txt");
                    inputStream = new FileInputStream(file);
                    Dev dev = Dev.Ins();
                    UsrInfo usrInfo = UsrInfo.Ins();
                    // The remote name joins app ID, user ID, user MAC, GMT+8 time and the local
                    // file name with dashes. For example, app "A", user "u1", MAC "m" and time "T"
                    // give "A-u1-m-T-dream_log.txt".
                    String fileName = String.format("%s-%s-%s-%s-%s",
                            dev.getAppID(), usrInfo.getUsrID(), usrInfo.getUsrMAC(),
                            Utils.genGMT8_FullTime(),
                            file.getName());
                    result = ftpClient.storeFile(fileName, inputStream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each cleanup step has its own try so a failure in one does not skip the rest.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            try {
                ftpClient.disconnect();
            } catch (Exception e) {
            }
            try {
                ftpClient.logout();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Duplicates are rejected through indexOf, which uses equals, and the count rises only when
     * the list actually grows.
     */
    public void addActListener(OnActListener listener) {
        if (listener != null && actListeners != null) {
            int pos = actListeners.indexOf(listener);
            if (pos < 0) {
                actListeners.add(listener);
                actListenerNum++;
            }
        }
    }

    /**
     * Same duplicate check and counter rule as addActListener, applied to the speed listeners read
     * by SpeedTask.
     */
    public void addSpeedListener(OnSpeedListener listener) {
        if (listener != null && speedListeners != null) {
            int pos = speedListeners.indexOf(listener);
            if (pos < 0) {
                speedListeners.add(listener);
                speedListenerNum++;
            }
        }
    }

    /**
     * The count drops only when the listener was found, so removing an unknown listener leaves
     * list and count in step.
     */
    public void delActListener(OnActListener listener) {
        if (listener != null && actListeners != null) {
            int pos = actListeners.indexOf(listener);
            if (pos >= 0) {
                actListeners.remove(listener);
                actListenerNum--;
            }
        }
    }

    /**
     * Mirrors delActListener so speedListenerNum keeps matching the list SpeedTask walks.
     */
    public void delSpeedListener(OnSpeedListener listener) {
        if (listener != null && speedListeners != null) {
            int pos = speedListeners.indexOf(listener);
            if (pos >= 0) {
                speedListeners.remove(listener);
                speedListenerNum--;
            }
        }
    }

    /**
     * Allows one download per package name. If the stored task is still active nothing happens.
     * Otherwise the old object is released, its Future cancelled, and a fresh task is submitted to
     * downloadPool and recorded in both maps. A finished task's release sets active to false, so
     * the next call for that package starts over.
     */
    public void downloadUpdate(Context context, UpdateApp updateApp) {
        String key = updateApp.getPackageName();

        DownloadUpdateTask task = null;
        try {
            // A failed lookup is treated the same as having no task for this key.
            task = updateTaskObjMap.get(key);
        } catch (Exception e) {
        }
        if (task == null || !task.active) {
            if (task != null) {
                task.release();
                updateTaskObjMap.remove(key);
            }
            Future<DownloadUpdateTask> taskFuture = updateTaskMap.get(key);
            if (taskFuture != null) {
                taskFuture.cancel(true);
                updateTaskMap.remove(key);
            }
            DownloadUpdateTask newTask = new DownloadUpdateTask(updateApp, context, ActCls.this);
            Future newFuture = downloadPool.submit(newTask);
            updateTaskObjMap.put(key, newTask);
            updateTaskMap.put(key, newFuture);
        }
    }

    /**
     * Replaces any running feedback upload; the task gets the application context, so it keeps no
     * reference to an activity while it uploads.
     */
    public void feedBackLog(Context context) {
        stopFeedBack();
        Context appContext = context.getApplicationContext();
        feedBackLogTaskObj = new FeedBackLogTask(this, appContext);
        feedBackLogTask = taskPool.submit(feedBackLogTaskObj);
    }

    /**
     * Returns null unless user ID, password, SN, token and MAC are all non-empty, which holds only
     * after a login has stored them. Otherwise it builds Params from user and device data and a
     * System block with version "V1", a fresh nonce, and time and sign from CYUtil.genS for this
     * method.
     */
    public REGCls genCommonREGClsForMethod(String method) {
        REGCls regCls = new REGCls();
        String clientID = usrInfo.getUsrID();
        String password = usrInfo.getUsrPS();
        String sn = usrInfo.getUsrSN();
        String token = usrInfo.getUsrTOKEN();
        String deviceID = usrInfo.getUsrMAC();
        if (TextUtils.isEmpty(clientID) ||
                TextUtils.isEmpty(password) ||
                TextUtils.isEmpty(sn) ||
                TextUtils.isEmpty(token) ||
                TextUtils.isEmpty(deviceID)) {
            return null;
        }
        Params params = new Params();
        params.setClient_id(clientID);
        params.setPassword(password);
        params.setSn(sn);
        params.setToken(token);
        params.setHardware(dev.getHardware());
        params.setVersion(dev.getVerCode());
        params.setDevice_id(deviceID);

        String from = dev.getAppID();
        String version = "V1";
        String nonce = Utils.genNonceStr();
        com.rendara.data.System system = new com.rendara.data.System();
        system.setFrom(from);
        system.setVersion(version);
        system.setNonce(nonce);

        regCls.setMethod(method);
        regCls.setSystem(system);
        regCls.setParams(params);

        // genS returns an array whose element 1 is stored as the time and element 0 as the sign.
        String[] sign = CYUtil.genS(method);
        regCls.getSystem().setTime(sign[1]);
        regCls.getSystem().setSign(sign[0]);

        MLog.d(TAG, String.format("genCommonREGClsForMethod method=%s regCls -> %s",
                method, regCls));

        return regCls;
    }

    public int getActListenerNum() {
        return actListenerNum;
    }

    public List<OnActListener> getActListeners() {
        return actListeners;
    }

    /**
     * False after release has nulled the flag.
     */
    public boolean getManually() {
        if (manually != null) {
            return manually.get();
        }
        return false;
    }

    /**
     * Builds the common request, serializes it with genJsonStr and posts it synchronously on the
     * calling thread to the current API host. Returns "" when the user data is incomplete, the
     * same value an empty server reply would produce.
     */
    public String getOthMethodVal(String method) {
        REGCls regCls = genCommonREGClsForMethod(method);
        if (regCls == null) {
            MLog.d(TAG, String.format("method=%s usrInfo data member null -> %s",
                    method, usrInfo));
            return "";
        }
        String jsonStr = genJsonStr(method, regCls);
        MLog.d(TAG, String.format("method=%s regJson -> %s", method, jsonStr));
        String valStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(),
                jsonStr);
        MLog.d(TAG, String.format("method=%s valStr -> %s", method, valStr));
        return valStr;
    }

    /**
     * Same posting path for a caller-built REGCls; a null argument gives "" without a network
     * call.
     */
    public String getOthMethodVal(String method, REGCls regCls) {
        if (regCls == null) {
            MLog.d(TAG, "getOthMethodVal regCls null");
            return "";
        }
        String jsonStr = genJsonStr(method, regCls);
        MLog.d(TAG, String.format("method=%s regJson -> %s", method, jsonStr));
        String valStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(),
                jsonStr);
        MLog.d(TAG, String.format("method=%s valStr -> %s", method, valStr));
        return valStr;
    }

    /**
     * Runs its body once per instance: the synchronized check on inited ignores later calls even
     * when their arguments differ. Registering lifecycle callbacks on the Application starts the
     * foreground and background tracking that drives the connectivity receiver and onStop.
     */
    public synchronized void init(Context context,
                                  String innerHost,
                                  String appID,
                                  String appKey,
                                  String confName,
                                  String provider,
                                  String contentTag,
                                  boolean showTips,
                                  int devType) {
        if (!inited) {
            // The cast requires getApplicationContext() to return the Application object.
            Application application = ((Application) context.getApplicationContext());
            application.registerActivityLifecycleCallbacks(mActivityLifeCycleListener);
            OKHttpUtils.getIns().initNetTools(application);
            appAdapter.init(application);
            dev.setInnerHost(innerHost);
            dev.setDevType(devType);
            dev.setAppID(appID);
            dev.setAppKey(appKey);
            dev.setProvider(provider);
            dev.setContentTag(contentTag);
            dev.setShowTips(showTips);
            usrInfo.setConfName(confName);
            MLog.init(application);
            inited = true;
        }
    }

    /**
     * False after release, because the flag is null then.
     */
    public boolean isLoginOK() {
        if (loginOK != null) {
            return loginOK.get();
        }
        return false;
    }

    /**
     * Called by the lifecycle listener when the last started activity stops. stopInitTask(true)
     * also clears loginOK. Download tasks and the public-IP task are not stopped here.
     */
    public void onStop() {
        MLog.d(TAG, "onStop");
        stopFeedBack();
        stopInitTask(true);
        stopPay();
        stopUpdateSpeed();
    }

    /**
     * Synchronized, and it cancels any earlier pay task first, so only one card payment request
     * runs at a time.
     */
    public synchronized void pay(Context context, String cardSn, String cardPwd) {
        stopPay();
        payTaskObj = new PayTask(this, context, cardSn, cardPwd);
        payTask = taskPool.submit(payTaskObj);
    }

    /**
     * Tears the instance down. It unregisters the lifecycle callbacks and the receiver, cancels
     * and releases downloads, stops both pools with shutdownNow (which interrupts running tasks),
     * releases the shared singletons and nulls the fields. Later calls such as submitTask or pay
     * hit null fields and throw.
     */
    public void release(Context context) {
        if (mActivityLifeCycleListener != null) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(mActivityLifeCycleListener);
            // Clearing the activity list and the back reference leaves the listener holding
            // nothing from this session.
            mActivityLifeCycleListener.activities.clear();
            mActivityLifeCycleListener.actCls = null;
            mActivityLifeCycleListener = null;
        }
        unRegReceiver(context.getApplicationContext());
        if (speedListeners != null) {
            speedListeners.clear();
            speedListeners = null;
        }
        if (updateTaskMap != null) {
            Future<DownloadUpdateTask> future;
            // Each download Future is cancelled with interruption before the map is dropped.
            for (String key : updateTaskMap.keySet()) {
                future = updateTaskMap.get(key);
                if (future != null) {
                    future.cancel(true);
                }
            }
            updateTaskMap.clear();
            updateTaskMap = null;
        }
        if (updateTaskObjMap != null) {
            DownloadUpdateTask task;
            for (String key : updateTaskObjMap.keySet()) {
                task = updateTaskObjMap.get(key);
                if (task != null) {
                    task.release();
                }
            }
            updateTaskObjMap.clear();
            updateTaskObjMap = null;
        }
        if (speedListeners != null) {
            speedListeners.clear();
            speedListeners = null;
        }
        if (taskPool != null) {
            taskPool.shutdownNow();
            taskPool = null;
        }
        if (downloadPool != null) {
            downloadPool.shutdownNow();
            downloadPool = null;
        }
        // Runs while loginOK is still non-null, so the reset inside stopInitTask takes effect
        // before the flags are nulled below.
        stopInitTask(true);
        stopUpdateSpeed();
        if (usrInfo != null) {
            usrInfo.release();
            usrInfo = null;
        }
        if (hostUtil != null) {
            hostUtil.release();
            hostUtil = null;
        }
        loginSerErr = null;
        loginOK = null;
        manually = null;
        dev = null;
        if (actListeners != null) {
            actListeners.clear();
            actListeners = null;
        }
        if (appAdapter != null) {
            appAdapter.release();
            appAdapter = null;
        }
        // The OKHttpUtils singleton is released too, which affects every other user of that shared
        // instance.
        OKHttpUtils.getIns().release();
    }

    /**
     * Builds headers carrying user ID and token, using names read from string resources; for pay
     * requests it also adds the value produced by genXak. Returns null when usrInfo was released,
     * when the token has expired on a non-pay request, or when no header was added. After an
     * exception, any headers added so far are still returned.
     */
    public Map<String, String> reqInnerHeaders(Context context, boolean reqPay) {
        if (usrInfo == null) {
            return null;
        }
        // Pay requests skip the expiry check, so a pay call still gets headers with an expired
        // token.
        if (!reqPay && usrInfo.tokenExpired()) {
            MLog.e(TAG, "reqInnerHeaders tokenExpired");
            return null;
        }
        final ArrayMap<String, String> headers = new ArrayMap<>();
        String userID;
        String userToken;
        boolean addOK = false;
        try {
            userID = usrInfo.getUsrID();
            userToken = usrInfo.getUsrTOKEN();
            if (!TextUtils.isEmpty(userID)) {
                headers.put(context.getString(R.string.http_headers_userid),
                        usrInfo.getUsrID());
                addOK = true;
            }
            if (!TextUtils.isEmpty(userToken)) {
                headers.put(context.getString(R.string.http_headers_usertoken),
                        usrInfo.getUsrTOKEN());
                addOK = true;
            }
            if (reqPay) {
                // genXak is called before getXak because it fills the value stored in usrInfo.
                CYUtil.genXak(usrInfo);
                headers.put(context.getString(R.string.http_headers_xapikey), usrInfo.getXak());
                addOK = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "reqInnerHeaders err: " + e.getMessage());
        }
        MLog.d(TAG, "reqInnerHeaders over");
        if (addOK) {
            return headers;
        }
        return null;
    }

    /**
     * While this flag is true, startInitTask returns false and submits no task.
     */
    public synchronized void setManually(boolean value) {
        if (manually != null) {
            manually.set(value);
        }
    }

    /**
     * Passes manu=false, so an init task that is already running is kept and the call returns
     * true.
     */
    public synchronized boolean startInitTask(Context context) {
        return startInitTask(context, false);
    }

    /**
     * Restarts the speed sampler, so at most one SpeedTask is running for this instance.
     */
    public void startUpdateSpeed() {
        stopUpdateSpeed();
        updateSpeedTaskObj = new SpeedTask(this);
        updateSpeedTask = taskPool.submit(updateSpeedTaskObj);
    }

    /**
     * Releases the task object and cancels its Future, then clears both fields so the next
     * feedbackLog starts fresh.
     */
    public void stopFeedBack() {
        if (feedBackLogTaskObj != null) {
            feedBackLogTaskObj.release();
            feedBackLogTaskObj = null;
        }
        if (feedBackLogTask != null) {
            feedBackLogTask.cancel(true);
            feedBackLogTask = null;
        }
    }

    /**
     * A true argument also clears loginOK. InitTask passes false on its shortcut path to keep the
     * login flag it has just set. cancel(true) interrupts any sleep in the heartbeat loop, which
     * ends InitTask.run through its catch and finally.
     */
    public synchronized void stopInitTask(boolean isLoginOK) {
        MLog.d(TAG, "stopInitTask" + initTask);
        if (isLoginOK) {
            setLoginOK(false);
        }
        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
        }
    }

    /**
     * Cancels the request thread and releases the task, which drops the card serial and password
     * it held.
     */
    public void stopPay() {
        if (payTask != null) {
            payTask.cancel(true);
            payTask = null;
        }
        if (payTaskObj != null) {
            payTaskObj.release();
            payTaskObj = null;
        }
    }

    /**
     * Cancelling interrupts SpeedTask's 1.5-second sleep, and release sets running to false, so
     * the loop stops either way.
     */
    public void stopUpdateSpeed() {
        if (updateSpeedTask != null) {
            updateSpeedTask.cancel(true);
            updateSpeedTask = null;
        }
        if (updateSpeedTaskObj != null) {
            updateSpeedTaskObj.release();
            updateSpeedTaskObj = null;
        }
    }

    /**
     * A null runnable gives a null Future instead of an exception.
     */
    public Future<?> submitTask(Runnable obj) {
        if (obj == null) {
            return null;
        }
        return taskPool.submit(obj);
    }

    private String genJsonStr(String method, REGCls reg) {
        String regJson;
        int beforeLogin;
        int devType = Dev.Ins().getDevType();
        if (devType == 17177172 || devType == 17177173) {
            return new GsonBuilder().setVersion(2.0).create().toJson(reg);
        }
        switch (method) {
            case "1-1-2":
                if (TextUtils.isEmpty(usrInfo.getUsrID()) ||
                        TextUtils.isEmpty(usrInfo.getUsrPS())) {
                    beforeLogin = 1;
                } else {
                    beforeLogin = 2;
                }
                break;

            case "1-1-3":
                beforeLogin = 3;
                break;

            case "1-1-6":
                beforeLogin = 4;
                break;

            case "1-1-13":
                beforeLogin = 5;
                break;

            default:
                beforeLogin = 3;
                break;
        }
        // beforeLogin is only a selector from 1 to 5, each mapped to Gson version 1.x.
        switch (beforeLogin) {
            case 1:
                regJson = new GsonBuilder().setVersion(1.1).create().toJson(reg);
                break;

            case 2:
                regJson = new GsonBuilder().setVersion(1.2).create().toJson(reg);
                break;

            case 4:
                regJson = new GsonBuilder().setVersion(1.4).create().toJson(reg);
                break;

            case 5:
                regJson = new GsonBuilder().setVersion(1.5).create().toJson(reg);
                break;

            case 3:
            default:
                regJson = new GsonBuilder().setVersion(1.3).create().toJson(reg);
                break;
        }
        return regJson;
    }

    /**
     * Passes empty id and password, so InitTask uses the credentials stored in usrInfo.
     */
    public synchronized boolean startInitTask(Context context, boolean manu) {
        return startInitTask(context, "", "", manu);
    }

    /**
     * Returns true only when a task already exists and manu is false, in which case that task is
     * left running. It returns false both when a new task is submitted and when the manually flag
     * blocks the start. With manu true, an existing task is always cancelled and loginOK cleared
     * before the new one starts.
     */
    public synchronized boolean startInitTask(Context context, String id, String password,
                                              boolean manu) {
        MLog.d(TAG, "startInitTask");
        if (!inited) {
            throw new IllegalArgumentException("must first call init method");
        }
        // initTask stays set until stopInitTask nulls it, and InitTask calls stopInitTask on each
        // path where it ends on its own.
        if (initTask == null || manu) {
            stopInitTask(true);
            if (getManually()) {
                return false;
            }
            initTask = taskPool.submit(new InitTask(this, context, id, password));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Uploads dream_log.txt with retries, then sends every action listener the feedback text with
     * the ok or bad suffix taken from resources.
     */
    public static class FeedBackLogTask implements Runnable {
        public Context context;
        public ActCls actCls;

        public FeedBackLogTask(ActCls actCls, Context context) {
            this.actCls = actCls;
            this.context = context;
        }

        public void release() {
            this.context = null;
            this.actCls = null;
        }

        @Override
        public void run() {
            MLog.d(TAG, "FeedBackLogTask start");
            try {
                int retryNum = 3;
                boolean uploadOK;
                // The loop allows at most four uploadLog calls: the first attempt and retries at
                // retryNum 3, 2 and 1. For example, fail, fail, success ends after the third call
                // with uploadOK true.
                while (!(uploadOK = uploadLog(context)) && retryNum > 0) {
                    --retryNum;
                }
                // The four trailing newlines are part of the text the listeners receive.
                String result = String.format("%s %s\n\n\n\n",
                        context.getString(R.string.feedback),
                        uploadOK
                                ? context.getString(R.string.feedback_ok)
                                : context.getString(R.string.feedback_bad));
                MLog.d(TAG, "FeedBackLogTask resultStr = " + result);
                OnActListener actListener;
                for (int i = 0; i < actCls.actListenerNum; i++) {
                    actListener = actCls.actListeners.get(i);
                    if (actListener != null) {
                        actListener.onFeedBackLogNotify(result);
                    }
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block drops the context and instance references whether the upload
                // succeeded, failed or was interrupted.
                release();
            }
        }
    }

    /**
     * The login and heartbeat loop for one session. It sends signed requests to the current API
     * host, switches hosts on empty or error replies, can replay cached login and heartbeat
     * replies, and pushes results to the action listeners. It ends by returning, by cancellation
     * or by an exception, and always releases itself in finally.
     */
    public static class InitTask implements Runnable {
        public ActCls actCls;

        /**
         * Cleared only by release; run checks it after each parsed round.
         */
        public boolean running;

        public String usrId;
        public String usrPs;

        public Context context;

        /**
         * Replaced every round: one pings the current API host and the other the address
         * configured through a system property. The login branch reads the packet loss of the
         * second to adjust the message shown to listeners.
         */
        public PingHelper hostPing;
        public PingHelper dnsPing;

        public InitTask(ActCls actCls, Context context, String id, String password) {
            this.actCls = actCls;
            running = true;
            usrId = id;
            usrPs = password;
            this.context = context;
        }

        /**
         * Writes each helper's collected ping transcript to the MLog file log; a null helper
         * throws inside its try and is skipped.
         */
        public final void logPingQueues() {
            String queue = null;
            try {
                queue = hostPing.getQueue();
                if (!TextUtils.isEmpty(queue)) {
                    MLog.dWithLog(TAG, String.format("%s", queue));
                }
            } catch (Exception e) {
            }
            try {
                queue = dnsPing.getQueue();
                if (!TextUtils.isEmpty(queue)) {
                    MLog.dWithLog(TAG, String.format("%s", queue));
                }
            } catch (Exception e) {
            }
        }

        /**
         * Stops the loop, releases both ping helpers and drops every outside reference; run calls
         * it from finally.
         */
        public void release() {
            running = false;
            try {
                hostPing.release();
            } catch (Exception e) {
            }
            try {
                dnsPing.release();
            } catch (Exception e) {
            }
            dnsPing = null;
            hostPing = null;
            context = null;
            actCls = null;
        }

        /**
         * Like release but keeps the task usable; run calls it at the start of every round so the
         * previous round's pings are discarded.
         */
        public final void releasePings() {
            try {
                hostPing.release();
            } catch (Exception e) {
            }
            try {
                dnsPing.release();
            } catch (Exception e) {
            }
            dnsPing = null;
            hostPing = null;
        }

        /**
         * Resets state, reads the stored user info and clears caches once per process. It takes a
         * shortcut for one device type, chooses the first method, then loops one request round per
         * pass: sign, send or replay, parse, notify and schedule the next method.
         */
        @Override
        public void run() {
            try {
                LoginParser loginParser;
                Parser119 parser119;
                UsrInfo usrInfo;
                int apiHostNum;
                String curApiHost;
                String oldSerReqLoginPath;
                String oldSerReqHeartPath;
                String oldSerReqLoginData;
                String oldSerReqHeartData;
                String method, firsetMethod;
                boolean useOldData;
                // 刚登录成功, 下一轮不检查token是否过期
                boolean loginDone;
                int idx;
                // Clearing the server-error flag at the start lets network changes restart this
                // task again until a parse sets it.
                actCls.setLoginSerErr(false);
                actCls.dev.checkHardware(context);
                actCls.hostUtil.init(context, actCls.dev.getInnerHost());
                usrInfo = actCls.usrInfo;
                // reset comes before readUserInfo, so only the persisted values survive into this
                // run.
                usrInfo.reset();
                usrInfo.readUserInfo(context);
                // A non-empty id or password passed in is replaced by the stored value just read;
                // an empty one stays empty, and LoginParser below then falls back to the stored
                // value.
                if (!TextUtils.isEmpty(usrId)) {
                    usrId = usrInfo.getUsrID();
                }
                if (!TextUtils.isEmpty(usrPs)) {
                    usrPs = usrInfo.getUsrPS();
                }
                // The lifecycle listener removes app_inited when the app first reaches the
                // foreground. The first InitTask afterwards clears the notice text, notice
                // duration and cached image URLs and sets the flag again, so this cleanup runs
                // once per listener lifetime.
                String appInitedKey = context.getString(R.string.app_inited);
                if (!actCls.appAdapter.getB(appInitedKey)) {
                    actCls.appAdapter.remove(context.getString(R.string.notice_text));
                    actCls.appAdapter.remove(context.getString(R.string.notice_duration));
                    actCls.appAdapter.remove(context.getString(R.string.cache_img_urls));
                    actCls.appAdapter.saveB(appInitedKey, true);
                }
                // Params and System are built once and then mutated every round with the new sign,
                // nonce, token and method.
                Params params = new Params();
                params.setDevice_id(actCls.usrInfo.getUsrMAC());
                params.setSn(actCls.usrInfo.getUsrSN());
                String version = Dev.Ins().getVerCode();
                params.setVersion(version);
                params.setHardware(Dev.Ins().getHardware());

                String from = actCls.dev.getAppID();
                String sysVersion = "V1";

                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(from);
                system.setVersion(sysVersion);

                REGCls regCls = new REGCls();
                regCls.setSystem(system);
                regCls.setParams(params);
                int devType = actCls.dev.getDevType();
                // One device type skips the network entirely. All user fields are set to the
                // package name, loginOK is set to true, listeners get onAct with a null message,
                // and stopInitTask(false) ends the task while keeping loginOK true.
                if (devType == 17177171) {
                    String pkgName = context.getPackageName();
                    actCls.setLoginOK(true);
                    actCls.usrInfo.setUsrSN(pkgName);
                    actCls.usrInfo.setUsrTOKEN(pkgName);
                    actCls.usrInfo.setUsrPS(pkgName);
                    actCls.usrInfo.setUsrID(pkgName);
                    OnActListener actListener;
                    for (int i = 0; i < actCls.actListenerNum; i++) {
                        actListener = actCls.actListeners.get(i);
                        if (actListener != null) {
                            actListener.onAct(actCls.isLoginOK(), null);
                        }
                    }
                    actCls.stopInitTask(false);
                    return;
                }
                // One device type starts with "1-1-9", a single-shot call; all others start with
                // the "1-1-2" login.
                if (devType == 17177173) {
                    firsetMethod = "1-1-9";
                } else {
                    firsetMethod = "1-1-2";
                }
                // Counts how many more host switches are allowed after empty or error replies; it
                // is reset to the full host count once a reply is parsed.
                apiHostNum = actCls.hostUtil.getApiHostNum();
                loginParser = new LoginParser(context, TextUtils.isEmpty(usrId)
                        ? actCls.usrInfo.getUsrID() : usrId,
                        TextUtils.isEmpty(usrPs)
                                ? actCls.usrInfo.getUsrPS() : usrPs);
                // The cached replies live in files named after confName, for example
                // root/conf_ser_req_login.json and root/conf_ser_req_heart.json.
                oldSerReqLoginPath =
                        String.format("%s%s%s_ser_req_login.json",
                                Utils.getRootPath(context), File.separator,
                                actCls.usrInfo.getConfName());
                oldSerReqHeartPath =
                        String.format("%s%s%s_ser_req_heart.json",
                                Utils.getRootPath(context), File.separator,
                                actCls.usrInfo.getConfName());
                oldSerReqLoginData = Utils.getFileContentForPath(oldSerReqLoginPath);
                oldSerReqHeartData = Utils.getFileContentForPath(oldSerReqHeartPath);
                // Replay is used only when both cache files have content, and it is turned off
                // when hostUtil reports getApiHostsNoDataApi and no host is cached under
                // cache_spec_api_hosts.
                useOldData = true;
                if (TextUtils.isEmpty(oldSerReqLoginData)
                        || TextUtils.isEmpty(oldSerReqHeartData)) {
                    useOldData = false;
                }
                if (actCls.hostUtil.getApiHostsNoDataApi()
                        && TextUtils.isEmpty(
                        actCls.appAdapter.getStr(context.getString(R.string.cache_spec_api_hosts)))) {
                    useOldData = false;
                }
                if (useOldData) {
                    MLog.d(TAG, "have oldSerReqLoginData and oldSerReqHeartData, parse it");
                }
                method = firsetMethod;
                loginDone = false;
                // Each pass is one request round. The loop ends only through a return inside it or
                // an exception, such as the InterruptedException raised when stopInitTask cancels
                // the task.
                while (true) {
                    boolean curTokenExpired = actCls.usrInfo.tokenExpired();
                    MLog.d(TAG, "curTokenExpired = " + curTokenExpired);
                    // loginDone is true only for the round right after a successful login, so the
                    // new token is not judged expired on the first heartbeat. When the token has
                    // expired, login restarts from the network and both cache files are deleted.
                    if (curTokenExpired && !loginDone) {
                        //login again
                        actCls.setLoginOK(false);
                        Utils.deleteFilePath(oldSerReqLoginPath);
                        Utils.deleteFilePath(oldSerReqHeartPath);
                        MLog.d(TAG, "token expired, login again");
                        method = firsetMethod;
                        useOldData = false;
                    }

                    // Sign and time come from genS for the current method and the nonce is new
                    // every round; client ID and token are read again because a login round
                    // updates them.
                    String[] sign = CYUtil.genS(method);
                    params.setClient_id(actCls.usrInfo.getUsrID());
                    params.setPassword(loginParser.getUsrPS());
                    system.setTime(sign[1]);
                    system.setSign(sign[0]);
                    system.setNonce(Utils.genNonceStr());
                    params.setToken(actCls.usrInfo.getUsrTOKEN());
                    regCls.setMethod(method);
                    String serReqStr = actCls.genJsonStr(method, regCls);
                    // The previous round's pings are dropped and new ones start on the pool,
                    // running in parallel with the request below.
                    releasePings();
                    curApiHost = actCls.hostUtil.getCurApiHost();
                    MLog.d(TAG, "apiHost = " + curApiHost);
                    hostPing = actCls.startPingHostTask(curApiHost);
                    dnsPing = actCls.startPingHostTask(System.getProperty("rendara.dns.ping", "8.8.8.8"));
                    idx = 0;
                    // Empty replies are retried up to three more times on the same host with no
                    // delay; after one parse the inner loop breaks back to the outer loop or
                    // returns.
                    while (true) {
                        HttpResult result;
                        // A replayed reply gets code Integer.MAX_VALUE, which is above 602, so an
                        // empty replay skips the host-switch branch below. Methods other than
                        // login and heartbeat get no replay result.
                        if (useOldData) {
                            result = new HttpResult();
                            result.setCode(Integer.MAX_VALUE);
                            switch (method) {
                                case "1-1-2":
                                    result.setResult(oldSerReqLoginData);
                                    break;

                                case "1-1-3":
                                    result.setResult(oldSerReqHeartData);
                                    break;

                                default:
                                    break;
                            }
                        } else {
                            result = OKHttpUtils.getIns().getJsonUrlStrNew(curApiHost, serReqStr);
                        }
                        String resultStr = result.getResult();
                        // idx counts the retries: with idx going 0, 1 and 2 there are at most four
                        // sends before an empty reply goes on to be parsed.
                        if (TextUtils.isEmpty(resultStr) && idx < 3) {
                            idx++;
                            continue;
                        }
                        int code = result.getCode();
                        String logStr = String.format(Locale.getDefault(),
                                "ipaddr=%s %s\nhost=%s\nmethod=%s\ncode:%d\n" +
                                        "err:%s\njsonStr=%s\nvalStr=%s",
                                actCls.usrInfo.getIpStr(),
                                actCls.usrInfo.getAddStr(),
                                curApiHost,
                                method,
                                code,
                                result.getErrMsg(),
                                serReqStr,
                                resultStr);
                        MLog.dWithLog(TAG, logStr);
                        // break parseResult skips parsing, notification and update handling and
                        // goes straight to the running check, so the next outer round resends with
                        // the current method.
                        parseResult:
                        {
                            // On an empty or error reply the ping transcripts are logged and one
                            // host switch is used up. While switches remain and the code is at
                            // most 602, the thread sleeps so the step lasts at least 7 s including
                            // logging time, then switches host and retries. For example, 500 ms of
                            // logging gives a 6500 ms sleep, and 8000 ms gives none. Otherwise the
                            // reply falls through to parsing.
                            if (TextUtils.isEmpty(resultStr) || Utils.jsonIsErr(resultStr)) {
                                long startSleepT = System.currentTimeMillis();
                                logPingQueues();
                                long endSleepT = System.currentTimeMillis();
                                long spendVal = endSleepT - startSleepT;
                                MLog.d(TAG, "endSleepT = " + spendVal);
                                apiHostNum--;
                                if (apiHostNum >= 0 && code <= 602) {
                                    long loginSpend = Math.max(7 * 1000L - spendVal, 0L);
                                    MLog.eWithLog(TAG, "server data empty, sleep " + loginSpend);
                                    Thread.sleep(loginSpend);
                                    actCls.hostUtil.switchNextApiHost();
                                    loginDone = false;
                                    break parseResult;
                                }
                                MLog.eWithLog(TAG, "server data empty, timeout, needn't retry");
                            }
                            // Any reply that reaches parsing restores the full host-switch budget.
                            apiHostNum = actCls.hostUtil.getApiHostNum();
                            //启动解析服务器返回数据逻辑
                            switch (method) {
                                // Parsing sets loginOK and the server-error flag. When the parser
                                // asks for re-login on a network reply, the task waits 30 s if
                                // usrInfo needs a password, otherwise it switches host, and then
                                // it skips to the next round to log in again.
                                case "1-1-2": {
                                    actCls.setLoginOK(loginParser.parse(resultStr, method));
                                    actCls.setLoginSerErr(loginParser.isLoginSerErr());
                                    if (loginParser.isNeedReLogin() && !useOldData) {
                                        MLog.dWithLog(TAG, "switch host ,login again");
                                        if (actCls.usrInfo.isNeedPS()) {
                                            Thread.sleep(30 * 1000);
                                        } else {
                                            actCls.hostUtil.switchNextApiHost();
                                        }
                                        loginDone = false;
                                        break parseResult;
                                    }
                                    MLog.d(TAG, "BuildConfig.METHOD_LOGIN result " + actCls.isLoginOK());
                                    String nextMethod;
                                    // A successful login moves to the "1-1-3" heartbeat, caches a
                                    // network reply and remembers the working host. A failure
                                    // keeps the method, but the not-logged-in block below then
                                    // ends the task.
                                    if (actCls.isLoginOK()) {
                                        nextMethod = "1-1-3";
                                        if (!TextUtils.isEmpty(resultStr) && !useOldData) {
                                            Utils.saveFileContentForPath(oldSerReqLoginPath, resultStr);
                                        }
                                        if (actCls.hostUtil.getApiHostsNoDataApi()) {
                                            actCls.hostUtil.setHostForCurApi(curApiHost);
                                            actCls.appAdapter.saveStr(
                                                    context.getString(R.string.cache_spec_api_hosts),
                                                    curApiHost);
                                        }
                                        loginDone = true;
                                    } else {
                                        nextMethod = method;
                                        loginDone = false;
                                    }
                                    OnActListener actListener;
                                    for (int i = 0; i < actCls.actListenerNum; i++) {
                                        actListener = actCls.actListeners.get(i);
                                        if (actListener != null) {
                                            // PingHostTask stores 100 when it cannot read a loss
                                            // figure, so a missing ping command or a fully lost
                                            // DNS ping both replace the message with the net_bad
                                            // text.
                                            if (dnsPing != null) {
                                                //如果ping命令不存在，loss默认100
                                                if (dnsPing.getLossPkgNum() == 100) {
                                                    loginParser.setMsgStr(context.getString(R.string.net_bad));
                                                }
                                            }
                                            // The no_act_tips arguments are user ID, SN, parser
                                            // code, message joined with the HTTP code, MAC and
                                            // hardware string.
                                            actListener.onAct(actCls.isLoginOK(),
                                                    context.getString(R.string.no_act_tips,
                                                            actCls.usrInfo.getUsrID(),
                                                            actCls.usrInfo.getUsrSN(),
                                                            loginParser.getCode(),
                                                            loginParser.getMsgStr() + "-" + result.getCode(),
                                                            actCls.usrInfo.getUsrMAC(),
                                                            actCls.dev.getHardware()));
                                            if (loginParser.isNoticeHaveUpdate()) {
                                                actListener.onInfo(loginParser.getNoticeStr(),
                                                        loginParser.getNoticeShowTimeout());
                                            }
                                        }
                                    }
                                    method = nextMethod;
                                    break;
                                }

                                // On success the heartbeat remembers the working host, caches a
                                // network reply and sends each listener any notice or image
                                // updates plus onToken.
                                case "1-1-3": {
                                    //心跳包
                                    actCls.setLoginOK(loginParser.parse(resultStr, method));
                                    actCls.setLoginSerErr(loginParser.isLoginSerErr());
                                    MLog.d(TAG,
                                            "BuildConfig.METHOD_HEART result " + actCls.isLoginOK());
                                    if (actCls.isLoginOK()) {
                                        if (actCls.hostUtil.getApiHostsNoDataApi()) {
                                            actCls.hostUtil.setHostForCurApi(curApiHost);
                                            actCls.appAdapter.saveStr(
                                                    context.getString(R.string.cache_spec_api_hosts),
                                                    curApiHost);
                                        }
                                        if (!TextUtils.isEmpty(resultStr) && !useOldData) {
                                            Utils.saveFileContentForPath(oldSerReqHeartPath, resultStr);
                                        }
                                        OnActListener actListener;
                                        for (int i = 0; i < actCls.actListenerNum; i++) {
                                            actListener = actCls.actListeners.get(i);
                                            if (actListener != null) {
                                                if (loginParser.isNoticeHaveUpdate()) {
                                                    actListener.onInfo(loginParser.getNoticeStr(),
                                                            loginParser.getNoticeShowTimeout());
                                                }
                                                if (loginParser.isImgHaveUpdate()) {
                                                    actListener.onImg(
                                                            actCls.appAdapter.getSysImgUrls(context));
                                                }
                                                actListener.onToken();
                                            }
                                        }
                                    }
                                    // A re-login request or a failed heartbeat switches to a
                                    // network-only login and skips the rest of the block, so the
                                    // feedback-and-exit path below is not reached from a
                                    // heartbeat.
                                    if (loginParser.isNeedReLogin() || !actCls.isLoginOK()) {
                                        MLog.d(TAG, "stop heart, login again");
                                        method = "1-1-2";
                                        useOldData = false;
                                        loginDone = false;
                                        break parseResult;
                                    }
                                    // After a good heartbeat the data host is synced to the API
                                    // host and the thread sleeps for the parser's heartbeat delay.
                                    // Replay is then off, so only the first login and heartbeat of
                                    // a run can come from the cache files.
                                    actCls.hostUtil.syncApiAndDataHost(actCls.hostUtil.getCurApiHost());
                                    MLog.d(TAG, "next heart sleep " + loginParser.getNextHeartDelay());
                                    Thread.sleep(loginParser.getNextHeartDelay());
                                    useOldData = false;
                                    loginDone = false;
                                    break;
                                }

                                // A single-shot exchange parsed by Parser119. Each listener gets
                                // onAct with the MAC in place of the user ID; failed attempts
                                // append the request log to login_log_name.log, and image and
                                // notice updates are delivered once because their flags are
                                // cleared before use.
                                case "1-1-9": {
                                    parser119 = new Parser119(context);
                                    actCls.setLoginOK(parser119.parse(resultStr));
                                    actCls.setLoginSerErr(parser119.isLoginSerErr());
                                    for (int i = 0; i < actCls.actListenerNum; i++) {
                                        OnActListener actListener = actCls.actListeners.get(i);
                                        String msgStr = parser119.getMsgStr();
                                        // When the parser gives no message and the raw reply
                                        // contains the err_503 resource text, the message shown is
                                        // "503".
                                        if (TextUtils.isEmpty(msgStr) && resultStr.contains(context.getResources().getString(R.string.err_503))) {
                                            msgStr = "503";
                                        }
                                        actListener.onAct(actCls.isLoginOK(),
                                                context.getString(R.string.no_act_tips,
                                                        "",
                                                        actCls.usrInfo.getUsrMAC(),
                                                        parser119.getCode(),
                                                        msgStr,
                                                        actCls.usrInfo.getUsrMAC(),
                                                        Dev.Ins().getHardware()
                                                ));
                                        if (!actCls.isLoginOK()) {
                                            FileLog fileLog1 = new FileLog(
                                                    context,
                                                    "login_log_name.log", 0);
                                            fileLog1.writeLog(logStr);
                                            fileLog1.release();
                                        }
                                        if (parser119.needUpdateImgUrl()) {
                                            MLog.d(TAG, "img have update");
                                            parser119.setNeedUpdateImgUrl(false);
                                            actListener.onImg(parser119.getImgUrls());
                                        }
                                        if (parser119.needUpdateNotice()) {
                                            MLog.d(TAG, "notice have update");
                                            parser119.setNeedUpdateNotice(false);
                                            actListener.onInfo(parser119.getNoticeStr(),
                                                    parser119.getNoticeTime());
                                        }
                                    }
                                    // Cancels and clears this task's Future and resets loginOK
                                    // through stopInitTask(true).
                                    actCls.stopInitTask(true);
                                    loginDone = false;
                                    break;
                                }

                                default:
                                    loginDone = false;
                                    break;
                            }
                            // Any parsed round that ends without login starts a log upload, tells
                            // listeners it has started, deletes both cache files so the next run
                            // goes to the network, and ends the task.
                            if (!actCls.isLoginOK()) {
                                actCls.feedBackLog(context);
                                String tips1 = context.getString(R.string.feedback_start_tips);
                                OnActListener actListener1;
                                for (int i = 0; i < actCls.actListenerNum; i++) {
                                    actListener1 = actCls.actListeners.get(i);
                                    if (actListener1 != null) {
                                        actListener1.onFeedBackLogNotify(tips1);
                                    }
                                }
                                Utils.deleteFilePath(oldSerReqLoginPath);
                                Utils.deleteFilePath(oldSerReqHeartPath);
                                actCls.stopInitTask(true);
                                return;
                            }
                            // Update packages reported by the login parser are checked on every
                            // parsed round; downloadUpdate ignores packages whose download is
                            // still active, so repeated heartbeats do not start duplicate
                            // downloads.
                            List<UpdateApp> updateApps = loginParser.getUpdateApps();
                            int updateNumVal = updateApps == null ? 0 : updateApps.size();
                            UpdateApp updateApp;
                            for (int j = 0; j < updateNumVal; j++) {
                                updateApp = updateApps.get(j);
                                actCls.downloadUpdate(context, updateApp);
                            }
                        }
                        // Ends the run once release has cleared running.
                        if (!running) {
                            Thread.sleep(1);
                            return;
                        }
                        // Leaves the inner retry loop so the outer loop starts the next round with
                        // the method chosen above.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Tracks started activities for the whole application to tell foreground from background.
     * Going from 0 to 1 started activity registers the connectivity receiver, and going from 1 to
     * 0 unregisters it and calls onStop.
     */
    public static class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        public ActCls actCls;
        public WeakReference<Activity> activityRef;
        public boolean appInited;
        /**
         * Raised on each start and lowered only on stops of activities that are in the list.
         */
        public AtomicInteger startedCount;
        /**
         * Holds the activities seen by this listener; stops from activities that are not in it are
         * ignored, so they cannot pull the count down.
         */
        public CopyOnWriteArrayList<Activity> activities;

        public ActivityLifecycleListener(ActCls actCls) {
            this.actCls = actCls;
            appInited = false;
            activityRef = null;
            startedCount = new AtomicInteger(0);
            activities = new CopyOnWriteArrayList<>();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            MLog.d(TAG, "onActivityCreated " + activity);
            if (activityRef != null) {
                activityRef = new WeakReference<>(activity);
            }
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            MLog.d(TAG, "onActivityDestroyed " + activity);
            // Removes the activity only when it is present, so a destroy for an unseen activity
            // changes nothing.
            if (activities.indexOf(activity) >= 0) {
                activities.remove(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MLog.d(TAG, "onActivityPaused");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MLog.d(TAG, "onActivityResumed");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            MLog.d(TAG, "onActivitySaveInstanceState");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            MLog.d(TAG, "onActivityStarted " + activity);
            // Adds activities that started without a create callback seen here, so their later
            // stop is still counted.
            if (activities.indexOf(activity) < 0) {
                activities.add(activity);
            }
            // Only the first start after a background state registers the receiver. The first one
            // also removes app_inited, so the next InitTask clears the cached notices and images.
            if (startedCount.get() <= 0) {
                MLog.d(TAG, "onActivityStarted is foreground");
                if (!appInited) {
                    if (actCls.appAdapter != null) {
                        actCls.appAdapter.remove(activity.getString(R.string.app_inited));
                    }
                    appInited = true;
                }
                if (actCls != null) {
                    actCls.regReceiver(activity.getApplicationContext());
                }
            }
            startedCount.incrementAndGet();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MLog.d(TAG, "onActivityStopped " + activity);
            // Ignoring unknown activities keeps startedCount from dropping below the real number
            // of started activities.
            if (activities.indexOf(activity) < 0) {
                MLog.d(TAG, "onActivityStopped activity err");
                return;
            }
            // Only the stop that takes the count to zero continues to the background handling.
            if (startedCount.decrementAndGet() > 0) {
                return;
            }
            MLog.d(TAG, "onActivityStopped is background");
            try {
                actCls.unRegReceiver(activity.getApplicationContext());
            } catch (Exception e) {
            }
            if (actCls != null) {
                // Stops the feedback, init, pay and speed tasks and clears loginOK once the app
                // has no started activity.
                actCls.onStop();
            }
        }
    }

    /**
     * On each connectivity broadcast with a usable network it refreshes public IP data and, unless
     * the server reported an error, asks for an init task. startInitTask(context) keeps an init
     * task that is already running.
     */
    public static class NetChangeReceiver extends BroadcastReceiver {
        public ActCls actCls;

        public NetChangeReceiver(ActCls actCls) {
            this.actCls = actCls;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A listener whose instance reference is null does nothing.
            if (actCls == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (Utils.isNetAvailable(context)) {
                    actCls.startHandlePubIPTask(context);
                    if (!actCls.isLoginSerErr()) {
                        actCls.startInitTask(context);
                    }
                }
            }
        }
    }

    /**
     * Sends one "1-1-6" card payment request with the user credentials, card serial and card
     * password to the current API host, then reports success or failure to every action listener
     * through onPay.
     */
    public static class PayTask implements Runnable {
        public Context context;
        public ActCls actCls;
        public String cardSn;
        public String cardPwd;

        /**
         * Holds the card serial and password until release clears them, which happens in run's
         * finally or through stopPay.
         */
        public PayTask(ActCls actCls, Context context, String cardSn, String cardPwd) {
            this.context = context;
            this.cardSn = cardSn;
            this.cardPwd = cardPwd;
            this.actCls = actCls;
        }

        public void release() {
            context = null;
            actCls = null;
            cardPwd = null;
            cardSn = null;
        }

        @Override
        public void run() {
            try {
                REGCls regCls = new REGCls();
                Params params = new Params();
                params.setClient_id(actCls.usrInfo.getUsrID());
                params.setPassword(actCls.usrInfo.getUsrPS());
                params.setSn(actCls.usrInfo.getUsrSN());
                params.setToken(actCls.usrInfo.getUsrTOKEN());
                params.setCard_sn(cardSn);
                params.setCard_pwd(cardPwd);
                params.setDevice_id(actCls.usrInfo.getUsrMAC());
                params.setHardware(Dev.Ins().getHardware());
                params.setVersion(Dev.Ins().getVerCode());
                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(actCls.dev.getAppID());
                system.setVersion("V1");

                regCls.setMethod("1-1-6");
                regCls.setSystem(system);
                regCls.setParams(params);

                String[] sign = CYUtil.genS("1-1-6");
                regCls.getSystem().setTime(sign[1]);
                regCls.getSystem().setSign(sign[0]);
                // genJsonStr serializes "1-1-6" at Gson version 1.4 for ordinary device types.
                String regJson = actCls.genJsonStr("1-1-6", regCls);
                MLog.d(TAG, String.format("PayTask regJson -> %s", regJson));
                String valStr = "";
                String url = actCls.hostUtil.getCurApiHost();
                int connectNum = 0;
                // An empty reply is retried; connectNum reaches 3 after three calls and the fourth
                // call breaks the loop, so there are at most four requests and fewer when a reply
                // arrives.
                while (TextUtils.isEmpty(valStr)) {
                    valStr = OKHttpUtils.getIns().getJsonUrlStr(url, regJson);
                    if (connectNum >= 3) {//失败重试次数
                        break;
                    }
                    ++connectNum;
                }
                MLog.d(TAG, String.format("PayTask valStr -> %s", valStr));
                OnActListener actListener;
                PayParser parser = new PayParser();
                boolean success = true;
                parser.parse(valStr);
                String tips = context.getString(R.string.pay_success);
                // Success requires the parsed message to match the localized pay_success text
                // exactly. On failure the tips carry URL, request JSON and raw reply so the
                // listener can show them.
                if (TextUtils.isEmpty(parser.getMsg()) || !parser.getMsg().equals(tips)) {
                    tips = String.format("%s\n%s\n%s", url, regJson, valStr);
                    success = false;
                }
                for (int i = 0; i < actCls.actListenerNum; i++) {
                    actListener = actCls.actListeners.get(i);
                    if (actListener != null) {
                        actListener.onPay(success, tips);
                    }
                }
                parser.release();
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Pings the bare host name behind a URL, keeps the full output as the helper's queue text and
     * stores the packet-loss percentage as its loss number.
     */
    public static class PingHostTask implements Runnable {
        public PingHelper pingHelper;

        public PingHostTask(ActCls actCls, PingHelper helper) {
            this.pingHelper = helper;
        }

        @Override
        public void run() {
            String host = "";
            StringBuilder stringBuffer = new StringBuilder();
            String pingCmd;
            Process process = null;
            BufferedReader bufReader = null;
            List<String> queue;
            try {
                host = pingHelper.getHost();
                int offset = 0;
                if (host.startsWith("http://")) {
                    offset = 7;
                } else if (host.startsWith("https://")) {
                    offset = 8;
                }
                final char[] chars = host.toCharArray();
                int len = chars.length;
                char val;
                for (int i = offset; i < len; i++) {
                    val = chars[i];
                    if (val == ':' || val == '/') {
                        break;
                    }
                    stringBuffer.append(val);
                }
                host = stringBuffer.toString().trim();
                MLog.d(TAG, "PingHostTask " + host);
                // An empty host returns early; the finally block stores "ping null" as the queue
                // and leaves the loss number unset.
                if (TextUtils.isEmpty(host)) {
                    host = "ping null";
                    return;
                }
                // The command name comes from the rendara.ping.cmd system property and defaults to
                // "ping", with -c 4 for four echo requests. Runtime.exec(String) splits on
                // whitespace, so the surrounding newlines do not become arguments.
                pingCmd = String.format("\n%s -c 4 %s\n", System.getProperty("rendara.ping.cmd", "ping"), host);
                // 执行Ping命令
                process = Runtime.getRuntime().exec(pingCmd);
                // Waits for the process to end before reading its output, so the thread stays busy
                // for the whole ping.
                process.waitFor();
                bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                stringBuffer.setLength(0);
                stringBuffer.append("\n");
                stringBuffer.append(pingCmd);
                String line;
                queue = new ArrayList<>();
                while ((line = bufReader.readLine()) != null) {
                    MLog.d(TAG, "PingHostTask result: " + line);
                    stringBuffer.append("\t").append(line).append("\n");
                    queue.add(line);
                }
                // host is reused to hold the whole transcript, which the finally block stores as
                // the helper's queue.
                host = stringBuffer.toString();
                if (TextUtils.isEmpty(host)) {
                    host = "ping null";
                }
                String pkgLine;
                stringBuffer.setLength(0);
                // Scans from the last line for "packet loss", splits on commas, and keeps digits
                // until '%' or '.'. For example, "4 packets transmitted, 3 received, 25% packet
                // loss" gives "25", and "0.5% packet loss" gives "0".
                for (int i = queue.size() - 1; i >= 0; i--) {
                    pkgLine = queue.get(i);
                    if (!TextUtils.isEmpty(pkgLine) && pkgLine.contains("packet loss")) {
                        String[] blocks = pkgLine.split(",");
                        char[] blockChars;
                        for (String block : blocks) {
                            if (block.contains("packet loss")) {
                                blockChars = block.toCharArray();
                                for (char one : blockChars) {
                                    if (one == '%' || one == '.') {
                                        break;
                                    } else if (one >= '0' && one <= '9') {
                                        stringBuffer.append(one);
                                    }
                                }
                            }
                        }
                    }
                }
                int num;
                // No digits or a parse error give 100, the same as total loss; InitTask's login
                // branch relies on this value.
                if (stringBuffer.length() > 0) {
                    try {
                        num = Integer.parseInt(stringBuffer.toString());
                    } catch (Exception e2) {
                        num = 100;
                    }
                } else {
                    num = 100;
                }
                pingHelper.setLossPkgNum(num);
                MLog.d(TAG, "lossPkgNum = " + num);

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    try {
                        process.destroy();
                    } catch (Exception e) {
                    }
                }
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (Exception e) {
                    }
                }
                // The transcript and running=false are written on every exit path, so InitTask
                // sees the final state even after an error.
                if (pingHelper != null) {
                    try {
                        pingHelper.setQueue(host);
                    } catch (Exception e) {
                    }
                    pingHelper.setRunning(false);
                }
                pingHelper = null;
            }
        }
    }

    /**
     * Fetches public address data from Utils.getPubIPInfo, using element 1 as the IP and element 0
     * as the address text. Each value is saved under uip or uaddr only when its usrInfo check
     * passes, then every action listener gets onPubIpAddOver. InitTask writes these values into
     * its request log.
     */
    public static class PubIpTask implements Runnable {
        public ActCls actCls;
        public Context context;

        public PubIpTask(ActCls actCls, Context context) {
            this.actCls = actCls;
            this.context = context;
        }

        public void release() {
            actCls = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                String data[] = Utils.getPubIPInfo();
                UsrInfo usrInfo = UsrInfo.Ins();
                usrInfo.setIpStr(data[1]);
                usrInfo.setAddStr(data[0]);
                AppAdapter appAdapter = AppAdapter.getInstance();
                if (usrInfo.ipIsOK()) {
                    String ipKey = context.getString(R.string.uip);
                    appAdapter.saveStr(ipKey, usrInfo.getIpStr());
                }
                if (usrInfo.addrIsOK()) {
                    String addKey = context.getString(R.string.uaddr);
                    appAdapter.saveStr(addKey, usrInfo.getAddStr());
                }
                int i = 0;
                for (; i < actCls.actListenerNum; i++) {
                    OnActListener actListener = actCls.actListeners.get(i);
                    actListener.onPubIpAddOver();
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Samples total received bytes every 1.5 s and sends each speed listener a rate string, in
     * KB/S below 1000 KB/s and in MB/S with up to two decimals above that.
     */
    public static class SpeedTask implements Runnable {
        public ActCls actCls;
        public boolean running;

        public SpeedTask(ActCls actCls) {
            this.actCls = actCls;
        }

        public void release() {
            actCls = null;
            running = false;
        }

        @Override
        public void run() {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                long lastRxBytes = 0, currentRxBytes, lastTime = 0, currentTime;
                int i;
                running = true;
                while (running) {
                    currentRxBytes = TrafficStats.getTotalRxBytes();
                    currentTime = System.currentTimeMillis();
                    if (currentTime - lastTime != 0) {
                        stringBuilder.setLength(0);
                        // Integer division by elapsed milliseconds happens before the scaling. For
                        // example, 3,072,000 bytes in 1500 ms gives 2048 bytes/ms and 2000 KB/s,
                        // which is shown as "1.95MB/S"; 999 bytes in 1000 ms gives 0KB/S.
                        long speedKbVal = (currentRxBytes - lastRxBytes) /
                                (currentTime - lastTime) * 1000 / 1024;
                        if (speedKbVal < 1000) {
                            stringBuilder.append(speedKbVal).append("KB/S");
                        } else {
                            DecimalFormat decimalFormat = new DecimalFormat("#.##");
                            stringBuilder
                                    .append(decimalFormat.format(speedKbVal / (double) 1024))
                                    .append("MB/S");
                        }
                    }
                    // 每轮都通知当前速度
                    OnSpeedListener speedListener;
                    for (i = 0; i < actCls.speedListenerNum; i++) {
                        speedListener = actCls.speedListeners.get(i);
                        if (speedListener != null) {
                            speedListener.onSpeed(stringBuilder.toString());
                        }
                    }
                    lastRxBytes = currentRxBytes;
                    lastTime = currentTime;
                    // An interrupt during this sleep, caused by stopUpdateSpeed or a pool
                    // shutdown, ends the loop through the catch block.
                    Thread.sleep(1500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Downloads one update package to the app root path and tells action listeners about it
     * through onUpdate only after the saved file's versionCode reaches the expected version. Each
     * pass first checks an existing file and otherwise downloads again; a shared counter limits
     * the passes.
     */
    public static class DownloadUpdateTask implements Runnable {
        public UpdateApp app;
        public ActCls actCls;
        public Context context;
        public boolean active;

        public DownloadUpdateTask(UpdateApp app, Context context, ActCls actCls) {
            this.app = app;
            this.context = context;
            this.actCls = actCls;
            active = true;
        }

        public void release() {
            context = null;
            active = false;
            app = null;
            actCls = null;
        }

        @Override
        public void run() {
            try {
                MLog.d(TAG, String.format("DownloadUpdateTask %s", app));
                String url = app.getUrl();
                if (TextUtils.isEmpty(url)) {
                    MLog.e(TAG, "downloadUrl null");
                    return;
                }
                if (!url.startsWith("http")) {
                    String host = HostUtil.Ins().getCurDataHost();
                    if (url.startsWith("/")) {
                        url = String.format("%s%s", host, url);
                    } else {
                        url = String.format("%s/%s", host, url);
                    }
                }
                MLog.d(TAG, String.format("DownloadUpdateTask url %s", url));
                // The file name is the last path segment with its leading slash and without
                // whitespace, so ".../my app.apk" becomes "/myapp.apk".
                String fileName = url.substring(url.lastIndexOf("/"))
                        .replaceAll("\\s", "");
                String path = String.format("%s%s%s",
                        Utils.getRootPath(context), File.separator, fileName);
                File file = new File(path);
                InputStream is = null;
                FileOutputStream fos = null;
                ResponseBody b = null;
                int retry = 0;
                // 下载后在下一轮校验文件版本, 校验通过才通知更新
                while (true) {
                    try {
                        if (file.exists()) {
                            MLog.d(TAG, "DownloadUpdateTask verify " + file.getAbsolutePath());
                            PackageInfo packageInfo = Utils.getDiskApkPackageInfo(context, path);
                            int diskVersion = packageInfo == null ? 0 : packageInfo.versionCode;
                            MLog.d(TAG, "DownloadUpdateTask verify diskVersion=" + diskVersion
                                    + " updateAppVer=" + app.getVersion());
                            // A file that cannot be read as a package counts as version 0 and is
                            // deleted and downloaded again, as is one older than the expected
                            // version.
                            if (packageInfo != null && diskVersion >= app.getVersion()) {
                                OnActListener actListener;
                                for (int i = 0; i < actCls.actListenerNum; i++) {
                                    actListener = actCls.actListeners.get(i);
                                    if (actListener != null) {
                                        actListener.onUpdate(file, app.getTips());
                                    }
                                }
                                return;
                            }
                            file.delete();
                        }
                        byte bs[] = new byte[512000];
                        int len;
                        // The short-circuit means retry rises only on null bodies, giving up to
                        // four requests; a body that is still null makes byteStream throw, and the
                        // catch logs it.
                        do {
                            b = OKHttpUtils.getIns()
                                    .getUrlResponse(url)
                                    .body();
                        } while (b == null && retry++ < 3);
                        is = b.byteStream();
                        fos = new FileOutputStream(file);
                        while ((len = is.read(bs)) > 0) {
                            fos.write(bs, 0, len);
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MLog.e(TAG, "DownloadUpdateTask download err:" + e.getMessage());
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (b != null) {
                                b.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                    MLog.d(TAG, "DownloadUpdateTask download over");
                    // retry is shared with the request loop, so there are at most four download
                    // passes and each later pass begins by checking the previous file. For
                    // example, with every body present, passes end with retry at 1, 2 and 3, and
                    // the fourth check returns.
                    if (retry++ >= 3) {
                        Thread.sleep(1);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release sets active to false, which lets downloadUpdate replace this package's
                // entry on its next call.
                release();
            }
        }
    }
}
