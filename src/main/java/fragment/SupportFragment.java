package fragment;

import com.trello.rxlifecycle3.components.support.RxFragment;

/**
 * The base of every fragment: an androidx Fragment whose Rx streams can be bound to its lifecycle
 * (bindUntilEvent), and that tells whether its view is still attached.
 */
public abstract class SupportFragment extends RxFragment {

    public boolean isViewAttached() {
        return getView() != null;
    }
}
