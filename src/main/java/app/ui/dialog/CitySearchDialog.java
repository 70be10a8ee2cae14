/*
 * Dialog that searches cities and shows them as a three-column grid. Typing posts the current text
 * to CityHandler, which asks the TaskManager singleton to load matching cities. Message 56,
 * carrying a CityBean list under CITY_LIST, replaces the adapter's list. An initial load with a
 * fixed key fills the grid when the dialog is built. All handler work runs on the looper of the
 * thread that built the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CityAdapter;
import app.launcher.task.TaskManager;

import com.calrelia.R;
import com.calrelia.datas.CityBean;
import com.rendara.utils.Utils;

import java.util.ArrayList;

public class CitySearchDialog extends Dialog {

    public TaskManager cityRepository;

    public EditText searchInput;

    public RecyclerView cityList;

    public CityAdapter cityAdapter;

    public CityHandler handler;

    public CitySearchDialog(final Context context, int theme, Handler mHandler) {
        super(context, theme);
        // The keyboard stays closed on open; tapping the search field shows it and makes the field
        // focusable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(R.layout.city_search_layout);
        cityRepository = TaskManager.getInstance();
        // Built with the no-argument Handler constructor, so it binds to this thread's Looper; the
        // dialog must be created on a looper thread such as the UI thread.
        handler = new CityHandler(context, this);
        searchInput = findViewById(R.id.search_city_dialog_edit);
        cityList = findViewById(R.id.search_city_dialog_rec);
        cityAdapter = new CityAdapter(getContext());
        cityList.setAdapter(cityAdapter);
        cityList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
            }
        });
        cityAdapter.setMOnClickListener(new CityItemClickListener(this));
        cityRepository.loadCityDB(context, "臺灣省", handler);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Posting defers the send to the view's queue, and editable is read inside run, so
                // the message carries the text as it stands when the runnable executes.
                searchInput.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle data = new Bundle();
                        data.putString("CITY_NAME", editable.toString());
                        // Tagged 55, the code handleMessage treats as a search request for
                        // CITY_NAME.
                        Utils.sendMsg(handler, data, 55);
                    }
                });
            }
        });
    }

    /**
     * As an inner class, it reaches the dialog's cityRepository directly and uses the dialog field
     * to reach the adapter.
     */
    public class CityHandler extends Handler {
        public Context context;
        public CitySearchDialog dialog;

        public CityHandler(Context context, CitySearchDialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 55:
                    Bundle data = msg.getData();
                    String key = data.getString("CITY_NAME");
                    // Empty text, for example after the field is cleared, triggers no load and
                    // leaves the grid as it is.
                    if (!TextUtils.isEmpty(key)) {
                        cityRepository.loadCityDB(context, key, this);
                    }
                    break;
                case 56:
                    data = msg.getData();
                    ArrayList<CityBean> list = data.getParcelableArrayList("CITY_LIST");
                    // An empty result keeps the current grid. A non-empty one replaces it, and the
                    // old ArrayList is cleared first, which also empties it for anything still
                    // holding a reference to it.
                    if (!list.isEmpty()) {
                        CityAdapter adapter = dialog.cityAdapter;
                        ArrayList<CityBean> oldCities = adapter.cities;
                        if (oldCities != null) {
                            oldCities.clear();
                            adapter.cities = null;
                        }
                        adapter.cities = list;
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
