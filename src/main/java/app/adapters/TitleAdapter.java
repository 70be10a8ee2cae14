/*
 * Binds a list of TitleData entries to RecyclerView rows that show source text and a remote icon.
 * It turns row clicks, long clicks, key presses and focus gains into calls on registered
 * OnAdapterItemListener objects. Every bound row shares one instance of each View listener. Each
 * listener holds the adapter and routes through dispatchEvent, which resolves the row's position
 * from the view when the event arrives. The RecyclerView given to the constructor must be the one
 * showing this adapter, because dispatchEvent and requestFocusAt both look rows up in it.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelia.R;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.RecyclerViewAdapterItemEvent;
import com.rendara.utils.Utils;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;
import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleViewHolder> {
    public int selectedPosition;
    /**
     * onBindViewHolder and getItemCount read this list directly, so callers that replace or edit
     * it must notify the adapter themselves.
     */
    public List<TitleData> titles = new ArrayList<>();
    /**
     * Listeners are called in registration order; addAdapterItemListener keeps out null and equal
     * duplicates.
     */
    public List<OnAdapterItemListener> adapterListeners = new ArrayList<>();

    public RecyclerView recyclerView;
    /**
     * These are created once per adapter and reused for every row, so they hold no per-row state
     * and look the position up at event time.
     */
    public TitleAdapter.ClickListener clickListener = new TitleAdapter.ClickListener(this);
    public TitleAdapter.FocusChangeListener focusListener = new TitleAdapter.FocusChangeListener(this);
    public TitleAdapter.KeyListener keyListener = new TitleAdapter.KeyListener(this);
    public TitleAdapter.LongClickListener longClickListener = new TitleAdapter.LongClickListener(this);

    public TitleAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, int position) {
        TitleData entry = titles.get(position);
        if (entry != null) {
            holder.titleView.setText(entry.getSrcText());
            String iconUrl = "http://www.baidu.com/unknown.jpg";
            // The URL is the current data host followed directly by the image path with nothing
            // inserted, so host "h/" and path "i/a.png" give "h/i/a.png"; the separator must come
            // from one of them.
            if (!TextUtils.isEmpty(entry.getImg())) iconUrl = String.format("%s%s", HostUtil.Ins().getCurDataHost(), entry.getImg());
            // Glide shows app_logo while loading and also when the load fails.
            com.bumptech.glide.Glide.with(holder.iconView.getContext()).load(iconUrl).placeholder(R.mipmap.app_logo).error(R.mipmap.app_logo).into(holder.iconView);
        }
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnFocusChangeListener(focusListener);
        holder.itemView.setOnKeyListener(keyListener);
        holder.itemView.setOnLongClickListener(longClickListener);
    }

    public void addAdapterItemListener(final OnAdapterItemListener listener) {
        if (listener == null) {
            return;
        }
        if (adapterListeners == null) {
            return;
        }
        // indexOf compares with equals, so a listener equal to one already registered is ignored.
        int index = adapterListeners.indexOf(listener);
        if (index >= 0) {
            return;
        }
        adapterListeners.add(listener);
    }

    public void delAdapterItemListener(final OnAdapterItemListener listener) {
        if (listener == null) {
            return;
        }
        if (adapterListeners == null) {
            return;
        }
        int index = adapterListeners.indexOf(listener);
        if (index < 0) {
            return;
        }
        // remove(Object) drops the first equal element; the indexOf check only skips the call when
        // nothing matches.
        adapterListeners.remove(listener);
    }

    @NonNull
    @Override
    public TitleAdapter.TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the item layout's params apply.
        return new TitleAdapter.TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entry_title, parent, false));
    }

    @Override
    public int getItemCount() {
        return titles == null ? 0 : titles.size();
    }

    public static void dispatchEvent(final TitleAdapter adapter, final RecyclerViewAdapterItemEvent event, final View view, final KeyEvent keyEvent, final int keyCode) {
        // A null list counts as no listeners; adapter.recyclerView must be set whenever at least
        // one listener is registered.
        int size = adapter.adapterListeners == null ? 0 : adapter.adapterListeners.size();
        for (int i = 0; i < size; i++) {
            OnAdapterItemListener adapterListener = adapter.adapterListeners.get(i);
            // The position comes from the view's current place in the adapter, so a recycled row
            // reports its new index; it is RecyclerView.NO_POSITION (-1) when the view maps to
            // none.
            int position = adapter.recyclerView.getChildAdapterPosition(view);
            switch (event) {
                case CLICK:
                    adapterListener.onItemClick(view, position);
                    break;
                case SELECTED:
                    adapterListener.onItemSelected(view, position);
                    break;
                case LONG_CLICK:
                    adapterListener.onItemLongClick(view, position);
                    break;
                case KEYCODE:
                    // Only this case uses keyCode and keyEvent; the other listeners pass -1 and
                    // null.
                    adapterListener.onItemKeyCode(view, keyCode, keyEvent, position);
                    break;
            }
        }
    }

    /**
     * Log tag used by the nested listeners.
     */
    public static String getTag() {
        return "m";
    }

    public static class ClickListener implements View.OnClickListener {
        public TitleAdapter adapter;

        public ClickListener(TitleAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            MLog.d(getTag(), "onClick");
            if (this.adapter == null) {
                return;
            }
            dispatchEvent(adapter, RecyclerViewAdapterItemEvent.CLICK, v, null, -1);
        }
    }

    public static class KeyListener implements View.OnKeyListener {
        public TitleAdapter adapter;

        public KeyListener(TitleAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (this.adapter == null) {
                return false;
            }
            // Only key-down events are forwarded, so one press dispatches once rather than twice;
            // a held key repeats as further down events.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                dispatchEvent(adapter, RecyclerViewAdapterItemEvent.KEYCODE, v, event, keyCode);
            }
            // Returning false leaves the key unconsumed, so default handling such as focus
            // movement still runs.
            return false;
        }
    }

    public static class FocusChangeListener implements View.OnFocusChangeListener {
        public TitleAdapter adapter;

        public FocusChangeListener(TitleAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (this.adapter == null) {
                return;
            }
            // The second child shows the selection state of the item
            ViewGroup parentLayout = (ViewGroup) v;
            // The row's root view must be a ViewGroup with at least two children, or this line
            // throws.
            parentLayout.getChildAt(1).setSelected(hasFocus);
            // Only gaining focus is reported; losing focus just clears the selected state.
            if (hasFocus) {
                dispatchEvent(adapter, RecyclerViewAdapterItemEvent.SELECTED, v, null, -1);
            }
        }
    }

    public static class LongClickListener implements View.OnLongClickListener {
        public TitleAdapter adapter;

        public LongClickListener(TitleAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onLongClick(View v) {
            MLog.d(getTag(), "onLongClick " + v);
            if (this.adapter == null) {
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
            dispatchEvent(adapter, RecyclerViewAdapterItemEvent.LONG_CLICK, v, null, -1);
            return true;
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_title);
            iconView = itemView.findViewById(R.id.img_selected);
        }
    }

    public void requestFocusAt(int position) {
        // Only laid-out rows have a holder; for any other position this does nothing, so callers
        // may need to scroll first.
        RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            Utils.changeViewFocus(holder.itemView, true, true);
        }
    }
}
