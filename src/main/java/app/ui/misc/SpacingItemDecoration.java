/*
 * Adds a fixed right-hand gap, taken from the padding_middle dimension, to the offsets of every
 * item the RecyclerView lays out.
 */
package app.ui.misc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelia.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public SpacingItemDecoration(Context context, int spanCount) {
        Resources res = context.getResources();
        // getDimension returns pixels as a float, and the cast truncates, so 12.75 becomes 12.
        spacing = (int) res.getDimension(R.dimen.padding_middle);
        res.getDimension(R.dimen.padding_large);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        outRect.right += spacing;
    }
}
