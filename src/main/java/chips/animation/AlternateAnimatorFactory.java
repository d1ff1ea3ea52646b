/*
 * Supplies the animator pair that attaches views as ordinary children: adds append after the
 * existing children and removes insert at index 0, both through the shared layout manager.
 */
package chips.animation;

import androidx.recyclerview.widget.RecyclerView;

class AlternateAnimatorFactory implements AnimatorFactory {

    private RecyclerView.LayoutManager layoutManager;

    AlternateAnimatorFactory(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public ViewAnimator getAddAnimator() {
        return new ChildMoveAnimator(layoutManager);
    }

    @Override
    public ViewAnimator getRemoveAnimator() {
        return new ChildMoveRemoveAnimator(layoutManager);
    }
}
