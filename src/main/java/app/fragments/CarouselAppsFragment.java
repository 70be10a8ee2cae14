/*
 * Shows the scanned app list in a carousel, with a synthetic "all apps" entry first. onCreate
 * builds the CarouselAppsListener and the CarouselHandler. onResume (when not hidden) and
 * onHiddenChanged(false) register the listener with TaskManager and start a scan;
 * onHiddenChanged(true) and onLazyStop unregister it. onAppsLoaded prepares each result and sends
 * it in a Bundle as message 1 to the handler, which swaps it into carouselAdapter.
 * CarouselSelectionListener keeps selectedIndex on the centered item, and onLazyDestroy detaches
 * the handler and the listener from the fragment.
 */
package app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ShortcutAdapter;
import app.launcher.task.TaskManager;
import app.ui.callbacks.OnAppsLoadedListener;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.calrelia.R;
import com.calrelia.datas.MAPP;
import com.calrelia.utils.AppMain;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CarouselAppsFragment extends LazyFragment {
    public RecyclerView carouselList;
    /**
     * Set in onCreate to the latest instance and not cleared in onLazyDestroy.
     */
    public static CarouselAppsFragment instance;

    public ShortcutAdapter carouselAdapter;
    public CarouselAppsListener appsListener;
    /**
     * Created in onCreate, so it uses the Looper of the thread running onCreate and handles
     * messages on that thread.
     */
    public CarouselHandler carouselHandler;

    public static class CarouselHandler extends Handler {
        public CarouselAppsFragment fragment;

        public CarouselHandler(CarouselAppsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // onLazyDestroy nulls fragment, so a message that still arrives afterwards is dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    // The key and the what value match those used by
                    // CarouselAppsListener.onAppsLoaded.
                    ArrayList<MAPP> appList = data.getParcelableArrayList("PACKAGE_LIST");
                    ShortcutAdapter adapter = fragment.carouselAdapter;
                    List<MAPP> oldList = adapter.apps;
                    if (oldList != null) {
                        // The old list object is emptied in place before the adapter lets go of
                        // it.
                        oldList.clear();
                        adapter.apps = null;
                    }
                    List<MAPP> currentList = adapter.apps;
                    if (currentList == null || currentList != appList) {
                        // The whole list is replaced and every row is rebound, as
                        // notifyDataSetChanged reports no per-item changes.
                        adapter.apps = appList;
                        adapter.notifyDataSetChanged();
                    }
                    if (fragment.pendingFocus) {
                        // Posted so the scroll and the focus request run after the layout that
                        // notifyDataSetChanged schedules.
                        fragment.carouselList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.carouselList.smoothScrollToPosition(fragment.selectedIndex);
                                fragment.carouselList.requestFocus();
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static class CarouselAppsListener implements OnAppsLoadedListener {
        public CarouselAppsFragment fragment;

        public CarouselAppsListener(CarouselAppsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAppsLoaded(List<MAPP> apps) {
            if (fragment != null) {
                MAPP all = new MAPP();
                all.id = null;
                all.packageName = "com.all.app";
                all.appName = AppMain.context.getString(R.string.app_all);
                all.appIcon = AppMain.context.getResources().getDrawable(R.mipmap.app_all);
                // contains and equals go through MAPP.equals, so that method decides what counts
                // as a copy of the entry.
                if (apps.contains(all)) {
                    for (int i = 0; i < apps.size(); i++) {
                        MAPP app = apps.get(i);
                        if (app.equals(all)) {
                            // remove(i--) steps back so the element that slid into slot i is
                            // checked next: with matches at 2 and 3, removing 2 moves the old 3
                            // into slot 2, and i returns to 2.
                            apps.remove(i--);
                        }
                    }
                }
                // The "all apps" entry always comes first
                apps.add(0, all);
                Bundle save = new Bundle();
                // The cast requires the loaded list to be an ArrayList; the caller's list is
                // changed in place.
                save.putParcelableArrayList("PACKAGE_LIST", (ArrayList<MAPP>) apps);
                // Code 1 is the case CarouselHandler handles.
                Utils.sendMsg(fragment.carouselHandler, save, 1);
            }
        }
    }

    /**
     * CarouselSelectionListener updates this and ignores -1, so the last real centered index is
     * kept.
     */
    public int selectedIndex = 0;
    /**
     * ScrollFocusTask sets this; while it is true, every list update scrolls to selectedIndex and
     * requests focus.
     */
    public boolean pendingFocus = false;

    public void onResume() {
        super.onResume();
        // A hidden fragment registers nothing here; onHiddenChanged(false) registers when it is
        // shown.
        if (!isHidden()) {
            TaskManager.getInstance().addAppListener(appsListener);
            TaskManager.getInstance().scanApps(0, -1);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onLazyDestroy() {
        CarouselHandler handler = carouselHandler;
        if (handler != null) {
            handler.fragment = null;
            // Nulling fragment and dropping queued messages keeps handleMessage from touching the
            // fragment after teardown.
            handler.removeCallbacksAndMessages(null);
            carouselHandler = null;
        }
        CarouselAppsListener listener = appsListener;
        if (listener != null) {
            listener.fragment = null;
            appsListener = null;
        }
    }

    public void onLazyStop() {
        TaskManager.getInstance().delAppListener(appsListener);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        MLog.d("AppsFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_apps_carousel, viewGroup, false);
        carouselList = view.findViewById(R.id.carousel_list);
        carouselAdapter = new ShortcutAdapter();
        CarouselLayoutManager clm = new CarouselLayoutManager(0, false);
        clm.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        clm.setMaxVisibleItems(5);
        carouselList.setLayoutManager(clm);
        carouselList.setHasFixedSize(true);
        carouselList.setAdapter(carouselAdapter);
        // The selection listener is added after setLayoutManager, and both bridges are built after
        // carouselAdapter exists, since each bridge holds it.
        clm.addOnItemSelectionListener(new CarouselSelectionListener(this));
        carouselAdapter.listener = new AdapterItemSelectBridge(this, carouselAdapter);
        carouselAdapter.setItemOnClickListener(new AdapterItemClickBridge(this, carouselAdapter));
        return view;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        instance = this;
        appsListener = new CarouselAppsListener(this);
        carouselHandler = new CarouselHandler(this);
    }

    public void onHiddenChanged(boolean hidden) {
        MLog.d("AppsFragment", "onHiddenChanged " + hidden);
        if (hidden) {
            TaskManager.getInstance().delAppListener(appsListener);
        } else {
            TaskManager.getInstance().addAppListener(appsListener);
            TaskManager.getInstance().scanApps(0, -1);
        }
    }
}
