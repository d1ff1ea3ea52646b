package com.jalrotro.kommander.activity.zk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.LoginKapolloActivity;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.model.FunctionTab;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.CentralServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way a user goes through the screens: log in on the login screen (to the central-control stand-in, or demo
 * mode with IP 0.0.0.0 and no password), switch the main screen to the module list and tap the tab by its name;
 * taps, clicks and the texts shown on the way.
 */
public final class ListTabs {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private ListTabs() {
    }

    /**
     * For each test, the central-control stand-in (with the demo data, or the venue's data from a folder) started
     * before it; after it, the screens the test opened closed and the stand-in stopped.
     */
    public static final class CentralStandIn extends ExternalResource {
        private final Callable<Path> data;
        private CentralServer server;

        public CentralStandIn() {
            this(null);
        }

        public CentralStandIn(Callable<Path> data) {
            this.data = data;
        }

        public CentralServer server() {
            return server;
        }

        /** Starts the stand-in (again, after {@link #stop()}). */
        public void start() throws Exception {
            server = data == null ? Hosts.startCentral() : Hosts.startCentral(data.call());
        }

        public void stop() throws InterruptedException {
            Hosts.stop(server);
        }

        @Override
        protected void before() throws Throwable {
            start();
        }

        @Override
        protected void after() {
            try {
                close();
            } finally {
                try {
                    stop();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Closes the screens the test opened here, so their view models and connections end with the test, and lets
     * what the app's threads still post to the main thread (EventBus deliveries) run.
     */
    public static void close() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a screen as the app asked for it (the intent); {@link #close()} closes it. */
    public static <T extends Activity> T startScreen(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The controller of a screen started here, to take it through its lifecycle. */
    public static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> screen : opened) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        throw new AssertionError(activity + " was not started here");
    }

    /** Waits until the app starts a screen and returns the intent it started it with. */
    public static Intent nextScreen(String what, long seconds) {
        Intent[] next = new Intent[1];
        Hosts.until(what, seconds,
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in with the given IP and password (user admin) and returns the main screen it opens, as it opens. */
    public static MainKapolloActivity openMainScreen(String ip, String password) {
        LoginKapolloActivity login = startScreen(LoginKapolloActivity.class, null);
        typeIp(login.findViewById(R.id.input_ip), ip);
        ((EditText) login.findViewById(R.id.input_username)).setText("admin");
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        click(login.findViewById(R.id.btn_login));
        return startScreen(MainKapolloActivity.class, nextScreen("the main screen to start", 15));
    }

    /** Logs in with the given IP and password (user admin) and returns the main screen showing the module list. */
    public static MainKapolloActivity login(String ip, String password) {
        MainKapolloActivity main = openMainScreen(ip, password);
        Hosts.until("the module tabs", 15, () -> tabStrip(main) != null && tabStrip(main).getAdapter() != null
                || toggleToList(main));
        return main;
    }

    /**
     * Waits like {@link Hosts#until} while the main clock moves on, so posted frames (RecyclerView updates) and
     * delayed messages run.
     */
    public static void until(String what, long seconds, BooleanSupplier condition) {
        Hosts.until(what, seconds, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Taps the module tab with the given name and returns the fragment it shows. */
    public static Fragment open(MainKapolloActivity main, String name) {
        until("the tab " + name, 15, () -> tab(main, name) != null);
        tab(main, name).performClick();
        until("the fragment of " + name, 10, () -> shown(main) != null);
        return shown(main);
    }

    /** Logs in to the central-control stand-in, taps the "Media server" tab and waits for the media server's project. */
    public static KommanderFragment openMediaServerTab() {
        KommanderFragment tab = (KommanderFragment) open(login("127.0.0.1", "admin"), "Media server");
        RecyclerView mediaList = tab.requireView().findViewById(R.id.media_recyclerview);
        Hosts.until("the project", 10, () -> mediaList.getAdapter().getItemCount() > 0);
        return tab;
    }

    /** The fragment the module list shows now. */
    public static Fragment shown(FragmentActivity main) {
        Fragment list = main.getSupportFragmentManager().findFragmentByTag(MainListFragment.class.getName());
        return list == null || !list.isAdded() ? null : list.getChildFragmentManager().findFragmentById(R.id.content);
    }

    /** Types the IP into the four fields of an IP input. */
    public static void typeIp(View ipInput, String ip) {
        String[] parts = ip.split("\\.");
        int[] ids = {R.id.ip1, R.id.ip2, R.id.ip3, R.id.ip4};
        for (int i = 0; i < 4; i++) {
            ((EditText) ipInput.findViewById(ids[i])).setText(parts[i]);
        }
    }

    /** Taps a view as a user would: only when it is enabled, and after pending work on the main thread. */
    public static void click(View view) {
        assertNotNull(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isEnabled());
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger tap at (x, y) of the view's content; the main clock then runs past the double-tap wait, so a
     * single tap is confirmed.
     */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        float viewX = x - view.getScrollX(), viewY = y - view.getScrollY();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, viewX, viewY, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, viewX, viewY, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * A finger's tap on the screen at the middle of the view, delivered through its window to whatever view lies
     * there, as StartApp's tap is.
     */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** The texts of the shown text views under view (none when view is null). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first view under view (itself included) that matches, depth first; null when none does. */
    public static View find(View view, Predicate<View> match) {
        if (view == null || match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean toggleToList(Activity main) {
        // The home page comes first when the server enables it; a tap on the floating button shows the list.
        View toggle = main.findViewById(R.id.btn_action_toggle);
        if (toggle.getVisibility() == View.VISIBLE && tabStrip(main) == null) {
            tap(toggle, 1, 1);
        }
        return false;
    }

    private static RecyclerView tabStrip(Activity main) {
        return main.findViewById(R.id.recycle_view);
    }

    private static View tab(Activity main, String name) {
        RecyclerView strip = tabStrip(main);
        if (strip == null || strip.getAdapter() == null) {
            return null;
        }
        List<FunctionTab> tabs = ((BaseQuickAdapter<FunctionTab, ?>) strip.getAdapter()).getData();
        for (int i = 0; i < tabs.size(); i++) {
            if (name.equals(tabs.get(i).getModuleName())) {
                strip.scrollToPosition(i);
                strip.measure(strip.getWidth() | View.MeasureSpec.EXACTLY, strip.getHeight() | View.MeasureSpec.EXACTLY);
                strip.layout(strip.getLeft(), strip.getTop(), strip.getRight(), strip.getBottom());
                RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }
}
