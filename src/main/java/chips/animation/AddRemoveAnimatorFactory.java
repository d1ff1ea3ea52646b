/*
 * Supplies the animator pair in which adding a view attaches it as a disappearing child at the end
 * and removing does so at index 0, both through one layout manager.
 */
package chips.animation;

import androidx.recyclerview.widget.RecyclerView;

class AddRemoveAnimatorFactory implements AnimatorFactory {

    private RecyclerView.LayoutManager layoutManager;

    AddRemoveAnimatorFactory(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public ViewAnimator getAddAnimator() {
        return new ChildAddAnimator(layoutManager);
    }

    @Override
    public ViewAnimator getRemoveAnimator() {
        return new ChildRemoveAnimator(layoutManager);
    }
}
