package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KapolloDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.helper.DeviceRegistry;
import standin.Camera;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static org.junit.Assert.assertEquals;

/**
 * The IP camera tab (module type 9) against the ONVIF camera stand-in on 127.0.0.1 (discovery on UDP 3702, SOAP over
 * HTTP 8899, user admin, password admin); the stream goes to the ijkplayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IpCamTest {
    private Camera camera;
    private AppCompatActivity activity;

    @Before
    public void startCamera() throws Exception {
        camera = new Camera(8899, "admin", "admin", 2, 554);
        camera.start();
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    /** Opens the camera tab for a device at 127.0.0.1 with the given camera login. */
    private void openCameraTab(String password) {
        KapolloDevice device = new KapolloDevice();
        device.setGuid("{ipcam}");
        device.setNetAddr("127.0.0.1");
        device.setVideoServerUserName("admin");
        device.setVideoServerPassword(password);
        DeviceRegistry.addDevice(device);
        FunctionTab tab = new FunctionTab();
        tab.setModuleType(9);
        tab.setDevGuid(device.getGuid());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, IpcamFragment.newInstance(tab)).commitNow();
    }

    private boolean streaming() {
        return activity.findViewById(R.id.layout_error).getVisibility() == View.GONE
                && activity.findViewById(R.id.video_player).getVisibility() == View.VISIBLE;
    }

    @Test
    public void findsCameraAndPlaysFirstProfile() {
        openCameraTab("admin");
        Hosts.until("the camera's stream", 15, this::streaming);
        assertEquals("rtsp://admin:admin@127.0.0.1:554/profile_1", IjkMediaPlayer.getLastDataSource());
    }

    @Test
    public void panButtonMovesCamera() {
        openCameraTab("admin");
        Hosts.until("the camera's stream", 15, this::streaming);
        activity.findViewById(R.id.btn_left).performClick();
        Hosts.until("the camera to pan", 10, () -> camera.getPan() != 0f);
        assertEquals(0.05f, camera.getPan(), 1e-6);
        assertEquals(0f, camera.getTilt(), 0);
    }

    @Test
    public void refusedPasswordShowsError() {
        openCameraTab("wrong");
        TextView error = activity.findViewById(R.id.error_info);
        Hosts.until("the refusal", 15, () -> camera.getRefused() > 0 && "ter:NotAuthorized".equals(error.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_player).getVisibility());
    }
}
