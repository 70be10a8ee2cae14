/*
 * A RecyclerView decoration that gives every item the same bottom gap and no other spacing.
 * AppListDialog uses it for its app grid.
 */
package app.ui.misc;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelia.R;
import com.calrelia.utils.AppMain;

public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
	public int bottomSpace;
	public ItemSpaceDecoration(){
		super();
		// The dimension is read once, at construction, and truncated to whole pixels.
		this.bottomSpace = (int)AppMain.getAppResources().getDimension(R.dimen.applist_item_bottom_space);
	}
	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
		params.getViewLayoutPosition();

		// Clearing first ensures the top, left and right offsets are zero, so only the bottom gap
		// remains.
		outRect.set(0, 0, 0, 0);
		outRect.bottom += this.bottomSpace;
	}
}
