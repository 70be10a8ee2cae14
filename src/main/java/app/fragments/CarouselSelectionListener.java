/*
 * Copies the carousel's centered item into the fragment's selectedIndex and skips -1, so the last
 * real selection stays available for scrolling back.
 */
package app.fragments;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

public class CarouselSelectionListener implements CarouselLayoutManager.OnCenterItemSelectionListener {
    public final CarouselAppsFragment fragment;

    public CarouselSelectionListener(CarouselAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCenterItemChanged(final int selectedIndex) {
        if (-1 != selectedIndex) {
            fragment.selectedIndex = selectedIndex;
        }
    }
}
