/*
 * Drives the media-server tab end to end against a local MediaServer. openTab starts the server,
 * enters the main screen in demo mode and commits a KommanderFragment for a type-1 module. Each
 * test then polls with Hosts.until until the server's answers show in the fragment's views or view
 * model. openTab sets the media and main fields, which the test bodies and tearDown share.
 * tearDown stops the server and closes the screens ListTabs opened, so each test starts fresh.
 */
package com.jalrotro.kommander.activity.zk;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.widget.ScreenBrightContrastSettingDialog;
import com.jalrotro.kommander.widget.SeekbarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.helper.DeviceRegistry;
import standin.MediaServer;

import static com.jalrotro.kommander.activity.zk.ListTabs.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media-server tab: KommanderFragment, opened for a module of type 1 as MainListFragment opens it, on
 * the main screen in demo mode, logs into the media-server stand-in on 127.0.0.1:1702 (user admin, password admin).
 */
@RunWith(RobolectricTestRunner.class)
public class KommanderTabTest {
    /**
     * Set by openTab and stopped in tearDown; the tests read what it recorded: file states, the
     * selection, mute, sessions and login modes.
     */
    private MediaServer media;
    private MainKapolloActivity main;

    @After
    public void tearDown() throws Exception {
        Hosts.stop(media);
        ListTabs.close();
    }

    @Test
    public void tabShowsTheProjectOfTheMediaServer() throws Exception {
        KommanderFragment tab = openTab("admin");
        View root = tab.requireView();
        RecyclerView mediaList = root.findViewById(R.id.media_recyclerview);
        // The adapter fills only after the login and project load have answered on other threads,
        // so the count is polled for up to 10 seconds before any rows are read.
        Hosts.until("the media libraries", 10, () -> mediaList.getAdapter().getItemCount() > 0);

        // The first row is the app's own header string, followed by the server's four library
        // names.
        assertEquals(List.of(main.getString(R.string.label_item_medias), "Opening video", "Slides", "Web page", "Pictures"),
                titles(mediaList));
        // Presets and schedule arrive with the same project: two schedule entries in a shown
        // layout, and the error layout stays hidden because the login succeeded.
        assertEquals(List.of("Morning", "Evening"), titles(root.findViewById(R.id.preset_recyclerview)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_schedule).getVisibility());
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.schedule_recyclerview)).getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.layout_error).getVisibility());
        // The app logs in with mode 2 and holds one session.
        assertEquals(List.of(2), media.loginModes());
    }

    @Test
    public void playAndMuteReachTheServerAndTheScreen() throws Exception {
        KommanderFragment tab = openTab("admin");
        View root = tab.requireView();
        // Waits on the view model's file list rather than an adapter, because selectProgramFile
        // below takes its first entry.
        Hosts.until("the project", 10, () -> tab.viewModel.programFiles.getValue() != null);

        // Play with nothing selected plays every file; with a file selected only that file, whose seek bar shows.
        click(root.findViewById(R.id.btn_action_play));
        // Both files reach state 1 because nothing is selected yet, and stop must bring both to 3
        // before one file is selected.
        Hosts.until("the files to play", 10, () -> media.fileState("f1") == 1 && media.fileState("f2") == 1);
        click(root.findViewById(R.id.btn_action_stop));
        Hosts.until("the files to stop", 10, () -> media.fileState("f1") == 3 && media.fileState("f2") == 3);
        // Selecting the first entry (f1) through the view model narrows the next play to it, so f2
        // must stay at 3.
        tab.viewModel.selectProgramFile(tab.viewModel.programFiles.getValue().get(0), true);
        click(root.findViewById(R.id.btn_action_play));
        Hosts.until("the file to play", 10, () -> media.fileState("f1") == 1);
        assertEquals(3, media.fileState("f2"));
        SeekbarView seekBar = root.findViewById(R.id.seek_bar_layout);
        Hosts.until("the seek bar", 10, () -> seekBar.getVisibility() == View.VISIBLE);
        // The max label is formatted from the length the server gives for f1.
        assertEquals("00:01:00:000", ((TextView) seekBar.findViewById(R.id.seek_bar_max)).getText().toString());
        // The selection is sent on its own thread, so it may reach the server after the play.
        Hosts.until("the selected file", 10, () -> "f1".equals(media.selectedFile()));

        // Mute the selected file from the voice popup.
        View muteButton = root.findViewById(R.id.btn_action_mute);
        click(muteButton);
        // The mute button opens a PopupWindow rather than a dialog, so btn_mute is found in the
        // application's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.btn_mute));
        // With a file selected, the popup mutes only that file: f1's bMute turns true while the
        // server's global mute stays off.
        Hosts.until("the file to mute", 10, () -> media.file("f1").get("bMute").getAsBoolean());
        Hosts.until("the mute button", 10, muteButton::isSelected);
        assertFalse(media.isMute());

        // A mute pushed by the server shows once nothing is selected.
        tab.viewModel.selectProgramFile(null, true);
        // With the selection cleared, the button follows the global mute the server pushes; the
        // view model sees it first, and the idle lets the main thread update the button.
        media.setMute(true);
        Hosts.until("the pushed mute", 10, () -> tab.viewModel.mute.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(muteButton.isSelected());
    }

    @Test
    public void brightnessDialogReadsAndSetsTheScreen() throws Exception {
        KommanderFragment tab = openTab("admin");
        Hosts.until("the project", 10, () -> tab.viewModel.programFiles.getValue() != null);

        // "More" → item 3 opens the dialog once the server has given the current values.
        click(tab.requireView().findViewById(R.id.btn_action_more));
        // The More popup's content view is the RecyclerView itself; it gets no layout pass under
        // Robolectric unless measured and laid out here, so findViewHolderForAdapterPosition(3)
        // would return null.
        RecyclerView items = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.measure(0, 0);
        items.layout(0, 0, 400, 1000);
        click(items.findViewHolderForAdapterPosition(3).itemView);
        // The dialog appears only after the server has answered with the current values, so both
        // its type and isShowing are polled.
        Hosts.until("the dialog", 10, () -> ShadowDialog.getLatestDialog() instanceof ScreenBrightContrastSettingDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(100, ((SeekBar) dialog.findViewById(R.id.seek_bar_bright)).getProgress());

        // One step up on brightness and two down on contrast must reach the server as light 1 and
        // contrast -2; ListTabs.until moves the main clock so delayed sends run.
        click(dialog.findViewById(R.id.btn_bright_add));
        click(dialog.findViewById(R.id.btn_contrast_sub));
        click(dialog.findViewById(R.id.btn_contrast_sub));
        ListTabs.until("the new brightness and contrast", 10, () -> media.light() == 1 && media.contrast() == -2);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // With password wrong the login fails: the text is polled until it shows, no session is
        // held at the server and the media list stays empty.
        KommanderFragment tab = openTab("wrong");
        View error = tab.requireView().findViewById(R.id.layout_error);
        TextView errorText = tab.requireView().findViewById(R.id.error_info);
        Hosts.until("the login error", 10, () -> main.getString(R.string.error_connect_failed_refresh).contentEquals(errorText.getText()));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(0, media.sessionCount());
        assertEquals(0, ((RecyclerView) tab.requireView().findViewById(R.id.media_recyclerview)).getAdapter().getItemCount());
    }

    /**
     * Starts the stand-in, enters the main screen in demo mode (IP 0.0.0.0, no password) and opens the tab of a
     * media-server module at 127.0.0.1 as MainListFragment does for module type 1.
     */
    private KommanderFragment openTab(String password) throws Exception {
        // The server starts first, so it is listening before the fragment connects.
        media = Hosts.startMedia();
        main = ListTabs.openMainScreen("0.0.0.0", "");

        // The device holds the login address, port and credentials; only the password differs
        // between tests, and the module finds the device by its guid in DeviceRegistry.
        KapolloDevice device = new KapolloDevice();
        device.setGuid("media-server-1");
        device.setName("Media server");
        device.setDevType(1);
        device.setNetAddr("127.0.0.1");
        device.setNetPort(1702);
        device.setVideoServerUserName("admin");
        device.setVideoServerPassword(password);
        DeviceRegistry.addDevice(device);
        FunctionTab module = new FunctionTab();
        module.setGuid("module-media");
        module.setModuleType(1);
        module.setModuleName("Media server");
        module.setDevGuid(device.getGuid());
        KommanderFragment tab = KommanderFragment.newInstance(module);
        // The tag becomes "devmedia-server-1"; commitNow attaches the fragment at once, so
        // requireView works on return, and the idle runs what its creation posted.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, tab, "dev" + device.getGuid()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /**
     * Lays the list out in a 1000x4000 box so rows get views without scrolling; only laid-out
     * children are read, so rows beyond that height would be left out.
     */
    private static List<String> titles(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
