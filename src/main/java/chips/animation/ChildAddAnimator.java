/*
 * Attaches a view to the layout manager as a disappearing child, appended after its existing
 * children, so RecyclerView can animate it out.
 */
package chips.animation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ChildAddAnimator extends ChipsAnimator {

    ChildAddAnimator(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    @Override
    public void animate(View view) {
        getLayoutManager().addDisappearingView(view);
    }
}
