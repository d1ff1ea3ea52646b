package com.jalrotro.kommander.activity.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.LoginKapolloActivity;
import com.jalrotro.kommander.activity.MainKapolloActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.CentralServer;
import standin.KsProcessor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's splicer panel (HomeKsServer with JalrotroViewModel) against the KS processor stand-in on UDP
 * 1001: identify, reset, init, then the sources, the layout and the names in parts.
 */
@RunWith(RobolectricTestRunner.class)
public class KsProcessorTest {
    private CentralServer central;
    private KsProcessor processor;

    @Before
    public void setUp() throws Exception {
        central = Hosts.startCentral();
        processor = KsProcessor.fromSettings().start();
    }

    @After
    public void tearDown() throws Exception {
        closeScreens();
        processor.close();
        Hosts.stop(central);
    }

    @Test
    public void homePanelShowsTheProcessorsSourcesAndPreset() {
        MainKapolloActivity main = login();
        View panel = main.findViewById(R.id.home_ks_server);

        Hosts.until("the processor's sources and preset", 20, () -> texts(panel).containsAll(List.of(
                "Source: 1-1", "Source: 1-2", "Source: 2-1", "Source: 2-2", "Current preset: Mode 0")));
        Hosts.until("the init and the names", 10, () -> processor.received.containsAll(List.of(0x32, 0xC0)));
    }

    @Test
    public void homePanelOffersARetryWhenNoProcessorAnswers() {
        processor.close();
        MainKapolloActivity main = login();
        View panel = main.findViewById(R.id.home_ks_server);
        Hosts.until("the connection error", 20, () -> texts(panel).contains("Connection failed, tap to retry"));
    }

    /** Logs in to the central-control stand-in as a user would and opens the main screen it starts. */
    public static MainKapolloActivity login() {
        ActivityController<LoginKapolloActivity> loginScreen = Robolectric.buildActivity(LoginKapolloActivity.class);
        opened.add(loginScreen);
        LoginKapolloActivity login = loginScreen.setup().get();
        String[] ip = {"127", "0", "0", "1"};
        int[] ids = {R.id.ip1, R.id.ip2, R.id.ip3, R.id.ip4};
        for (int i = 0; i < 4; i++) {
            ((EditText) login.findViewById(ids[i])).setText(ip[i]);
        }
        ((EditText) login.findViewById(R.id.input_username)).setText("admin");
        ((EditText) login.findViewById(R.id.input_password)).setText("admin");
        login.findViewById(R.id.btn_login).performClick();
        Hosts.until("the main screen", 10, () -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<MainKapolloActivity> main = Robolectric.buildActivity(MainKapolloActivity.class,
                shadowOf(login).getNextStartedActivity());
        opened.add(main);
        return main.setup().get();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens login() opened, so their view models let go of the devices and the event bus. */
    public static void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        Hosts.until("the screens to close", 5, () -> true);
    }

    /** The texts of the shown text views under view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
