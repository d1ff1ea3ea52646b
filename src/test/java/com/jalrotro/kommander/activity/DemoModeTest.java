package com.jalrotro.kommander.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.zk.CommonFragment;
import com.jalrotro.kommander.activity.zk.CustomFragment;
import com.jalrotro.kommander.activity.zk.HallMapFragment;
import com.jalrotro.kommander.activity.zk.IpcamFragment;
import com.jalrotro.kommander.activity.zk.JalrotroBoxFragment;
import com.jalrotro.kommander.activity.zk.KommanderFragment;
import com.jalrotro.kommander.activity.zk.KsDeviceFragment;
import com.jalrotro.kommander.activity.zk.ListTabs;
import com.jalrotro.kommander.activity.zk.TempBoxSingleFragment;
import com.jalrotro.kommander.widget.AboutDialog;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.CommandStatusSettingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.DeviceListener;

import static com.jalrotro.kommander.activity.zk.ListTabs.click;
import static com.jalrotro.kommander.activity.zk.ListTabs.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Demo mode: IP 0.0.0.0 with an empty password opens the main screen on the app's own demo data
 * (assets kapollo/ and kommander/), with no host at all.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {
    @After
    public void tearDown() {
        ListTabs.close();
    }

    @Test
    public void demoStartShowsDemoDataAndDialogs() {
        MainKapolloActivity main = ListTabs.login("0.0.0.0", "");

        // Display mode: banner instead of IP and refresh; the demo server has no home page, so no toggle.
        assertEquals(View.VISIBLE, main.findViewById(R.id.info_display_mode).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.text_ip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_refresh).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_action_toggle).getVisibility());
        assertTrue(((android.widget.ImageView) main.findViewById(R.id.img_name)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((android.widget.ImageView) main.findViewById(R.id.img_logo)).getDrawable() instanceof BitmapDrawable);
        // The list page opens on the first demo module, the command grid.
        assertTrue(ListTabs.shown(main) instanceof CommonFragment);
        assertTrue(texts(ListTabs.shown(main).requireView()).contains("Start meeting"));

        click(main.findViewById(R.id.img_logo));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));

        // The two command-status switches are kept for the next time the dialog opens.
        click(main.findViewById(R.id.btn_setting));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof CommandStatusSettingDialog);
        Switch process = settings.findViewById(R.id.sw_command_process);
        boolean was = process.isChecked();
        process.performClick();
        click(settings.findViewById(R.id.btn_ok));
        assertFalse(settings.isShowing());
        click(main.findViewById(R.id.btn_setting));
        assertEquals(!was, ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.sw_command_process)).isChecked());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_close));

        // Back asks first and cancel stays; Disconnect (no command running) returns to the login screen underneath.
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.message_break_connect), ((TextView) ask.findViewById(R.id.message)).getText().toString());
        click(ask.findViewById(R.id.btn_cancel));
        assertFalse(main.isFinishing());
        click(main.findViewById(R.id.btn_disconnect));
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachTabOpensItsFragmentWithDemoContent() {
        MainKapolloActivity main = ListTabs.login("0.0.0.0", "");
        Object[][] tabs = {
                {"Media server", KommanderFragment.class, "Welcome video"},
                {"Video wall", KsDeviceFragment.class, "Screen 1"},
                {"Power", CustomFragment.class, "Rack A"},
                {"Curtains", CustomFragment.class, "Main curtain"},
                {"Sender card", CustomFragment.class, "Sender card 1"},
                {"Power box", CustomFragment.class, "Outlet 1"},
                {"Environment", TempBoxSingleFragment.class, "24.5 °C"},
                {"Venue map", HallMapFragment.class, "Hall A"},
                {"Camera", IpcamFragment.class, null},
                {"LED boxes", JalrotroBoxFragment.class, "LED sender card"},
                {"Meeting room", CommonFragment.class, "Projector"},
        };
        for (Object[] tab : tabs) {
            Fragment shown = ListTabs.open(main, (String) tab[0]);
            assertEquals((String) tab[0], tab[1], shown.getClass());
            if (tab[2] != null) {
                ListTabs.until(tab[2] + " on " + tab[0], 10, () -> texts(shown.requireView()).contains(tab[2]));
            }
        }
    }

    /**
     * Single after Group on the custom-device tabs shows the cached single view with its pages again, and
     * a page's command (Projector On, UDP) still reaches the device.
     */
    @Test
    public void customTabsShowTheirPagesAgainAfterGroup() throws Exception {
        DeviceListener power = new DeviceListener(new int[]{5006}, new int[0]).start();
        try {
            MainKapolloActivity main = ListTabs.login("0.0.0.0", "");
            for (String[] tab : new String[][]{{"Curtains", "Main curtain"}, {"Sender card", "Sender card 1"}, {"Power", "Projector"}}) {
                View custom = ListTabs.open(main, tab[0]).requireView();
                for (int mode : new int[]{R.id.mode_group, R.id.mode_single, R.id.mode_group, R.id.mode_single}) {
                    ListTabs.tap(custom.findViewById(mode), 1, 1);
                }
                ListTabs.until(tab[1] + " on " + tab[0] + " again", 10, () -> texts(custom.findViewById(R.id.view_pager)).contains(tab[1]));
            }
            click(ListTabs.find(main.findViewById(R.id.view_pager), view -> view.getId() == R.id.power_on));
            ListTabs.until("Projector On", 10, () -> Arrays.equals(new byte[]{(byte) 0xA0, 1, 1}, power.bytes("udp", 5006)));
        } finally {
            power.stop();
        }
    }

    /**
     * On the tablet screen the app is made for, a finger's touch on a button of a single-mode page reaches
     * that row's device: Rack A's first Off (A0 01 00 on UDP 5006) and Main curtain's Down (C0 01 02 on 5007).
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void singleModeTouchesReachTheirDevicesOnTablet() throws Exception {
        DeviceListener devices = new DeviceListener(new int[]{5006, 5007}, new int[0]).start();
        try {
            MainKapolloActivity main = ListTabs.login("0.0.0.0", "");
            touchOnFirstPage(main, "Power", "Projector", R.id.power_off);
            touchOnFirstPage(main, "Curtains", "Main curtain", R.id.curtain_down);
            ListTabs.until("Rack A's Off", 10, () -> Arrays.equals(new byte[]{(byte) 0xA0, 1, 0}, devices.bytes("udp", 5006)));
            ListTabs.until("Main curtain's Down", 10, () -> Arrays.equals(new byte[]{(byte) 0xC0, 1, 2}, devices.bytes("udp", 5007)));
        } finally {
            devices.stop();
        }
    }

    /** Opens the tab, waits for the row on its single-mode pages and touches the first button there with that id. */
    private static void touchOnFirstPage(MainKapolloActivity main, String tab, String row, int button) {
        View pages = ListTabs.open(main, tab).requireView().findViewById(R.id.view_pager);
        ListTabs.until(row + " on " + tab, 10, () -> texts(pages).contains(row));
        ListTabs.touch(ListTabs.find(pages, view -> view.getId() == button));
    }

    /**
     * The navy main screen's controls (check boxes, radio rings, seek-bar tracks) take a colour that shows on it,
     * while the light login screen's field underlines keep theirs: at least 3:1 against each background.
     */
    @Test
    public void controlsShowOnTheirScreens() {
        MainKapolloActivity main = ListTabs.login("0.0.0.0", "");
        assertTrue(controlContrast(main, main.getColor(R.color.activities_background)) >= 3);
        LoginKapolloActivity login = ListTabs.startScreen(LoginKapolloActivity.class, null);
        TypedArray background = login.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        assertTrue(controlContrast(login, background.getColor(0, 0)) >= 3);
        background.recycle();
    }

    private static double controlContrast(Activity screen, int background) {
        TypedArray control = screen.obtainStyledAttributes(new int[]{R.attr.colorControlNormal});
        double contrast = ColorUtils.calculateContrast(control.getColorStateList(0).getDefaultColor(), background);
        control.recycle();
        return contrast;
    }
}
