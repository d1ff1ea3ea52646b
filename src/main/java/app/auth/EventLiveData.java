package app.auth;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Wraps a LiveData of Event objects so that each value is delivered only once.
 */
public class EventLiveData<T> {
    private final MutableLiveData<Event<T>> liveData = new MutableLiveData<Event<T>>();
    private final Map<Observer<T>, ObserverWrapper<T>> observers = new LinkedHashMap<Observer<T>, ObserverWrapper<T>>();

    public final T getValue() {
        Event event = (Event) liveData.getValue();
        // Returns the content whether or not it was handled; null before any event is posted.
        return event == null ? null : (T) event.getContent();
    }

    public final void observe(LifecycleOwner owner, Observer<T> observer) {
        ObserverWrapper observerWrapper = new ObserverWrapper(observer);
        observers.put(observer, observerWrapper);
        liveData.observe(owner, observerWrapper);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    observers.remove(observer);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    public final void postEvent(T value) {
        // Usable from any thread. Events posted before the main thread dispatches are coalesced,
        // so only the last one is delivered. Mask 2 makes every posted event start unhandled.
        liveData.postValue(new Event(value, false, 2, null));
    }

    /**
     * Wrapper around LiveData's observer.
     *
     * @param observer LiveData's observer.
     */
    private static final class ObserverWrapper<T> implements Observer<Event<T>> {
        private final Observer<T> observer;

        public ObserverWrapper(Observer<T> observer) {
            this.observer = observer;
        }

        @Override
        public void onChanged(Event<T> t) {
            // The handled flag lives on the shared Event. Only the first active observer gets each
            // value, and observers that register later never see it again.
            if (!t.isHandled()) {
                t.setHandled(true);
                observer.onChanged(t.getContent());
            }
        }
    }

    /**
     * Wrapper around other data to store that tracks if data has been delivered to observers already.
     *
     * @param content Event data.
     * @param handled Indicates if data has been processed by observers.
     */
    private static final class Event<T> {
        private final T content;
        private boolean handled;

        public final T getContent() {
            return content;
        }

        public final boolean isHandled() {
            return handled;
        }

        public final void setHandled(boolean value) {
            handled = value;
        }

        // When bit 2 of the mask is set, handled falls back to its default of false.
        public Event(Object content, boolean handled, int mask, DefaultConstructorMarker marker) {
            this((T) content, (mask & 2) != 0 ? false : handled);
        }

        public Event(T content, boolean handled) {
            this.content = content;
            this.handled = handled;
        }
    }
}
