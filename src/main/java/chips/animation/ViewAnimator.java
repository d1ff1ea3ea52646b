/*
 * Single-method contract that applies an add or remove step to one view.
 */
package chips.animation;

import android.view.View;

public interface ViewAnimator {

    void animate(View view);

}
