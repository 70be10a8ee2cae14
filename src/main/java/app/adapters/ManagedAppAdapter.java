/*
 * Grid adapter for a GridAppsFragment's managed apps. All cells share one click, one focus and one
 * long-press listener. Each listener finds the cell's position from the RecyclerView at event
 * time, so recycled or moved cells carry no per-bind state. A click on the entry labelled
 * app_name_add opens an AppListDialog to add apps, and other clicks launch the package. A long
 * press, when mode is not 0, asks for confirmation and deletes through ConfirmDeleteListener,
 * which refreshes the fragment.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.GridAppsFragment;
import app.ui.callbacks.OnItemActionListener;
import app.ui.misc.AppListDialog;

import com.calrelia.R;
import com.calrelia.datas.MAPP;
import com.calrelia.utils.AppMain;

import java.util.List;

public class ManagedAppAdapter extends RecyclerView.Adapter {
    public List<MAPP> apps;
    public LayoutInflater inflater;
    public RecyclerView recyclerView;
    public ManagedAppFocusListener focusListener;
    /**
     * Receives onItemSelected on focus and onItemClick after each handled click; it may stay null.
     */
    public OnItemActionListener listener;
    public GridAppsFragment fragment;
    /**
     * Type key used for DBMgr lookups on delete; 0 turns long-press deletion off.
     */
    public int mode;
    public ManagedAppClickListener clickListener;
    public ManagedAppLongClickListener longClickListener;

    public ManagedAppAdapter(GridAppsFragment fragment,int mode) {
        this.fragment = fragment;
        this.mode = mode;
        inflater = LayoutInflater.from(AppMain.context);
        // Created once here and attached to every cell in onBindViewHolder; none of them holds a
        // position.
        clickListener = new ManagedAppClickListener(this);
        focusListener = new ManagedAppFocusListener(this);
        longClickListener = new ManagedAppLongClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       final View itemView = inflater.inflate(R.layout.grid_item_managed_app, parent, false);
        return new ManagedAppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ManagedAppViewHolder appViewHolder = (ManagedAppViewHolder) holder;
       // Null entries, empty labels and null icons are drawn empty, so the recycled cell keeps
       // nothing of its previous text and icon.
       final MAPP app = apps.get(position);
        if (app != null) {
           final String label = app.appName;
            if (null != appViewHolder.title) {
                appViewHolder.title.setText(label);
            }

            final Drawable icon = app.appIcon;
            if (null != appViewHolder.icon) {
                appViewHolder.icon.setImageDrawable(icon);
            }
        } else if (null != appViewHolder.title && null != appViewHolder.icon) {
            appViewHolder.title.setText("");
            appViewHolder.icon.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnFocusChangeListener(focusListener);
        //设置长按
        holder.itemView.setOnLongClickListener(longClickListener);
    }

    public void setOnAdapterListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null apps list counts as zero items, so no cell is bound until it is assigned.
        return apps == null ? 0 : apps.size();
    }

    /**
     * Bounds-checked lookup: with three apps, positions 0 to 2 return entries and -1 or 3 return
     * null, so callers must handle null.
     */
    public MAPP getApp(int position) {
        if (position>=0 && position<getItemCount()) {
            return apps.get(position);
        } else {
            return null;
        }
    }

    /**
     * Each of the three listeners does nothing until this has run.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static class ManagedAppFocusListener implements View.OnFocusChangeListener {

        public ManagedAppAdapter adapter;

        public ManagedAppFocusListener(ManagedAppAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (adapter == null || adapter.recyclerView == null) {
                return;
            }

           final ManagedAppViewHolder holder = (ManagedAppViewHolder) adapter.recyclerView.getChildViewHolder(view);
            // Unlike the picker grid, selection is reported only when a holder was found.
            if (holder != null) {
                holder.setFocusState(hasFocus);
                if (hasFocus) {
                    int position = adapter.recyclerView.getChildAdapterPosition(view);
                    if (null != adapter.listener) {
                        adapter.listener.onItemSelected(view, position);
                    }
                }
            }
        }
    }

    public static class ManagedAppViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public TextView title;

        public ManagedAppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.desktop_app_imageview);
            title = (TextView) itemView.findViewById(R.id.desktop_app_textview);
        }

        /**
         * Gaining focus also requests focus on the cell root; the title's selected state mirrors
         * hasFocus and is skipped when the layout has no title view.
         */
        public void setFocusState(boolean hasFocus) {
            if (hasFocus) {
                itemView.requestFocus();
            }
            if (title != null) {
                title.setSelected(hasFocus);
            }
        }
    }

    public static class ManagedAppLongClickListener implements View.OnLongClickListener {

        public ManagedAppAdapter adapter;

        public ManagedAppLongClickListener(ManagedAppAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press on every path, including the early exits, so
            // no click follows it.
            if (adapter == null || adapter.recyclerView == null) {
                return true;
            }
           // The position is taken now and passed to ConfirmDeleteListener, which resolves it
           // through getApp only when the user confirms.
           int position = adapter.recyclerView.getChildAdapterPosition(view);
            // Mode 0 shows no dialog, so its entries cannot be deleted this way.
            if(adapter.mode==0) {
                return true;
            }
           AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.getActivity());
            builder.setTitle(R.string.delete_confirm_title);
            builder.setMessage(R.string.delete_confirm_messages);
            ConfirmDeleteListener confirm = new ConfirmDeleteListener(adapter, position);
            builder.setPositiveButton(R.string.delete_confirm, confirm);
            CancelDialogListener cancel = new CancelDialogListener(adapter);
            builder.setNegativeButton(R.string.delete_cancel, cancel);
            builder.create().show();
            return true;
        }
    }

    public static class ManagedAppClickListener implements View.OnClickListener {
        public ManagedAppAdapter adapter;

        public ManagedAppClickListener(ManagedAppAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            if (adapter == null || adapter.recyclerView == null) {
                return;
            }


           // NO_POSITION (-1) here gives a null app and an empty label, so nothing is opened, but
           // onItemClick is still called with -1.
           int position = adapter.recyclerView.getChildAdapterPosition(view);
           MAPP app = adapter.getApp(position);
            String label = null;
            if (app!=null) {
                label = app.appName;
            }

            if (!TextUtils.isEmpty(label) && adapter.recyclerView != null) {
                // The add cell is recognised by comparing its label with the app_name_add string
                // resource, not by package name.
                if (label.equals(AppMain.getAppResources().getString(R.string.app_name_add))) {
                    //进入选择页面
                    int mode = adapter.fragment.position;
                   final GridAppsFragment fragment = adapter.fragment;
                   final FragmentActivity activity = fragment.getActivity();
                    AppListDialog dialog = new AppListDialog(activity, R.style.appdialog,fragment,mode);
                    dialog.show();
                    // The window is sized from the appdialog_width and appdialog_height dimensions
                    // after show, and the dialog is kept in fragment.loader.
                    dialog.getWindow()
                            .setLayout((int) AppMain.getAppResources().getDimension(R.dimen.appdialog_width),
                            (int) AppMain.getAppResources().getDimension(R.dimen.appdialog_height));
                    fragment.loader = dialog;
                } else {
                   final Context context =adapter.fragment.getActivity();
                   final String packageName = app.packageName;
                    // An empty package name, a detached fragment (null activity) or a package with
                    // no launch intent starts nothing, silently.
                    if ((!TextUtils.isEmpty(packageName)) && (null != context)) {
                       final Intent intent = AppMain.packageManager.getLaunchIntentForPackage(packageName);
                        if (null != intent) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
            }

            // The listener is told of every click that gets this far, whether or not anything was
            // launched.
            OnItemActionListener listener = adapter.listener;
            if (null != listener) {
                listener.onItemClick(view, position);
            }
        }

    }

}
