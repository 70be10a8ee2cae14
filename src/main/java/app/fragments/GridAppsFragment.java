/*
 * Shows the apps for one position in a seven-column grid, or hands a scan result to an open
 * AppListDialog instead. onCreateView builds the adapter, the GridAppsListener and the
 * GridHandler. onResume and onHiddenChanged(false) register the listener with TaskManager and call
 * refreshApps; onPause, onLazyStop and onHiddenChanged(true) unregister it. onAppsLoaded strips
 * any "all apps" entry and sends the list as message 1 to GridHandler, which either feeds the
 * dialog or replaces the adapter's list and then moves focus to the first cell. onLazyDestroy
 * dismisses the dialog and cuts the links between the fragment, the adapter, its listeners and the
 * handler.
 */
package app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FocusRequestTask;
import app.adapters.ManagedAppAdapter;
import app.launcher.task.TaskManager;
import app.ui.callbacks.OnAppsLoadedListener;
import app.ui.misc.AppListDialog;
import app.ui.misc.ItemSpaceDecoration;

import com.calrelia.R;
import com.calrelia.datas.MAPP;
import com.calrelia.utils.AppMain;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GridAppsFragment extends LazyFragment {
    public static final String TAG = GridAppsFragment.class.getSimpleName();

    /**
     * This is assigned outside this class; while it is showing, scan results go to it instead of
     * to the grid.
     */
    public AppListDialog loader;
    public RecyclerView appGrid;
    public ManagedAppAdapter gridAdapter;
    public GridHandler gridHandler;
    public GridAppsListener appListener;
    /**
     * Passed to ManagedAppAdapter and used as the first argument of TaskManager.scanApps.
     */
    public int position;

    /**
     * Fragments the framework restores use this no-argument constructor, which leaves position at
     * 0.
     */
    public GridAppsFragment() {
    }

    public GridAppsFragment(int position) {
        this.position = position;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_apps_managed, container, false);
        appGrid = view.findViewById(R.id.application_grid);
        // Seven cells per row.
        appGrid.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        ItemSpaceDecoration decoration = new ItemSpaceDecoration();
        appGrid.addItemDecoration(decoration);
        gridAdapter = new ManagedAppAdapter(this, position);
        appGrid.setAdapter(gridAdapter);
        // Created here rather than in onCreate, so they exist before onResume registers the
        // listener and are rebuilt with each new view.
        appListener = new GridAppsListener(this);
        gridHandler = new GridHandler(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(TAG, "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Results stop while the fragment is paused; onResume registers again and rescans.
        TaskManager.getInstance().delAppListener(appListener);
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        TaskManager.getInstance().addAppListener(appListener);
        refreshApps(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    @Override
    public void onLazyDestroy() {
        MLog.d(TAG, "execExDestroy");
        AppListDialog dialog = loader;
        // The field is cleared before dismissing, so GridHandler's showing check no longer finds
        // the dialog.
        loader = null;
        AppListDialog.dismissDialog(dialog);

        GridHandler handler = gridHandler;
        if (handler != null) {
            // With fragment null and the queue emptied, the handler stops at its null check.
            handler.fragment = null;
            handler.removeCallbacksAndMessages(null);
            gridHandler = null;
        }

        ManagedAppAdapter adapter = gridAdapter;
        if (adapter != null) {
            // The adapter's listeners each point back at the adapter, so both directions are
            // cleared.
            adapter.fragment = null;
            ManagedAppAdapter.ManagedAppFocusListener focusListener = adapter.focusListener;
            if (focusListener != null) {
                focusListener.adapter = null;
                adapter.focusListener = null;
            }
            ManagedAppAdapter.ManagedAppClickListener clickListener = adapter.clickListener;
            if (clickListener != null) {
                clickListener.adapter = null;
                adapter.clickListener = null;
            }
            ManagedAppAdapter.ManagedAppLongClickListener longClickListener = adapter.longClickListener;
            if (longClickListener != null) {
                longClickListener.adapter = null;
                adapter.longClickListener = null;
            }
            adapter.recyclerView = null;
            adapter.listener = null;
            gridAdapter = null;
        }

        GridAppsListener listener = appListener;
        if (listener != null) {
            listener.fragment = null;
            appListener = null;
        }
    }

    @Override
    public void onLazyStop() {
        MLog.d(TAG, "execExStop");
        TaskManager.getInstance().delAppListener(appListener);
    }

    /**
     * false does nothing; true requests a new scan for this fragment's position.
     */
    public void refreshApps(final boolean refresh) {
        if (refresh) {
            TaskManager.getInstance().scanApps(position, -1);
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MLog.d(TAG, "onViewCreated");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        MLog.d(TAG, "onHiddenChanged " + hidden);
        if (hidden) {
            TaskManager.getInstance().delAppListener(appListener);
        } else {
            TaskManager.getInstance().addAppListener(appListener);
            refreshApps(true);
        }
    }

    public static class GridHandler extends Handler {
        public GridAppsFragment fragment;

        public GridHandler(GridAppsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // onLazyDestroy nulls fragment, so later messages are dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    ArrayList<MAPP> appList = data.getParcelableArrayList("PACKAGE_LIST");
                    // While the "add" picker is open, the scan is the picker's list.
                    if (fragment.loader != null && fragment.loader.isShowing()) {
                        // The grid keeps its current items in this case.
                        fragment.loader.setApps(appList);
                        break;
                    }
                    ManagedAppAdapter listAdapter = fragment.gridAdapter;
                    List<MAPP> oldList = listAdapter.apps;
                    if (oldList != null) {
                        // The old list object is emptied in place, and then the scan's list
                        // becomes the adapter's data.
                        oldList.clear();
                        listAdapter.apps = null;
                    }
                    listAdapter.apps = appList;
                    appList.toString();
                    listAdapter.notifyDataSetChanged();
                    // The focus step is posted so it runs after the layout that the full rebind
                    // schedules.
                    fragment.appGrid.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment is read again because onLazyDestroy may have nulled it
                            // before this runs.
                            GridAppsFragment f = fragment;
                            if (f != null) {
                                ManagedAppAdapter adapter = f.gridAdapter;
                                if (adapter != null) {
                                    // With no items there is nothing to focus.
                                    if (adapter.getItemCount() > 0) {
                                        RecyclerView list = adapter.recyclerView;
                                        if (list != null) {
                                            // findViewHolderForAdapterPosition returns null when
                                            // position 0 has no laid-out row.
                                            ManagedAppAdapter.ManagedAppViewHolder holder = (ManagedAppAdapter.ManagedAppViewHolder) list.findViewHolderForAdapterPosition(0);
                                            if (holder == null) {
                                                // First item is not laid out yet: scroll to it and focus later
                                                adapter.recyclerView.scrollToPosition(0);
                                                adapter.recyclerView.post(new FocusRequestTask(adapter, 0));
                                            } else {
                                                holder.setFocusState(true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }

    public static class GridAppsListener implements OnAppsLoadedListener {
        public GridAppsFragment fragment;

        public GridAppsListener(GridAppsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAppsLoaded(List<MAPP> apps) {
            // Unlike the carousel, the grid removes every entry equal to the synthetic "all apps"
            // entry and adds none back.
            if (fragment != null) {
                MAPP all = new MAPP();
                all.id = null;
                all.packageName = "com.all.app";
                all.appName = AppMain.context.getString(R.string.app_all);
                all.appIcon = AppMain.context.getResources().getDrawable(R.mipmap.app_all);
                if (apps.contains(all)) {
                    for (int i = 0; i < apps.size(); i++) {
                        MAPP app = apps.get(i);
                        if (app.equals(all)) {
                            // remove(i--) steps back so the element that moved into slot i is
                            // checked next.
                            apps.remove(i--);
                        }
                    }
                }
                Bundle save = new Bundle();
                // The cast requires an ArrayList, and the caller's list is changed in place.
                save.putParcelableArrayList("PACKAGE_LIST", (ArrayList<MAPP>) apps);
                Utils.sendMsg(fragment.gridHandler, save, 1);
            }
        }
    }
}
