package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.TextView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.MainKapolloActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Temperature box: a type-7 module lists the box's readings from the device features of the
 * central-control stand-in and follows its pushed updates.
 */
@RunWith(RobolectricTestRunner.class)
public class TempBoxTest {
    @Rule
    public final ListTabs.CentralStandIn central = new ListTabs.CentralStandIn();

    @Test
    public void showsReadingsAndFollowsUpdates() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        assertTrue(ListTabs.open(main, "Environment") instanceof TempBoxSingleFragment);
        ListTabs.until("the readings", 10, () -> "24.5 °C".equals(reading(main, "Temperature:"))
                && "45 %".equals(reading(main, "Humidity:")));

        central.server().updateFeature("{d1000000-0000-4000-8000-00000000000a}", 1, "26", "26.0 °C");
        ListTabs.until("the pushed reading", 10, () -> "26.0 °C".equals(reading(main, "Temperature:")));
    }

    /** The text shown beside the reading with the given title. */
    private static String reading(MainKapolloActivity main, String title) {
        // Only a title whose parent also holds a desc view counts, so a title view outside a
        // reading row is passed over.
        View titleView = ListTabs.find(main.getWindow().getDecorView(), view -> view.getId() == R.id.title
                && view instanceof TextView && title.contentEquals(((TextView) view).getText())
                && ((View) view.getParent()).findViewById(R.id.desc) != null);
        // Returns null rather than throwing while the row is not shown yet, so the polling
        // condition stays false and until tries again.
        return titleView == null ? null
                : ((TextView) ((View) titleView.getParent()).findViewById(R.id.desc)).getText().toString();
    }
}
