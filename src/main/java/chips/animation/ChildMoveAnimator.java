/*
 * Attaches a view to the layout manager as a regular child at the end of its child list.
 */
package chips.animation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ChildMoveAnimator extends ChipsAnimator {
    ChildMoveAnimator(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    @Override
    public void animate(View view) {
        getLayoutManager().addView(view);
    }
}
