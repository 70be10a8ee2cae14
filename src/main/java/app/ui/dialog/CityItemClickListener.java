/*
 * Adapter click listener that keeps the search dialog which created it and registered it on its
 * adapter.
 */
package app.ui.dialog;

import app.adapters.CityAdapter;

public class CityItemClickListener implements CityAdapter.CityClickListener {

    public final CitySearchDialog searchDialog;

    public CityItemClickListener(CitySearchDialog searchDialog) {
        this.searchDialog = searchDialog;
    }

}
