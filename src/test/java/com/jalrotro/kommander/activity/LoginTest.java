package com.jalrotro.kommander.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.zk.ListTabs;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.WakeOnLanDialog;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.helper.DeviceRegistry;
import app.resources.styleable.AppStorage;
import dialog.LoadingDialog;
import standin.CentralServer;

import static com.jalrotro.kommander.activity.zk.ListTabs.click;
import static com.jalrotro.kommander.activity.zk.ListTabs.typeIp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in to the central-control server, through LoginKapolloActivity against the stand-in on
 * 127.0.0.1:1704 (user admin, password admin).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Replaced in each setUp; its sessionCount is compared against 0 or 1 to tell whether a login
     * stayed open on the server.
     */
    private CentralServer central;
    private LoginKapolloActivity activity;
    /**
     * Clients opened by otherDevice are collected here so tearDown can close each one with
     * closeBlocking, whether the test passed or failed.
     */
    private final List<WebSocketClient> others = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is built, so it is already listening when any
        // test clicks login.
        central = Hosts.startCentral();
        activity = Robolectric.buildActivity(LoginKapolloActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // A null result means nothing is pending; anything else is closed through the Closeable
        // cast.
        Object pending = DeviceRegistry.takePending();
        if (pending != null) {
            ((Closeable) pending).close();
        }
        for (WebSocketClient other : others) {
            other.closeBlocking();
        }
        Hosts.stop(central);
    }

    @Test
    public void loginOpensMainAndStoresServer() {
        login("127.0.0.1", "admin", "admin");
        // Straight after the click, the newest dialog must be the loading dialog, shown while the
        // server has not answered yet.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());

        // nextScreen waits for the activity to start another screen and returns that intent; by
        // then the loading dialog must have been dismissed.
        Intent started = ListTabs.nextScreen("the main screen", 10);
        assertEquals(MainKapolloActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(loading.isShowing());
        // A successful login stores the server as the current one and at index 0 of the saved
        // list, together with its user name.
        assertEquals("127.0.0.1", AppStorage.getInstance().getCurrentServer().getIp());
        assertEquals("127.0.0.1", AppStorage.getInstance().getServerList().get(0).getIp());
        assertEquals("admin", AppStorage.getInstance().getServerList().get(0).getUsername());
        // Exactly one session means the login reached the server and stayed open.
        assertEquals(1, central.sessionCount());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        login("127.0.0.1", "admin", "wrong");
        TextView error = activity.findViewById(R.id.input_error);
        // The error text comes from the server's reply, so the test waits for the view to become
        // visible instead of reading it straight after the click.
        Hosts.until("the login error", 10, () -> error.getVisibility() == View.VISIBLE);
        assertEquals("wrong user name or password", error.getText().toString());
        // A failed login must close the loading dialog, start no screen and leave no session open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, central.sessionCount());
    }

    @Test
    public void heldSessionAsksToSeizeAndContinueLogsIn() throws Exception {
        // Another client logs in with the same account first, so this device's login finds the
        // account already held. The returned list collects what the server later pushes to that
        // other client.
        List<String> pushes = otherDevice("other tablet");

        // Closing the seize dialog ends the login with -4: no message, no main screen.
        login("127.0.0.1", "admin", "admin");
        AlertDialog seize = waitForSeizeDialog();
        // The seize question must name the other device by the device id it logged in with.
        assertTrue(((TextView) seize.findViewById(R.id.message)).getText().toString().contains("other tablet"));
        click(seize.findViewById(R.id.btn_cancel));
        TextView error = activity.findViewById(R.id.input_error);
        Hosts.until("the login to end", 10, () -> error.getVisibility() == View.VISIBLE);
        // The cancelled login ends with the error view shown but empty.
        assertEquals("", error.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Continue sends the login again with seize: the other device is told and this one gets in.
        click(activity.findViewById(R.id.btn_login));
        // The form still holds the same values, so the second click repeats the same login and the
        // same question comes back.
        seize = waitForSeizeDialog();
        click(seize.findViewById(R.id.btn_ok));
        assertEquals(MainKapolloActivity.class.getName(),
                ListTabs.nextScreen("the main screen", 10).getComponent().getClassName());
        // The takeover is checked from the other client's side: it must receive a
        // KapolloMsg_DisconnectWebSocket push.
        Hosts.until("the other device to be told", 5, () -> pushes.stream().anyMatch(m -> m.contains("KapolloMsg_DisconnectWebSocket")));
        // One session afterwards means the other device's session does not remain next to the new
        // one.
        assertEquals(1, central.sessionCount());
    }

    @Test
    public void restartShowsStoredServer() {
        login("127.0.0.1", "admin", "admin");
        ListTabs.nextScreen("the main screen", 10);

        // A second login screen built after the successful login reads the stored server back. The
        // IP is split over its four fields, the user name is filled in, and the password field
        // stays empty.
        LoginKapolloActivity restarted = Robolectric.buildActivity(LoginKapolloActivity.class).setup().get();
        View ip = restarted.findViewById(R.id.input_ip);
        assertEquals(Arrays.asList("127", "0", "0", "1"), Arrays.asList(text(ip, R.id.ip1), text(ip, R.id.ip2),
                text(ip, R.id.ip3), text(ip, R.id.ip4)));
        assertEquals("admin", text(restarted.getWindow().getDecorView(), R.id.input_username));
        assertEquals("", text(restarted.getWindow().getDecorView(), R.id.input_password));
    }

    @Test
    public void wakeOnLanPacketReachesTypedAddress() throws Exception {
        // The socket is bound before the dialog opens, so it is already listening when the packet
        // is sent. The 5000 ms timeout makes receive throw instead of hanging if nothing arrives.
        try (DatagramSocket listener = new DatagramSocket(new InetSocketAddress("127.0.0.1", 7))) {
            listener.setSoTimeout(5000);
            click(activity.findViewById(R.id.btn_wol));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof WakeOnLanDialog && dialog.isShowing());
            typeIp(dialog.findViewById(R.id.edit_aux_address), "127.0.0.1");
            EditText mac = dialog.findViewById(R.id.edit_device_name);
            // Eleven hex digits are upper-cased and paired with dashes, and the odd last digit
            // stands alone: 0a1b2c3d4e5 becomes 0A-1B-2C-3D-4E-5.
            mac.setText("0a1b2c3d4e5");
            // A character that is not hex is dropped, also when it leaves the length as it was.
            mac.append("g");
            // The appended g is removed, so the text comes out exactly as before the append.
            assertEquals("0A-1B-2C-3D-4E-5", mac.getText().toString());
            // Twelve digits fill the whole six-byte address, 0A-1B-2C-3D-4E-5F, which is the value
            // sent and stored below.
            mac.setText("0a1b2c3d4e5f");
            assertEquals("0A-1B-2C-3D-4E-5F", mac.getText().toString());
            click(dialog.findViewById(R.id.btn_ok));

            // The 200-byte buffer is larger than the expected packet, so the comparison below is
            // bounded by getLength, not by the array size.
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            listener.receive(packet);
            // A Wake-on-LAN magic packet is six 0xFF bytes followed by the MAC address sixteen
            // times: 6 + 16 × 6 = 102 bytes.
            byte[] expected = new byte[102];
            Arrays.fill(expected, 0, 6, (byte) 0xFF);
            // The loop starts at offset 6 and steps by 6, writing the six MAC bytes at 6, 12, up
            // to 96, which gives sixteen copies.
            for (int i = 6; i < 102; i += 6) {
                System.arraycopy(new byte[]{0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F}, 0, expected, i, 6);
            }
            // Comparing the Arrays.toString forms makes a failure show both byte lists in readable
            // form.
            assertEquals(Arrays.toString(expected), Arrays.toString(Arrays.copyOf(packet.getData(), packet.getLength())));
            // The packet must come from the loopback address typed into the dialog.
            assertEquals(InetAddress.getByName("127.0.0.1"), packet.getAddress());
        }
        // The dialog keeps the typed IP and the formatted MAC in the wakeonlan preferences. The
        // write may land after the packet, so the test waits for the mac key before reading either
        // value.
        SharedPreferences kept = activity.getSharedPreferences("wakeonlan", 0);
        Hosts.until("the address to be kept", 5, () -> kept.contains("mac"));
        assertEquals("127.0.0.1", kept.getString("ip", null));
        assertEquals("0A-1B-2C-3D-4E-5F", kept.getString("mac", null));
    }

    @Test
    public void privacyOpensBrowserWithPolicyPage() {
        click(activity.findViewById(R.id.btn_privacy));
        // The privacy button must start BrowserActivity and pass the page address as the url
        // extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        WebView page = browser.findViewById(R.id.web_view);
        // The WebView's last loaded URL must equal the extra exactly, and the extra must start
        // with http.
        assertEquals(started.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
        assertTrue(started.getStringExtra("url").startsWith("http"));
        assertTrue(browser.findViewById(R.id.btn_close).isShown());
    }

    @Test
    public void loginFormChecksAndCancel() throws Exception {
        // A partly typed IP leaves the button disabled; the keyboard's Go still tries and is told the IP is invalid.
        View ip = activity.findViewById(R.id.input_ip);
        ((EditText) ip.findViewById(R.id.ip1)).setText("127");
        EditText password = activity.findViewById(R.id.input_password);
        password.setText("secret");
        // With only the first IP field filled, the login button stays disabled.
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        TextView error = activity.findViewById(R.id.input_error);
        // The invalid-IP message is set and shown synchronously, with no server involved.
        assertEquals(activity.getString(R.string.error_invalid_ip), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        // The password starts masked; the eye shows and hides it; the clear button empties it.
        View hide = activity.findViewById(R.id.btn_password_hide);
        // Masking is read from the transformation method: a PasswordTransformationMethod means
        // masked, and anything else means shown.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(hide);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(hide);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        View clear = activity.findViewById(R.id.btn_password_clear);
        // The clear button is visible while the field holds text, and it becomes INVISIBLE rather
        // than GONE once the field is empty.
        assertEquals(View.VISIBLE, clear.getVisibility());
        click(clear);
        assertEquals("", password.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        // Closing the loading dialog (Back) before the server answers cancels the login.
        fill("127.0.0.1", "admin", "admin");
        // Pending main-looper work runs first so the values just typed take effect before the
        // click; performClick returning true shows that the button's click listener ran.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.btn_login).performClick());
        // Cancelling the newest dialog, the loading dialog, stands for pressing Back on it.
        ShadowDialog.getLatestDialog().cancel();
        // The test waits a full two seconds of wall-clock time, so a late server reply would have
        // had time to start the main screen if the cancel had not stopped it.
        long end = System.currentTimeMillis() + 2000;
        Hosts.until("two seconds", 5, () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Cancelling must also close the connection, so the session count falls back to 0.
        Hosts.until("the cancelled connection to close", 5, () -> central.sessionCount() == 0);
    }

    /**
     * Fills the form and clicks login; the test that must act between typing and clicking calls
     * fill on its own.
     */
    private void login(String ip, String username, String password) {
        fill(ip, username, password);
        click(activity.findViewById(R.id.btn_login));
    }

    private void fill(String ip, String username, String password) {
        typeIp(activity.findViewById(R.id.input_ip), ip);
        ((EditText) activity.findViewById(R.id.input_username)).setText(username);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
    }

    /**
     * Waits until the newest dialog is a showing AlertDialog, which after a login click against a
     * held account is the seize question.
     */
    private static AlertDialog waitForSeizeDialog() {
        Hosts.until("the seize dialog", 10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Another device logged in with the same account; returns what the server pushes to it. */
    private List<String> otherDevice(String deviceId) throws Exception {
        // Copy-on-write, because onMessage runs on the WebSocket client's own thread while the
        // test thread reads the list inside Hosts.until.
        List<String> received = new CopyOnWriteArrayList<>();
        WebSocketClient other = new WebSocketClient(URI.create("ws://127.0.0.1:1704")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                received.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // The client is registered before connecting, so tearDown closes it even if the connect
        // assertion fails.
        others.add(other);
        assertTrue(other.connectBlocking(3, TimeUnit.SECONDS));
        // Sends the authentication message directly, with the same admin account and the given
        // device id.
        other.send("{\"KapolloMsg\":\"KapolloMsg_Authentication\",\"identificationID\":\"1\",\"data\":"
                + "{\"username\":\"admin\",\"password\":\"admin\",\"deviceid\":\"" + deviceId + "\"}}");
        // A count of 1 confirms that the server accepted this login before the test's own login
        // starts.
        Hosts.until("the other device's login", 5, () -> central.sessionCount() == 1);
        return received;
    }

    /**
     * Reads the text of the TextView under root with the given id; it is used for the four IP part
     * fields and the user and password fields.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
