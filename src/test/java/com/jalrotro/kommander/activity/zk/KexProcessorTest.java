package com.jalrotro.kommander.activity.zk;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.activity.model.MainViewModel;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import app.helper.DeviceRegistry;
import app.helper.JsonUtils;
import standin.KexProcessor;
import standin.KsProcessor;

import static com.jalrotro.kommander.activity.zk.ListTabs.texts;
import static com.jalrotro.kommander.activity.zk.ListTabs.until;
import static com.jalrotro.kommander.activity.zk.SplicerTabTest.clickItem;
import static org.junit.Assert.assertEquals;

/**
 * The splicer tab of a processor whose port is 1702: JalrotroViewModel talks JSON over UDP (KommanderClient) to the
 * KEX stand-in, shows its inputs and windows, loads a preset and switches a window's source.
 */
@RunWith(RobolectricTestRunner.class)
public class KexProcessorTest {
    /**
     * The rule calls venueWithKexProcessor each time it starts, so the venue is rewritten before
     * every test.
     */
    @Rule
    public final ListTabs.CentralStandIn central = new ListTabs.CentralStandIn(KexProcessorTest::venueWithKexProcessor);
    private KexProcessor processor;

    @Before
    public void setUp() throws Exception {
        processor = KexProcessor.fromSettings().start();
    }

    @After
    public void tearDown() throws Exception {
        processor.close();
    }

    /** The venue of SplicerTabTest with the splicer's port 1702. */
    private static Path venueWithKexProcessor() throws IOException {
        Path venue = SplicerTabTest.venueWithAudioMatrix();
        Path devices = venue.resolve("zk_devices");
        // Both spacings are replaced so the port changes however the JSON is written; if neither
        // string appears, the splicer keeps port 1001.
        Files.writeString(devices, Files.readString(devices).replace("\"netPort\":1001", "\"netPort\":1702")
                .replace("\"netPort\": 1001", "\"netPort\": 1702"));
        return venue;
    }

    @Test
    public void showsTheControllersWallAndLoadsAPreset() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        KommanderKsEditFragment wall = SplicerTabTest.openWall(main);
        until("the controller's inputs and two windows", 20, () -> wall.getChildCount() == 2
                && texts(main.findViewById(R.id.source_recyclerview)).contains("IN1-2\n1920x1080"));

        RecyclerView presets = main.findViewById(R.id.preset_recyclerview);
        clickItem(presets, "Wide");
        until("the preset's one window", 20, () -> wall.getChildCount() == 1);
        assertEquals(1, processor.activePreset);
    }

    @Test
    public void aTappedSourceSwitchesTheSelectedWindowAtTheController() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        KommanderKsEditFragment wall = SplicerTabTest.openWall(main);
        RecyclerView sources = main.findViewById(R.id.source_recyclerview);
        until("the controller's inputs and two windows", 20, () -> wall.getChildCount() == 2
                && texts(sources).contains("IN1-2\n1920x1080"));
        // Selects the wall's second window (index 1), so the source tapped next is routed to it
        // rather than to window 0.
        SplicerTabTest.tapWindow(wall, 1);
        SplicerTabTest.tapRow(sources, "IN2-1\n3840x2160");
        until("the second window on slot 2, channel 1 at the controller", 10,
                () -> processor.windows[1][0] == 2 && processor.windows[1][1] == 1);

        ListTabs.close();
        main = ListTabs.login("127.0.0.1", "admin");
        KommanderKsEditFragment reloaded = SplicerTabTest.openWall(main);
        // The reloaded wall shows the same route as 0-based ids: slot 2 is groupId 1 and channel 1
        // is sourceId 0.
        until("the switched window after a reload", 20, () -> reloaded.getChildCount() == 2
                && SplicerTabTest.window(reloaded, 1).groupId == 1 && SplicerTabTest.window(reloaded, 1).sourceId == 0);
    }

    @Test
    public void aPresetGoesToTheProcessorTheSplicerMovedTo() throws Exception {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        SplicerTabTest.openWall(main);
        RecyclerView presets = main.findViewById(R.id.preset_recyclerview);
        until("the controller's presets", 20, () -> texts(presets).contains("Wide"));

        // The server moves the splicer to port 1001, a KS processor, and sends the modules again: the tab reconnects.
        try (KsProcessor ks = KsProcessor.fromSettings().start()) {
            KapolloDevice splicer = DeviceRegistry.getDevice(((BaseKSFragment) ListTabs.shown(main)).functionTab.getDevGuid());
            // A JSON round trip gives a separate object, so setting its port leaves the registry's
            // device as it was until the server's push arrives.
            KapolloDevice moved = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(splicer), KapolloDevice.class);
            moved.setNetPort(1001);
            central.server().push("KapolloMsg_DeviceInfoChange", "data", JsonUtils.getGson().toJsonTree(moved));
            // The resent module list is the one the main view model already holds, unchanged.
            central.server().push("KapolloMsg_UpdateModuleList", "ModuleList",
                    JsonUtils.getGson().toJsonTree(new ViewModelProvider(main).get(MainViewModel.class).tabs.getValue()));
            until("the processor's presets", 20, () -> texts(presets).contains("Quad"));
            clickItem(presets, "Quad");
            until("the preset at the processor", 20, () -> ks.activePreset == 2);
        }
    }
}
