package scratchh8;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalrotro.kommander.Hosts;
import app.command.DeviceSocket;
import standin.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchH8Test {
    @Test
    public void t() throws Exception {
        MediaServer m = new MediaServer(1702, "admin", "admin", 2, 1, "P", null);
        m.start();
        Thread.sleep(500);
        Object[] res = new Object[1];
        DeviceSocket.connectDefault("127.0.0.1", 1702, "admin", "admin", 2, RuntimeEnvironment.getApplication(), false)
            .subscribe(v -> res[0] = v, e -> { e.printStackTrace(System.out); res[0] = e; });
        Hosts.until("x", 10, () -> res[0] != null);
        System.out.println("RESULT " + res[0]);
        Hosts.stop(m);
    }
}
