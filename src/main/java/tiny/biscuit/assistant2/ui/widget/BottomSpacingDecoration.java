/*
 * Gives only the last item of a RecyclerView a bottom offset of the configured size; no other item
 * gets any offset from this decoration.
 */
package tiny.biscuit.assistant2.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public BottomSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // The position is compared with the adapter count minus one, so with 5 items only position
        // 4 gets the spacing.
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
