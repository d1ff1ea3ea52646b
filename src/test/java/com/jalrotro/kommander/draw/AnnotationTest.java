package com.jalrotro.kommander.draw;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.zk.KommanderFragment;
import com.jalrotro.kommander.activity.zk.ListTabs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MediaServer;

import static com.jalrotro.kommander.activity.zk.ListTabs.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Annotation: logged into the central-control stand-in, the "Media server" tab logs into the media-server stand-in on 127.0.0.1:1702;
 * "Annotate" turns annotation on for its first monitor and opens DrawActivity, whose strokes reach the stand-in as SVG.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationTest {
    @Rule
    public final ListTabs.CentralStandIn central = new ListTabs.CentralStandIn();
    private MediaServer media;

    @After
    public void tearDown() throws Exception {
        Hosts.stop(media);
    }

    @Test
    public void strokesUndoRedoAndExitReachTheMediaServer() throws Exception {
        DrawActivity draw = openDrawing();
        assertEquals("mon1", media.annotationGuid());
        // The monitor's thumbnail becomes the drawing's background.
        Hosts.until("the monitor thumbnail", 10, () -> draw.mDrawView.getBackground() instanceof BitmapDrawable);

        // The first stroke uses the starting colour, which the SVG shows as #FF0000; the blue tap
        // affects only the second stroke.
        stroke(draw.mDrawView, 100, 100, 200, 150, 300, 120);
        click(draw.findViewById(R.id.color_blue));
        click(draw.findViewById(R.id.paint_small));
        stroke(draw.mDrawView, 50, 300, 150, 320, 250, 400);
        // The SVG may be sent more than once while drawing, so the test waits for one that holds
        // both paths instead of reading whichever arrives first.
        Hosts.until("an SVG with two strokes", 10, () -> paths(media.lastSvg()) == 2);
        String svg = media.lastSvg();
        // Each point pair becomes an M or L command, one per touch event, in the order the events
        // were dispatched.
        assertTrue(svg, svg.contains("d=\"M 100 100 L 200 150 L 300 120 \""));
        assertTrue(svg, svg.contains("stroke=\"#FF0000\""));
        assertTrue(svg, svg.contains("d=\"M 50 300 L 150 320 L 250 400 \""));
        assertTrue(svg, svg.contains("stroke=\"#0000FF\""));

        click(draw.findViewById(R.id.action_undo));
        frame(draw.mDrawView);
        Hosts.until("an SVG with one stroke", 10, () -> paths(media.lastSvg()) == 1);
        assertTrue(media.lastSvg().contains("stroke=\"#FF0000\""));
        // The view drawn again does not undo another stroke.
        frame(draw.mDrawView);
        click(draw.findViewById(R.id.action_redo));
        frame(draw.mDrawView);
        Hosts.until("an SVG with both strokes again", 10, () -> paths(media.lastSvg()) == 2);

        click(draw.findViewById(R.id.action_reset));
        frame(draw.mDrawView);
        // Reset sends an empty string rather than an SVG with no paths, so the check compares
        // against "" directly.
        Hosts.until("a blank SVG", 10, () -> "".equals(media.lastSvg()));

        click(draw.findViewById(R.id.action_exit));
        // Exit first asks for confirmation; annotation is only turned off once OK in that latest
        // dialog is clicked.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        click(exit.findViewById(R.id.btn_ok));
        Hosts.until("annotation off", 10, () -> media.annotationGuid() == null);
        Hosts.until("the drawing to close", 10, draw::isFinishing);
    }

    /** Taps "Annotate" on the media-server tab and starts the DrawActivity it asks for. */
    private DrawActivity openDrawing() throws Exception {
        media = Hosts.startMedia();
        // The project (media libraries, monitors...) arrives in one piece.
        KommanderFragment tab = ListTabs.openMediaServerTab();
        click(tab.requireView().findViewById(R.id.btn_action_annotation));
        // Robolectric does not launch the next activity by itself, so the intent is fetched,
        // checked and started by hand.
        Intent next = ListTabs.nextScreen("the drawing to start", 10);
        assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra returns the fallback 0 only if the extra is missing.
        assertEquals(1920, next.getIntExtra("monitor_width", 0));
        return ListTabs.startScreen(DrawActivity.class, next);
    }

    /**
     * Takes x,y pairs and needs at least two of them for both a down and an up; with a single pair
     * only ACTION_DOWN is sent. For 100,100,200,150,300,120 the indices 0, 2 and 4 give a down at
     * 0 ms, a move at 20 ms and an up at 40 ms.
     */
    private static void stroke(View view, float... xy) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + i * 10L, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the work the touches posted to the main thread before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Undo and redo take effect when the view is next drawn: the frame the display would draw (Robolectric draws none). */
    private static void frame(View view) {
        // The view must already be laid out, because createBitmap throws for a zero width or
        // height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static int paths(String svg) {
        // Splitting with limit -1 keeps trailing pieces, so the count equals the number of "<path
        // " markers: "<path a/><path b/>" splits into three pieces, giving 2. Null means no SVG
        // has arrived yet and gives -1, which none of the waits accepts.
        return svg == null ? -1 : svg.split("<path ", -1).length - 1;
    }
}
