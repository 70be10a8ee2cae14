/*
 * Grid adapter for the app picker dialog: each cell shows one MAPP's name and icon. Clicking a
 * cell hands its position to a new PickAppClickListener, which stores the pick and closes the
 * dialog. One shared AppFocusListener marks the focused title as selected and reports the focused
 * adapter position to the OnItemActionListener. The focus listener needs the RecyclerView recorded
 * by onAttachedToRecyclerView and does nothing before that; apps and callback are public fields
 * assigned from outside.
 */
package app.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.callbacks.OnItemActionListener;
import app.ui.misc.AppListDialog;

import com.calrelia.R;
import com.calrelia.datas.MAPP;
import com.calrelia.utils.AppMain;

import java.util.List;

public class AppGridAdapter extends RecyclerView.Adapter {
    /**
     * Filled from outside; null counts as an empty grid in getItemCount, but onBindViewHolder
     * indexes it directly.
     */
    public List<MAPP> apps;
    public LayoutInflater inflater;
    public RecyclerView recyclerView;
    public OnItemActionListener listener;
    public AppListDialog dialog;
    /**
     * PickAppClickListener casts this to AppListDialog.AppPickCallback and reads its owner, so it
     * must be set to one before any cell is clicked.
     */
    public AppItemCallback callback;
    public AppFocusListener focusListener;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public AppGridAdapter(AppListDialog dialog,int mode) {
        this.dialog = dialog;
        inflater = LayoutInflater.from(AppMain.context);
        focusListener = new AppFocusListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.grid_item_app, parent, false);

        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AppViewHolder appViewHolder = (AppViewHolder) holder;
        MAPP app = apps.get(position);
        if (app != null) {
            final String label = app.appName;
            // Empty labels, null icons and null entries are drawn empty, so a recycled cell keeps
            // nothing of what it showed last.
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

        // A fresh listener on each bind captures this bind's position, so a recycled cell picks
        // the entry it now shows.
        holder.itemView.setOnClickListener(new PickAppClickListener(this, position));
        holder.itemView.setOnFocusChangeListener(focusListener);

    }

    public void setOnAdapterListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    public static class AppFocusListener implements View.OnFocusChangeListener {

        public AppGridAdapter adapter;

        public AppFocusListener(AppGridAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (adapter == null || adapter.recyclerView == null) {
                return;
            }
           final AppViewHolder holder = (AppViewHolder) adapter.recyclerView.getChildViewHolder(view);
            if (holder != null) {
                holder.setFocusState(hasFocus);
            }
            // The position comes from the view at event time, not from bind time; a view no longer
            // tied to an item gives RecyclerView.NO_POSITION (-1), which is still passed on.
            if (hasFocus) {
                int position = adapter.recyclerView.getChildAdapterPosition(view);
                if (null != adapter.listener) {
                    adapter.listener.onItemSelected(view, position);
                }
            }
        }
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public TextView title;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_app_imageview);
            title = (TextView) itemView.findViewById(R.id.item_app_textview);
        }

        /**
         * Gaining focus also asks the cell's root view for focus; the title's selected state
         * follows hasFocus both ways and is skipped when the layout has no title view.
         */
        public void setFocusState(boolean hasFocus) {
            if (hasFocus) {
                itemView.requestFocus();
            }
            if (title != null) {
                title.setSelected(hasFocus);
            }
        }



    }//class    AppViewHolder

    public interface AppItemCallback {

    }
}//class AppGridAdapter
