/*
 * Pairs a CarouselAppsFragment with its ShortcutAdapter as the adapter's item click listener,
 * installed in the fragment's onCreateView.
 */
package app.fragments;

import app.adapters.ShortcutAdapter;

public class AdapterItemClickBridge implements ShortcutAdapter.ItemClickListener {
    public final CarouselAppsFragment fragment;
    public final ShortcutAdapter adapter;

    public AdapterItemClickBridge(CarouselAppsFragment fragment, ShortcutAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }
}
