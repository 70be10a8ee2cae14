/*
 * A popup with three buttons that choose how news or banners are shown: button 0 stores 1, button
 * 1 stores 2, button 2 stores 3. The choice is saved under NEWS_OR_BANNER. displayMode is the
 * stored value at construction, 0 when unset. A click saves the choice, notes whether it differs
 * from displayMode, and hides the popup. On dismissal, the dismiss listener sends message 53 to
 * the caller's handler when the choice changed or nothing had been stored.
 */
package app.ui.misc;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.SPUtils;
import com.calrelia.R;
import com.calrelia.utils.AppMain;
import com.rendara.utils.Utils;

public class NewsBannerPopup {

	public Handler handler;
	public PopupWindow popupWindow;
	public Button buttons[];
	public PopupClickListener clickListener;
	public PopupDismissListener dismissListener;
	public IgnoreKeyListener keyListener;

	/**
	 * Read only in the constructor; clicks do not update it.
	 */
	public int displayMode = 0;
	public boolean changed = false;
	public NewsBannerPopup(Handler handler){
		this.handler = handler;

		LayoutInflater inflater = LayoutInflater.from(AppMain.context);
		View popupView = inflater.inflate(R.layout.popupwindow_newsmode, null);
		clickListener = new PopupClickListener(this);
		dismissListener = new PopupDismissListener(this);
		keyListener = new IgnoreKeyListener(this);

		this.buttons = new Button[3];
		this.buttons[0] = popupView.findViewById(R.id.btn_news);
		this.buttons[1] = popupView.findViewById(R.id.btn_news_auto);
		this.buttons[2] = popupView.findViewById(R.id.btn_banner);
		this.buttons[0].setOnClickListener(clickListener);
		this.buttons[1].setOnClickListener(clickListener);
		this.buttons[2].setOnClickListener(clickListener);
		this.buttons[0].setOnKeyListener(keyListener);
		this.buttons[1].setOnKeyListener(keyListener);
		this.buttons[2].setOnKeyListener(keyListener);

		this.popupWindow = new PopupWindow(
				popupView,
				(int)AppMain.getAppResources().getDimension(R.dimen.news_banner_popupwindow_cx),
				(int)AppMain.getAppResources().getDimension(R.dimen.news_banner_popupwindow_cy));
		this.popupWindow.setTouchable(true);
		this.popupWindow.setFocusable(true);
		// Every dismissal, whether from a button or otherwise, reaches dismissListener.
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setOnDismissListener(dismissListener);

		displayMode = SPUtils.getInstance().getInt("NEWS_OR_BANNER", 0);
	}
	public void showAt(View parent){
		if(popupWindow == null || parent == null)
			return;
		popupWindow.showAtLocation(parent, Gravity.TOP|Gravity.LEFT,
				(int)AppMain.getAppResources().getDimension(R.dimen.news_banner_popupwindow_x),
				(int)AppMain.getAppResources().getDimension(R.dimen.news_banner_popupwindow_y));
	}
	public void hide()	{
		if(popupWindow != null)	popupWindow.dismiss();
	}
	public static class PopupClickListener implements View.OnClickListener {
		public NewsBannerPopup popup;

		public PopupClickListener(NewsBannerPopup popup){
			this.popup = popup;
		}
		@Override
		public void onClick(View v) {
			if(popup == null)	return;
			SPUtils pref = SPUtils.getInstance();
			switch(v.getId())	{
				case R.id.btn_news:
						// Example: displayMode is 3, the user taps the news button. changed
						// becomes true, 1 is saved, and the dismissal sends message 53.
						this.popup.changed = (this.popup.displayMode != 1);
						pref.put("NEWS_OR_BANNER", 1);
						this.popup.hide();
					break;
				case R.id.btn_banner:
						this.popup.changed = (this.popup.displayMode != 3);
						pref.put("NEWS_OR_BANNER", 3);
						this.popup.hide();
					break;
				case R.id.btn_news_auto:
						this.popup.changed = (this.popup.displayMode != 2);
						pref.put("NEWS_OR_BANNER", 2);
						this.popup.hide();
					break;
			}
		}
	}
	public static class PopupDismissListener implements PopupWindow.OnDismissListener {
		public NewsBannerPopup popup;
		public PopupDismissListener(NewsBannerPopup popup){
			this.popup = popup;
		}
		@Override
		public void onDismiss() {
			if(this.popup == null)	return;
			// A dismissal with no click leaves changed false, so message 53 goes out then only
			// when displayMode is 0.
			boolean changed = ((this.popup.displayMode == 0) || this.popup.changed);
			if(changed)	{
				Utils.sendMsg(this.popup.handler, 53);
			}
			// The popup reference is dropped after the first dismissal. Later dismissals of the
			// same popup therefore send nothing.
			this.popup = null;
		}
	}
	public static class IgnoreKeyListener implements View.OnKeyListener	{

		/**
		 * The popup argument is ignored.
		 */
		public IgnoreKeyListener(NewsBannerPopup popup){

		}
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if(event.getAction() == KeyEvent.ACTION_UP)	{
			}
			// Always returning false leaves every key event to the button's default handling.
			return false;
		}
	}
}
