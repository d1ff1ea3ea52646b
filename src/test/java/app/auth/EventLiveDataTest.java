/*
 * Checks that an event posted to EventLiveData reaches only one of two observers, exactly once,
 * and never reaches an observer added afterwards. getValue still returns the posted value.
 */
package app.auth;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventLiveDataTest {

    @Test
    public void eachEventReachesOneObserverOnceAndLateObserversNever() {
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EventLiveData<String> events = new EventLiveData<>();
        List<String> seen = new ArrayList<>();
        events.observe(owner, value -> seen.add("a " + value));
        events.observe(owner, value -> seen.add("b " + value));

        events.postEvent("done");
        // postEvent only posts to the main thread, and idling runs the delivery.
        shadowOf(Looper.getMainLooper()).idle();
        // This observer attaches after the event was consumed, so the stored value is not
        // redelivered to it.
        events.observe(owner, value -> seen.add("late " + value));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("a done"), seen);
        assertEquals("done", events.getValue());
    }
}
