/*
 * Base for the view animators: it holds the layout manager given at construction, and subclasses
 * fetch it through the getter whenever they attach a view.
 */
package chips.animation;

import androidx.recyclerview.widget.RecyclerView;

abstract class ChipsAnimator implements ViewAnimator {
    private RecyclerView.LayoutManager layoutManager;

    ChipsAnimator(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }
}
