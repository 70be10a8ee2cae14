/*
 * Positive-button handler for the delete dialog: it removes the long-pressed app's type entry from
 * DBMgr, then refreshes the owning grid.
 */
package app.adapters;

import android.content.DialogInterface;

import app.models.AppEntry;

import com.calrelia.datas.MAPP;
import com.calrelia.db.DBMgr;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    public final ManagedAppAdapter adapter;

    public final int position;

    public ConfirmDeleteListener(ManagedAppAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //从数据库中删除，然后刷新
        final MAPP app = adapter.getApp(position);
        // getApp returns null for a position outside the list, such as -1 from a detached view,
        // and then nothing is deleted.
        if (app!=null) {
            final AppEntry entry = DBMgr.Ins().queryTypeApp(adapter.mode, app.packageName);
            DBMgr.Ins().delTypeApp(entry);
            adapter.fragment.refreshApps(true);
        }
    }
}
