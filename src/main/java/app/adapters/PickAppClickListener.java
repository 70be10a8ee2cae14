package app.adapters;

import android.app.Dialog;
import android.view.View;

import app.fragments.GridAppsFragment;
import app.models.AppEntry;
import app.ui.misc.AppListDialog;

import com.blankj.utilcode.util.SPUtils;
import com.calrelia.datas.MAPP;
import com.calrelia.db.DBMgr;

/**
 * Click handler for one cell of the app picker. It stores the chosen app's package name under the
 * owning dialog's preference key (or, for a category grid, in the TYPE_APP table under the
 * dialog's mode), then closes the dialog.
 */
public class PickAppClickListener implements View.OnClickListener {

    public final AppGridAdapter adapter;
    public final int position;

    public PickAppClickListener(AppGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        final AppGridAdapter.AppItemCallback callback = adapter.callback;
        final Dialog dialog = adapter.dialog;
        // The adapter's callback must be an AppPickCallback here; any other type throws
        // ClassCastException.
        final AppListDialog.AppPickCallback pickCallback = (AppListDialog.AppPickCallback) callback;
        final SPUtils spUtils = SPUtils.getInstance();
        final AppGridAdapter dialogAdapter = pickCallback.owner.adapter;
        // Positions outside 0..getItemCount()-1 give null instead of an index exception.
        final MAPP app = position >= 0 && position < dialogAdapter.getItemCount()
                ? dialogAdapter.apps.get(position) : null;
        // 保存所选应用的包名: a category grid's picker adds it to that type's list instead
        final Object grid = pickCallback.owner.payload;
        // A null app (a stale position) stores nothing, and the dialog still closes.
        if (app != null && grid instanceof GridAppsFragment) DBMgr.Ins().insertTypeApp(new AppEntry(null, app.packageName, pickCallback.owner.mode, 0));
        else if (app != null) spUtils.put(pickCallback.owner.label, app.packageName);
        // The dialog closes only after the preference has been written.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (grid instanceof GridAppsFragment) ((GridAppsFragment) grid).refreshApps(true);
    }
}
