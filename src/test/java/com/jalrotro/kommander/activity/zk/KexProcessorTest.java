package com.jalrotro.kommander.activity.zk;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import standin.CentralServer;
import standin.KexProcessor;

import static com.jalrotro.kommander.activity.model.KsProcessorTest.closeScreens;
import static com.jalrotro.kommander.activity.model.KsProcessorTest.login;
import static com.jalrotro.kommander.activity.model.KsProcessorTest.texts;
import static com.jalrotro.kommander.activity.zk.SplicerTabTest.clickItem;
import static com.jalrotro.kommander.activity.zk.SplicerTabTest.tap;
import static com.jalrotro.kommander.activity.zk.SplicerTabTest.until;
import static org.junit.Assert.assertEquals;

/**
 * The splicer tab of a processor whose port is 1702: JalrotroViewModel talks JSON over UDP (KommanderClient) to the
 * KEX stand-in, shows its inputs and windows, and loads a preset.
 */
@RunWith(RobolectricTestRunner.class)
public class KexProcessorTest {
    private CentralServer central;
    private KexProcessor processor;

    @Before
    public void setUp() throws Exception {
        Path venue = SplicerTabTest.venueWithAudioMatrix();
        Path devices = venue.resolve("zk_devices");
        Files.writeString(devices, Files.readString(devices).replace("\"netPort\":1001", "\"netPort\":1702")
                .replace("\"netPort\": 1001", "\"netPort\": 1702"));
        System.setProperty("central.data", venue.toString());
        central = Hosts.startCentral();
        processor = KexProcessor.fromSettings().start();
    }

    @After
    public void tearDown() throws Exception {
        closeScreens();
        processor.close();
        Hosts.stop(central);
        System.clearProperty("central.data");
    }

    @Test
    public void showsTheControllersWallAndLoadsAPreset() {
        MainKapolloActivity main = login();
        tap(main.findViewById(R.id.btn_action_toggle), 1, 1);
        RecyclerView tabs = main.findViewById(R.id.recycle_view);
        until("the tabs", 10, () -> texts(tabs).contains("Video wall"));
        clickItem(tabs, "Video wall");
        until("the splicer tab", 10, () -> main.findViewById(R.id.ks_fragment) != null);
        KommanderKsEditFragment wall = main.findViewById(R.id.ks_fragment);
        until("the controller's inputs and two windows", 20, () -> wall.getChildCount() == 2
                && texts(main.findViewById(R.id.source_recyclerview)).contains("IN1-2\n1920x1080"));

        RecyclerView presets = main.findViewById(R.id.preset_recyclerview);
        clickItem(presets, "Wide");
        until("the preset's one window", 20, () -> wall.getChildCount() == 1);
        assertEquals(1, processor.activePreset);
    }
}
