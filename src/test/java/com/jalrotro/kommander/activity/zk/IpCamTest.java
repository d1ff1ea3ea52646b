package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.MainKapolloActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

import standin.Camera;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static org.junit.Assert.assertEquals;

/**
 * The IP camera tab (module type 9) of the demo data, whose "Stage camera" is at 127.0.0.1 with login admin/admin,
 * against the ONVIF camera stand-in (discovery on UDP 3702, SOAP over HTTP 8899); the stream goes to the ijkplayer
 * stand-in. The device's zone is not UTC and its language writes Persian digits, and the camera refuses a request
 * whose time stamp is off its clock.
 */
@RunWith(RobolectricTestRunner.class)
public class IpCamTest {
    private Camera camera;
    private MainKapolloActivity main;
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        ListTabs.close();
        camera.stop();
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Starts the camera with the given password, enters demo mode and taps the camera tab of the list page. */
    private void openCameraTab(String cameraPassword) throws Exception {
        camera = new Camera(8899, "admin", cameraPassword, 2, 554);
        camera.start();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Locale.setDefault(Locale.forLanguageTag("fa"));
        main = ListTabs.login("0.0.0.0", "");
        ListTabs.open(main, "Camera");
    }

    /** A view of the camera tab's fragment, or null while it is not shown. */
    private View cameraView(int id) {
        Fragment list = main.getSupportFragmentManager().findFragmentByTag(MainListFragment.class.getName());
        Fragment tab = list.getChildFragmentManager().findFragmentByTag(IpcamFragment.class.getName());
        return tab == null || tab.getView() == null ? null : tab.getView().findViewById(id);
    }

    private boolean streaming() {
        return cameraView(R.id.layout_error) != null && cameraView(R.id.layout_error).getVisibility() == View.GONE
                && cameraView(R.id.video_player).getVisibility() == View.VISIBLE;
    }

    @Test
    public void findsCameraAndPlaysFirstProfile() throws Exception {
        openCameraTab("admin");
        Hosts.until("the camera's stream", 15, this::streaming);
        assertEquals("rtsp://admin:admin@127.0.0.1:554/profile_1", IjkMediaPlayer.getLastDataSource());
    }

    @Test
    public void panButtonMovesCamera() throws Exception {
        openCameraTab("admin");
        Hosts.until("the camera's stream", 15, this::streaming);
        cameraView(R.id.btn_left).performClick();
        Hosts.until("the camera to pan", 10, () -> camera.getPan() != 0f);
        assertEquals(0.05f, camera.getPan(), 1e-6);
        assertEquals(0f, camera.getTilt(), 0);
    }

    @Test
    public void refusedPasswordShowsError() throws Exception {
        openCameraTab("another");
        Hosts.until("the refusal", 15, () -> camera.getRefused() > 0 && cameraView(R.id.error_info) != null
                && "ter:NotAuthorized".equals(((TextView) cameraView(R.id.error_info)).getText().toString()));
        assertEquals(View.VISIBLE, cameraView(R.id.layout_error).getVisibility());
        assertEquals(View.INVISIBLE, cameraView(R.id.video_player).getVisibility());
    }
}
