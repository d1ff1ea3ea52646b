package com.jalrotro.kommander.activity.zk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.LoginKapolloActivity;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.model.FunctionTab;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CentralServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way a user reaches a module tab: log in on the login screen (to the central-control stand-in, or demo mode
 * with IP 0.0.0.0 and no password), switch the main screen to the module list and tap the tab by its name.
 */
public final class ListTabs {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private ListTabs() {
    }

    /** Closes the screens login() opened, so their view models and connections end with the test. */
    public static void close() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The central-control stand-in with the demo data, started once port 1704 is free (other test runs on this
     * machine may hold it for a while).
     */
    public static CentralServer startCentral() throws Exception {
        long end = System.currentTimeMillis() + 180_000;
        while (true) {
            try (ServerSocket probe = new ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(new InetSocketAddress("127.0.0.1", 1704));
                break;
            } catch (IOException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
        return Hosts.startCentral();
    }

    /** Logs in with the given IP and password (user admin) and returns the main screen it opens. */
    public static MainKapolloActivity login(String ip, String password) {
        ActivityController<LoginKapolloActivity> loginScreen = Robolectric.buildActivity(LoginKapolloActivity.class).setup();
        opened.add(loginScreen);
        LoginKapolloActivity login = loginScreen.get();
        String[] parts = ip.split("\\.");
        int[] ids = {R.id.ip1, R.id.ip2, R.id.ip3, R.id.ip4};
        for (int i = 0; i < 4; i++) {
            ((EditText) login.findViewById(ids[i])).setText(parts[i]);
        }
        ((EditText) login.findViewById(R.id.input_username)).setText("admin");
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        Hosts.until("the main screen to start", 15,
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<MainKapolloActivity> mainScreen = Robolectric.buildActivity(MainKapolloActivity.class, next[0]).setup();
        opened.add(mainScreen);
        MainKapolloActivity main = mainScreen.get();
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

    /** The fragment the module list shows now. */
    public static Fragment shown(FragmentActivity main) {
        Fragment list = main.getSupportFragmentManager().findFragmentByTag(MainListFragment.class.getName());
        return list == null || !list.isAdded() ? null : list.getChildFragmentManager().findFragmentById(R.id.content);
    }

    private static boolean toggleToList(Activity main) {
        // The home page comes first when the server enables it; a tap on the floating button shows the list.
        View toggle = main.findViewById(R.id.btn_action_toggle);
        if (toggle.getVisibility() == View.VISIBLE && tabStrip(main) == null) {
            long now = SystemClock.uptimeMillis();
            toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            toggle.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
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
