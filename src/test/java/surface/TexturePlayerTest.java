/*
 * Reproduces a stop that lands while the player's own thread is still busy, then checks that
 * opening the same stream again still reaches the opened state. A latch blocks the player thread
 * so the texture task queued by openUri has to wait while stopPlayer runs. A second latch, posted
 * after the stop, shows that the thread keeps running once released.
 */
package surface;

import android.net.Uri;
import android.os.Looper;

import com.jalrotro.kommander.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/** The splicer tab's preview player, as the tab drives it. */
@RunWith(RobolectricTestRunner.class)
public class TexturePlayerTest {

    @Test
    public void aPlayerStoppedBeforeItsTextureIsSetUpOpensAgain() throws Exception {
        TexturePlayer player = new TexturePlayer(RuntimeEnvironment.getApplication(), 1920, 1080);
        player.setActive(true);
        Uri stream = Uri.parse("rtsp://127.0.0.1:8554");
        // The player's thread is held, so the texture task that the prepare queues waits until the tab has left.
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the player's thread until hold is counted down, so anything openUri posts queues
        // up behind it.
        player.postTask(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        player.openUri(stream);
        // Runs the main-thread part of the open before the stop, so only the thread's queued task
        // is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        player.stopPlayer();
        CountDownLatch ran = new CountDownLatch(1);
        player.postTask(ran::countDown);
        // Releasing the hold lets the texture task run after the stop; ran only counts down if the
        // thread then goes on taking tasks.
        hold.countDown();
        assertTrue("the player's thread outlives the texture task", ran.await(5, TimeUnit.SECONDS));

        player.openUri(stream);
        Hosts.until("the player to open again", 10, () -> player.getState() == TexturePlayer.State.opened);
        player.release();
    }
}
