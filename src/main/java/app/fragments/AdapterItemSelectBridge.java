/*
 * Pairs a CarouselAppsFragment with its ShortcutAdapter as the adapter's item callback, assigned
 * to the adapter's listener field in onCreateView.
 */
package app.fragments;

import app.adapters.ShortcutAdapter;

public class AdapterItemSelectBridge implements ShortcutAdapter.ItemCallback {
    public final CarouselAppsFragment fragment;
    public final ShortcutAdapter adapter;

    public AdapterItemSelectBridge(CarouselAppsFragment fragment, ShortcutAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }
}
