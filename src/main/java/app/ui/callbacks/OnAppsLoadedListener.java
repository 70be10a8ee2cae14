/*
 * Callback that receives the list of apps once loading has finished.
 */
package app.ui.callbacks;

import com.calrelia.datas.MAPP;

import java.util.List;

public interface OnAppsLoadedListener {
    void onAppsLoaded(List<MAPP> apps);

}
