/*
 * A fullscreen, two-page guide carousel. onCreate feeds two drawables to XBanner and loads each
 * page into its ImageView with Glide, by position. Next advances one page; when it lands on the
 * last page, it posts message 1 to GuideHandler. The handler records that the guide was shown,
 * hides Next and relabels Skip as finish. Skip also records the flag and then dismisses the
 * dialog.
 */
package app.ui.misc;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calrelia.R;
import com.calrelia.utils.AppMain;
import com.rendara.utils.Utils;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

public class GuideDialog extends Dialog {
	public static final String TAG = GuideDialog.class.getSimpleName();

	public Context context;
	public XBanner banner;
	public Button nextButton;
	public Button skipButton;
	public GuideHandler handler;
	public GuideDialog(Context context) {
		super(context, R.style.FullscreenDlgTheme);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_guide);
		banner = findViewById(R.id.xBanner);
		nextButton = findViewById(R.id.btn_enter);
		skipButton = findViewById(R.id.btn_skip);

		handler = new GuideHandler(this);
		// The banner data and the Glide loader below both use this one list, so a page position
		// indexes the matching drawable.
		List drawables = new ArrayList<>();
		drawables.add(context.getResources().getDrawable(R.drawable.gudie1));
		drawables.add(context.getResources().getDrawable(R.drawable.gudie2));
		banner.setBannerData(drawables);
		banner.loadImage(new XBanner.XBannerAdapter()	{
			@Override
			public void loadBanner(XBanner banner, Object model, View view, int position) {
				com.bumptech.glide.Glide.with(context).load((Object)drawables.get(position)).into((ImageView)view);
			}
		});

		nextButton.setOnClickListener(v -> {
			banner.setBannerCurrentItem(
					banner.getBannerCurrentItem() + 1,
					true
			);
			// The page is read after the move. With two pages, pressing Next on page 0 moves to
			// page 1, which equals size minus 1, so message 1 is sent.
			if(banner.getBannerCurrentItem() == drawables.size() - 1)
				Utils.sendMsg(handler, 1);
		});
		skipButton.setOnClickListener(v -> {
			saveGuideShown();
			dismiss();
		});
	}
	/**
	 * Writes GuideFirst=false into the private "FirstRun" preferences; commit writes
	 * synchronously. Does nothing when context is null.
	 */
	public final void saveGuideShown()	{
		if(context == null)	return;
		SharedPreferences pref = context.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
		pref.edit().putBoolean("GuideFirst", false).commit();
	}
	/**
	 * The no-argument Handler constructor binds to the looper of the constructing thread. That is
	 * the thread that runs onCreate.
	 */
	public static class GuideHandler extends Handler	{
		public GuideDialog dialog;
		public GuideHandler(GuideDialog dialog) {
			super();
			this.dialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)	{
				case 1:
					dialog.saveGuideShown();
					dialog.nextButton.setVisibility(View.GONE);
					// The label comes from AppMain.context rather than from this dialog's context.
					dialog.skipButton.setText(AppMain.context.getResources().getText(R.string.btnTextFinish));
				break;
			}
		}
	}
}
