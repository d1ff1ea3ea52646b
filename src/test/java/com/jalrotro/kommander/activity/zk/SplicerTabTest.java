/*
 * Tests the video-wall tab against a local KsProcessor and a DeviceListener on port 5002 that
 * records what reaches the audio matrix. The central rule serves the demo data as changed by
 * venueWithAudioMatrix, which gives the type-2 tab an audio command group and matrix tables. setUp
 * starts processor and listener before each test, and tearDown stops them. Each test logs in,
 * opens the wall with openWall and drives it with taps, drags and row clicks. It then checks the
 * processor's fields, the listener's arrivals, toasts or the wall's Layer tags, polling through
 * ListTabs.until so the main clock moves on.
 */
package com.jalrotro.kommander.activity.zk;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import app.model.Layer;
import surface.TexturePlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import standin.DeviceListener;
import standin.KsProcessor;

import static com.jalrotro.kommander.activity.zk.ListTabs.texts;
import static com.jalrotro.kommander.activity.zk.ListTabs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splicer tab (module type 2, KsDeviceFragment) against the KS processor stand-in: its screen and windows as
 * tiles, the device's names, a preset select, a window's volume sent to the audio matrix, a window's source and a
 * drawn window sent to the processor, and the preview of the processor's stream.
 */
@RunWith(RobolectricTestRunner.class)
public class SplicerTabTest {
    /**
     * The rule calls the supplier each time it starts, which is before every test, so each test
     * gets a fresh copy of the data.
     */
    @Rule
    public final ListTabs.CentralStandIn central = new ListTabs.CentralStandIn(SplicerTabTest::venueWithAudioMatrix);
    /**
     * Tests read and replace its fields (activePreset, windows) to set up cases such as a window
     * the processor no longer has.
     */
    private KsProcessor processor;
    private DeviceListener matrix;

    /**
     * The server opens the app on its list page. With the home page first, its splicer panel shares this tab's view
     * model and starts the load; the model leaves the bus when the list replaces that page, so what the processor
     * sends in between would be lost, and the tab would show it or not by timing.
     */
    @BeforeClass
    public static void listPageFirst() {
        // A JVM-wide property, set once for the class before the rule starts its first server.
        System.setProperty("central.homePage", "false");
    }

    @Before
    public void setUp() throws Exception {
        // A new instance for each test, started before login, so activePreset and windows begin
        // from the settings each time.
        processor = KsProcessor.fromSettings().start();
        // Port 5002 is the audio processor's TCP port in the venue data; arrived() checks what
        // this listener records.
        matrix = new DeviceListener(new int[0], new int[]{5002}).start();
    }

    @After
    public void tearDown() throws Exception {
        matrix.stop();
        processor.close();
    }

    /**
     * The demo venue, with the splicer tab's windows routed to the audio processor (TCP 5002): package 0 switches
     * a source's input to a window's output, package 1 sets a window output's volume (0..100 from the bar's
     * 0..1000), both as hex frames.
     */
    static Path venueWithAudioMatrix() throws IOException {
        // Works on a copy so the demo folder itself is not changed; only zk_tabs is rewritten.
        Path dir = Hosts.demoDataCopy();
        JsonArray tabs = JsonParser.parseString(Files.readString(dir.resolve("zk_tabs"))).getAsJsonArray();
        for (JsonElement tab : tabs) {
            // Every tab of module type 2 gets the same group and tables.
            if (tab.getAsJsonObject().get("moduleType").getAsInt() == 2) {
                String audio = "{d1000000-0000-4000-8000-000000000002}";
                // The order fixes the package indexes: the A1 routing package is 0 and the A2
                // volume package is 1.
                tab.getAsJsonObject().add("commandGroups", JsonParser.parseString("[{\"guid\":\"audio\",\"devGuid\":\"" + audio
                        + "\",\"commandPackages\":[" + audioPackage(audio, "A1 {AUDIO_IN_ID:1} {AUDIO_OUT_ID:1}") + ","
                        + audioPackage(audio, "A2 {AUDIO_OUT_ID:1} {VOLUME:1:0:100}") + "]}]"));
                // The ids in these tables become frame bytes; for example output id 2 sits under
                // 0_1_1, and id 4 appears in both tables.
                tab.getAsJsonObject().add("audioMatrixInfo", JsonParser.parseString("{\"sourceInput\":{\"0_0_0\":[\"1\"],"
                        + "\"0_1_0\":[\"2\"],\"1_0_0\":[\"3\"],\"1_1_0\":[\"4\"]},\"windowOutput\":{\"0_0_0\":[\"1\"],"
                        + "\"0_1_1\":[\"2\"],\"0_2_2\":[\"3\"],\"0_3_3\":[\"4\"]}}"));
            }
        }
        Files.writeString(dir.resolve("zk_tabs"), tabs.toString());
        return dir;
    }

    /**
     * Builds one package whose guid and command name are the text's first two characters, e.g.
     * "A2" for the volume text, holding one command for device.
     */
    private static String audioPackage(String device, String text) {
        return "{\"guid\":\"" + text.substring(0, 2) + "\",\"devGuid\":\"" + device + "\",\"commands\":[{\"name\":\""
                + text.substring(0, 2) + "\",\"devGuid\":\"" + device + "\",\"commandText\":\"" + text
                + "\",\"commandSendType\":0}]}";
    }

    @Test
    public void showsTheWallSelectsAPresetAndSetsAWindowsVolume() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        KommanderKsEditFragment wall = openWall(main);
        // The processor starts with one window; a source row's text joins the name and the
        // resolution with a newline.
        until("the processor's window and names", 20, () -> wall.getChildCount() == 1
                && texts(main.findViewById(R.id.source_recyclerview)).contains("Stage cam\n1920x1080"));

        RecyclerView presets = main.findViewById(R.id.preset_recyclerview);
        until("the presets", 10, () -> texts(presets).contains("Quad"));
        // clickItem searches only rows already laid out, so it runs after the wait for "Quad".
        clickItem(presets, "Quad");
        until("the preset's four windows", 20, () -> wall.getChildCount() == 4);
        // activePreset reads 2 after "Quad"; in the refused case below it stays at 1.
        assertEquals(2, processor.activePreset);

        View second = wall.getChildAt(1);
        // Tapping the centre of the second tile selects it, which shows the volume bar.
        ListTabs.tap(wall, (second.getLeft() + second.getRight()) / 2f, (second.getTop() + second.getBottom()) / 2f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_seek_bar).getVisibility());
        ((SeekBar) main.findViewById(R.id.seek_bar)).setProgress(500);
        // Worked case: bar 500 of 0..1000 scales to 50 of 0..100, which is 0x32, sent after the A2
        // byte and output id 2.
        until("the volume at the audio matrix", 10, () -> arrived(new byte[]{(byte) 0xA2, 0x02, 0x32}));
        // The preset switch also sent A1 frames; this one carries input id 4 and output id 4.
        assertTrue("the preset's sources routed to its windows' outputs", arrived(new byte[]{(byte) 0xA1, 0x04, 0x04}));
    }

    @Test
    public void aPresetTheProcessorLacksIsRefused() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        openWall(main);
        RecyclerView presets = main.findViewById(R.id.preset_recyclerview);
        // "Mode 4" is listed but the processor lacks it, so the tab shows the processor's refusal
        // and activePreset keeps 1.
        until("the presets", 20, () -> texts(presets).contains("Mode 4"));
        clickItem(presets, "Mode 4");
        until("the refusal", 15, () -> ShadowToast.showedToast("This mode does not exist"));
        assertEquals(1, processor.activePreset);
    }

    @Test
    public void aTappedSourceSwitchesTheSelectedWindowAtTheProcessorAndARefusalPutsItBack() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        KommanderKsEditFragment wall = openWall(main);
        RecyclerView sources = main.findViewById(R.id.source_recyclerview);
        until("the processor's window and sources", 20, () -> wall.getChildCount() == 1
                && texts(sources).contains("Stage cam\n1920x1080"));
        // A window must be selected before a tapped source row switches it.
        tapWindow(wall, 0);
        tapRow(sources, "Media PC\n1920x1080");
        // group and source are zero-based here, so 1 and 1 are group 2, source 2.
        until("the window on group 2, source 2 at the processor", 10,
                () -> processor.windows.get(0).group == 1 && processor.windows.get(0).source == 1);

        // A fresh login shows the switch as the processor reports it, not just the local tile.
        ListTabs.close();
        main = ListTabs.login("127.0.0.1", "admin");
        KommanderKsEditFragment reloaded = openWall(main);
        until("the switched window after a reload", 20, () -> reloaded.getChildCount() == 1
                && window(reloaded, 0).groupId == 1 && window(reloaded, 0).sourceId == 1);

        RecyclerView presets = main.findViewById(R.id.preset_recyclerview);
        until("the presets", 10, () -> texts(presets).contains("Quad"));
        clickItem(presets, "Quad");
        until("the preset's four windows", 20, () -> reloaded.getChildCount() == 4);
        // Cuts the processor's list to one window, so switching the fourth tile is refused and the
        // tile must fall back to group 1, source 1.
        processor.windows = processor.windows.subList(0, 1);
        tapWindow(reloaded, 3);
        tapRow(main.findViewById(R.id.source_recyclerview), "Stage cam\n1920x1080");
        until("the refusal", 10, () -> ShadowToast.showedToast("Failed"));
        assertEquals("the window back on its source", 1, window(reloaded, 3).groupId);
        assertEquals(1, window(reloaded, 3).sourceId);
    }

    @Test
    public void aRectangleDrawnOnAnEmptyPartBecomesAWindowThatTakesItsSourceAtTheProcessor() {
        // No windows at the processor, so the drag lands on an empty wall.
        processor.windows = processor.windows.subList(0, 0);
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        KommanderKsEditFragment wall = openWall(main);
        RecyclerView sources = main.findViewById(R.id.source_recyclerview);
        until("the processor's empty wall and sources", 20, () -> texts(sources).contains("Stage cam\n1920x1080"));
        until("the processor's screen", 10, () -> wall.getScreen() != null);
        int w = wall.getWidth(), h = wall.getHeight();
        // The drag runs from 35% to 65% of the width and from 10% to 90% of the height; the screen
        // wait comes first so the wall has the processor's screen to draw on.
        drag(wall, w * 0.35f, h * 0.1f, w * 0.65f, h * 0.9f);
        until("the drawn window", 5, () -> wall.getChildCount() == 1);

        tapWindow(wall, 0);
        tapRow(sources, "Laptop\n1280x720");
        until("the window opened on group 2, source 1 at the processor", 10, () -> processor.windows.size() == 1
                && processor.windows.get(0).group == 1 && processor.windows.get(0).source == 0);
        // The processor must get the tile's own x and width, as held in its Layer.
        assertEquals(window(wall, 0).position.posX, processor.windows.get(0).x);
        assertEquals(window(wall, 0).position.width, processor.windows.get(0).w);
    }

    @Test
    public void thePreviewSwitchOpensTheProcessorsStreamAndTurnsItOff() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        openWall(main);
        KsDeviceFragment tab = (KsDeviceFragment) ListTabs.shown(main);
        CheckBox preview = main.findViewById(R.id.aux_switch);
        // The preview opens once the tab loads; isEnabled is part of each wait so the switch has
        // finished its change before the next tap.
        until("the preview of the processor's stream", 20, () -> tab.audioPlayer != null && preview.isChecked()
                && tab.audioPlayer.getState() == TexturePlayer.State.opened && preview.isEnabled());
        // The player's source is the processor's RTSP address.
        assertEquals("rtsp://127.0.0.1:8554", IjkMediaPlayer.getLastDataSource());

        // Each tap toggles the switch: first the player must close, then play again.
        ListTabs.tap(preview, 1, 1);
        until("the preview off", 10, () -> tab.audioPlayer.getState() == TexturePlayer.State.closed && preview.isEnabled());
        assertFalse(tab.audioPlayer.isPlaying());
        ListTabs.tap(preview, 1, 1);
        until("the preview on again", 10, () -> tab.audioPlayer.isPlaying() && preview.isEnabled());

        // Closing the screens must also stop the player.
        ListTabs.close();
        assertFalse("the player released with the tab", tab.audioPlayer.isPlaying());
    }

    /**
     * Compares whole frames: true only when a recorded arrival equals bytes exactly.
     */
    private boolean arrived(byte[] bytes) {
        return matrix.arrivals().stream().anyMatch(a -> Arrays.equals(a.bytes, bytes));
    }

    /** Taps the "Video wall" tab and waits for its wall. */
    static KommanderKsEditFragment openWall(MainKapolloActivity main) {
        // The wall view is found through the activity by its id ks_fragment once the tab has built
        // it.
        ListTabs.open(main, "Video wall");
        until("the splicer tab", 10, () -> main.findViewById(R.id.ks_fragment) != null);
        return main.findViewById(R.id.ks_fragment);
    }

    /** Taps the middle of the canvas's window at index. */
    static void tapWindow(KommanderKsEditFragment wall, int index) {
        View window = wall.getChildAt(index);
        ListTabs.tap(wall, (window.getLeft() + window.getRight()) / 2f, (window.getTop() + window.getBottom()) / 2f);
    }

    /** A finger pressed at (x1, y1) of the view, held, moved to (x2, y2) and lifted. */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        // The MOVE comes 500 ms after DOWN, like a held finger, and UP 100 ms later at the same
        // point.
        long now = SystemClock.uptimeMillis();
        MotionEvent[] events = {MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0),
                MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x2, y2, 0),
                MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, x2, y2, 0)};
        for (MotionEvent event : events) {
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idles so what the gesture posted runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Layer window(KommanderKsEditFragment wall, int index) {
        // Each tile carries its Layer as its view tag.
        return (Layer) wall.getChildAt(index).getTag();
    }

    /** Scrolls the list to the row that shows text and taps it. */
    static void tapRow(RecyclerView list, String text) {
        // Rows off screen have no view holder, so each position is scrolled to and laid out at the
        // list's current size before its texts are read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(list.getWidth() | View.MeasureSpec.EXACTLY, list.getHeight() | View.MeasureSpec.EXACTLY);
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (texts(row).contains(text)) {
                // Taps the visible middle of the row, clamped to the list's bounds, through
                // ListTabs.tap so the single tap is confirmed.
                ListTabs.tap(list, list.getWidth() / 2f, (Math.max(row.getTop(), 0) + Math.min(row.getBottom(), list.getHeight())) / 2f);
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /**
     * Unlike tapRow it does not scroll: only rows already laid out are searched, and the error
     * lists their texts.
     */
    static void clickItem(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }
}
