package com.jalrotro.kommander;

import android.view.View;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.activity.zk.ListTabs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.resources.styleable.DisplayConfig;
import standin.CentralServer;

@RunWith(RobolectricTestRunner.class)
public class MainProbe {
    CentralServer central;
    @After
    public void tearDown() throws Exception {
        ListTabs.close();
        Hosts.stop(central);
    }

    @Test
    public void live() throws Exception {
        central = ListTabs.startCentral();
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        ListTabs.until("t", 3, () -> false || true);
        long e0 = System.currentTimeMillis() + 3000;
        ListTabs.until("t", 5, () -> System.currentTimeMillis() > e0);
        System.out.println("=== after login");
        StartApp.print(main.getWindow().getDecorView(), "");
        View toggle = main.findViewById(R.id.btn_action_toggle);
        long now = SystemClock.uptimeMillis();
        toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        long e1 = System.currentTimeMillis() + 3000;
        ListTabs.until("t", 5, () -> System.currentTimeMillis() > e1);
        System.out.println("=== after toggle");
        StartApp.print(main.getWindow().getDecorView(), "");
        central.pushAlarm(2, 0, "Fire in hall A");
        long e2 = System.currentTimeMillis() + 2000;
        ListTabs.until("t", 5, () -> System.currentTimeMillis() > e2);
        System.out.println("=== after alarm");
        StartApp.print(main.findViewById(R.id.recycler_view_alert), "");
        com.jalrotro.kommander.activity.model.MainViewModel vm = new androidx.lifecycle.ViewModelProvider(main).get(com.jalrotro.kommander.activity.model.MainViewModel.class);
        System.out.println("=== alarms " + vm.alarms.getValue() + " adapter " + ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.recycler_view_alert)).getAdapter().getItemCount());
        System.out.println("=== state " + vm.connectionState.getValue());
        DisplayConfig.logMessage("Probe", "hello");
        central.pushEncryptionLimit(2);
        long e3 = System.currentTimeMillis() + 2000;
        ListTabs.until("t", 5, () -> System.currentTimeMillis() > e3);
        System.out.println("=== logs " + central.operationLogs);
        System.out.println("=== dialog " + ShadowDialog.getLatestDialog());
        if (ShadowDialog.getLatestDialog() != null) StartApp.print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        Hosts.stop(central);
        long e4 = System.currentTimeMillis() + 2000;
        ListTabs.until("t", 5, () -> System.currentTimeMillis() > e4);
        System.out.println("=== after stop " + vm.connectionState.getValue());
        StartApp.print(main.findViewById(R.id.info_state_offline), "");
        central = CentralServer.fromSettings();
        central.start();
        long e5 = System.currentTimeMillis() + 8000;
        ListTabs.until("t", 10, () -> System.currentTimeMillis() > e5);
        System.out.println("=== after restart " + central.sessionCount() + vm.connectionState.getValue());
        StartApp.print(main.findViewById(R.id.info_state_offline), "");
        central.pushDisconnect(2);
        long e6 = System.currentTimeMillis() + 2000;
        ListTabs.until("t", 5, () -> System.currentTimeMillis() > e6);
        System.out.println("=== dialog " + ShadowDialog.getLatestDialog());
        if (ShadowDialog.getLatestDialog() != null) StartApp.print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
    }
}
