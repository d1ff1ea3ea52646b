/*
 * Turns a chips layout manager into animator factories, where each getter builds a new factory
 * over the same manager; the linear one attaches disappearing views, the reverse one ordinary
 * children.
 */
package chips.animation;

import com.dboy.chips.ChipsLayoutManager;

public class ChipsAnimatorProvider {
    private ChipsLayoutManager layoutManager;

    public ChipsAnimatorProvider(ChipsLayoutManager manager) {
        layoutManager = manager;
    }

    public AnimatorFactory getLinearFactory() {
        return new AddRemoveAnimatorFactory(layoutManager);
    }

    public AnimatorFactory getReverseFactory() {
        return new AlternateAnimatorFactory(layoutManager);
    }
}
