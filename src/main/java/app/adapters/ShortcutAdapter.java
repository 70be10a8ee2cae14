/*
 * Adapter for the carousel of shortcut apps, showing each MAPP's name and icon. Each bind attaches
 * a new AppKeyListener to the cell and an AppClickListener to the icon. Those listeners cast
 * listener to AdapterItemSelectBridge and itemListener to AdapterItemClickBridge, so both fields
 * must hold those types before keys or clicks arrive.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelia.R;
import com.calrelia.datas.MAPP;
import com.calrelia.utils.AppMain;

import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public List<MAPP> apps;
    public ShortcutAdapter.ItemCallback listener;
    public ShortcutAdapter.ItemClickListener itemListener;

    public ShortcutAdapter() {
        super();
        inflater = LayoutInflater.from(AppMain.context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShortcutViewHolder appViewHolder = (ShortcutViewHolder) holder;
        // Entries are read without null checks here, so apps must hold no null entries and the
        // layout must have both views.
        appViewHolder.title.setText(apps.get(position).appName);
        appViewHolder.icon.setImageDrawable(apps.get(position).appIcon);


        // The key listener receives this bind's position, while both listeners act on the
        // fragment's selectedIndex.
        appViewHolder.itemView.setOnKeyListener(new AppKeyListener(appViewHolder, this, position));
        appViewHolder.icon.setOnClickListener(new AppClickListener(appViewHolder, this));
    }


    public void setItemOnClickListener(ItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.grid_item_short, parent, false);
        return new ShortcutViewHolder(itemView);
    }


    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }


    public interface ItemCallback {

    }


    public static class ShortcutViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public ShortcutViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.intro_app_icon);
            title = itemView.findViewById(R.id.intro_app_title);
        }
    }

    public interface ItemClickListener {

    }


}
