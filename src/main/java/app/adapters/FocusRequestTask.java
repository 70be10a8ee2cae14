/*
 * Gives focus to the ManagedAppAdapter cell at a fixed position when run, as FocusRequestRunnable
 * does for the picker.
 */
package app.adapters;

public class FocusRequestTask implements Runnable {

    public final ManagedAppAdapter adapter;

    public final int position;

    public FocusRequestTask(ManagedAppAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        // A recyclerView that is still null throws here and the catch only logs it, so the task
        // then does nothing.
        try {
            final ManagedAppAdapter.ManagedAppViewHolder holder = (ManagedAppAdapter.ManagedAppViewHolder)
                    adapter.recyclerView.findViewHolderForAdapterPosition(position);
            if (holder!=null) {
                holder.setFocusState(true);
            }


        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
