package com.jalrotro.kommander.activity.zk;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.model.CommandPackages;
import com.jalrotro.kommander.model.CommonCommand;
import com.jalrotro.kommander.model.CommonCommandGroup;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.KapolloMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.command.DeviceCommander;
import app.command.DeviceSocket;
import app.helper.DeviceRegistry;
import app.helper.MaybeValue;
import app.resources.styleable.DisplayConfig;
import io.reactivex.Observable;
import standin.CentralServer;
import standin.DeviceListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The command grid: logged in to the central-control stand-in, with its device and module lists (the demo
 * data), a type-0 tab's CommonFragment is set up as MainListFragment does it, and a tap on a package sends its
 * commands to the device listener on 127.0.0.1 (UDP, TCP) or through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandGridTest {
    private static final int UDP = 1, TCP = 2, SERVER = 0;

    private final Application app = RuntimeEnvironment.getApplication();
    private CentralServer central;
    private DeviceListener devices;
    private DeviceSocket commander;
    private FunctionTab tab;

    @Before
    public void setUp() throws Exception {
        central = Hosts.startCentral();
        AtomicReference<KServer> server = new AtomicReference<>();
        DeviceCommander.openServer(app, "127.0.0.1", "admin", "admin").subscribe(s -> server.set(s.get()));
        Hosts.until("the login", 10, () -> server.get() != null);
        commander = server.get().getObj();
        List<KapolloDevice> list = request(KapolloMsg.getDevices().timeout(10), new TypeToken<List<KapolloDevice>>() {
        }.getType());
        DeviceRegistry.replaceAll(list);
        List<FunctionTab> tabs = request(KapolloMsg.getModules().timeout(10), new TypeToken<List<FunctionTab>>() {
        }.getType());
        for (FunctionTab t : tabs) {
            if (t.getModuleType() == 0 && t.getCommandGroups() != null && !t.getCommandGroups().isEmpty() && tab == null) {
                tab = t;
            }
        }
        assertNotNull("a command tab in the demo data", tab);
    }

    @After
    public void tearDown() throws Exception {
        if (devices != null) {
            devices.stop();
        }
        if (commander != null) {
            commander.close();
        }
        Hosts.stop(central);
    }

    @Test
    public void udpCommandReachesDeviceInOrder() throws Exception {
        CommandPackages pkg = packageSentBy(UDP);
        devices = new DeviceListener(new int[]{port(pkg)}, new int[0]).start();
        CommonFragment grid = showGrid();

        tap(grid, pkg);
        Dialog progress = ShadowDialog.getLatestDialog();
        Hosts.until("the result", 10, () -> message(progress).equals(app.getString(R.string.progress_completed)));
        assertArrayEquals(expectedBytes(pkg), devices.bytes("udp", port(pkg)));
        assertEquals(pkg.getCommands().size(), devices.arrivals().size());
    }

    @Test
    public void tcpCommandReachesDevice() throws Exception {
        CommandPackages pkg = packageSentBy(TCP);
        devices = new DeviceListener(new int[0], new int[]{port(pkg)}).start();
        CommonFragment grid = showGrid();

        tap(grid, pkg);
        Dialog progress = ShadowDialog.getLatestDialog();
        byte[] expected = expectedBytes(pkg);
        Hosts.until("the bytes", 10, () -> devices.bytes("tcp", port(pkg)).length >= expected.length);
        assertArrayEquals(expected, devices.bytes("tcp", port(pkg)));
        Hosts.until("the result", 10, () -> message(progress).equals(app.getString(R.string.progress_completed)));
    }

    @Test
    public void serverCommandIsForwardedByCentral() {
        CommandPackages pkg = packageSentBy(SERVER);
        CommonFragment grid = showGrid();

        tap(grid, pkg);
        Hosts.until("the forwarded command", 10, () -> central.forwardedCommands.size() == pkg.getCommands().size());
        for (int i = 0; i < pkg.getCommands().size(); i++) {
            JsonObject forwarded = central.forwardedCommands.get(i);
            KapolloDevice device = DeviceRegistry.getDevice(pkg.getCommands().get(i).getDevGuid());
            assertEquals(pkg.getCommands().get(i).getCommandText(), forwarded.get("commandText").getAsString());
            assertEquals(device.getNetAddr(), forwarded.get("address").getAsString());
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        Hosts.until("the result", 10, () -> message(progress).equals(app.getString(R.string.progress_completed)));
    }

    /** Nothing listens on the TCP device's port: the connection fails, and the dialog says so. */
    @Test
    public void silentTcpDeviceShowsFailure() {
        CommandPackages pkg = packageSentBy(TCP);
        CommonFragment grid = showGrid();

        tap(grid, pkg);
        Dialog progress = ShadowDialog.getLatestDialog();
        String failed = app.getString(R.string.error_cmd_execude_failed_s, pkg.getPackageName(),
                pkg.getCommands().get(0).getName() + " " + app.getString(R.string.error_connect_timeout));
        Hosts.until("the failure", 10, () -> message(progress).equals(failed));
        assertTrue(progress.isShowing());
    }

    /** "Show progress" off (CommandStatusSettingDialog), "show result" on: no dialog while sending, the result after. */
    @Test
    public void progressOffShowsOnlyResult() throws Exception {
        app.getSharedPreferences("kommander_config", 0).edit().putBoolean("zk_command_process", false).commit();
        CommandPackages pkg = packageSentBy(UDP);
        devices = new DeviceListener(new int[]{port(pkg)}, new int[0]).start();
        CommonFragment grid = showGrid();

        tap(grid, pkg);
        assertNull(ShadowDialog.getLatestDialog());
        Hosts.until("the result", 10, () -> ShadowDialog.getLatestDialog() != null
                && message(ShadowDialog.getLatestDialog()).equals(app.getString(R.string.progress_completed)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private CommonFragment showGrid() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonFragment fragment = CommonFragment.newInstance(tab);
        fragment.connection = commander;
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, IpcamFragment.class.getName()).commitNow();
        return fragment;
    }

    private void tap(CommonFragment grid, CommandPackages pkg) {
        AtomicReference<View> button = new AtomicReference<>();
        Hosts.until("the button " + pkg.getPackageName(), 5, () -> {
            button.set(ListTabs.find(grid.getView(), view -> view instanceof TextView
                    && pkg.getPackageName().equals(((TextView) view).getText().toString())));
            return button.get() != null;
        });
        assertNull(ShadowDialog.getLatestDialog());
        button.get().performClick();
    }

    /** The first package of the tab whose commands all go to devices of one way of sending. */
    private CommandPackages packageSentBy(int way) {
        for (CommonCommandGroup group : tab.getCommandGroups()) {
            for (CommandPackages pkg : group.getCommandPackages()) {
                boolean all = pkg.getCommands() != null && !pkg.getCommands().isEmpty();
                for (CommonCommand command : pkg.getCommands() == null ? new ArrayList<CommonCommand>() : pkg.getCommands()) {
                    KapolloDevice device = DeviceRegistry.getDevice(command.getDevGuid());
                    int sentBy = device == null ? -1 : device.isSenderServer() ? SERVER : device.getConnectionType();
                    all &= sentBy == way && command.getCmdType() != 6700 && device.getNetPort() == port(pkg);
                }
                if (all) {
                    return pkg;
                }
            }
        }
        throw new AssertionError("the demo data has no command package sent by " + way);
    }

    private static int port(CommandPackages pkg) {
        return DeviceRegistry.getDevice(pkg.getCommands().get(0).getDevGuid()).getNetPort();
    }

    /**
     * What the device should get: each command's hex (send type 0) or text, one after another; while debugEnabled is
     * set, the device's send type counts, not the command's.
     */
    private static byte[] expectedBytes(CommandPackages pkg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (CommonCommand command : pkg.getCommands()) {
            byte[] bytes;
            if (command.getCmdType() == 6701) {
                bytes = "power off".getBytes(StandardCharsets.UTF_8);
            } else if ((DisplayConfig.debugEnabled ? DeviceRegistry.getDevice(command.getDevGuid()).getSendType() : command.getCommandSendType()) == 0) {
                String hex = command.getCommandText().replaceAll("\\s+", "");
                bytes = new byte[hex.length() / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
            } else {
                bytes = command.getCommandText().getBytes(StandardCharsets.UTF_8);
            }
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    private <T> T request(com.jalrotro.kommander.model.KommanderMsg msg, Type type) {
        AtomicReference<MaybeValue<T>> result = new AtomicReference<>();
        Observable<MaybeValue<T>> reply = commander.requestAsyncType(msg, type);
        reply.subscribe(result::set);
        Hosts.until(msg.getCmd(), 10, () -> result.get() != null);
        return result.get().get();
    }

    /** An audio template may name the input twice, here in both byte orders: each gets the decimal id in hex. */
    @Test
    public void audioTemplateFillsARepeatedId() {
        assertEquals("A1001a1a000303", CommonCommand.pro("A1{AUDIO_IN_ID:2}{audio_in_id:2}{AUDIO_OUT_ID:1}{AUDIO_OUT_ID:1}", "26", "3", 0));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }
}
