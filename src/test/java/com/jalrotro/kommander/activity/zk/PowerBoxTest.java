package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.TextView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.widget.PowerBoxView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CentralServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Power box (issue 10): a type-6 module shows its outlets from the device features; tapping one switches it on the
 * central-control stand-in, and the pushed update shows on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerBoxTest {
    /** The stage power box of the demo data. */
    private static final String BOX = "{d1000000-0000-4000-8000-000000000009}";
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
    public void tapSwitchesOutletOnServerAndScreen() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        assertTrue(ListTabs.open(main, "Power box") instanceof CustomFragment);
        ListTabs.until("the power box", 10, () -> outlet(main, "Outlet 1") != null && outlet(main, "Outlet 1").getAlpha() == 1f);
        assertEquals(0.4f, outlet(main, "Outlet 2").getAlpha(), 0.001f);

        outlet(main, "Outlet 2").performClick();
        ListTabs.until("the outlet to switch on", 10, () -> "1".equals(central.feature(BOX, 2)));
        ListTabs.until("the pushed update", 10, () -> outlet(main, "Outlet 2").getAlpha() == 1f);

        outlet(main, "Outlet 1").performClick();
        ListTabs.until("the outlet to switch off", 10, () -> "0".equals(central.feature(BOX, 1)));
        ListTabs.until("the pushed update", 10, () -> outlet(main, "Outlet 1").getAlpha() == 0.4f);
    }

    private static View outlet(MainKapolloActivity main, String name) {
        PowerBoxView box = find(main.getWindow().getDecorView(), PowerBoxView.class);
        if (box == null) {
            return null;
        }
        for (int i = 0; i < box.getChildCount(); i++) {
            if (name.contentEquals(((TextView) box.getChildAt(i).findViewById(R.id.title)).getText())) {
                return box.getChildAt(i);
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
