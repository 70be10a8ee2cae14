package app.launcher.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.calrelia.R;
import com.calrelia.datas.CityBean;
import com.calrelia.datas.MAPP;
import com.calrelia.db.DBMgr;
import com.calrelia.utils.AppMain;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rendara.cls.ActCls;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.melmeria.datas.MeanParser;

import app.models.AppEntry;
import app.models.GeoIpInfo;
import app.models.YouTubeData;
import app.ui.callbacks.OnAppsLoadedListener;
import app.search.SpeechManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * 异步任务采用静态内部类  显式传递外部类对象
 */
public class TaskManager extends ActCls {

    private static final String TAG = "b";

    public static TaskManager instance=null;

    public static String TAG() {
        return TAG;
    }
    public List<OnAppsLoadedListener> listeners = new CopyOnWriteArrayList<>();
    public static class ScanAppsTask implements Runnable {
        public int type;
        public int filterType;
        public TaskManager outer;

        public ScanAppsTask(TaskManager outer, final int type, final int filterType) {
            this.outer = outer;
            this.type = type;
            this.filterType = filterType;
        }

        @Override
        public void run() {
            MLog.d(TAG, String.format("ScanAllAppTask type=%d type1=%d", type, filterType));
            try {
                List<AppEntry> white = null;
                int whiteSize = 0;
                boolean filter = false;
                ArrayList<MAPP> apps = new ArrayList<MAPP>();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                PackageManager pm = AppMain.context.getPackageManager();
                ApplicationInfo ai = null;
                switch (type) {
                    case 0:
                        // 检测 filterType 是否对所有应用都进行过滤
                        if (filterType != 0) {
                            white = DBMgr.Ins().queryTypeApps(filterType);
                        }
                        whiteSize = (white == null ? 0 : white.size());
                        if (whiteSize > 0) filter = true;

                        List<ResolveInfo> info = pm.queryIntentActivities(intent, 0);
                        int size = info.size();
                        String packName = null;
                        MAPP tmpMeta = new MAPP();
                        for (int i = 0; i < size; i++) {
                            ResolveInfo rInfo = info.get(i);
                            packName = rInfo.activityInfo.packageName;
                            tmpMeta.packageName = packName;
                            if (apps.indexOf(tmpMeta) >= 0) continue; // 过滤重复

                            if(filter) {
                                if (white.indexOf(tmpMeta) >= 0) continue;
                                MAPP meta = new MAPP();
                                meta.appName = rInfo.loadLabel(pm).toString();
                                meta.appIcon = rInfo.loadIcon(pm);
                                meta.packageName = tmpMeta.packageName;
                                apps.add(meta);
                            }else{
                                MAPP meta = new MAPP();
                                meta.appName = rInfo.loadLabel(pm).toString();
                                meta.appIcon = rInfo.loadIcon(pm);
                                meta.packageName = tmpMeta.packageName;
                                apps.add(meta);
                            }
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        List<AppEntry> listTmp = DBMgr.Ins().queryTypeApps(type);
                        int size1 = listTmp.size();
                        String packageName = null;
                        for (int i = 0; i < size1; i++) {
                            AppEntry entry = listTmp.get(i);
                            packageName = entry.packageName;
                            try {
                                ai = pm.getPackageInfo(packageName, 0).applicationInfo;
                                MAPP meta = new MAPP();
                                meta.appName = ai.loadLabel(pm).toString();
                                meta.appIcon = ai.loadIcon(pm);
                                meta.packageName = packageName;
                                apps.add(meta);
                            } catch (Exception e) {
                            }
                        }
                        MAPP meta = new MAPP();
                        meta.appName = AppMain.getAppResources().getString(R.string.app_name_add);
                        meta.appIcon = AppMain.getAppResources().getDrawable(R.drawable.ic_app_add);
                        apps.add(meta);
                        break;
                }
                List<OnAppsLoadedListener> tmp = new ArrayList<>(this.outer.listeners);
                int len = tmp == null ? 0 : tmp.size();
                OnAppsLoadedListener listener = null;
                for (int i = 0; i < len; i++) {
                    listener = tmp.get(i);
                    if (listener != null)
                        listener.onAppsLoaded(new ArrayList<MAPP>(apps));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                this.outer = null;
            }
        }
    }

    public static class GeocodeTask implements Runnable {

        public Context context;
        public String query;
        public String location;
        public String parentCity;
        public Handler handler;
        public GeocodeTask(final TaskManager outer,final Context context
                , final Handler handler, final String query,
                           final String location, final String parentCity) {
            this.context = context;
            this.handler = handler;
            this.location = location;
            this.parentCity = parentCity;
            this.query = query;
        }

        @Override
        public void run() {
            final String query = this.query;
            Context context = this.context;
            app.units.Language lang = app.units.Language.ZH_HANT;
            app.units.Unit unit = app.units.Unit.METRIC;
            app.engine.TranslateHelper.Marker listener = new GeocodeListener(location, parentCity, handler);
            if (context != null) {
                if (lang == null) {
                    lang = app.units.Language.ZH_HANS;
                }
                if (unit == null) {
                    unit = app.units.Unit.METRIC;
                }
                if (TextUtils.isEmpty(query)) {
                    app.units.Language lang1 = lang == null ? app.units.Language.ZH_HANS : lang;
                    app.units.Unit unit1 = unit == null ? app.units.Unit.METRIC : unit;
                    app.weather.WeatherForecastRequest client = app.engine.TranslateHelper.getForecastRequest(context);
                    app.location.LocationHelper.locate(client.context, new app.weather.LocationForecastListener(client, listener, lang1, unit1, 7));
                } else {
                    app.engine.TranslateHelper.getForecastRequest(context).fetchForecast(query, lang, unit, 7, listener);
                }
            } else {
                new Throwable(" Context can not be null ");
            }
        }
    }

    /**
     * What GeocodeTask hands the forecast: the LOCATION and PARENT_CITY it sends with message 17,
     * and the handler that receives it.
     */
    public static class GeocodeListener implements app.engine.TranslateHelper.Marker {
        public final String location;
        public final String parentCity;
        public final Handler handler;

        public GeocodeListener(String location, String parentCity, Handler handler) {
            this.location = location;
            this.parentCity = parentCity;
            this.handler = handler;
        }
    }
    public static class NoticeTask implements Runnable {

        public Handler handler;

        public NoticeTask(final TaskManager outer, final Context context, final Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            String notice = "";
            String img = "";
            String u2 = System.getProperty("rendara.data.host", "http://www.notice-host.example") + "/static/ug2ydw78/2011/notice.json";
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
            Request.Builder builder = new Request.Builder();
            builder.url(u2);
            Request request = builder.build();
            Call call = mOkHttpClient.newCall(request);
            String responstr = "[]";
            try {
                responstr = call.execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            JsonParser parser = new JsonParser();
            JsonArray jsonArray = parser.parse(responstr).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject objSub = jsonArray.get(i).getAsJsonObject();
                JsonElement typeE = objSub.get("notice");
                notice = typeE.getAsString();
                typeE = objSub.get("img");
                img = typeE.getAsString();
            }
            Utils.sendMsg(handler, notice, 16);
            Utils.sendMsg(handler, img, 21);
        }
    }
    public static class InstallApkTask implements Runnable {

        public File file;

        public InstallApkTask(final TaskManager outer, final File file) {
            this.file = file;
        }

        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            Process process = null;
            BufferedReader successR = null;
            BufferedReader errorR = null;
            String command = "";
            try {
                //获取程序uid
                Binder.getCallingUid();
                command = String.format("pm install -i %s --user 0 -r %s", AppMain.context.getPackageName(), file.getAbsolutePath());
                process = Runtime.getRuntime().exec(command);
                successR = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorR = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while ((line = successR.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                while ((line = errorR.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                process.waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (successR != null) {
                        successR.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (errorR != null) {
                        errorR.close();
                    }
                } catch (Exception e) {
                }

                try {
                    if (process != null)
                        process.destroy();
                } catch (Exception e) {
                }
                //删除文件执行完之后
                Utils.deleteFile(file);
                file = null;
            }
        }
    }

    public static class PlaylistTask implements Runnable {
        public String url;
        public Handler handler;

        public PlaylistTask(final String url, final Handler handler) {
            this.url = url;
            this.handler = handler;
        }

        public void clear(){
            this.url = null;
            this.handler = null;
        }
        @Override
        public void run() {
            try {
                String targetM3u8Url = url;
                try {
                    String webResStr = "";
                    // 失败计数在两次请求之间共用
                    int count = 0;
                    do {
                        webResStr = OKHttpUtils.getIns().getUrlStr(targetM3u8Url);
                        if(!TextUtils.isEmpty(webResStr)) break;
                        count++;
                        if(count > 3) break;
                    }while (true);
                    if (TextUtils.isEmpty(webResStr)) return;
                    String blstr = "hlsManifestUrl";
                    String elstr = "m3u8";
                    webResStr = webResStr.substring(webResStr.indexOf(blstr), webResStr.indexOf(elstr) + elstr.length());
                    String playListStr = "";
                    int index1 = webResStr.indexOf("https");
                    webResStr = webResStr.substring(index1);
                    playListStr = webResStr.replaceAll("\\\\", "");
                    MLog.d(TAG, "playListStr = " + playListStr);
                    do {
                        webResStr = OKHttpUtils.getIns().getUrlStr(playListStr);
                        if(!TextUtils.isEmpty(webResStr)) break;
                        count++;
                        if(count > 3) break;
                    }while (true);
                    Utils.saveDataToSD(AppMain.context,"youtube.m3u8",webResStr);
                    String[] tmpArray = webResStr.split("\n");
                    int size = tmpArray == null ? 0 : tmpArray.length;
                    int index2 = 0;
                    int index3 = 0;
                    int found = 0;
                    String key = "#EXT-X-STREAM-INF";
                    ArrayList<String> resolutions = new ArrayList<String>(size);
                    ArrayList<String> urls = new ArrayList<String>(size);
                    String tmpStr = "RESOLUTION=";
                    String suffix = null; // 视频流后缀信息
                    String tmpVal = null; // 临时变量
                    int tmpLen1 = tmpStr.length(); // 获取KEY长度
                    String tmp720 = "720";
                    String matchUrl = null;
                    for (int i = 0; i < size; i++) {
                        tmpStr = tmpArray[i];
                        if (TextUtils.isEmpty(tmpStr)) {
                            found = 0;
                            suffix = null;
                            continue;
                        }
                        int tmpLen = tmpStr.length(); // 获取长度信息
                        if (tmpStr.startsWith(key)) {
                            // 检测 RESOLUTION=等信息
                            // 例如
                            /*
                            #EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=231000,CODECS="avc1.42001f,mp4a.40.5",RESOLUTION=256x144
                            *
                             * */
                            index3 = tmpStr.indexOf("RESOLUTION="); // 获取是否包含分辨率信息
                            if (index3 + tmpLen1 < tmpLen) {
                                // 不是最后一个
                                tmpVal = tmpStr.substring(index3 + tmpLen1); // 分辨率部分信息
                                index2 = tmpVal.indexOf(",");
                                if (index2 < tmpVal.length()) {
                                    suffix = tmpVal.substring(0, index2 < 0 ? tmpVal.length() : index2).trim();
                                }
                            }
                            found = 1;
                        } else if (found == 1) {
                            if (!TextUtils.isEmpty(suffix)) {
                                resolutions.add(suffix);
                                urls.add(tmpStr.trim());
                                if (suffix.endsWith(tmp720)) {
                                    matchUrl = tmpStr;
                                    break;
                                }
                                found = 0;
                                suffix = null;
                            }
                        }

                    }
                    MLog.d(TAG, resolutions.toString());
                    MLog.d(TAG, urls.toString());
                    if (TextUtils.isEmpty(matchUrl)) {
                        if (urls.size() > 0) {
                            matchUrl = urls.get(urls.size() - 1);
                        } else {
                            matchUrl = playListStr;
                        }
                    }
                    Utils.sendMsg(handler,matchUrl,49);
                    Thread.sleep(1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            finally {
                clear();
            }
        }
    }

    public static class HomePlayTask implements Runnable {
        public TaskManager owner;
        public Handler handler;
        public HomePlayTask(final TaskManager owner,final Handler handler) {
            this.handler = handler;
            this.owner = owner;
        }
        @Override
        public void run() {
            String defUri = null;
            String json = null;
            String playUrl = null;
            String key = "SP_HOME_PLAY_LIST";
            SPUtils spUtil = SPUtils.getInstance();
            long lastUpdate = spUtil.getLong("SP_HOME_PLAY_TIME", 0L);
            if (lastUpdate != 0L &&
                    (System.currentTimeMillis() - lastUpdate < 86400000L)) {
                json = spUtil.getString(key, "");
                if (!TextUtils.isEmpty(json)) {
                    playUrl = owner.pickPlayUrl(defUri, json, false);
                } else {
                    json = OKHttpUtils.getIns().getUrlStr(HostUtil.Ins().getCurDataHost() + "/static/ug2ydw78/2011/home_play.json");
                    playUrl = owner.pickPlayUrl(defUri, json, true);
                }
            } else {
                json = OKHttpUtils.getIns().getUrlStr(HostUtil.Ins().getCurDataHost() + "/static/ug2ydw78/2011/home_play.json");
                if (!TextUtils.isEmpty(json)) {
                    playUrl = owner.pickPlayUrl(defUri, json, true);
                }
            }
            Utils.sendMsg(handler,playUrl,49);
        }
    }

    public static class IpLocationTask implements Runnable {

        public Handler handler;
        public Context context;

        public IpLocationTask(final TaskManager owner,final Handler handler,final Context context) {
            this.handler = handler;
            this.context = context;
        }

        @Override
        public void run() {
            // 首先 通过 ip 标识获取 城市 经纬度
            String url = System.getProperty("weather.geoip.url", "https://ip.seeip.org/geoip");
            String result = OKHttpUtils.getIns().getUrlStr(url);
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                final GeoIpInfo geoInfo = gson.fromJson(result, GeoIpInfo.class);
                final ArrayList<String> strings = new ArrayList<String>();
                String query = geoInfo.city;
                if (TextUtils.isEmpty(query)) {
                    query = geoInfo.longitude + "," + geoInfo.latitude;
                }
                app.engine.TranslateHelper.lookupCity
                        (context, query, app.units.Range.WORLD, 10, app.units.Language.ZH_HANT, new app.engine.TranslateHelper.Callback() {
                            @Override
                            public void onSuccess(app.forecast.Forecast forecast) {
                                if (forecast.status == app.units.Status.OK) {
                                    String key = forecast.items.get(0).name;
                                    String cityName = forecast.items.get(0).detail;
                                    forecast.items.toString();
                                    Bundle bundle = new Bundle();
                                    strings.add(forecast.items.get(0).detail);
                                    strings.add(forecast.items.get(0).name);
                                    bundle.putDouble("lnt", geoInfo.longitude);
                                    bundle.putDouble("lat", geoInfo.latitude);
                                    bundle.putStringArrayList("strings", strings);
                                    Utils.sendMsg(handler,bundle,54);
                                }
                            }

                            @Override
                            public void onError(Throwable error) {

                            }
                        }
                );
            }
        }
    }

    public static class CityDbTask implements Runnable {
        public Context context;
        public Handler handler;
        public String cityName;

        public CityDbTask(final Context context, String cityName, Handler handler) {
            this.context = context;
            this.cityName = cityName;
            this.handler = handler;
        }

        @Override
        public void run() {
            List<CityBean> list = new ArrayList<CityBean>();
            DBMgr dbMgr = DBMgr.Ins();
            InputStream is = null;
            try {
                if (dbMgr.cityDBisEmpty()) {
                    // 主数据是空的 读取配置的城市信息数据库
                    dbMgr.delAllCity();
                    is = context.getAssets().open("json/city_db.json");
                    Gson gson = null;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.serializeNulls();
                    gson = gsonBuilder.create();
                    Type listType = new TypeToken<List<CityBean>>() {
                    }.getType();
                    list = gson.fromJson(new InputStreamReader(is), listType);
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        CityBean object = list.get(i);
                        dbMgr.insertCitys(object);
                    }
                }
                if (!TextUtils.isEmpty(cityName)) {
                    ArrayList<CityBean> beans = dbMgr.queryCityList(cityName);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("CITY_LIST", beans);
                    Utils.sendMsg(handler,bundle, 56);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static class DelayedFetchTask implements Runnable {

        public Fragment fragment;
        public TaskManager owner;
        public DelayedFetchTask(final TaskManager owner, final Fragment fragment) {
            this.owner = owner;
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (null == owner) return;
            try {
                String pkgName = AppMain.context.getPackageName();
                if (pkgName.endsWith("demo")) return;
                // 延时网络加载
                Thread.sleep(300000L);
                String res = "";
                int count = 0;
                do {
                    res = owner.getOthMethodVal("1-1-5");
                    count++;
                    if(!TextUtils.isEmpty(res)) break;
                    if(count > 3) break;
                }while (true);
                if (!TextUtils.isEmpty(res)) {
                    new AppUpdateChecker(fragment).updateSystemApps(res);
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    owner.cancelDelayedFetch(owner);
                }catch (Exception e){}
            }
        }
    }

    public static class SpeechPageTask implements Runnable {

        public Handler handler;
        public int what;
        public MeanParser parser;
        public SpeechPageTask(Handler handler, int what, MeanParser parser) {
            this.handler = handler;
            this.what = what;
            this.parser = parser;
        }

        public void clear(){
            this.handler = null;
            this.parser = null;
        }
        @Override
        public void run() {
            try {
                SpeechManager manager = SpeechManager.getInstance();
                ArrayList beans = (ArrayList) manager.queryTitles(parser.getQueryDBCon(),
                        parser.getPageIndex(), parser.getDbLimit(), parser.getTimestamp());
                MLog.d(TAG, "HandleSpeechResultPageTask " + parser);
                MLog.d(TAG, "HandleSpeechResultPageTask " + beans);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(AppMain.context.getString(R.string.list_data), beans);
                Utils.sendMsg(handler,bundle,what);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                clear();
            }
        }
    }
    public Future<?> scanFuture;
    public ScanAppsTask scanTask;
    public Future<?> delayedFuture;
    public DelayedFetchTask delayedTask;
    public Future<?> speechFuture;
    public Future<?> geoFuture;
    public IpLocationTask geoTask;
    public CityDbTask cityTask;
    public Future<?> cityFuture;
    public HomePlayTask homePlayTask;
    public Future<?> homePlayFuture;
    public PlaylistTask playlistTask;
    public Future<?> playlistFuture;

    public static TaskManager getInstance(){
        if(instance == null){
            synchronized (TaskManager.class){
                if(instance == null){
                    instance = new TaskManager();
                }
            }
        }
        return instance;

    }

    public void addAppListener(OnAppsLoadedListener listener) {
        if (null != listener) {
            if (null != listeners) {
                int index = listeners.indexOf(listener);
                if (index < 0) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void delAppListener(OnAppsLoadedListener listener) {
        if (null != listener) {
            if (null != listeners) {
                int index = listeners.indexOf(listener);
                if (index >= 0) {
                    listeners.remove(listener);
                }
            }
        }
    }

    @Override
    public void release(Context context) {
        super.release(context);
        instance = null;
    }

    public void loadNotice(Context context, Handler handler) {
        submitTask(new NoticeTask(this, context, handler));
    }

    /**
     * @param type  扫描类型
     * @param filterType 过滤类型
     */
    public void scanApps(int type, int filterType) {
        if (scanTask != null) {
            scanTask.outer = null;
            scanTask = null;
        }
        if (scanFuture != null) {
            scanFuture.cancel(true);
            scanFuture = null;
        }
        ScanAppsTask task = new ScanAppsTask(this, type, filterType);
        scanTask = task;
        scanFuture = submitTask(task);
    }

    // 清理延时任务的引用并取消其执行
    public static void cancelDelayedFetch(TaskManager outer) {
        if (null != outer.delayedTask) {
            outer.delayedTask.owner = null;
            outer.delayedTask.fragment = null;
            outer.delayedTask = null;
        }
        if (null != outer.delayedFuture) {
            outer.delayedFuture.cancel(true);
            outer.delayedFuture = null;
        }
    }

    public void loadSpeechPage(Handler handler, final int what, MeanParser parser) {
        Future<?> speechThread = this.speechFuture;
        if (speechThread != null) {
            speechThread.cancel(true);
            speechThread = null;
        }
        speechThread = submitTask(new SpeechPageTask(handler, what, parser));
        this.speechFuture = speechThread;
    }

    public void locateIp(final Handler handler, final Context context) {
        Future<?> geoThread = this.geoFuture;
        if (geoThread != null) {
            geoThread.cancel(true);
            geoThread = null;
        }
        IpLocationTask task = geoTask;
        if (task != null) {
            task.handler = null;
            task.context = null;
            task = null;
        }
        task = new IpLocationTask(this, handler, context);
        geoTask = task;
        geoThread = submitTask(task);
        geoFuture = geoThread;
    }

    public void loadHomePlay(final Handler handler) {
        Future<?> homePlayThread = homePlayFuture;
        if (null != homePlayThread) {
            homePlayThread.cancel(true);
            homePlayThread = null;
        }
        HomePlayTask task = homePlayTask;
        if (null != task) {
            task.handler = null;
            task.owner = null;
            task = null;
        }
        task = new HomePlayTask(this, handler);
        homePlayTask = task;
        homePlayThread = submitTask(task);
        homePlayFuture = homePlayThread;
    }

    public void loadCityDB(Context context, String cityName, Handler handler) {
        Future<?> cityThread = this.cityFuture;
        if (null != cityThread) {
            cityThread.cancel(true);
            cityThread = null;
        }
        CityDbTask task = this.cityTask;
        if (null != task) {
            task.context = null;
            task.cityName = null;
            task.handler = null;
            task = null;
        }
        task = new CityDbTask(context, cityName, handler);
        cityTask = task;
        cityThread = this.submitTask(task);
        cityFuture = cityThread;
    }

    public String pickPlayUrl(String defUri, String json, boolean save) {
        String playUrl = defUri;
        String key = "SP_HOME_PLAY_LIST";
        Gson gson = new Gson();
        SPUtils spUtil = SPUtils.getInstance();
        Type listType = new TypeToken<List<YouTubeData>>() {
        }.getType();
        List<YouTubeData> list = null;
        list = gson.fromJson(json, listType);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).isPlay.equals("0")) {
                continue;
            }
            if (list.get(i).isPlay.equals("1")) {
                playUrl = list.get(i).url;
                break;
            }
        }
        if (TextUtils.isEmpty(playUrl) && size > 0) {
            Random random = new Random();
            int index = random.nextInt(size);
            playUrl = list.get(index).url;
        }
        if (save) {
            spUtil.put(key, json);
            spUtil.put("SP_HOME_PLAY_TIME", System.currentTimeMillis());
            long lastUpdate = System.currentTimeMillis() / 1000;
        }
        return playUrl;
    }

}
