/*
 * Attaches a view as a disappearing child at index 0, ahead of the existing children, so
 * RecyclerView can animate it away.
 */
package chips.animation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ChildRemoveAnimator extends ChipsAnimator {

    ChildRemoveAnimator(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    @Override
    public void animate(View view) {
        getLayoutManager().addDisappearingView(view, 0);
    }
}
