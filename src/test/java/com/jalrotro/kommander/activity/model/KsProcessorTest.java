package com.jalrotro.kommander.activity.model;

import android.view.View;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.activity.zk.ListTabs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.KsProcessor;

/**
 * The home page's splicer panel (HomeKsServer with JalrotroViewModel) against the KS processor stand-in on UDP
 * 1001: identify, reset, init, then the sources, the layout and the names in parts.
 */
@RunWith(RobolectricTestRunner.class)
public class KsProcessorTest {
    @Rule
    public final ListTabs.CentralStandIn central = new ListTabs.CentralStandIn();
    private KsProcessor processor;

    @Before
    public void setUp() throws Exception {
        processor = KsProcessor.fromSettings().start();
    }

    @After
    public void tearDown() throws Exception {
        processor.close();
    }

    @Test
    public void homePanelShowsTheProcessorsSourcesAndPreset() {
        MainKapolloActivity main = ListTabs.openMainScreen("127.0.0.1", "admin");
        View panel = main.findViewById(R.id.home_ks_server);

        Hosts.until("the processor's sources and preset", 20, () -> ListTabs.texts(panel).containsAll(List.of(
                "Source: 1-1", "Source: 1-2", "Source: 2-1", "Source: 2-2", "Current preset: Mode 0")));
        Hosts.until("the init and the names", 10, () -> processor.received.containsAll(List.of(0x32, 0xC0)));
    }

    @Test
    public void homePanelOffersARetryWhenNoProcessorAnswers() {
        processor.close();
        MainKapolloActivity main = ListTabs.openMainScreen("127.0.0.1", "admin");
        View panel = main.findViewById(R.id.home_ks_server);
        Hosts.until("the connection error", 20, () -> ListTabs.texts(panel).contains("Connection failed, tap to retry"));
    }
}
