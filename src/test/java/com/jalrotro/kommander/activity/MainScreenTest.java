package com.jalrotro.kommander.activity;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.zk.CustomFragment;
import com.jalrotro.kommander.activity.zk.ListTabs;
import com.jalrotro.kommander.activity.zk.MainHomeFragment;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.widget.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.resources.styleable.DisplayConfig;

import static com.jalrotro.kommander.activity.zk.ListTabs.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen live: after a login to the central-control stand-in on 127.0.0.1:1704 it loads the
 * server's devices, modules, home page, name and logo, follows its pushes, and reconnects after losing it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** The stage power box of the demo data the stand-in serves. */
    private static final String BOX = "{d1000000-0000-4000-8000-000000000009}";
    /**
     * The rule owns the server's life around each test: central.server() returns the running
     * server for pushes and checks, and stop and start let a test drop it and bring it back.
     */
    @Rule
    public final ListTabs.CentralStandIn central = new ListTabs.CentralStandIn();
    private MainKapolloActivity main;

    @Before
    public void setUp() {
        // Every test starts already on the main screen, logged in as admin.
        main = ListTabs.login("127.0.0.1", "admin");
    }

    @Test
    public void loginLoadsHomeAndListFromServer() {
        assertEquals("127.0.0.1", ((TextView) main.findViewById(R.id.text_ip)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.info_display_mode).getVisibility());
        // The module names in the strip's adapter must match the server's list in order, starting
        // with Meeting room.
        List<String> names = tabs().getData().stream().map(FunctionTab::getModuleName).collect(Collectors.toList());
        assertEquals(List.of("Meeting room", "Media server", "Video wall", "Power", "Curtains", "Sender card",
                "Power box", "Environment", "Venue map", "Camera", "LED boxes"), names);
        // The icons, name and logo arrive after the list, so the test waits for them; icon(0)
        // stays null until the first row is bound.
        ListTabs.until("the module icons, name and logo", 10, () -> icon(0) != null
                && ((ImageView) main.findViewById(R.id.img_name)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) main.findViewById(R.id.img_logo)).getDrawable() instanceof BitmapDrawable);

        // The floating button swaps to the home page, whose panels follow the server's home-page config.
        toggle();
        // The home page must be the fragment in R.id.content, and its power panel must show outlet
        // 2 as Off before any push.
        ListTabs.until("the home page", 10, () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainHomeFragment
                && texts(main.findViewById(R.id.home_power)).contains("Outlet 2: Off"));
        // While the home page shows, the floating button's label is the module-list text.
        assertEquals(main.getString(R.string.zk_main_kapollo_model_list), ((TextView) main.findViewById(R.id.btn_action_toggle)).getText().toString());
        ListTabs.until("the environment and LED panels", 10, () -> texts(main.findViewById(R.id.home_env)).contains("Temperature: 24.5 °C")
                && texts(main.findViewById(R.id.home_jalrotro_box)).contains("Cards: 6/6"));
        assertTrue(texts(main.findViewById(R.id.home_ip_cam)).contains("Stage camera:127.0.0.1"));
        View home = main.getSupportFragmentManager().findFragmentById(R.id.content).requireView();
        ListTabs.until("the home command grid", 10, () -> texts(home.findViewById(R.id.content)).contains("Start meeting"));
        toggle();
        ListTabs.until("the list page", 10, () -> ListTabs.shown(main) != null);

        // What the fragments log goes to the server, tagged with this side's address.
        DisplayConfig.logMessage("Meeting room", "Projector power on");
        Hosts.until("the operation log", 10, () -> !central.server().operationLogs.isEmpty());
        assertEquals("{\"moduleName\":\"Meeting room\",\"describe\":\"Projector power on\",\"sourceStr\":\"android_127.0.0.1\"}",
                central.server().operationLogs.get(0).toString());
    }

    @Test
    public void pushesShowAndAlarmIsSilenced() {
        // The create listener captures each MediaPlayer the app creates, so the test can check
        // which sound an alarm plays and whether the player has ended.
        List<android.media.MediaPlayer> players = new ArrayList<>();
        int[] sounds = {R.raw.alarm_air, R.raw.alarm_fire, R.raw.alarm_radar, R.raw.alarm_bit, R.raw.alarm_bubble, R.raw.alarm_single};
        // Each alarm sound is registered with a duration of 1000 ms under its android.resource
        // URI, so the shadow player accepts that source.
        for (int sound : sounds) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // A feature update from a device changes the home page.
        toggle();
        ListTabs.until("the power panel", 10, () -> texts(main.findViewById(R.id.home_power)).contains("Outlet 2: Off"));
        // updateFeature for BOX, feature 2, value 1 must be accepted, and the resulting push must
        // turn the panel from Outlet 2: Off to On.
        assertTrue(central.server().updateFeature(BOX, 2, "1"));
        ListTabs.until("the pushed feature", 10, () -> texts(main.findViewById(R.id.home_power)).contains("Outlet 2: On"));

        // An alarm shows in the list and loops its sound; the row's close button silences it for good.
        central.server().pushAlarm(2, 0, "Smoke in hall A");
        RecyclerView alarms = main.findViewById(R.id.recycler_view_alert);
        ListTabs.until("the alarm", 10, () -> alarms.getChildCount() == 1);
        // The row shows the alarm text and a second line that joins the source device and the
        // message.
        assertEquals(List.of("Smoke in hall A", "Projector|alarm Smoke in hall A"), texts(alarms.getChildAt(0)));
        assertEquals(1, players.size());
        // The push with arguments 2, 0 plays alarm_fire, and the later push with 3, 1 plays
        // alarm_radar.
        assertEquals(R.raw.alarm_fire, shadowOf(players.get(0)).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertTrue(players.get(0).isLooping());
        // Closing the row must release the player, not merely pause it: its state becomes END.
        alarms.getChildAt(0).findViewById(R.id.btn_close).performClick();
        ListTabs.until("the alarm to go", 10, () -> alarms.getChildCount() == 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // These two pushes produce only one row and one new player, because the repeat of the
        // closed alarm is dropped.
        central.server().pushAlarm(2, 0, "Smoke in hall A");
        central.server().pushAlarm(3, 1, "Hall B too warm");
        ListTabs.until("the next alarm", 10, () -> alarms.getChildCount() == 1);
        assertEquals("Hall B too warm", texts(alarms.getChildAt(0)).get(0));
        assertEquals(2, players.size());
        assertEquals(R.raw.alarm_radar, shadowOf(players.get(1)).getSourceResId());

        // The encryption-limit notice shows its level and goes with level 0.
        central.server().pushEncryptionLimit(3);
        // The test waits for a showing AlertDialog, then checks that its message is the level-3
        // text.
        ListTabs.until("the notice", 10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.error_encryption_limit3), ((TextView) notice.findViewById(R.id.message)).getText().toString());
        // Level 0 must dismiss the notice already on screen.
        central.server().pushEncryptionLimit(0);
        ListTabs.until("the notice to go", 10, () -> !notice.isShowing());
    }

    @Test
    public void lostServerGoesOfflineReconnectsAndDisconnectNoticeEnds() throws Exception {
        // The IP label's text colour tells online from offline; the online colour is saved first
        // so it can be compared after the reconnect.
        TextView ip = main.findViewById(R.id.text_ip);
        int online = ip.getCurrentTextColor();
        // The current adapter object is kept, so tabs() != loaded shows that the reconnect
        // installed a new one with reloaded modules.
        Object loaded = tabs();
        central.stop();
        // Stopping the server must switch the IP label to the offline colour.
        ListTabs.until("the offline state", 10, () -> ip.getCurrentTextColor() == 0x66A1E6FF);

        // The screen probes the port every 3 s and logs in again once the server is back.
        central.start();
        // The reconnect counts as done only when the server has one session again, the label is
        // back to its online colour, a new adapter holds the modules and the first icon is shown
        // again. The limit of 15 leaves room for the 3 s probe interval plus the login.
        ListTabs.until("the new session and its data", 15, () -> central.server().sessionCount() == 1 && ip.getCurrentTextColor() == online
                && tabs() != loaded && icon(0) != null);
        assertEquals("127.0.0.1", ip.getText().toString());

        // The server's shut-down notice ends the main screen once its dialog is closed.
        central.server().pushDisconnect(2);
        ListTabs.until("the notice", 10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        // pushDisconnect(2) shows the server-closed message, and the screen must not finish while
        // that dialog is open.
        assertEquals(main.getString(R.string.tip_server_closed), ((TextView) notice.findViewById(R.id.message)).getText().toString());
        assertFalse(main.isFinishing());
        // Leaving the app and coming back while the notice shows starts the screen again, with no server to poll.
        ListTabs.controller(main).pause().stop().restart().start().resume();
        // The OK click, after the full pause-to-resume cycle, must still end the activity.
        notice.findViewById(R.id.btn_ok).performClick();
        ListTabs.until("the main screen to end", 10, main::isFinishing);
    }

    @Test
    public void turnedScreenStartsAgainOnItsStartPage() {
        // A module other than the first is opened, so that the reset caused by recreate is
        // visible.
        ListTabs.open(main, "Media server");
        // recreate returns a new activity instance, so main is reassigned and the later checks run
        // on the rebuilt screen.
        main = (MainKapolloActivity) ListTabs.controller(main).recreate().get();
        // After recreation the screen opens on the home page, not on the module that was open
        // before.
        ListTabs.until("the home page", 10, () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainHomeFragment);
        toggle();
        // Toggling back to the list still opens modules; Power box comes up as a CustomFragment.
        assertTrue(ListTabs.open(main, "Power box") instanceof CustomFragment);
    }

    /**
     * The unchecked cast is needed because getAdapter returns a plain RecyclerView.Adapter.
     */
    @SuppressWarnings("unchecked")
    private BaseQuickAdapter<FunctionTab, ?> tabs() {
        return (BaseQuickAdapter<FunctionTab, ?>) ((RecyclerView) main.findViewById(R.id.recycle_view)).getAdapter();
    }

    /**
     * Returns null while no row is bound at that position; otherwise it returns the background of
     * the row's icon view.
     */
    private Object icon(int position) {
        RecyclerView strip = main.findViewById(R.id.recycle_view);
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(R.id.icon).getBackground();
    }

    /** A tap on the floating page button (it takes touches, not clicks). */
    private void toggle() {
        ListTabs.tap(main.findViewById(R.id.btn_action_toggle), 1, 1);
    }
}
