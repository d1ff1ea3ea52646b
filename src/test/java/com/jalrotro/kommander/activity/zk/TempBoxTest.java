package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.MainKapolloActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CentralServer;

import static org.junit.Assert.assertTrue;

/**
 * Temperature box (issue 10): a type-7 module lists the box's readings from the device features of the
 * central-control stand-in and follows its pushed updates.
 */
@RunWith(RobolectricTestRunner.class)
public class TempBoxTest {
    private CentralServer central;

    @Before
    public void setUp() throws Exception {
        central = ListTabs.startCentral();
    }

    @After
    public void tearDown() throws Exception {
        ListTabs.close();
        Hosts.stop(central);
    }

    @Test
    public void showsReadingsAndFollowsUpdates() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        assertTrue(ListTabs.open(main, "Environment") instanceof TempBoxSingleFragment);
        ListTabs.until("the readings", 10, () -> "24.5 °C".equals(reading(main, "Temperature:"))
                && "45 %".equals(reading(main, "Humidity:")));

        central.updateFeature("{d1000000-0000-4000-8000-00000000000a}", 1, "26", "26.0 °C");
        ListTabs.until("the pushed reading", 10, () -> "26.0 °C".equals(reading(main, "Temperature:")));
    }

    /** The text shown beside the reading with the given title. */
    private static String reading(MainKapolloActivity main, String title) {
        return reading(main.getWindow().getDecorView(), title);
    }

    private static String reading(View view, String title) {
        if (view.getId() == R.id.title && view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            TextView desc = ((View) view.getParent()).findViewById(R.id.desc);
            return desc == null ? null : desc.getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = reading(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
