/*
 * Contract for handing out one animator for added views and one for removed views.
 */
package chips.animation;

public interface AnimatorFactory {

    ViewAnimator getAddAnimator();

    ViewAnimator getRemoveAnimator();

}
