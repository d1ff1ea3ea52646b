package com.jalrotro.kommander.activity.zk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.WindowInfoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.CentralServer;
import standin.DeviceListener;
import standin.KsProcessor;

import static com.jalrotro.kommander.activity.model.KsProcessorTest.login;
import static com.jalrotro.kommander.activity.model.KsProcessorTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The splicer tab (module type 2, KsDeviceFragment) against the KS processor stand-in: its screen and windows as
 * tiles, the device's names, a preset select, and a window's volume sent to the audio matrix.
 */
@RunWith(RobolectricTestRunner.class)
public class SplicerTabTest {
    private CentralServer central;
    private KsProcessor processor;
    private DeviceListener matrix;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        central = Hosts.startCentral();
        processor = KsProcessor.fromSettings().start();
        matrix = new DeviceListener(new int[]{4001}, new int[0]).start();
    }

    @After
    public void tearDown() throws Exception {
        matrix.stop();
        processor.close();
        Hosts.stop(central);
    }

    @Test
    public void showsTheWallSelectsAPresetAndSetsAWindowsVolume() {
        MainKapolloActivity main = login();
        main.findViewById(R.id.btn_action_toggle).performClick();
        KommanderKsEditFragment wall = waitForWall(main);
        Hosts.until("the processor's window and names", 20, () -> wall.getChildCount() == 1
                && texts(main.findViewById(R.id.source_recyclerview)).contains("Stage cam\n1920x1080"));

        RecyclerView presets = main.findViewById(R.id.preset_recyclerview);
        Hosts.until("the presets", 10, () -> texts(presets).contains("Quad"));
        clickItem(presets, "Quad");
        Hosts.until("the preset's four windows", 20, () -> wall.getChildCount() == 4);
        assertEquals(2, processor.activePreset);

        View second = wall.getChildAt(1);
        tap(wall, (second.getLeft() + second.getRight()) / 2f, (second.getTop() + second.getBottom()) / 2f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_seek_bar).getVisibility());
        ((SeekBar) main.findViewById(R.id.seek_bar)).setProgress(500);
        Hosts.until("the volume at the audio matrix", 10, () -> matrix.arrivals().stream()
                .anyMatch(a -> Arrays.equals(a.bytes, new byte[]{(byte) 0xA2, 0x02, 0x32})));
    }

    static KommanderKsEditFragment waitForWall(MainKapolloActivity main) {
        Hosts.until("the splicer tab", 10, () -> main.findViewById(R.id.ks_fragment) != null);
        return main.findViewById(R.id.ks_fragment);
    }

    static void clickItem(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** A quick tap at (x, y) of the view's content. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        float vx = x - view.getScrollX(), vy = y - view.getScrollY();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, vx, vy, 0));
        Hosts.until("the tap", 2, () -> true);
    }
}
