package com.jalrotro.kommander.activity.zk;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Bounds;
import app.model.Layer;

import java.util.List;

import standin.KsProcessor;
import standin.Sv16Processor;

import static com.jalrotro.kommander.activity.zk.ListTabs.texts;
import static com.jalrotro.kommander.activity.zk.ListTabs.until;
import static org.junit.Assert.assertEquals;

/**
 * The splicer tab of an SV16: the processor answers the UDP identification as an SV16 (KS stand-in with product
 * F2:01) and its TCP command port is the device's netPort (the SV16 stand-in on 1001, the demo splicer's port);
 * JalrotroViewModel reads its sources and windows over TCP, and a source tapped for a window is set there.
 */
@RunWith(RobolectricTestRunner.class)
public class Sv16ProcessorTest {
    @Rule
    public final ListTabs.CentralStandIn central = new ListTabs.CentralStandIn();
    private KsProcessor identification;
    private Sv16Processor processor;

    /** The stand-ins' settings as the README starts them; the list page first, for the race SplicerTabTest tells. */
    @BeforeClass
    public static void settings() {
        System.setProperty("central.homePage", "false");
        System.setProperty("ks.product", "F2:01");
        System.setProperty("sv16.port", "1001");
    }

    @Before
    public void setUp() throws Exception {
        identification = KsProcessor.fromSettings().start();
        processor = Sv16Processor.fromSettings().start();
    }

    @After
    public void tearDown() throws Exception {
        processor.close();
        identification.close();
    }

    @Test
    public void showsTheWallAndSetsAWindowsSource() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        KommanderKsEditFragment wall = SplicerTabTest.openWall(main);
        RecyclerView sources = main.findViewById(R.id.source_recyclerview);
        until("the processor's four windows and its sources", 20, () -> wall.getChildCount() == 4
                && texts(sources).containsAll(List.of("1\n1920x1080", "3\n3840x2160")));
        for (int i = 0; i < 4; i++) {
            assertEquals(new Bounds(i % 2 * 960, i / 2 * 540, 960, 540), layer(window(wall, i)).position);
        }

        select(wall, window(wall, 1));
        SplicerTabTest.tapRow(sources, "7\n");
        until("the refusal", 10, () -> processor.log.contains("SV16: window 2 refused source 7"));
        // the next switch's reply comes after the refusal's, so the refusal has been handled when it shows
        select(wall, window(wall, 0));
        SplicerTabTest.tapRow(sources, "3\n3840x2160");
        until("window 1 showing source 3", 10, () -> layer(window(wall, 0)).sourceId == 2);
        assertEquals(2, processor.windowSources.get(0));
        assertEquals("the refused window as it was", 1, layer(window(wall, 1)).sourceId);
        assertEquals(1, processor.windowSources.get(1));
    }

    private static Layer layer(View window) {
        return (Layer) window.getTag();
    }

    /** The wall's view of the window with the given number (0-based). */
    private static View window(KommanderKsEditFragment wall, int number) {
        for (int i = 0; i < wall.getChildCount(); i++) {
            if (layer(wall.getChildAt(i)).flag == number) {
                return wall.getChildAt(i);
            }
        }
        throw new AssertionError("no window " + number);
    }

    private static void select(KommanderKsEditFragment wall, View window) {
        ListTabs.tap(wall, (window.getLeft() + window.getRight()) / 2f, (window.getTop() + window.getBottom()) / 2f);
    }
}
