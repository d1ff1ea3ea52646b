/*
 * Logs into the central-control server, opens the demo "Power box" tab and checks outlets both
 * ways. An outlet's alpha on screen is 1 when on and 0.4 when off. A tap changes the BOX feature
 * on the server, and the screen changes only after the pushed update. The central rule starts the
 * server before the test and stops it after.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.TextView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.widget.PowerBoxView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Power box: a type-6 module shows its outlets from the device features; tapping one switches it on the
 * central-control stand-in, and the pushed update shows on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerBoxTest {
    /** The stage power box of the demo data. */
    private static final String BOX = "{d1000000-0000-4000-8000-000000000009}";
    @Rule
    public final ListTabs.CentralStandIn central = new ListTabs.CentralStandIn();

    @Test
    public void tapSwitchesOutletOnServerAndScreen() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        assertTrue(ListTabs.open(main, "Power box") instanceof CustomFragment);
        // In the demo data Outlet 1 starts on (alpha 1) and Outlet 2 off (0.4); feature numbers 1
        // and 2 are the ones the taps change for those outlets.
        ListTabs.until("the power box", 10, () -> outlet(main, "Outlet 1") != null && outlet(main, "Outlet 1").getAlpha() == 1f);
        assertEquals(0.4f, outlet(main, "Outlet 2").getAlpha(), 0.001f);

        outlet(main, "Outlet 2").performClick();
        ListTabs.until("the outlet to switch on", 10, () -> "1".equals(central.server().feature(BOX, 2)));
        ListTabs.until("the pushed update", 10, () -> outlet(main, "Outlet 2").getAlpha() == 1f);

        outlet(main, "Outlet 1").performClick();
        ListTabs.until("the outlet to switch off", 10, () -> "0".equals(central.server().feature(BOX, 1)));
        ListTabs.until("the pushed update", 10, () -> outlet(main, "Outlet 1").getAlpha() == 0.4f);
    }

    /**
     * Searches the whole window for the PowerBoxView on every call and returns null until it
     * exists, or when no child's title equals name.
     */
    private static View outlet(MainKapolloActivity main, String name) {
        PowerBoxView box = (PowerBoxView) ListTabs.find(main.getWindow().getDecorView(), PowerBoxView.class::isInstance);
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
}
