package com.jalrotro.kommander;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrotro.kommander.widget.IpInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start under Robolectric, the app's host here (README), on a 1280 x 800 landscape tablet screen: launches the
 * manifest's launcher activity and prints what its screen shows. Run with `mvn test -Dtest=StartApp`; the test
 * suite leaves it out.
 * {@code -Dsteps="type input_ip 127.0.0.1; type input_password admin; tap btn_login; wait 3"} then acts as a user
 * would, step by step, on whichever screen is in front (a dialog or popup over it first), and prints that screen
 * after the last step:
 * {@code type <view id> <text>}, {@code tap <view id or shown text>}, {@code drag <view id> <percent>} (across the
 * view, from its middle to that share of its width), {@code wait <seconds>}, {@code print}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The host's media, as a device has them, so MediaPlayer.create finds each raw sound. Each lasts an hour:
        // Robolectric's player doubles its pending events at each turn of a looping sound.
        for (Field sound : com.jalrotro.kapollo.R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + sound.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity activity = startLauncher(name, launch);
        shadowOf(activity.getMainLooper()).idle();
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            switch (words[0]) {
                case "type":
                    View field = find(activity, words[1]);
                    if (field instanceof IpInputEditText) {
                        ((IpInputEditText) field).setIp(words[2]);
                    } else {
                        ((TextView) field).setText(words[2]);
                    }
                    break;
                case "tap":
                case "drag":
                    String shown = words[0].equals("tap") ? step.trim().substring(4) : words[1];
                    View target = find(activity, shown);
                    if (target == null) {
                        System.out.println("no view " + shown + " on this screen");
                        print(activity);
                        return;
                    }
                    touch(activity, target, words[0].equals("tap") ? 50 : Float.parseFloat(words[2]));
                    break;
                case "wait":
                    // in step with real time, so what the stand-ins send meanwhile (a console line too) arrives
                    for (long i = 0; i < Long.parseLong(words[1]) * 20; i++) {
                        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
                        Thread.sleep(50);
                    }
                    break;
                case "print":
                    print(activity);
                    break;
                default:
            }
            activity = waitForNext(activity);
        }
        print(activity);
    }

    /** Keeps the main looper and the clock going for a moment, and brings up the screen that was started, if any. */
    private static Activity waitForNext(Activity activity) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return startLauncher(next.getComponent().getClassName(), next);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return activity;
    }

    /**
     * A finger on the screen, delivered through the window to whatever view lies under it: down in the middle of
     * the view, moved across to the given percent of its width and up there. It moves in small steps, as a finger
     * does, so a seek bar takes the move before a pager around it would take it for a swipe.
     */
    private static void touch(Activity activity, View view, float percent) {
        // A view outside the visible part of a scrolling page comes into sight first, as a user's scroll brings it.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        float toX = at[0] + view.getWidth() * percent / 100;
        int steps = (int) Math.ceil(Math.abs(toX - x) / 4);
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            float stepX = x + (toX - x) * i / steps;
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, stepX, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * steps + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getName() + " ===");
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (i < windows.size() - 1) {
                System.out.println("--- over it, a window ---");
            }
            print(windows.get(i), "");
        }
    }

    /** The activity's window and the dialogs and popups it opened over it, the top one first. */
    private static List<View> windows(Activity activity) {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> shown = new ArrayList<>(all.subList(all.indexOf(activity.getWindow().getDecorView()), all.size()));
        Collections.reverse(shown);
        return shown;
    }

    /** The view with the given id name or shown text in the top window that has one. */
    private static View find(Activity activity, String idOrText) {
        for (View window : windows(activity)) {
            View found = find(window, idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view with the given id name, or else the shown text view with the given text. */
    private static View find(View view, String idOrText) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() != View.NO_ID && idOrText.equals(idName(view))
                || view instanceof TextView && idOrText.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity startLauncher(String name, Intent launch) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            return Robolectric.buildActivity(type, launch.setClassName(RuntimeEnvironment.getApplication(), name))
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints each shown view with its id and, for text views, its text or hint. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = textView.getText().length() > 0 ? " \"" + textView.getText() + "\""
                    : textView.getHint() != null ? " (hint \"" + textView.getHint() + "\")" : "";
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), id.isEmpty() && text.isEmpty() ? indent : indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
