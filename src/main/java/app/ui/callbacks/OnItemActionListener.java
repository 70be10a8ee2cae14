/*
 * Callback for item click and selection, giving the item's view and position.
 */
package app.ui.callbacks;

import android.view.View;

public interface OnItemActionListener {
    void onItemClick(View itemView, int pos);
    void onItemSelected(View itemView, int pos);
}
