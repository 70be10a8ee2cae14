/*
 * A dialog that shows apps in a six-column grid for the user to pick from. onCreate builds the
 * grid, attaches an AppGridAdapter built with this dialog and the mode, gives the adapter an
 * AppPickCallback, then asks TaskManager to scan apps for that mode. setApps swaps the adapter's
 * list and, once the grid has run its next layout, gives focus to the first cell. onStop breaks
 * the links between the adapter, its focus listener and the dialog, and nulls the dialog's own
 * view and context fields. So setApps is only usable between onCreate and onStop.
 */
package app.ui.misc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AppGridAdapter;
import app.adapters.FocusRequestRunnable;
import app.launcher.task.TaskManager;

import com.calrelia.R;
import com.calrelia.datas.MAPP;
import com.rendara.utils.MLog;

import java.util.List;

public class AppListDialog extends Dialog	{
	public static final String TAG = AppListDialog.class.getSimpleName();
	public Context context;
	public RecyclerView recyclerView;
	public AppGridAdapter adapter;
	/**
	 * Passed both to the adapter and to the app scan in onCreate, so the grid and the scan use the
	 * same mode.
	 */
	public int mode;
	public Object payload;
	public String label;

	public AppListDialog(Context context, int themeRes, Object payload, int mode){
		super(context, themeRes);
		this.context = context;
		this.payload = payload;
		this.mode = mode;
	}

	public AppListDialog(Context context, int themeRes, Object payload, int mode, String label){
		super(context, themeRes);
		this.context = context;
		this.payload = payload;
		this.mode = mode;
		this.label = label;
	}
	/**
	 * Precondition: onCreate has run and onStop has not, because adapter is dereferenced without a
	 * null check. The old list is emptied in place before the new one replaces it. Any other
	 * holder of that same list object therefore sees it empty afterwards.
	 */
	public void setApps(List<MAPP> apps){
		MLog.d(TAG, "loadDatas " + apps);
		if(adapter.apps != null){
			adapter.apps.clear();
			adapter.apps = null;
		}
		adapter.apps = apps;
		adapter.notifyDataSetChanged();

		// Posting waits until after the layout pass that notifyDataSetChanged triggers, so the
		// first cell's view holder can exist when focus is requested.
		recyclerView.post(new Runnable() {
            @Override
            public void run() {
				AppGridAdapter adapter = AppListDialog.this.adapter;
				// focus the first item, scrolling to it first when its holder is not laid out yet;
				// nothing once onStop has cleared the adapter
				if(adapter != null && adapter.getItemCount() > 0){
					RecyclerView list = adapter.recyclerView;
					if(list != null){
						AppGridAdapter.AppViewHolder holder = (AppGridAdapter.AppViewHolder)list.findViewHolderForAdapterPosition(0);
						if(holder == null){
							adapter.recyclerView.scrollToPosition(0);
							adapter.recyclerView.post(new FocusRequestRunnable(adapter, 0));
						} else {
							holder.setFocusState(true);
						}
					}
				}
			}
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_applist);
		MLog.d(TAG, "onCreate");
		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new GridLayoutManager(context, 6));
		recyclerView.addItemDecoration(new ItemSpaceDecoration());
		// The adapter is assigned before scanApps below runs, so it exists by the time the scan is
		// started.
		recyclerView.setAdapter(adapter = new AppGridAdapter(this, mode));
		adapter.callback = new AppPickCallback(this);

		TaskManager.getInstance().scanApps(0, mode);
	}

	/**
	 * Every back reference between the adapter, its focus listener and this dialog is cut here. A
	 * focus runnable still queued by setApps then finds a null adapter and does nothing.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(adapter != null){
			adapter.inflater = null;
			AppGridAdapter.AppFocusListener focusListener = adapter.focusListener;
			if(focusListener != null){
				focusListener.adapter = null;
				adapter.focusListener = null;
			}
			adapter.listener = null;
			adapter.recyclerView = null;
			adapter.dialog = null;
			adapter = null;
		}
		recyclerView = null;
		context = null;
	}
	/**
	 * Callback of the picker's adapter: leads a picked cell back to this dialog, its adapter and
	 * its label.
	 */
	public static class AppPickCallback implements AppGridAdapter.AppItemCallback {
		public AppListDialog owner;
		public AppPickCallback(AppListDialog owner){
			this.owner = owner;
		}
	}
	/**
	 * Accepts null, so callers can dismiss a dialog that may never have been created.
	 */
	public static void dismissDialog(AppListDialog dialog){
		if(dialog != null)	dialog.dismiss();
	}
}
