/*
 * Gives focus to the AppGridAdapter cell at a fixed position when run.
 */
package app.adapters;

public class FocusRequestRunnable implements Runnable {

    public final AppGridAdapter adapter;
    public final int position;

    public FocusRequestRunnable(AppGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        // Nothing once the picker has stopped and cleared the adapter's list.
        if (adapter.recyclerView == null) {
            return;
        }
        final AppGridAdapter.AppViewHolder holder = (AppGridAdapter.AppViewHolder)
                adapter.recyclerView.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition gives null when no laid-out holder shows that position,
        // such as one scrolled off screen, and then nothing happens.
        if (holder!=null) {
            holder.setFocusState(true);
        }
    }
}
