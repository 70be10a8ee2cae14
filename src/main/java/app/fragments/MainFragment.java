package app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.launcher.task.TaskManager;
import app.launcher.task.ImageLoader;
import app.ui.dialog.CardDialog;
import app.ui.dialog.CitySearchDialog;
import app.ui.callbacks.OnAppsLoadedListener;
import app.ui.misc.AppListDialog;
import app.ui.misc.BannerItem;
import app.ui.misc.GuideDialog;
import app.ui.misc.HeaderUrlLoader;
import app.ui.misc.NewsBannerPopup;
import app.search.SpeechManager;

import com.amap.api.location.AMapLocationClient;
import com.bumptech.glide.load.model.GlideUrl;
import com.blankj.utilcode.util.SPUtils;
import com.calrelia.R;
import com.calrelia.activities.MainActivity;
import com.calrelia.datas.CityBean;
import com.calrelia.datas.MAPP;
import com.calrelia.datas.MDailyBean;
import com.calrelia.utils.AppMain;
import com.calrelia.utils.MyImageTextViewNew;
import com.calrelia.views.LiveIjkVideoView;
import com.calrelia.views.WeatherView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MainFragment extends LazyFragment {
    /**
     * Set to the most recently created fragment in onCreate, so other classes can reach it
     * statically.
     */
    public static MainFragment instance;
    public ImageView voiceButton;
    public EditText searchInput;
    public AlertDialog alertDialog;
    /**
     * The seven shortcut views in a fixed order. refreshShortcuts walks them by index, and each
     * view's tag is the SPUtils key that holds its bound package name.
     */
    public MyImageTextViewNew[] shortcuts;
    public MyImageTextViewNew shortcut1, shortcut2, shortcut3, shortcut4, shortcut5, shortcut6, shortcut7;
    public View rootView;
    public PackageManager packageManager;
    /**
     * Begun afresh on each onCreateView call. ShortcutClickListener only tests it for null, as a
     * sign that the views have been built.
     */
    public FragmentTransaction transaction;
    public ShortcutClickListener clickListener;
    public ShortcutLongClickListener longClickListener;
    public ShortcutFocusListener focusListener;
    public FragmentManager fragmentManager;
    public XBanner banner;
    public FrameLayout bannerLayer, videoLayer;
    public LiveIjkVideoView videoView;
    public WeatherView weatherView;
    public NetworkReceiver networkReceiver;
    public CompletionListener completionListener;
    public PreparedListener preparedListener;
    public InfoListener infoListener;
    /**
     * Cleared by onResume once TaskManager reports a successful login.
     */
    public boolean firstLaunch = true;
    public TaskManager appManager;
    public ActListener actListener;
    /**
     * Created once in onCreateView on the main thread, so its messages are handled there.
     * onLazyDestroy empties its queue and nulls it.
     */
    public MessageHandler handler;
    /**
     * The login error dialog built for message 3. A new error replaces it, and it is set back to
     * null when it is dismissed.
     */
    public Dialog dialog;
    /**
     * The last clicked shortcut or video slot. onResume gives it focus again while the fragment is
     * visible.
     */
    public View focusView;
    public ImageView loadingImage;
    public TextView noticeHeader, noticeContent;
    public AMapLocationClient locationClient = null;

    /**
     * The open app picker for an unbound shortcut. AppListener feeds it the app list while it is
     * non-null, and message 48 drops the reference after it closes.
     */
    public AppListDialog chooserDialog;
    public AppListener appListener;
    /**
     * Holds the city search dialog from the last click on the weather panel.
     */
    public CitySearchDialog dialogHelper;
    /**
     * Found in the activity's layout rather than in rootView, and may be null, which updateUserId
     * checks.
     */
    public TextView userIdView;
    public GuideDialog guideDialog;

    /**
     * Shows the logged-in user ID as "ID : " followed by the ID. An empty ID leaves the view's
     * existing text. It runs when the views are first built and again for each login result
     * (message 3).
     */
    private void updateUserId() {
        if (userIdView == null) {
            return;
        }
        String usrID = UsrInfo.Ins().getUsrID();
        if (!TextUtils.isEmpty(usrID)) {
            userIdView.setText("ID : " + usrID);
        }
    }

    /**
     * Builds the listener objects before any view exists, so onCreateView can attach them. Each
     * one keeps this fragment in its public field until onLazyDestroy clears some of them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d("MainFragment.class", "onCreate");
        instance = this;
        appManager = TaskManager.getInstance();
        clickListener = new ShortcutClickListener(this);
        longClickListener = new ShortcutLongClickListener(this);
        focusListener = new ShortcutFocusListener(this);
        appListener = new AppListener(this);
        completionListener = new CompletionListener(this);
        infoListener = new InfoListener(this);
        preparedListener = new PreparedListener(this);
    }

    /**
     * The view tree is inflated and wired only while rootView is null, so a later call returns the
     * same cached views with their banner, player and listeners already in place. The search,
     * voice, editor and weather handlers and the first-run guide check sit outside that block and
     * run on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d("MainFragment.class", "onCreateView");
        // Looked up once and kept for the fragment's lifetime.
        if (fragmentManager == null)
            fragmentManager = getActivity().getSupportFragmentManager();
        // A new transaction is begun on each call. Only its presence is checked later.
        transaction = fragmentManager.beginTransaction();
        if (actListener == null) {
            actListener = new ActListener(this);
        }
        if (handler == null) {
            handler = new MessageHandler(this);
        }
        // Runs only on the first call, because rootView is not reset anywhere in this class.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_top_new, container, false);
            // The user ID view is taken from MainActivity's own layout, so this cast requires the
            // host activity to be a MainActivity.
            userIdView = ((MainActivity) getActivity()).findViewById(R.id.user_id_view);
            bannerLayer = rootView.findViewById(R.id.banner_layer);
            videoLayer = rootView.findViewById(R.id.video_layer);
            banner = rootView.findViewById(R.id.xBanner);
            networkReceiver = new NetworkReceiver(this);
            // BannerLoader binds each page's image when XBanner asks for it. The page models
            // themselves arrive later, through actListener.onImg.
            banner.loadImage(new BannerLoader(this));
            bannerLayer.setOnClickListener(clickListener);
            shortcut1 = rootView.findViewById(R.id.shortcut1);
            shortcut2 = rootView.findViewById(R.id.shortcut2);
            shortcut3 = rootView.findViewById(R.id.shortcut3);
            shortcut4 = rootView.findViewById(R.id.shortcut4);
            shortcut5 = rootView.findViewById(R.id.shortcut5);
            shortcut6 = rootView.findViewById(R.id.shortcut6);
            shortcut7 = rootView.findViewById(R.id.shortcut7);
            voiceButton = rootView.findViewById(R.id.voiceButton);
            searchInput = rootView.findViewById(R.id.searchInput);
            loadingImage = rootView.findViewById(R.id.loading_image);
            noticeHeader = rootView.findViewById(R.id.notice_header);
            noticeContent = rootView.findViewById(R.id.notice_content);
            weatherView = rootView.findViewById(R.id.weather_view);
            videoView = rootView.findViewById(R.id.video_view);
            // The three player callbacks turn playback events into handler messages: info events
            // drive the loading spinner, completion requests the next video, and prepared shows
            // the video layer.
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnPreparedListener(preparedListener);
            // Any playback error falls back to the banner slot and restarts its rotation, the same
            // switch message 53 makes in mode 3. Returning true reports the error as handled.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    videoView.stopPlay();
                    videoLayer.setVisibility(View.GONE);
                    bannerLayer.setVisibility(View.VISIBLE);
                    banner.startAutoPlay();
                    return true;
                }
            });
            AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
            shortcuts = new MyImageTextViewNew[]{
                    shortcut1, shortcut2, shortcut3, shortcut4, shortcut5, shortcut6, shortcut7
            };
            if (shortcuts != null) {
                // The three listeners are shared by all seven views and tell them apart by view
                // id.
                for (int i = 0; i < shortcuts.length; i++) {
                    shortcuts[i].setOnFocusChangeListener(focusListener);
                    shortcuts[i].setOnClickListener(clickListener);
                    shortcuts[i].setOnLongClickListener(longClickListener);
                }
            }
            // The video slot also uses the shortcut click listener, which maps its id to a fixed
            // package to launch.
            videoLayer.setOnClickListener(clickListener);
            // Long-pressing either the video slot or the banner slot opens the same popup, which
            // is given this fragment's handler.
            videoLayer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NewsBannerPopup banner = new NewsBannerPopup(handler);
                    banner.showAt(v);
                    return true;
                }
            });
            bannerLayer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NewsBannerPopup banner = new NewsBannerPopup(handler);
                    banner.showAt(v);
                    return true;
                }
            });
            appManager.loadNotice(getContext(), handler);
            // The last login's images, or the default banner while there are none.
            actListener.onImg(appManager.appAdapter.getSysImgUrls(getContext()));
            updateUserId();
        }
        // A tap shows the soft keyboard and makes the field focusable in touch mode before
        // requesting focus, so touch input can reach the field.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager systemService = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.showSoftInput(v, 0);
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any speech output is stopped before recognition starts. While the engine is not
                // initialized, the speech manager is asked to speak the not-ready string instead.
                if (SpeechManager.getInstance().isInitialized()) {
                    SpeechManager.getInstance().stopSpeaking();
                    SpeechManager.getInstance().startRecognition(getActivity());
                } else {
                    SpeechManager.getInstance().speak(getActivity().getString(R.string.speech_not_ready));
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action searches: the typed text goes out as the "query" extra of a
                // WEB_SEARCH intent. Returning false leaves the action unconsumed, so the editor's
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Intent intent = new Intent("android.intent.action.WEB_SEARCH");
                    intent.putExtra("query", v.getText().toString());
                    startActivity(intent);
                }
                return false;
            }
        });
        SharedPreferences appSharedPrefs = getActivity().getSharedPreferences(
                "FirstRun", Context.MODE_PRIVATE);
        // GuideFirst defaults to true, so the guide shows whenever the flag has not been stored.
        // This method only reads the flag.
        boolean isFirstRun = appSharedPrefs.getBoolean("GuideFirst", true);
        if (isFirstRun) {
            // A guide left over from an earlier onCreateView call is dismissed first, so two
            // guides never stack.
            if (guideDialog != null) {
                guideDialog.dismiss();
                guideDialog = null;
            }
            guideDialog = new GuideDialog(getActivity());
            // It must be requested before show().
            guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            guideDialog.show();
        }
        weatherView.setClick(new WeatherView.ClickCallback() {
            @Override
            public void onClick(WeatherView view) {
                // The city search dialog: a pick loads that city's weather and is remembered.
                dialogHelper = new CitySearchDialog(getActivity(), R.style.grid_dialog, handler);
                dialogHelper.show();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        MLog.d("MainFragment.class", "onViewCreated");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d("MainFragment.class", "onActivityCreated");
    }

    /**
     * Re-registers what onLazyStop removes: the login listener and the broadcast receiver. It also
     * redraws every shortcut, because a bound app may have been removed while the fragment was
     * paused, and it restores the earlier focus. After a login it re-applies the news/banner mode
     * through message 53. While no weather has been drawn, it starts a weather load from the saved
     * city or from locateIp.
     */
    @Override
    public void onResume() {
        super.onResume();
        MLog.d("MainFragment.class", "onResume");
        TaskManager.getInstance().addActListener(actListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        getActivity().registerReceiver(networkReceiver, filter);
        if (firstLaunch) {
            if (TaskManager.getInstance().isLoginOK()) {
                firstLaunch = false;
            }
        }
        // An empty tag makes refreshShortcuts run only its full pass over all seven shortcuts.
        refreshShortcuts("");
        if (!isHidden()) {
            if (focusView != null) {
                // Posted to the view, so focus is requested after the current resume work has
                // finished.
                focusView.post(new Runnable() {
                    @Override
                    public void run() {
                        focusView.requestFocus();
                    }
                });
            }
        }
        // Message 53 re-applies the saved news/banner mode on each resume after a login.
        if (TaskManager.getInstance().isLoginOK()) {
            Utils.sendMsg(handler, 53);
        }
        SPUtils instance = SPUtils.getInstance();
        // With no saved city choice (USER_CHOICE false), the location comes from locateIp. A saved
        // choice is rebuilt from CHOICE_CACHE. A missing cache reads as the empty string, for
        // which Gson returns null, and that case also falls back to locateIp.
        if (!weatherLoaded) {
            if (!instance.getBoolean("USER_CHOICE", false)) {
                appManager.locateIp(handler, getContext());
            } else {
                java.lang.reflect.Type type = new TypeToken<CityBean>() {
                }.getType();
                CityBean bean = new Gson().fromJson(instance.getString("CHOICE_CACHE"), type);
                if (bean != null) {
                    // loadWeather expects a two-entry list. Index 0 becomes LOCATION, and index 1
                    // becomes PARENT_CITY, the name that is also saved as cityName.
                    ArrayList<String> strings = new ArrayList<>();
                    strings.add(bean.g);
                    strings.add(bean.d);
                    loadWeather(bean.j, bean.i, strings);
                } else {
                    appManager.locateIp(handler, getContext());
                }
            }
        }
    }

    /**
     * Hiding drops the app listener, so a hidden fragment ignores app-list loads. Showing re-adds
     * it, calls MainActivity.selectRadioV(false, false), and clears CarouselAppsFragment's
     * pendingFocus when that fragment exists.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        MLog.d("MainFragment.class", "onHiddenChanged " + hidden);
        if (hidden) {
            TaskManager.getInstance().delAppListener(appListener);
        } else {
            ((MainActivity) getActivity()).selectRadioV(false, false);
            if (CarouselAppsFragment.instance != null) {
                CarouselAppsFragment.instance.pendingFocus = false;
            }
            TaskManager.getInstance().addAppListener(appListener);
        }
    }

    /**
     * Set by message 17 after the day list is handled, whether or not anything was drawn. While it
     * is false, onResume and ActListener.onToken each start a weather load.
     */
    public boolean weatherLoaded = false;

    /**
     * Uses the cached forecast when it can and otherwise calls requestWeather. The cache is used
     * only when the saved cityName equals strings.get(1), WEATHER_SP holds at least one entry, and
     * some entry's fxDate equals today's yyyy-MM-dd string; the list then goes out as message 17
     * with no request. For example, a matching name with cached days running from yesterday onward
     * still contains today, so the cache is reused. A different name, an empty cache, no entry for
     * today, or an exception inside the date check each end in requestWeather.
     */
    public void loadWeather(double lon, double lat, ArrayList<String> strings) {
        String city = strings.get(0);
        String name = strings.get(1);
        String cityName = SPUtils.getInstance().getString("cityName", "");
        if (!TextUtils.isEmpty(cityName)) {
            if (cityName.equals(strings.get(1))) {
                // getAll returns entries in no set order, so the list order is arbitrary. Both
                // this check and message 17 find days by fxDate rather than by position.
                Map<String, ?> map = SPUtils.getInstance("WEATHER_SP").getAll();
                List<MDailyBean> list = new ArrayList<>();
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    java.lang.reflect.Type type = new TypeToken<MDailyBean>() {
                    }.getType();
                    // Each stored value is cast to String and parsed as one day's forecast.
                    MDailyBean daily = new Gson().fromJson((String) entry.getValue(), type);
                    list.add(daily);
                }
                if (!list.isEmpty()) {
                    try {
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                        // The key date is today formatted as yyyy-MM-dd. The cache counts as fresh
                        // only if some cached fxDate equals that string.
                        String dateToday = fmt.format(System.currentTimeMillis());
                        boolean flag = false;
                        for (int i = 0; i < list.size(); i++) {
                            String today = list.get(i).fxDate;
                            if (dateToday.equals(today)) {
                                flag = true;
                            }
                        }
                        if (flag == false) {
                            requestWeather(lon, lat, strings);
                        } else {
                            Bundle msg = new Bundle();
                            // The list was built as an ArrayList, so this cast holds and message
                            // 17 can read it back as an ArrayList of MDailyBean.
                            msg.putSerializable("WEATHER_SP", (Serializable) list);
                            msg.putString("LOCATION", strings.get(0));
                            msg.putString("PARENT_CITY", strings.get(1));
                            Utils.sendMsg(handler, msg, 17);
                        }
                    } catch (Exception e) {
                        requestWeather(lon, lat, strings);
                    }
                } else {
                    requestWeather(lon, lat, strings);
                }
            } else {
                requestWeather(lon, lat, strings);
            }
        } else {
            requestWeather(lon, lat, strings);
        }
    }

    /**
     * Pauses the video and drops the app listener. The receiver and the login listener stay
     * registered until onLazyStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        MLog.d("MainFragment.class", "onPause");
        if (videoView != null) {
            videoView.pause();
        }
        appManager.delAppListener(appListener);
    }

    /**
     * Restarts the banner rotation that onLazyStop stops.
     */
    @Override
    public void onStart() {
        super.onStart();
        MLog.d("MainFragment.class", "onStart");
        if (banner != null) {
            banner.startAutoPlay();
        }
        Utils.sendMsg(handler, 14);
        // Attached here and removed in onPause, onLazyStop and onHiddenChanged(true).
        TaskManager.getInstance().addAppListener(appListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d("MainFragment.class", "onDetach");
    }

    /**
     * Every queued message is removed first, so delayed ones, such as the notice-hide timers, do
     * not run after teardown. The fragment fields of actListener and clickListener are cleared, so
     * their later callbacks return at their null checks. The player gets freeHeader before the
     * view reference is dropped.
     */
    @Override
    public void onLazyDestroy() {
        MLog.d("MainFragment.class", "execExDestroy");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (banner != null) {
            banner = null;
        }
        if (actListener != null) {
            actListener.fragment = null;
            actListener = null;
        }
        if (clickListener != null) {
            clickListener.fragment = null;
            clickListener = null;
        }
        if (networkReceiver != null) {
            networkReceiver.wifiManager = null;
            networkReceiver = null;
        }
        if (focusListener != null) {
            focusListener = null;
        }
        if (videoView != null) {
            IMediaPlayer mediaPlayer = videoView.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.freeHeader();
            }
            videoView = null;
        }
    }

    /**
     * Undoes the registrations made in onResume and onStart and stops the banner rotation.
     */
    @Override
    public void onLazyStop() {
        MLog.d("MainFragment.class", "execExStop");
        TaskManager.getInstance().delAppListener(appListener);
        // Pairs with the registerReceiver in onResume. The receiver field is still set here
        // because onLazyDestroy is the one that nulls it.
        getActivity().unregisterReceiver(networkReceiver);
        TaskManager.getInstance().delActListener(actListener);
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    /**
     * Turns player info events into spinner messages. Each event first drops any queued 49, the
     * message that stops the current video and starts a new URL.
     */
    public static class InfoListener implements IMediaPlayer.OnInfoListener {
        public MainFragment fragment;

        public InfoListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            if (fragment == null) {
                return false;
            }
            Utils.removeMsg(fragment.handler, 49);
            switch (what) {
                // Both pending spinner messages are removed before the new one is sent, so only
                // the latest state stays queued. If a start and then an end arrive before the
                // handler runs, only 50 remains and the spinner stays hidden.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Utils.removeMsg(fragment.handler, 50);
                    Utils.removeMsg(fragment.handler, 51);
                    Utils.sendMsg(fragment.handler, 51);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Utils.removeMsg(fragment.handler, 50);
                    Utils.removeMsg(fragment.handler, 51);
                    Utils.sendMsg(fragment.handler, 50);
                    break;
            }
            return false;
        }
    }

    public static class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public MainFragment fragment;

        public CompletionListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            MLog.d("MainFragment.class", "onCompletion");
            // Playback completion loads the video list again, which sends message 49 with a URL.
            if (fragment != null)
                TaskManager.getInstance().loadHomePlay(fragment.handler);
        }
    }

    /**
     * Once a stream is prepared, message 52 swaps the top slot from the banner to the video layer
     * and stops the banner rotation.
     */
    public static class PreparedListener implements IMediaPlayer.OnPreparedListener {
        public MainFragment fragment;

        public PreparedListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (fragment == null) {
                return;
            }
            Utils.sendMsg(fragment.handler, 52);
        }
    }

    /**
     * Receives connectivity, Wi-Fi signal and time broadcasts while registered, between onResume
     * and onLazyStop. The WifiManager comes from the application context when the receiver is
     * created, and the fragment passed to the constructor is not stored.
     */
    public static class NetworkReceiver extends BroadcastReceiver {
        public WifiManager wifiManager = (WifiManager) AppMain.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        public NetworkReceiver(MainFragment fragment) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MLog.d("MainFragment.class", "onReceive action= " + action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo ni = Utils.isNetAvailableWithInfo(context);
                if (ni != null) {
                    ni.getType();
                }
            } else if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // The BSSID is null when the device is not associated with an access point, so the
                // level is computed only while connected. calculateSignalLevel with 4 levels
                // returns 0 to 3, and a strong reading such as -50 dBm gives 3.
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String bssid = wifiInfo.getBSSID();
                    if (bssid != null) {
                        //获取wifi强度和信号格数
                        int rssi = wifiInfo.getRssi();
                        int strength = WifiManager.calculateSignalLevel(rssi, 4);
                        MLog.d("MainFragment.class", "wifi strength " + strength);
                    }
                }
            }
        }
    }

    /**
     * Launches a package for the video slot or for one of the seven shortcuts. The video slot
     * launches a fixed package, and a shortcut launches the package stored under its tag. A
     * shortcut with nothing stored opens the app picker instead.
     */
    public static class ShortcutClickListener implements View.OnClickListener {

        public MainFragment fragment;

        public ShortcutClickListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            if (fragment == null || fragment.transaction == null) {
                return;
            }
            SPUtils instance = SPUtils.getInstance();
            fragment.packageManager = fragment.getActivity().getPackageManager();
            int id = view.getId();
            String packageName = null;

            switch (id) {
                case R.id.video_layer:
                    packageName = "com.google.android.youtube.tv";
                    break;
                case R.id.shortcut1:
                case R.id.shortcut2:
                case R.id.shortcut3:
                case R.id.shortcut4:
                case R.id.shortcut5:
                case R.id.shortcut6:
                case R.id.shortcut7:
                    packageName = instance.getString(String.valueOf(view.getTag()), "");
                    if (TextUtils.isEmpty(packageName)) {
                        // Any earlier picker is dismissed before the new one is created.
                        if (fragment.chooserDialog != null) {
                            fragment.chooserDialog.dismiss();
                            fragment.chooserDialog = null;
                        }
                        fragment.chooserDialog = new AppListDialog(fragment.getActivity(), R.style.grid_dialog, fragment, 5, String.valueOf(view.getTag()));
                        fragment.chooserDialog.show();
                        fragment.chooserDialog.getWindow().setLayout((int) (AppMain.getAppResources().getDimension(R.dimen.dialog_width)), (int) (AppMain.getAppResources().getDimension(R.dimen.dialog_height)));//设置宽高
                        // Closing the picker, whether by a choice or by cancelling, posts 48 with
                        // this shortcut's tag, so refreshShortcuts redraws the shortcut from
                        // whatever is stored by then.
                        fragment.chooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Bundle data = new Bundle();
                                data.putString("SEND_V_TAG", (String) view.getTag());
                                Utils.sendMsg(fragment.handler, data, 48);
                            }
                        });
                    }
                    break;
            }
            // Remembered before launching, so onResume can give focus back to this view when the
            // user returns.
            fragment.focusView = view;
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    // getLaunchIntentForPackage returns null for a package that is not installed
                    // or has no launcher activity. Starting that null intent throws, and the catch
                    // shows the not-installed toast.
                    Intent intent = fragment.packageManager.getLaunchIntentForPackage(packageName);
                    fragment.getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(fragment.getActivity(), "应用程式未安装。", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(fragment.getActivity(), "应用程式未安装。", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Long-pressing a shortcut clears its binding by removing its tag key, then posts 48 after the
     * current event. The handler passes a null tag to refreshShortcuts, whose full pass re-reads
     * every key, so this shortcut shows as not set. Returning true consumes the long press, so no
     * click follows.
     */
    public static class ShortcutLongClickListener implements View.OnLongClickListener {

        public MainFragment fragment;

        public ShortcutLongClickListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onLongClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.shortcut1:
                case R.id.shortcut2:
                case R.id.shortcut3:
                case R.id.shortcut4:
                case R.id.shortcut5:
                case R.id.shortcut6:
                case R.id.shortcut7:
                    String tag = (String) view.getTag();
                    SPUtils.getInstance().remove(String.valueOf(view.getTag()));
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            Bundle data = new Bundle();
                            data.putString("SEND_V_TAG", (String) view.getTag());
                            Utils.sendMsg(fragment.handler, 48);
                        }
                    });
                    break;
            }
            return true;
        }
    }

    /**
     * A focused shortcut grows to 112% in both directions and is raised with translationZ. Losing
     * focus scales it back to 100%.
     */
    public static class ShortcutFocusListener implements View.OnFocusChangeListener {

        public ShortcutFocusListener(MainFragment fragment) {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();

            switch (id) {
                case R.id.shortcut1:
                case R.id.shortcut2:
                case R.id.shortcut3:
                case R.id.shortcut4:
                case R.id.shortcut5:
                case R.id.shortcut6:
                case R.id.shortcut7:
                    MyImageTextViewNew textViewNew = (MyImageTextViewNew) v;
                    if (hasFocus) {
                        ViewCompat.animate(v)
                                .scaleX(1.12f)
                                .scaleY(1.12f)
                                .translationZ(1)
                                .start();
                        textViewNew.setTextColor(R.color.colorAccent);
                    } else {
                        ViewCompat.animate(v)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .translationZ(1.0f)
                                .start();
                        textViewNew.setTextColor(0);
                    }
                    break;
            }
        }

    }

    /**
     * Action of the login error dialog's buy button. Message 10 opens the card entry dialog.
     */
    public void onConfirmClick(DialogInterface dialog, int which) {
        Utils.sendMsg(handler, 10);
    }

    /**
     * Dismiss hook of the login error dialog. Clearing the field keeps message 3 from dismissing a
     * dialog that is already gone.
     */
    public void onDialogDismissed(DialogInterface dialog) {
        this.dialog = null;
    }

    /**
     * Receives TaskManager's results for login, token, update, notice, banner images and payment,
     * and is registered from onResume to onLazyStop. Most callbacks turn their result into handler
     * messages so that views are only touched on the main thread. onImg posts straight to the UI
     * thread instead.
     */
    public static class ActListener extends OnSimpleActListener {
        public MainFragment fragment;

        public ActListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Pending 3 and 9 messages are removed before the new 3 is sent, so several quick results
         * collapse into one handling of the latest. The act string travels as the message obj, and
         * the handler shows it as the error text when login failed.
         */
        @Override
        public void onAct(boolean dueTime, String act) {
            if (fragment == null)
                return;
            Utils.removeMsg(fragment.handler, 3);
            Utils.removeMsg(fragment.handler, 9);
            Utils.sendMsg(fragment.handler, act, 3);
        }

        /**
         * Besides swapping the image loader, it repeats onResume's weather start-up. Whichever of
         * the two runs first while weatherLoaded is false begins the load.
         */
        @Override
        public void onToken() {
            super.onToken();
            // Image requests (GlideUrl) go through HeaderUrlLoader with this token's login headers.
            com.bumptech.glide.Glide.get(AppMain.context).getRegistry().replace(GlideUrl.class, InputStream.class,
                    new HeaderUrlLoader.HeaderUrlLoaderFactory(new OkHttpClient(), TaskManager.getInstance().reqInnerHeaders(AppMain.context, false)));
            SPUtils instance = SPUtils.getInstance();
            if (!fragment.weatherLoaded) {
                if (!instance.getBoolean("USER_CHOICE", false)) {
                    fragment.appManager.locateIp(fragment.handler, fragment.getContext());
                } else {
                    java.lang.reflect.Type type = new TypeToken<CityBean>() {
                    }.getType();
                    CityBean bean = new Gson().fromJson(instance.getString("CHOICE_CACHE"), type);
                    if (bean != null) {
                        ArrayList<String> strings = new ArrayList<>();
                        strings.add(bean.g);
                        strings.add(bean.d);
                        fragment.loadWeather(bean.j, bean.i, strings);
                    } else {
                        fragment.appManager.locateIp(fragment.handler, fragment.getContext());
                    }
                }
            }
        }

        /**
         * The downloaded APK is handed to an InstallApkTask through TaskManager.submitTask.
         */
        @Override
        public void onUpdate(File apk, String message) {
            TaskManager manager = TaskManager.getInstance();
            manager.submitTask(new TaskManager.InstallApkTask(manager, apk));
        }

        /**
         * Reads the notice JSON and decides which of the two notice lines to show or hide. Message
         * 16 also feeds the notice file's text through here, with an interval of 0.
         */
        @Override
        public void onInfo(String json, long intervalSeconds) {
            if (fragment == null)
                return;
            String headerMsg = null;
            String contentMsg = null;
            long headerTime = 0;
            long contentTime = 0;
            if (!TextUtils.isEmpty(json)) {
                String temp = json;
                // &quot; entities are turned back into quotes before parsing, so JSON that was
                // sent HTML-escaped still reads as an object.
                temp = temp.replaceAll("&quot;", "\"");
                MLog.d("MainFragment.class", "onInfo notice " + temp);
                if (!TextUtils.isEmpty(temp)) {
                    java.io.StringReader reader = new java.io.StringReader(temp);
                    com.google.gson.stream.JsonReader jsonReader =
                            new com.google.gson.stream.JsonReader(reader);
                    // Only the top-level names header, header_time, content and content_time are
                    // read, and any other value is skipped whole. An error ends the loop but keeps
                    // the values already read.
                    try {
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            com.google.gson.stream.JsonToken token = jsonReader.peek();
                            if (com.google.gson.stream.JsonToken.NAME.equals(token)) {
                                String key = jsonReader.nextName();
                                if ("header".equals(key)) {
                                    headerMsg = jsonReader.nextString();
                                } else if ("header_time".equals(key)) {
                                    headerTime = jsonReader.nextLong();
                                } else if ("content".equals(key)) {
                                    contentMsg = jsonReader.nextString();
                                } else if ("content_time".equals(key)) {
                                    contentTime = jsonReader.nextLong();
                                } else {
                                    jsonReader.skipValue();
                                }
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Each close step has its own try, so a failing endObject, which happens
                        // when the loop stopped early, does not keep the readers from closing.
                        try {
                            jsonReader.endObject();
                        } catch (Exception e) {
                        }
                        try {
                            jsonReader.close();
                        } catch (Exception e) {
                        }
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // All four notice messages are removed first, so a hide timer left from an earlier
            // notice cannot hide the new one.
            Utils.removeMsg(fragment.handler, 7);
            Utils.removeMsg(fragment.handler, 5);
            Utils.removeMsg(fragment.handler, 8);
            Utils.removeMsg(fragment.handler, 6);
            // A part is shown only with non-empty text and a non-zero time; otherwise its hide
            // message is sent. For example, {"header":"A","header_time":10} with no content sends
            // 5 with INFO A and INFO_TIME 10, plus 8 to hide the content line.
            if (!TextUtils.isEmpty(headerMsg) && headerTime != 0) {
                Bundle data = new Bundle();
                data.putString("INFO", headerMsg);
                data.putLong("INFO_TIME", headerTime);
                Utils.sendMsg(fragment.handler, data, 5);
            } else {
                Utils.sendMsg(fragment.handler, 6);
            }
            if (!TextUtils.isEmpty(contentMsg) && contentTime != 0) {
                Bundle data = new Bundle();
                data.putString("INFO", contentMsg);
                data.putLong("INFO_TIME", contentTime);
                Utils.sendMsg(fragment.handler, data, 7);
            } else {
                Utils.sendMsg(fragment.handler, 8);
            }
        }

        /**
         * Rebuilds the banner pages from a list of image URLs on the UI thread.
         */
        @Override
        public void onImg(java.util.List<String> imgs) {
            imgs.toString();
            if (fragment == null)
                return;
            if (fragment.banner != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // fragment and banner are checked again inside the runnable, because
                        // onLazyDestroy may null them between the post and the run.
                        if (fragment != null && fragment.banner != null) {
                            fragment.banner.stopAutoPlay();
                        }
                        int size = 0;
                        if (imgs != null) {
                            size = imgs.size();
                        }
                        // An empty or null list shows the default ad_def banner.
                        ArrayList<BannerItem> adList;
                        if (size <= 0) {
                            adList = new ArrayList<>(1);
                            adList.add(new BannerItem("ad_def"));
                        } else {
                            adList = new ArrayList<>(size);
                            for (int i = 0; i < size; i++) {
                                if (imgs != null) {
                                    String imgUrl = imgs.get(i);
                                    adList.add(new BannerItem(imgUrl));
                                }
                            }
                        }
                        // The new pages rotate with the cube transformer and a 1000 ms page
                        // change, and rotation restarts on the new data.
                        if (fragment != null && fragment.banner != null) {
                            fragment.banner.setBannerData(R.layout.ad_image_item, adList);
                            fragment.banner.setPageTransformer(Transformer.Cube);
                            fragment.banner.setPageChangeDuration(1000);
                            fragment.banner.startAutoPlay();
                        }
                    }
                });
            }
        }

        /**
         * The login state is read before the result is handled, so the init task restarts whenever
         * the user was not logged in at that moment, whether or not the payment worked. Success
         * closes any pending alert and posts 13 with the success text as a toast. Failure posts
         * 18, which shows the error in a dialog.
         */
        @Override
        public void onPay(boolean success, String error) {
            if (fragment == null)
                return;
            boolean logined = TaskManager.getInstance().isLoginOK();
            if (success) {
                if (fragment.alertDialog != null) {
                    fragment.alertDialog.dismiss();
                    fragment.alertDialog = null;
                }
                Utils.sendMsg(fragment.handler, AppMain.getAppResources().getString(R.string.pay_success), 13);
            } else {
                Utils.sendMsg(fragment.handler, error, 18);
            }
            if (!logined) {
                TaskManager.getInstance().startInitTask(fragment.getActivity());
            }
        }
    }

    /**
     * Main-thread dispatcher for the numbered messages this fragment uses. Cases 3, 13, 16, 18,
     * 19, 21 and 49 read their value from obj, while 5, 7, 12, 17, 48 and 54 read it from the data
     * Bundle. It returns at once while its fragment field is null.
     */
    public static class MessageHandler extends Handler {
        public MainFragment fragment;

        public MessageHandler(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment == null)
                return;
            MLog.d("MainFragment.class", "handleMessage what=" + msg.what);
            switch (msg.what) {
                // Draws the weather panel from the day list. Today's entry supplies the location
                // lines, a midpoint temperature and the day/night condition. The later blocks fill
                // in today, tomorrow and the three days after, matching fxDate against dates built
                // by adding whole days to the current time.
                case 17: {
                    Bundle data = msg.getData();
                    ArrayList<MDailyBean> list = (ArrayList<MDailyBean>) data.getSerializable("WEATHER_SP");
                    String location = data.getString("LOCATION");
                    String parentCity = data.getString("PARENT_CITY");
                    WeatherView weatherView = fragment.weatherView;
                    // Nothing is drawn unless the list is non-empty and both names are present.
                    // weatherLoaded is set afterwards in either case.
                    if (!list.isEmpty() && !TextUtils.isEmpty(location)
                            && !TextUtils.isEmpty(parentCity)) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                        String format = df.format(System.currentTimeMillis());
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).fxDate.equals(format)) {
                                MDailyBean bean = list.get(i);
                                if (weatherView.rootView != null) {
                                    weatherView.locationText.setText(location + "\n" + parentCity);
                                    Drawable drawable = weatherView.getResources().getDrawable(R.drawable.address);
                                    // The pin icon is given an 18 by 22 pixel box that starts 7
                                    // pixels above the text origin.
                                    drawable.setBounds(0, -7, 18, 15);
                                    weatherView.locationText.setCompoundDrawables(drawable, null, null, null);
                                    // Midpoint with integer division: max 9 and min 2 give (9 - 2)
                                    // / 2 + 2 = 5, and max -1 and min -6 give 5 / 2 + (-6) = -4.
                                    Integer temp = (Integer.parseInt(bean.tempMax)
                                            - Integer.parseInt(bean.tempMin)) / 2
                                            + Integer.parseInt(bean.tempMin);
                                    weatherView.temperatureText.setText(temp + "°");
                                    // Matching day and night texts are shown once; otherwise the
                                    // two are joined with a linking character.
                                    if (bean.textDay.equals(bean.textNight)) {
                                        weatherView.conditionText.setText(bean.textDay);
                                    } else {
                                        weatherView.conditionText.setText(bean.textDay + "轉" + bean.textNight);
                                    }
                                }
                            }
                        }
                        // Both beans start as new, empty MDailyBean objects and are replaced by
                        // the entries whose fxDate matches. When several entries match, the last
                        // one wins.
                        if (weatherView.rootView != null) {
                            MDailyBean todayBean = new MDailyBean();
                            MDailyBean tomorrowBean = new MDailyBean();
                            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                            String today = df1.format(System.currentTimeMillis());
                            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                            // One day is added as 86,400,000 ms, and the string is the local
                            // calendar date at that instant.
                            String tomorrow = df2.format(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).fxDate.equals(today)) {
                                    todayBean = list.get(i);
                                }
                                if (list.get(i).fxDate.equals(tomorrow)) {
                                    tomorrowBean = list.get(i);
                                }
                            }
                            weatherView.todayRangeText.setText(todayBean.tempMin + "~" + todayBean.tempMax + "℃");
                            if (todayBean.textDay.equals(todayBean.textNight)) {
                                weatherView.todayConditionText.setText(todayBean.textDay);
                                if (todayBean.textDay.equals("多云") && todayBean.textNight.equals("多云")) {
                                    weatherView.todayConditionText.setText("晴/多云");
                                }
                            } else {
                                weatherView.todayConditionText.setText(todayBean.textDay + "/" + todayBean.textNight);
                            }
                            // The icon is picked by the first keyword that textDay contains,
                            // tested in this order. A text containing none of them leaves the
                            // view's previous icon in place.
                            if (todayBean.textDay.contains("多云")) {
                                weatherView.todayIcon.setImageResource(R.drawable.s0);
                            } else if (todayBean.textDay.contains("晴")) {
                                weatherView.todayIcon.setImageResource(R.drawable.s1);
                            } else if (todayBean.textDay.contains("阴")) {
                                weatherView.todayIcon.setImageResource(R.drawable.s8);
                            } else if (todayBean.textDay.contains("雨")) {
                                weatherView.todayIcon.setImageResource(R.drawable.s14);
                            } else if (todayBean.textDay.contains("雪")) {
                                weatherView.todayIcon.setImageResource(R.drawable.s18);
                            }
                            weatherView.tomorrowRangeText.setText(tomorrowBean.tempMin + "~" + tomorrowBean.tempMax + "℃");
                            if (tomorrowBean.textDay.equals(tomorrowBean.textNight)) {
                                weatherView.tomorrowConditionText.setText(tomorrowBean.textDay);
                                if (tomorrowBean.textDay.equals("多云") && tomorrowBean.textNight.equals("多云")) {
                                    weatherView.tomorrowConditionText.setText("晴/多云");
                                }
                            } else {
                                weatherView.tomorrowConditionText.setText(tomorrowBean.textDay + "/" + tomorrowBean.textNight);
                            }
                            if (tomorrowBean.textDay.contains("多云")) {
                                weatherView.tomorrowIcon.setImageResource(R.drawable.s0);
                            } else if (tomorrowBean.textDay.contains("晴")) {
                                weatherView.tomorrowIcon.setImageResource(R.drawable.s1);
                            } else if (tomorrowBean.textDay.contains("阴")) {
                                weatherView.tomorrowIcon.setImageResource(R.drawable.s8);
                            } else if (tomorrowBean.textDay.contains("雨")) {
                                weatherView.tomorrowIcon.setImageResource(R.drawable.s14);
                            } else if (tomorrowBean.textDay.contains("雪")) {
                                weatherView.tomorrowIcon.setImageResource(R.drawable.s18);
                            }
                        }
                        if (weatherView.rootView != null) {
                            MDailyBean thirdDayBean = new MDailyBean();
                            MDailyBean fourthDayBean = new MDailyBean();
                            MDailyBean fifthDayBean = new MDailyBean();
                            SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                            // The three later days are found the same way, at two, three and four
                            // days ahead. The int products stay in range: four days is 345,600,000
                            // ms, well under Integer.MAX_VALUE, before the sum widens to long.
                            String twoTomorrow = df3.format(System.currentTimeMillis() + 1000 * 60 * 60 * 2 * 24);
                            SimpleDateFormat df4 = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                            String threeTomorrow = df4.format(System.currentTimeMillis() + 1000 * 60 * 60 * 3 * 24);
                            SimpleDateFormat df5 = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                            String fourTomorrow = df5.format(System.currentTimeMillis() + 1000 * 60 * 60 * 4 * 24);
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).fxDate.equals(twoTomorrow)) {
                                    thirdDayBean = list.get(i);
                                }
                                if (list.get(i).fxDate.equals(threeTomorrow)) {
                                    fourthDayBean = list.get(i);
                                }
                                if (list.get(i).fxDate.equals(fourTomorrow)) {
                                    fifthDayBean = list.get(i);
                                }
                            }
                            // Each later day's fxDate is passed to WeatherView.toDayLabel for the
                            // label text.
                            weatherView.thirdDayDate.setText(WeatherView.toDayLabel(thirdDayBean.fxDate));
                            if (thirdDayBean.textDay.contains("多云")) {
                                weatherView.thirdDayIcon.setImageResource(R.drawable.s0);
                            } else if (thirdDayBean.textDay.contains("晴")) {
                                weatherView.thirdDayIcon.setImageResource(R.drawable.s1);
                            } else if (thirdDayBean.textDay.contains("阴")) {
                                weatherView.thirdDayIcon.setImageResource(R.drawable.s8);
                            } else if (thirdDayBean.textDay.contains("雨")) {
                                weatherView.thirdDayIcon.setImageResource(R.drawable.s14);
                            } else if (thirdDayBean.textDay.contains("雪")) {
                                weatherView.thirdDayIcon.setImageResource(R.drawable.s18);
                            }
                            weatherView.thirdDayRange.setText(thirdDayBean.tempMin + "~" + thirdDayBean.tempMax);
                            weatherView.fourthDayDate.setText(WeatherView.toDayLabel(fourthDayBean.fxDate));
                            if (fourthDayBean.textDay.contains("多云")) {
                                weatherView.fourthDayIcon.setImageResource(R.drawable.s0);
                            } else if (fourthDayBean.textDay.contains("晴")) {
                                weatherView.fourthDayIcon.setImageResource(R.drawable.s1);
                            } else if (fourthDayBean.textDay.contains("阴")) {
                                weatherView.fourthDayIcon.setImageResource(R.drawable.s8);
                            } else if (fourthDayBean.textDay.contains("雨")) {
                                weatherView.fourthDayIcon.setImageResource(R.drawable.s14);
                            } else if (fourthDayBean.textDay.contains("雪")) {
                                weatherView.fourthDayIcon.setImageResource(R.drawable.s18);
                            }
                            weatherView.fourthDayRange.setText(fourthDayBean.tempMin + "~" + fourthDayBean.tempMax);
                            weatherView.fifthDayDate.setText(WeatherView.toDayLabel(fifthDayBean.fxDate));
                            if (fifthDayBean.textDay.contains("多云")) {
                                weatherView.fifthDayIcon.setImageResource(R.drawable.s0);
                            } else if (fifthDayBean.textDay.contains("晴")) {
                                weatherView.fifthDayIcon.setImageResource(R.drawable.s1);
                            } else if (fifthDayBean.textDay.contains("阴")) {
                                weatherView.fifthDayIcon.setImageResource(R.drawable.s8);
                            } else if (fifthDayBean.textDay.contains("雨")) {
                                weatherView.fifthDayIcon.setImageResource(R.drawable.s14);
                            } else if (fifthDayBean.textDay.contains("雪")) {
                                weatherView.fifthDayIcon.setImageResource(R.drawable.s18);
                            }
                            weatherView.fifthDayRange.setText(fifthDayBean.tempMin + "~" + fifthDayBean.tempMax);
                        }
                    }
                    fragment.weatherLoaded = true;
                    break;
                }
                // Payment failure text from onPay, shown in a non-cancelable dialog that only its
                // confirm button closes. Empty text shows nothing.
                case 18: {
                    String err = (String) msg.obj;
                    if (!TextUtils.isEmpty(err)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(),
                                android.R.style.Theme_Dialog)
                                .setCancelable(false)
                                .setTitle(R.string.error)
                                .setMessage(err)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                    break;
                }
                // Toast text, such as the payment success string posted by onPay.
                case 13: {
                    String text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        AppMain.showToast(text);
                    }
                    break;
                }
                case 19: {
                    SharedPreferences appSharedPrefs = fragment.getActivity()
                            .getSharedPreferences("Apps", Context.MODE_APPEND);
                    appSharedPrefs.getString((String) msg.obj, "");
                    break;
                }
                // A payment result carried as the boolean "val". When it is false, the open_tip
                // prompt appears: its negative button posts 10, which opens the card dialog, and
                // its positive button only closes the prompt.
                case 12: {
                    if (msg.getData().getBoolean("val", false)) {
                        AppMain.showToast(AppMain.getAppResources().getString(R.string.pay_success));
                    } else {
                        new AlertDialog.Builder(fragment.getActivity()).setMessage(R.string.open_tip).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Utils.sendMsg(MessageHandler.this, 10);
                            }
                        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    break;
                }
                case 5:
                case 7: {
                    Bundle data = msg.getData();
                    String info = data.getString("INFO");
                    long time = data.getLong("INFO_TIME");
                    // 5 shows the header, 7 the content; after its time (seconds) 6 or 8 hides it.
                    TextView noticeView = msg.what == 5 ? fragment.noticeHeader : fragment.noticeContent;
                    noticeView.setText(info);
                    noticeView.setVisibility(View.VISIBLE);
                    // The delay is the time in seconds times 1000, so a time of 30 queues the hide
                    // (what + 1) after 30,000 ms. A zero or negative time keeps the line visible
                    // until the next notice.
                    if (time > 0) {
                        Utils.sendMsg(this, msg.what + 1, time * 1000);
                    }
                    break;
                }
                case 6:
                case 8:
                    (msg.what == 6 ? fragment.noticeHeader : fragment.noticeContent).setVisibility(View.GONE);
                    break;
                case 16:
                    // The notice file's notice is read like the login's (header/content and times).
                    fragment.actListener.onInfo((String) msg.obj, 0);
                    break;
                // A single image URL replaces the whole banner with one page. An empty obj is
                // ignored.
                case 21:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        fragment.actListener.onImg(java.util.Collections.singletonList((String) msg.obj));
                    }
                    break;
                case 50:
                case 51: {
                    // Buffering: 51 (start) shows and runs the loading animation, 50 (end) hides it.
                    AnimationDrawable loading = (AnimationDrawable) fragment.loadingImage.getDrawable();
                    fragment.loadingImage.setVisibility(msg.what == 51 ? View.VISIBLE : View.GONE);
                    if (msg.what == 51) loading.start(); else loading.stop();
                    break;
                }
                // Receives a video URL and starts it in the video slot. The slot is shown and the
                // banner stopped first, then the stored decoder choice is written into the
                // player's preferences.
                case 49: {
                    fragment.videoLayer.setVisibility(View.VISIBLE);
                    fragment.bannerLayer.setVisibility(View.GONE);
                    fragment.banner.stopAutoPlay();
                    String url = (String) msg.obj;
                    int decIndex = AppAdapter.getInstance().getInt("dec_index");
                    // Only 0 and 1 are accepted as decoder indices. Any other stored value is
                    // rewritten as 0 and saved before use.
                    if (decIndex != 0 && decIndex != 1) {
                        AppAdapter.getInstance().saveInt("dec_index", 0);
                        decIndex = 0;
                    }
                    LiveIjkVideoView videoView = fragment.videoView;
                    // index 0 enables all four decoder switches, index 1 disables them
                    boolean enabled = decIndex == 0;
                    videoView.settings.prefs.edit().putBoolean(
                            AppMain.getAppResources().getString(R.string.pref_key_hw_codec), enabled).apply();
                    videoView.settings.prefs.edit().putBoolean(
                            AppMain.getAppResources().getString(R.string.pref_key_hw_codec_rotate), enabled).apply();
                    videoView.settings.prefs.edit().putBoolean(
                            AppMain.getAppResources().getString(R.string.pref_key_hw_codec_resolution), enabled).apply();
                    videoView.settings.prefs.edit().putBoolean(
                            AppMain.getAppResources().getString(R.string.pref_key_hw_codec_surface), enabled).apply();
                    // With an empty URL, the video layer stays visible and nothing new is started.
                    if (!TextUtils.isEmpty(url)) {
                        fragment.videoView.stopPlay();
                        if (!TextUtils.isEmpty(url)) {
                            // A relative path is prefixed with the current data host, so host H
                            // and path /p become H/p.
                            if (!url.startsWith("http")) {
                                String host = HostUtil.Ins().getCurDataHost();
                                if (!TextUtils.isEmpty(url)) {
                                    url = String.format("%s%s", host, url);
                                }
                            }
                            MLog.d("MainFragment.class", "startPlay " + url);
                            // YouTube page URLs are not played directly. They go to a
                            // TaskManager.PlaylistTask, which reports back through this handler.
                            if (url.startsWith("https://www.youtube.com")) {
                                TaskManager manager = fragment.appManager;
                                MessageHandler handler = fragment.handler;
                                // A running playlist lookup is cancelled, with interruption, and
                                // its task cleared, so only the newest lookup stays active.
                                if (manager.playlistFuture != null) {
                                    manager.playlistFuture.cancel(true);
                                    manager.playlistFuture = null;
                                }
                                if (manager.playlistTask != null) {
                                    manager.playlistTask.clear();
                                    manager.playlistTask = null;
                                }
                                // The new task and its future are both kept on TaskManager, so the
                                // next such URL can cancel them.
                                manager.playlistFuture = manager.submitTask(
                                        manager.playlistTask = new TaskManager.PlaylistTask(url, handler));
                            } else {
                                fragment.videoView.setVideoPath(url);
                                fragment.videoView.start();
                            }
                        }
                    }
                    break;
                }
                case 52:
                    fragment.videoLayer.setVisibility(View.VISIBLE);
                    fragment.bannerLayer.setVisibility(View.GONE);
                    fragment.banner.stopAutoPlay();
                    break;
                case 53: {
                    // Display mode as NewsBannerPopup stores it, default 1. Mode 1 shows video with
                    // setMuteEnabled(false), mode 2 with setMuteEnabled(true), mode 3 only the banner. A
                    // news video is loaded only when nothing is already playing.
                    int mode = SPUtils.getInstance().getInt("NEWS_OR_BANNER", 1);
                    if (mode == 1) {
                        if (fragment.videoView != null) {
                            fragment.videoLayer.setVisibility(View.VISIBLE);
                            fragment.bannerLayer.setVisibility(View.GONE);
                            fragment.banner.stopAutoPlay();
                            if (fragment.videoView.isPlaying()) {
                                fragment.videoView.setMuteEnabled(false);
                            } else {
                                fragment.videoView.setMuteEnabled(false);
                                TaskManager.getInstance().loadHomePlay(fragment.handler);
                            }
                        }
                    } else if (mode == 3) {
                        // Mode 3 switches back to the banner, the same fallback the player's error
                        // listener uses.
                        fragment.videoView.stopPlay();
                        fragment.videoLayer.setVisibility(View.GONE);
                        fragment.bannerLayer.setVisibility(View.VISIBLE);
                        fragment.banner.startAutoPlay();
                    } else if (mode == 2) {
                        LiveIjkVideoView videoView = fragment.videoView;
                        if (videoView != null) {
                            if (videoView.isPlaying()) {
                                fragment.videoView.setMuteEnabled(true);
                            } else {
                                fragment.videoView.setMuteEnabled(true);
                                TaskManager.getInstance().loadHomePlay(fragment.handler);
                            }
                        }
                    }
                    break;
                }
                // Coordinates arrive under "lnt" and "lat", with the two-name list under
                // "strings", and then go through loadWeather's cache check.
                case 54: {
                    Bundle data = msg.getData();
                    double lon = data.getDouble("lnt");
                    double lat = data.getDouble("lat");
                    ArrayList<String> strings = data.getStringArrayList("strings");
                    fragment.loadWeather(lon, lat, strings);
                    break;
                }
                // Login result, posted by onAct. On success, the host fetch (9) starts at once and
                // the display mode (53) is applied. On failure, an error dialog shows obj as its
                // text and replaces any earlier one. Its buy button appears only when UsrInfo
                // reports that payment is needed, and leads to the card dialog through
                // onConfirmClick.
                case 3: {
                    fragment.updateUserId();
                    if (TaskManager.getInstance().isLoginOK()) {
                        Utils.sendMsg(fragment.handler, 9, 0L);
                        Utils.sendMsg(fragment.handler, 53);
                    } else {
                        String err = (String) msg.obj;
                        if (fragment.dialog != null) {
                            fragment.dialog.dismiss();
                            fragment.dialog = null;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(),
                                android.R.style.Theme_Dialog)
                                .setTitle(R.string.error)
                                .setMessage(err);
                        if (UsrInfo.Ins().isNeedPay()) {
                            builder.setPositiveButton(R.string.dlg_ul_buy,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            fragment
                                                    .onConfirmClick(dialog, which);
                                        }
                                    });
                        }
                        builder.setNegativeButton(R.string.confirm, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainFragment.dismissDialog(dialog, which);
                            }
                        });
                        fragment.dialog = builder.create();
                        fragment.dialog.setOnDismissListener(new DialogInterface
                                .OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fragment.onDialogDismissed(dialog);
                            }
                        });
                        fragment.dialog.show();
                    }
                    break;
                }
                case 9: {
                    TaskManager manager = TaskManager.getInstance();
                    // The host fetch is submitted only once. After that, delayedFuture stays
                    // non-null and later 9 messages do nothing.
                    if (manager.delayedFuture == null) {
                        manager.delayedFuture = manager.submitTask(
                                manager.delayedTask = new TaskManager.DelayedFetchTask(manager, fragment));
                    }
                }
                break;
                // Card entry dialog pinned to the top center and lowered by the dialog_y
                // dimension. It is not cancelable, so only its own buttons close it.
                case 10: {
                    CardDialog dialog = new CardDialog(fragment.getActivity(), R.style.card_dialog);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setGravity(Gravity.TOP | Gravity.CENTER);
                    lp.y = (int)AppMain.getAppResources().getDimension(R.dimen.dialog_y);
                    window.setAttributes(lp);
                    dialog.setCancelable(false);
                    dialog.setOnResultListener(new CardDialog.OnResultListener() {
                        @Override
                        public void onResult(String id, String passwd, boolean confirmed) {
                            if (!confirmed) {
                                return;
                            }
                            // After confirm, pay runs when both id and passwd are non-empty. In
                            // every other case it runs only if the user is not logged in.
                            if (!TextUtils.isEmpty(id)) {
                                if (!TextUtils.isEmpty(passwd)) {
                                    TaskManager.getInstance().pay(fragment.getActivity(), id, passwd);
                                } else {
                                    if (!TaskManager.getInstance().isLoginOK()) {
                                        TaskManager.getInstance().pay(fragment.getActivity(), id, passwd);
                                    }
                                }
                            } else {
                                if (!TaskManager.getInstance().isLoginOK()) {
                                    TaskManager.getInstance().pay(fragment.getActivity(), id, passwd);
                                }
                            }
                        }
                    });
                    dialog.show();
                }
                break;
                // Sent when the picker closes or a binding is cleared. It redraws the shortcuts
                // and forgets the picker, so the next click on an unbound shortcut opens a fresh
                // one.
                case 48: {
                    Bundle data = msg.getData();
                    String tag = data.getString("SEND_V_TAG");
                    fragment.refreshShortcuts(tag);
                    fragment.chooserDialog = null;
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Static confirm action of the login error dialog.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Redraws all seven shortcuts from the package names stored under their tags. A stored package
     * that resolves shows its icon and label. An empty value, or a package that PackageManager
     * cannot find, has its key removed and the shortcut reset to the placeholder image and the
     * not-set text. So an app uninstalled since it was bound loses its binding the next time this
     * runs, which includes each onResume.
     */
    private void refreshShortcuts(String shortcutTag) {
        SPUtils instance = SPUtils.getInstance();
        PackageManager packageManager = AppMain.context.getPackageManager();
        String appTag;
        String pkg;
        for (int i = 0; i < shortcuts.length; i++) {
            appTag = (String) shortcuts[i].getTag();
            pkg = instance.getString(appTag, "");
            if (!TextUtils.isEmpty(pkg)) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    shortcuts[i].setImageDrawable(applicationInfo
                            .loadIcon(packageManager));
                    shortcuts[i].setText(applicationInfo
                            .loadLabel(packageManager));
                } catch (Exception err) {
                    instance.remove((String) shortcuts[i].getTag());
                    shortcuts[i].setImage(0,
                            (String) shortcuts[i].getTag());
                    shortcuts[i].setText(getString(R.string.shortcut_not_set));
                }
            } else {
                instance.remove((String) shortcuts[i].getTag());
                shortcuts[i].setImage(0, (String) shortcuts[i].getTag());
                shortcuts[i].setText(getString(R.string.shortcut_not_set));
            }
            if (!TextUtils.isEmpty(shortcutTag)) {
                if (shortcuts[i].getTag() == shortcutTag) {
                    try {
                        pkg = instance.getString(shortcutTag, "");
                        PackageInfo info = packageManager.getPackageInfo(pkg, 0);
                        shortcuts[i].setImageDrawable(info.applicationInfo
                                .loadIcon(packageManager));
                        shortcuts[i].setText(info.applicationInfo
                                .loadLabel(packageManager));
                    } catch (Exception err) {
                        instance.remove(shortcutTag);
                        shortcuts[i].setImage(0,
                                (String) shortcuts[i].getTag());
                        shortcuts[i].setText(getString(R.string.shortcut_not_set));
                    }
                }
            }
        }
    }

    /**
     * Hands a loaded app list to the open app picker on the UI thread, and does nothing while no
     * picker is open. Entries equal, by MAPP.equals, to a synthetic all-apps entry built here are
     * removed first. Exceptions are caught and dropped.
     */
    public static class AppListener implements OnAppsLoadedListener {
        public MainFragment fragment;

        public AppListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAppsLoaded(final List<MAPP> apps) {
            if (fragment == null)
                return;
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (fragment.chooserDialog != null) {
                            MAPP mapp = new MAPP();
                            mapp.id = null;
                            mapp.packageName = "com.all.app";
                            mapp.appName = AppMain.context.getString(R.string.all_app_name);
                            mapp.appIcon = AppMain.context.getResources().getDrawable(R.drawable.ic_ap_list);
                            if (apps.contains(mapp)) {
                                for (int i = 0; i < apps.size(); i++) {
                                    MAPP entry = apps.get(i);
                                    if (entry.equals(mapp)) {
                                        // remove(i--) steps back after each removal, so the
                                        // element that shifted into slot i is checked too. In [A,
                                        // X, X, B] with X matching, removing index 1 moves the
                                        // second X there, and the next pass removes it as well.
                                        apps.remove(i--);
                                    }
                                }
                            }
                            fragment.chooserDialog.setApps(apps);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Binds one banner page. The ad_def marker loads the bundled drawable. A path without http is
     * prefixed with the current data host, and an absolute URL is loaded with Glide, tied to the
     * fragment's lifecycle, using ad_def as the placeholder, error and fallback image. Failures,
     * including a model that is not a BannerItem, are caught and logged.
     */
    public static class BannerLoader implements XBanner.XBannerAdapter {
        public MainFragment fragment;

        public BannerLoader(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void loadBanner(XBanner banner, Object model, View view, int position) {
            try {
                BannerItem item = (BannerItem) model;
                String imgUrl = item.url;
                MLog.d("MainFragment.class", String.format("loadBanner view=%s url=%s", view, imgUrl));
                if (imgUrl.equals("ad_def")) {
                    ImageLoader.load(AppMain.context, AppMain.getAppResources()
                            .getDrawable(R.drawable.ad_def), (ImageView) view);
                } else {
                    if (!imgUrl.startsWith("http")) {
                        String host = HostUtil.Ins().getCurDataHost();
                        imgUrl = host + imgUrl;
                    }
                    // If the result still lacks an http prefix, no load is made and the view keeps
                    // its current image.
                    if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")) {
                        MLog.d("MainFragment.class", String.format("Glide absUrl=%s", imgUrl));
                        com.bumptech.glide.Glide.with(fragment)
                                .load(Uri.parse(imgUrl))
                                .placeholder(R.drawable.ad_def)
                                .error(R.drawable.ad_def)
                                .fallback(R.drawable.ad_def)
                                .apply(ImageLoader.glideOptions)
                                .into((ImageView) view);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MLog.d("MainFragment.class", "loadBanner " + e.getMessage());
            }
        }
    }

    /**
     * Saves strings.get(1) as cityName before the lookup; that is the name loadWeather compares
     * next time. The coordinates go out as "lon,lat", so lon 1.5 and lat 2.25 become "1.5,2.25". A
     * GeocodeTask receives them together with the handler and both names.
     */
    public final void requestWeather(double lon, double lat, ArrayList<String> strings) {
        SPUtils.getInstance().put("cityName", strings.get(1));
        StringBuilder builder = new StringBuilder();
        builder.append(lon).append(",").append(lat);
        String center = builder.toString();
        appManager.submitTask(new TaskManager.GeocodeTask(appManager, getActivity(), handler, center, strings.get(0), strings.get(1)));
    }
}
