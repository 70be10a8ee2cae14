/*
 * Shows a set of settings tiles and turns each tile click into an intent that opens a screen of
 * the TV settings package. onCreateView inflates the layout, keeps each tile in a field and gives
 * all six tiles one shared SettingsClickListener. Before launching, the listener stores the
 * clicked tile in focusView for every tile except system update, and onResume posts a focus
 * request on that tile. onHiddenChanged, on becoming visible, asks MainActivity to update its
 * radio selection and clears the pending-focus flag of CarouselAppsFragment's static instance.
 */
package app.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrelia.R;
import com.calrelia.activities.MainActivity;
import com.rendara.utils.MLog;

import java.util.List;

public class SettingsFragment extends LazyFragment {
	public static final String TAG = SettingsFragment.class.getSimpleName();

	public SettingsFragment() {
	}


	public FrameLayout systemUpdateItem;

	public FrameLayout soundItem;
	public FrameLayout tvSettingsItem;
	public FrameLayout networkItem;
	public FrameLayout appsItem;
	public FrameLayout aboutItem;

	/**
	 * Tile to refocus on resume; it is set by the click listener and not cleared in this class, so
	 * it keeps the last launched tile.
	 */
	public View focusView;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// give focus back to the item that opened the last settings screen
		if (!isHidden()) {
			// Posting makes requestFocus run on the UI thread after onResume has returned, not
			// during it.
			if (focusView != null) {
				focusView.post(new Runnable() {
					@Override
					public void run() {
						focusView.requestFocus();
					}
				});
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View view = inflater.inflate(R.layout.launch_controls, container, false);
		systemUpdateItem = view.findViewById(R.id.item_system_update);
		networkItem = view.findViewById(R.id.item_network);

		soundItem = view.findViewById(R.id.item_sound);

		appsItem = view.findViewById(R.id.item_apps);
		tvSettingsItem = view.findViewById(R.id.item_tv_settings);
		aboutItem = view.findViewById(R.id.item_about);

		// One listener serves every tile and dispatches on the clicked view's id.
		clickListener = new SettingsClickListener(this);
		systemUpdateItem.setOnClickListener(clickListener);
		networkItem.setOnClickListener(clickListener);
		soundItem.setOnClickListener(clickListener);
		appsItem.setOnClickListener(clickListener);
		tvSettingsItem.setOnClickListener(clickListener);
		aboutItem.setOnClickListener(clickListener);

		return view;
	}

	public SettingsClickListener clickListener;

	/**
	 * Listens for user clicks and launches the appropriate activity in the settings application to handle
	 * that task.
	 */
	public class SettingsClickListener implements View.OnClickListener {

		public SettingsFragment f;

		public SettingsClickListener(SettingsFragment fragment) {
			f = fragment;
		}

		@Override
		public void onClick(View v) {
			// Stays null for any id not handled below, and then nothing is launched.
			Intent intent = null;

			switch (v.getId()) {
				case R.id.item_system_update:
					intent = new Intent(Settings.ACTION_SYSTEM_UPDATE_SETTINGS);
					break;
				case R.id.item_tv_settings:
					// getLaunchIntentForPackage returns null when the package has no launcher
					// entry, and the null check below then skips the launch.
					intent = f.getActivity().getPackageManager()
							.getLaunchIntentForPackage("com.android.tv.settings");

					f.focusView = tvSettingsItem;
					break;
				case R.id.item_network:
					intent = new Intent();
					intent.setClassName("com.android.tv.settings",
							"com.android.tv.settings.connectivity.NetworkActivity");

					f.focusView = networkItem;
					break;
				case R.id.item_sound:
					intent = new Intent();
					intent.setClassName("com.android.tv.settings",
							"com.android.tv.settings.device.sound.SoundActivity");
					// Asks the package manager whether any activity resolves this explicit intent;
					// an empty result means the class is absent on this device.
					final List<ResolveInfo> activities = getContext().getPackageManager()
							.queryIntentActivities(intent, 0);
					if (activities == null || activities.isEmpty()) {
						// No sound activity: open the sound fragment inside the main settings instead
						intent = new Intent();
						intent.setAction(Intent.ACTION_MAIN);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(":android:show_fragment",
								"com.android.tv.settings.device.sound.SoundFragment");
						intent.putExtra(":android:no_headers", true);
						intent.setComponent(new ComponentName(
								"com.android.tv.settings",
								"com.android.tv.settings.MainSettings"));
					}

					f.focusView = soundItem;
					break;
				case R.id.item_apps:
					intent = new Intent();
					intent.setClassName("com.android.tv.settings",
							"com.android.tv.settings.device.apps.AllAppsActivity");

					f.focusView = appsItem;
					break;

				case R.id.item_about:
					intent = new Intent();
					intent.setClassName("com.android.tv.settings",
							"com.android.tv.settings.about.AboutActivity");

					f.focusView = aboutItem;
					break;
			}

			// Failures such as a missing target activity are caught and logged, so the tile does
			// nothing instead of crashing the launcher.
			if (intent != null) {
				try {
					// This is the outer fragment's startActivity, reached through the inner
					// class's implicit reference.
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					MLog.e(TAG, "startActivity err:" + e.getMessage());
				}

			}
		}
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only the change to visible is handled; the cast requires the fragment to be hosted by
		// MainActivity.
		if (!hidden) {
			((MainActivity) getActivity()).selectRadioV(false, true);

			CarouselAppsFragment appFrag = CarouselAppsFragment.instance;
			if (appFrag != null)
				appFrag.pendingFocus = false;
		}
	}

}
