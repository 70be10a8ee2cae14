/*
 * Shows a full-screen, focusable popup holding a grid of titles and acts on a voice result passed
 * in a Bundle. Depending on the result's meaning type, it speaks a message, launches an app
 * through openApp, or asks TaskManager for pages of matching titles. Loaded pages come back to
 * ResultHandler as message 25, which replaces the adapter contents and restores focus.
 * ItemListener turns D-pad up or down on the top or bottom row into page loads, and turns clicks
 * into openApp calls. The three nested classes hold a host back-reference that dismiss() clears
 * along with the adapter state and queued handler messages.
 */
package app.ui.misc;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TitleAdapter;
import app.launcher.task.TaskManager;
import app.player.model.ProgramType;
import app.player.model.VoiceMeaning;
import app.search.SpeechManager;

import com.calrelia.R;
import com.calrelia.utils.AppMain;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;

public class VoicePopup {

    public View rootView;
    public Activity activity;

    public PopupWindow popupWindow;
    public DismissListener dismissListener;

    public RecyclerView recyclerView;
    public TitleAdapter titleAdapter;

    /**
     * Positions below topLimit form the first grid row, and positions from bottomLimit on count as
     * the bottom row. With spanCount 4 these are 4 and 8, which fits a three-row page of 12
     * titles.
     */
    public int topLimit;
    public int bottomLimit;
    public int spanCount;
    /**
     * -1 means no pending selection. Message 25 uses any other value as the position to select and
     * then resets it to -1.
     */
    public int pendingIndex;

    public ItemListener itemListener;

    public MeanParser result;
    public ResultHandler resultHandler;

    public VoicePopup(final Activity activity, View anchor, Bundle bundle) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.ui_tv_voice_list, null);
        resultHandler = new ResultHandler(VoicePopup.this);

        Resources res = activity.getResources();
        // Integer division, e.g. a grid_width of 12 gives 4 columns, and 10 gives 3.
        spanCount = res.getInteger(R.integer.grid_width) / 3;
        topLimit = spanCount;
        bottomLimit = spanCount * 2;
        itemListener = new ItemListener(VoicePopup.this);
        pendingIndex = -1;

        recyclerView = rootView.findViewById(R.id.rv_title_list);
        RecyclerView.LayoutManager manager = new GridLayoutManager(activity, spanCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(activity, spanCount));
        recyclerView.setAdapter(titleAdapter = new TitleAdapter(recyclerView));
        titleAdapter.addAdapterItemListener(itemListener);

        // dim & show window
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background drawable lets the outside-touch setting take effect on the
        // PopupWindow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(res, (Bitmap) null));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindowStyle);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // The listener is attached after the window is shown, so any later close of the window, by
        // touch or by key, runs dismiss().
        popupWindow.setOnDismissListener(dismissListener = new DismissListener(VoicePopup.this));

        MLog.d("r", "SPEECH_LIB_RESULT " + bundle);
        if (bundle != null) {
            // A missing parcelable leaves result null, and the null is treated below like
            // MEAN_UNKNOWN.
            result = bundle.getParcelable(AppMain.getAppResources().getString(R.string.sz_voice_result));
            MLog.d("r", "handleVoiceResult " + result);
            VoiceMeaning type = result == null ? null : result.getMeanType();
            if (type == null || type.equals(VoiceMeaning.MEAN_UNKNOWN)) {
                String text = AppMain.getAppResources().getString(R.string.not_understand);
                SpeechManager.getInstance().speak(text);
            } else {
                // Branches on the enum's declaration order, so reordering the VoiceMeaning
                // constants changes which branch runs.
                switch (type.ordinal()) {
                    case 3:
                        // open the requested app
                        openApp(result.getJumpAppName(), result.getJumpAppPck(), bundle);
                        // dismiss() comes after openApp because dismiss() clears activity, which
                        // openApp reads.
                        dismiss();
                        break;
                    case 6:
                        // go back
                        String text = AppMain.getAppResources().getString(R.string.tts_back);
                        SpeechManager.getInstance().speak(text);
                        dismiss();
                        break;
                    case 7:
                        // open the VOD app
                        result.setJumpAppName(ProgramType.VOD.name());
                        openApp(result.getJumpAppName(), result.getJumpAppPck(), bundle);
                        dismiss();
                        break;
                    default:
                        // the first page of the found titles comes back as message 25
                        result.setPageIndex(0);
                        // The load completes later on resultHandler. If the popup is dismissed
                        // first, queued messages are removed and the handler's host is cleared, so
                        // a late page is dropped.
                        TaskManager.getInstance().loadSpeechPage(resultHandler, 25, result);
                        break;
                }
            }
        }
    }

    /**
     * Resolves a target package from the title or package, announces the target by speech, and
     * starts the app with the bundle as its data. Speech feedback reports the outcome. When both
     * the title and the package are empty, nothing happens.
     */
    public final void openApp(final String title, final String pck, final Bundle bundle) {
        String localPck = pck, localTitle = title;
        if (TextUtils.isEmpty(localTitle) && TextUtils.isEmpty(localPck)) {
            return;
        }

        // Look up the package and spoken title of a title given without a package.
        if (!TextUtils.isEmpty(localTitle) && TextUtils.isEmpty(localPck)) {
            // Each entry is split on "-": part 0 is matched against the title, part 1 is the
            // package, and part 2 is the spoken title. E.g. "a-b-c" turns title "a" into package
            // "b" and title "c". With no match, the package stays empty and the method ends
            // without launching anything.
            String[] titleUris = AppMain.getAppResources().getStringArray(R.array.voice_title_list);
            for (String str : titleUris) {
                String[] strs = str.split("-");
                if (strs[0].equals(localTitle)) {
                    localTitle = strs[2];
                    localPck = strs[1];
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(localPck)) {
            // Launching this app's own package is skipped. Only the tts_same_home message is
            // spoken.
            if (localPck.equals(activity.getPackageName())) {
                // the target is this app itself: only tell the user.
                String text = AppMain.getAppResources().getString(R.string.tts_same_home, localTitle);
                SpeechManager.getInstance().speak(text);
                return;
            }

            if (!TextUtils.isEmpty(localTitle)) {
                String text = AppMain.getAppResources().getString(R.string.move_title, localTitle);
                SpeechManager.getInstance().speak(text);
            }

            // On success, move_default is spoken only when no title was announced above. On
            // failure, no_app is spoken only when there is a title to name.
            if(Utils.startAppWithData(activity, bundle, localPck)) {
                if (TextUtils.isEmpty(localTitle)) {
                    String text = AppMain.getAppResources().getString(R.string.move_default);
                    SpeechManager.getInstance().speak(text);
                }
            } else {
                if (!TextUtils.isEmpty(localTitle)) {
                    String text = AppMain.getAppResources().getString(R.string.no_app, localTitle);
                    SpeechManager.getInstance().speak(text);
                }
            }
        }
    }

    public void dismiss() {
        // rootView is cleared first, so the onDismiss callback fired by popupWindow.dismiss()
        // re-enters here and returns at this guard.
        if (rootView == null) {
            return;
        }
        rootView = null;
        recyclerView = null;
        activity = null;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (dismissListener != null) {
            dismissListener.host = null;
            dismissListener = null;
        }

        // Breaks the links between the adapter, its lists and its listener objects, and empties
        // the title list, so nothing keeps the popup's views or hosts reachable after close.
        if (titleAdapter != null) {
            titleAdapter.recyclerView = null;
            if (titleAdapter.titles != null) {
                titleAdapter.titles.clear();
                titleAdapter.titles = null;
            }

            if (titleAdapter.adapterListeners != null) {
                titleAdapter.adapterListeners.clear();
                titleAdapter.adapterListeners = null;
            }
            if (titleAdapter.keyListener != null) {
                titleAdapter.keyListener.adapter = null;
                titleAdapter.keyListener = null;
            }
            if (titleAdapter.focusListener != null) {
                titleAdapter.focusListener.adapter = null;
                titleAdapter.focusListener = null;
            }
            if (titleAdapter.clickListener != null) {
                titleAdapter.clickListener.adapter = null;
                titleAdapter.clickListener = null;
            }
            if (titleAdapter.longClickListener != null) {
                titleAdapter.longClickListener.adapter = null;
                titleAdapter.longClickListener = null;
            }
            titleAdapter = null;
        }

        if (itemListener != null) {
            itemListener.host = null;
            itemListener = null;
        }

        if (resultHandler != null) {
            // A null token removes every queued message and callback, including pending page
            // loads.
            resultHandler.removeCallbacksAndMessages(null);
            resultHandler.host = null;
            resultHandler = null;
        }
    }

    /**
     * Created with the no-argument Handler constructor inside the popup's constructor, so it runs
     * on the thread that built the popup. A null host makes it ignore messages.
     */
    public static class ResultHandler extends Handler {

        public VoicePopup host;

        public ResultHandler(VoicePopup host) {
            this.host = host;
        }

        @Override
        public void handleMessage(Message msg) {
            if (host == null) {
                return;
            }
            switch (msg.what) {
                case 26: { // speak a text
                    Bundle data = msg.getData();
                    // A missing bundle gives an empty text, so nothing is spoken.
                    String ttsText = data == null ? "" : data.getString(AppMain.getAppResources().getString(R.string.title));
                    if (!TextUtils.isEmpty(ttsText)) {
                        SpeechManager.getInstance().speak(ttsText);
                    }
                    break;
                }

                case 27: { // jump to an app
                    Bundle data = msg.getData();
                    if(data != null) {
                        MeanParser result = data.getParcelable(AppMain.getAppResources().getString(R.string.sz_voice_result));
                        host.openApp(result.getJumpAppName(), result.getJumpAppPck(), data);
                        // Clearing host after the jump makes this handler ignore every later
                        // message.
                        host = null;
                    }
                    break;
                }

                case 25: { // title page loaded
                    Bundle bundle = msg.getData();
                    if (host.titleAdapter == null || bundle == null) {
                        return;
                    }

                    // The selection defaults to the first title. A pending index is used once and
                    // then reset.
                    int selectPosition = 0;
                    if(host.pendingIndex < 0) {
                        selectPosition = 0;
                    } else {
                        selectPosition = host.pendingIndex;
                        host.pendingIndex = -1;
                    }

                    MeanParser result = bundle.getParcelable(AppMain.getAppResources().getString(R.string.sz_voice_result));
                    if (result != null) {
                        // A page without a result keeps the previous one, so page index and page
                        // count stay available for paging.
                        host.result = result;
                    }
                    ArrayList<TitleData> titlesData = bundle.getParcelableArrayList(AppMain.getAppResources().getString(R.string.list_data));

                    // replace the titles
                    TitleAdapter adapter = host.titleAdapter;
                    // All old rows are reported removed before the new ones are inserted, so the
                    // grid rebinds every position from 0.
                    int oldCount = adapter.getItemCount();
                    adapter.titles.clear();
                    adapter.notifyItemRangeRemoved(0, oldCount);
                    if (titlesData != null) {
                        adapter.titles.addAll(titlesData);
                    }
                    int newCount = adapter.getItemCount();
                    adapter.selectedPosition = selectPosition;
                    adapter.notifyItemRangeInserted(0, newCount);

                    // focus the selected title, scrolling to it first if it has no view yet
                    int focusPosition = adapter.selectedPosition;
                    if (focusPosition >= 0) {
                        RecyclerView.ViewHolder holder = null;
                        if (adapter.recyclerView != null) {
                            holder = adapter.recyclerView.findViewHolderForAdapterPosition(focusPosition);
                        }
                        // Right after the insert notification, the selected row usually has no
                        // view yet. The grid scrolls there, and focus is requested in a posted
                        // runnable that runs after this message. E.g. selecting 10 on a page whose
                        // views are not yet bound scrolls to 10 and focuses it afterwards.
                        if (holder == null) {
                            if (adapter.recyclerView == null) {
                                break;
                            }
                            adapter.recyclerView.scrollToPosition(focusPosition);
                            adapter.recyclerView.post(() -> adapter.requestFocusAt(focusPosition));
                            break;
                        }
                        Utils.changeViewFocus(holder.itemView, true, true);
                    }
                }
                break;

                default:
                    break;
            }
        }

    }

    public static class ItemListener implements OnAdapterItemListener {

        public VoicePopup host;

        public ItemListener(VoicePopup host) {
            this.host = host;
        }

        @Override
        public void onItemLongClick(View itemView, int position) {
        }

        @Override
        public void onItemSelected(View itemView, int position) {
            // Keeps the adapter's selection in step with focus, so a later page load or click
            // refers to the focused title.
            if (host != null && host.titleAdapter != null) {
                host.titleAdapter.selectedPosition = position;
            }
        }

        @Override
        public void onItemKeyCode(View itemView, int keyCode, KeyEvent keyEvent, int position) {
            if (host == null) {
                return;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (position < host.topLimit) { // 그리드 상부 한줄만
                        // From page 0 this gives -1, so no load happens on the first page.
                        int pageIdx = host.result.getPageIndex() - 1;
                        if (pageIdx >= 0) {
                            host.result.setPageIndex(pageIdx);
                            TaskManager.getInstance().loadSpeechPage(host.resultHandler, 25, host.result);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (position >= host.bottomLimit) { // 그리드 하부 한줄만
                        int pageIdx = host.result.getPageIndex() + 1;
                        // Stops at the last page, e.g. with getPageNum() of 3, pressing down on
                        // page 2 asks for page 3 and is ignored.
                        if (pageIdx < host.result.getPageNum()) {
                            host.result.setPageIndex(pageIdx);
                            TaskManager.getInstance().loadSpeechPage(host.resultHandler, 25, host.result);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_SEARCH:
                    // popup window 에서 activity로 전달
                    host.activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, null);
                    // The search key is handed to the activity, and this listener then drops its
                    // host, so further key and click events do nothing.
                    host = null;
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onItemClick(View itemView, int position) {
            if (host == null || host.titleAdapter == null) {
                return;
            }

            // Out-of-range positions give null, and the click is ignored.
            TitleData data = position < 0 || host.titleAdapter.getItemCount() <= position ?
                    null : host.titleAdapter.titles.get(position);
            if (data == null) {
                return;
            }
            String textTypeName = data.getTextType();

            Bundle bundle = new Bundle();
            // Keeps the part before the last underscore as the app title, e.g. "alpha_beta_1"
            // gives "alpha_beta".
            String name = textTypeName.substring(0, textTypeName.lastIndexOf("_"));
            host.result.setMeanType(VoiceMeaning.MEAN_OPEN);
            host.result.setTitle(data.getSrcText());
            host.result.setTitleTextTypeName(textTypeName);
            bundle.putParcelable(AppMain.getAppResources().getString(R.string.sz_voice_result), host.result);
            bundle.putParcelable(AppMain.getAppResources().getString(R.string.title_type_data), data);

            // The empty package makes openApp look the title up in voice_title_list. The shared
            // result is updated to MEAN_OPEN with the clicked title before being packed into the
            // bundle.
            host.openApp(name, "", bundle);
            host.dismiss();
        }
    }

    public static class DismissListener implements PopupWindow.OnDismissListener {

        public VoicePopup host;

        public DismissListener(VoicePopup host) {
            this.host = host;
        }

        @Override
        public void onDismiss() {
            // host is null only once this object has been detached, in which case the close needs
            // no further cleanup.
            if (host != null) {
                host.dismiss();
            }
        }
    }

}
