/*
 * Talks to a display device over UDP, sending JSON command strings and reading JSON replies. Each
 * request goes out as one datagram. A background receive loop (run) hands the next incoming packet
 * to a one-shot listener, which releases the waiting sender through a latch. connect builds a
 * client, asks the device for its type and publishes the KServer through ServerSession.
 * loadConfigAsync then fills the current ServerSession with inputs, screens, windows and presets,
 * and sendCommand sends one command that must be answered with "OK". The public Observables do
 * their work on Schedulers.single and deliver on the Android main thread.
 */
package app.command;

import app.helper.MaybeValue;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KsNameModel;
import com.jalrotro.kommander.model.Preset;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Bounds;
import app.model.CellConfig;
import app.model.Layer;
import app.model.ScaledRegion;
import app.model.ServerSession;
import app.model.TileGrid;
import app.protocol.json.DeviceCommands;
import app.resources.styleable.AppStorage;

/**
 * Runnable so the same object is the body of its own receive thread; Closeable so close stops that
 * thread by clearing running and closing the socket.
 */
public class KommanderClient implements Runnable, Closeable {

    /**
     * Called by the receive loop with each packet's bytes; sendRequest installs one for the span
     * of a single request.
     */
    private interface PacketListener {
        void onData(byte[] data);
    }

    /**
     * True when built without a host; address then stays null and executeCommand completes without
     * sending.
     */
    final boolean noHost;

    private InetSocketAddress address;
    /**
     * Volatile because sendRequest replaces it on the caller's thread while run reads it on the
     * receive thread; run compares its captured socket with this field to notice a close or
     * replacement.
     */
    volatile DatagramSocket socket;
    public int sequence=0;
    /**
     * One 32 KiB buffer reused for every receive; DatagramSocket.receive truncates a longer
     * datagram to this size, and run copies out only the received length.
     */
    byte[] buffer = new byte[32 * 1024];
    /**
     * Holds at most one waiting caller; written by sendRequest, cleared in its finally, and read
     * once per packet by onPacket.
     */
    PacketListener listener = null;
    /**
     * Set true by run when the loop starts and false by close; sendRequest starts a new receive
     * thread only while it is false.
     */
    private volatile boolean running = false;
    private ByteArrayOutputStream receivedData = new ByteArrayOutputStream();
    SparseArray<Method> methods = new SparseArray<>();

    /**
     * A null host gives a client with no address; InetSocketAddress(host, port) tries to resolve
     * the name when it is built.
     */
    public KommanderClient(String host, int port) {
        noHost = host == null;
        if (host != null) {
            address = new InetSocketAddress(host, port);
        }
    }

    /**
     * A null host yields an error Observable at once. Otherwise connectServer runs on the single
     * scheduler and setServerMode gives the emitted server modeType 1. The result is observed on
     * the main thread. The port argument is not read; connectServer builds the client on 1702.
     */
    public static Observable<MaybeValue<KServer>> connect(Context context, String host, Integer port) {
        if (host == null) {
            return Observable.error(new RuntimeException("not support"));
        }
        return Observable
                .<MaybeValue<KServer>>create(emitter -> connectServer(host, context, emitter))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(server -> setServerMode(server))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the field into a local so that sendRequest's finally, which sets it to null, cannot
     * clear it between the check and the call.
     */
    private void onPacket(byte[] data) {
        PacketListener listener = this.listener;
        if (listener != null) listener.onData(data);
    }

    /**
     * Sends the connect command and takes rsp.type as the server name, using "KEX" when type is
     * absent. A null reply returns early and leaves the server untouched; setType(10) is applied
     * only after the reply parses as JSON.
     */
    private static void fetchServerName(KommanderClient client, KServer server) throws IOException, JSONException {
        String rst = client.sendRequest(DeviceCommands.connectCommand());
        if (rst == null) return;
        JSONObject jsonObject = new JSONObject(rst);
        server.setType(10);
        server.setServerName(jsonObject.optJSONObject("rsp").optString("type", "KEX"));
    }

    /**
     * Opens the socket lazily, on the first call or after close, and starts a receive thread if
     * none is running. It then installs a listener, sends cmd as one datagram and waits up to 2
     * seconds. The first packet after the listener is set is taken as the reply. On timeout it
     * calls close, which drops the socket and stops the loop, then throws KommanderError(-3); the
     * next call opens a fresh socket and a new thread.
     */
    private String sendRequest(String cmd) throws IOException {
        if (socket == null || socket.isClosed()) socket = new DatagramSocket();
        if (!running) {
            Thread thread = new Thread(this);
            thread.start();
        }
        CountDownLatch latch = new CountDownLatch(1);
        DeviceSocket.ResultHolder<String> holder = new DeviceSocket.ResultHolder<>();
        // Installed before sending so that a reply arriving quickly is not missed.
        listener = data -> onResponse(holder, latch, data);
        // getBytes with no charset uses the platform default, which is UTF-8 on Android.
        byte[] c = cmd.getBytes();
        logging.Logger.log("send", c.length, cmd);
        DatagramPacket packet = new DatagramPacket(c, c.length, address.getAddress(), address.getPort());
        socket.send(packet);
        try {
            boolean f = latch.await(2, TimeUnit.SECONDS);
            if (!f) {
                close();
                throw new KommanderError(-3);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            logging.Logger.log(e);
            // Restores the interrupt flag and reports the interruption as an
            // InterruptedIOException, so callers only have to deal with IOException.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted while waiting for response");
        } finally {
            // Cleared after success, timeout and interruption alike, so packets that arrive later
            // reach no listener.
            listener = null;
        }
        // Non-null after a successful wait, because onResponse stores the value before it counts
        // down.
        return holder.value;
    }

    // a timed-out request is sent once more
    private String sendWithRetry(String cmd) throws IOException {
        try {
            return sendRequest(cmd);
        } catch (KommanderError e) {
            // Only a KommanderError causes the retry. After a timeout, close has already run, so
            // the second attempt uses a new socket and receive thread. A second failure propagates
            // to the caller.
            return sendRequest(cmd);
        }
    }

    /**
     * Decodes with the default charset and stores the result before countDown, so the waiting
     * thread sees the value once await returns.
     */
    private static void onResponse(DeviceSocket.ResultHolder<String> holder, CountDownLatch latch, byte[] data) {
        holder.value = new String(data);
        logging.Logger.log("receive", data.length, holder.value);
        latch.countDown();
    }

    /**
     * Reuses the KServer that AppStorage holds for this IP, or creates one. It then sets the play
     * URL and asks the device for its name. On success the client is attached to the server and
     * the server is selected in ServerSession before being emitted. On failure the client is
     * closed and the error emitted; RxJava ignores the onComplete that follows, since the emitter
     * has already terminated.
     */
    private static void connectServer(String host, Context context, ObservableEmitter emitter) {
        KommanderClient client = new KommanderClient(host,1702);
        KServer server = AppStorage.getInstance().findServerByIp(host);
        if (server == null) {
            server = new KServer();
            server.setIp(host);
        }
        server.setPlayUrl("http://" + host + ":19800/live/brz.flv");
        try {
            fetchServerName(client, server);
        } catch (Exception e) {
            client.close();
            emitter.onError(e);
            emitter.onComplete();
            return;
        }
        server.setObj(client);
        ServerSession.selectServer(server);
        emitter.onNext(MaybeValue.ofNullable(server));
        emitter.onComplete();
    }

    /**
     * get() is called on a value that connectServer always fills with a non-null server.
     */
    private static ObservableSource<MaybeValue<KServer>> setServerMode(MaybeValue<KServer> server) {
        KServer e = server.get();
        e.setModeType(1);
        return Observable.just(server);
    }

    /**
     * Without a host, completes without emitting. Otherwise it sends once, with no retry, and
     * emits true only when rsp is the string "OK". Any other rsp is thrown as KommanderError, and
     * Observable.create passes it on as onError.
     */
    private void executeCommand(String command, ObservableEmitter emitter) throws IOException, JSONException {
        if (noHost) {
            emitter.onComplete();
            return;
        }
        String rst = sendRequest(command);
        logging.Logger.log(rst);
        String r = new JSONObject(rst).getString("rsp");
        if ("OK".equals(r)) {
            emitter.onNext(true);
            emitter.onComplete();
        } else {
            throw new KommanderError(r);
        }
    }

    /**
     * Orders layers by ascending order value, so lower layers sort first.
     */
    private static int compareWindowsByLayer(Layer w1, Layer w2) {
        return w1.order - w2.order;
    }

    /**
     * Returns the same ascending comparison as compareWindowsByLayer.
     */
    private static int compareWindowsByLayerDesc(Layer w1, Layer w2) {
        return w1.order - w2.order;
    }

    /**
     * Sends requests with retry in a fixed order: inputs, then screens or user screens with one
     * window request per screen, then presets. Results go into ServerSession.getCurrent() and a
     * new KsNameModel. Emits true without calling onComplete. A JSON error or a second timeout
     * ends the load through onError, with whatever was already written left in the session.
     */
    private void loadConfig(ObservableEmitter emitter) throws IOException, JSONException {
        String serverName = ServerSession.getCurrent().server.getServerName();
        // The name set by fetchServerName; KH8 and KH14 take the userScreen/userWindow branch.
        boolean isUserScreen = serverName.equals("KH8") || serverName.equals("KH14");
        KsNameModel ksNameModel = new KsNameModel();
        ServerSession.getCurrent().setNameModel(ksNameModel);
        SparseArray<SparseArray<String>> groupWinNames = new SparseArray<>();
        // Window names live under key 0, keyed by 0-based screen id and then by 0-based window id.
        ksNameModel.winInfo.put(0, groupWinNames);

        String inputRst = sendWithRetry("[{\"cmd\":\"get\",\"object\":\"input\",\"slot\":0}]");
        JSONObject rsp = new JSONObject(inputRst).getJSONObject("rsp");
        JSONArray inputArr = rsp.getJSONArray("inputArr");
        List<List<CellConfig>> groups = new ArrayList<>(inputArr.length());
        ServerSession.getCurrent().pageCount = rsp.optInt("monitorColNum", 8);
        ServerSession.getCurrent().columnCount = rsp.optInt("monitorRowNum", 6);
        ServerSession.getCurrent().sourceGroups = groups;
        // i1 walks the reply, while i is the next list position to fill; slots are 1-based.
        // Example: slots 1 and 3 give si 0 and 2. The second group first adds an empty list at
        // position 1, so each group ends up at list index si.
        for (int i1 = 0, ii = inputArr.length(), i = 0; i1 < ii; i1++, i++) {
            JSONObject group = inputArr.getJSONObject(i1);
            int si = group.getInt("slot") - 1;
            // empty groups for the slots the device skipped
            for (; i < si; i++) {
                groups.add(new ArrayList<>());
            }
            // The value is discarded, but getInt still throws if type is missing or not numeric.
            group.getInt("type");
            JSONArray chanArr = group.getJSONArray("chanArr");
            List<CellConfig> sources = new ArrayList<>(chanArr.length());
            groups.add(sources);
            for (int i2 = 0; i2 < chanArr.length(); i2++) {
                JSONObject channel = chanArr.getJSONObject(i2);
                CellConfig config = new CellConfig();
                sources.add(config);
                config.groupIndex = si;
                // Channel ids come 1-based and are stored 0-based.
                config.index = channel.getInt("id") - 1;
                config.width = channel.getInt("resolW");
                config.height = channel.getInt("resolH");
                config.refreshRate = channel.getInt("framerate");
                // Stores the enum ordinal, so code reading inputType depends on the order of
                // InputType's constants.
                config.inputType = mapInputType(channel.getInt("type")).ordinal();
                config.cropNum = channel.getInt("cropNum");
                JSONArray cropArr = channel.optJSONArray("cropArr");
                // Checked before the crops are built, so a short cropArr fails with this message;
                // entries beyond cropNum are ignored.
                if (cropArr != null && config.cropNum > cropArr.length()) {
                    throw new JSONException("cropArr holds fewer entries than cropNum");
                }
                JSONArray monitorArr = channel.optJSONArray("monitorArr");
                if (monitorArr != null) {
                    config.monitorIds = new int[monitorArr.length()];
                    for (int i3 = 0; i3 < monitorArr.length(); i3++) {
                        config.monitorIds[i3] = monitorArr.getInt(i3);
                    }
                }
                List<ScaledRegion> crops = new ArrayList<>(config.cropNum);
                config.setCrops(crops);
                // Without cropArr, cropNum placeholder regions are made with no coordinates. Each
                // has a 1-based index and a label equal to that index; cropNum 3 gives labels "1",
                // "2" and "3".
                if (cropArr == null) {
                    for (int i3 = 0, jj = config.cropNum; i3 < jj; i3++) {
                        ScaledRegion crop = new ScaledRegion();
                        crop.index = i3 + 1;
                        crop.label = String.valueOf(crop.index);
                        crops.add(crop);
                    }
                } else {
                    for (int i3 = 0, jj = config.cropNum; i3 < jj; i3++) {
                        JSONObject cropObj = cropArr.getJSONObject(i3);
                        ScaledRegion crop = new ScaledRegion();
                        crop.index = cropObj.getInt("id");
                        crop.originX = cropObj.getInt("x");
                        crop.originY = cropObj.getInt("y");
                        crop.spanX = cropObj.getInt("w");
                        crop.spanY = cropObj.getInt("h");
                        crop.label = cropObj.getString("name");
                        crops.add(crop);
                    }
                }
                // Source names are keyed by 0-based slot and then by 0-based channel.
                SparseArray<String> groupNames = ksNameModel.sourceInfo.get(si);
                if (groupNames == null) {
                    groupNames = new SparseArray<>();
                    ksNameModel.sourceInfo.put(si, groupNames);
                }
                String name = channel.optString("name");
                if (!TextUtils.isEmpty(name)) {
                    groupNames.put(config.index, name);
                } else {
                    // The fallback uses 1-based numbers: slot 2 with channel id 3 gives "IN2-3".
                    groupNames.put(config.index, "IN" + (si + 1) + "-" + (config.index + 1));
                }
            }
        }

        if (!isUserScreen) {
            String screenRst = sendWithRetry("[{\"cmd\":\"get\",\"object\":\"screen\",\"screenId\":0}]");
            JSONObject screensRsp = new JSONObject(screenRst).optJSONObject("rsp");
            JSONArray screenArr = screensRsp.optJSONArray("screenArr");
            List<TileGrid> screens = new ArrayList<>(screenArr.length());
            ServerSession.getCurrent().layers = screens;
            for (int i = 0; i < screenArr.length(); i++) {
                JSONObject screen = screenArr.getJSONObject(i);
                TileGrid vcr = new TileGrid();
                screens.add(vcr);
                int col = screen.getInt("col");
                int row = screen.getInt("row");
                // portArr is laid out row by row: [width, height] per port
                JSONArray portsArr = screen.getJSONArray("portArr");
                // Computed in long so that row times col cannot overflow int.
                if ((long) row * Math.max(col, 1) > portsArr.length()) {
                    throw new JSONException("portArr holds fewer ports than col x row");
                }
                vcr.columnWidths = new int[col];
                vcr.rowHeights = new int[row];
                // Row heights come from the first port of each row, portArr[i * col][1]. With col
                // 3, row 1 reads portArr[3][1].
                for (int i1 = 0; i1 < vcr.rowHeights.length; i1++) {
                    JSONArray portWidths = portsArr.getJSONArray(i1 * vcr.columnWidths.length);
                    vcr.rowHeights[i1] = portWidths.getInt(1);
                }
                // Column widths come from the ports of the first row, portArr[i][0].
                for (int i1 = 0; i1 < vcr.columnWidths.length; i1++) {
                    JSONArray portHeight = portsArr.getJSONArray(i1);
                    vcr.columnWidths[i1] = portHeight.getInt(0);
                }
                logging.Logger.log(vcr.columnWidths, vcr.rowHeights);
                // screenWidth stores the 0-based screenId. Adding 1 gives back the device id for
                // the window request, and the same value keys the window names and each Layer's
                // winId.
                vcr.screenWidth = screen.optInt("screenId", 0) - 1;
                vcr.brightness = screen.optInt("bright", 0);
                vcr.black = screen.optInt("black", 0) == 1;
                vcr.freeze = screen.optInt("freeze", 0) == 1;
                vcr.label = screen.optString("name", null);

                String winRst = sendWithRetry(String.format(
                        "[{\"cmd\":\"get\",\"workmode\":0,\"object\":\"window\",\"screenId\":%d,\"windowId\":0}]", vcr.screenWidth + 1));

                JSONObject winRsp = new JSONObject(winRst).getJSONObject("rsp");
                int windowNum = winRsp.getInt("windowNum");
                JSONArray windowArr = winRsp.getJSONArray("windowArr");
                // windowNum sets the count; entries of windowArr beyond it are ignored.
                if (windowNum > windowArr.length()) {
                    throw new JSONException("windowArr holds fewer entries than windowNum");
                }
                vcr.layers = new ArrayList<>(windowNum);
                SparseArray<String> winNames = groupWinNames.get(vcr.screenWidth);
                if (winNames == null) {
                    winNames = new SparseArray<>();
                    groupWinNames.put(vcr.screenWidth, winNames);
                }
                for (int i1 = 0; i1 < windowNum; i1++) {
                    JSONObject w = windowArr.getJSONObject(i1);
                    Layer rct = new Layer();
                    vcr.layers.add(rct);
                    rct.winId = vcr.screenWidth;
                    // flag holds the 0-based window id, which is also the key for the window's
                    // name.
                    rct.flag = w.getInt("windowId") - 1;
                    winNames.put(rct.flag, w.optString("name", null));
                    rct.order = w.getInt("layer");
                    rct.sourceType = 10;
                    JSONObject crop = w.getJSONObject("crop");
                    rct.crop = new Bounds(crop.getInt("x"), crop.getInt("y"), crop.getInt("w"), crop.getInt("h"));
                    JSONObject position = w.getJSONObject("position");
                    rct.position = new Bounds(position.getInt("x"), position.getInt("y"),
                            position.getInt("w"), position.getInt("h"));

                    JSONObject src = w.getJSONObject("source");
                    // Slot and channel become 0-based to match CellConfig's groupIndex and index;
                    // the crop value is kept as the device sends it.
                    rct.setGroupAndSource(src.getInt("slot") - 1, src.getInt("channel") - 1);
                    rct.regionIndex = src.getInt("crop");
                }
                // Layers are kept in ascending layer order after parsing.
                Collections.sort(vcr.layers, (w1, w2) -> compareWindowsByLayerDesc(w1, w2));
            }
        } else {
            String screenRst = sendWithRetry("[{\"cmd\":\"get\",\"object\":\"userScreen\",\"userScreenId\":0}]");
            JSONObject screensRsp = new JSONObject(screenRst).optJSONObject("rsp");
            JSONArray screenArr = screensRsp.optJSONArray("userScreenArr");
            List<TileGrid> screens = new ArrayList<>(screenArr.length());
            ServerSession.getCurrent().layers = screens;
            for (int i = 0; i < screenArr.length(); i++) {
                JSONObject screen = screenArr.getJSONObject(i);
                TileGrid vcr = new TileGrid();
                screens.add(vcr);
                int userType = screen.optInt("userType", 0);
                // userType 0 and 1 both give a single column and row of the total size, defaulting
                // to 1920 by 1080; any other userType leaves both arrays unset.
                if (userType == 0) {
                    vcr.columnWidths = new int[]{screen.optInt("totalWidth", 1920)};
                    vcr.rowHeights = new int[]{screen.optInt("totalHeight", 1080)};
                } else if (userType == 1) {
                    vcr.columnWidths = new int[]{screen.optInt("totalWidth", 1920)};
                    vcr.rowHeights = new int[]{screen.optInt("totalHeight", 1080)};
                }
                logging.Logger.log(vcr.columnWidths, vcr.rowHeights);
                // Same as the screen branch: the 0-based userScreenId is kept in screenWidth and
                // sent back with 1 added.
                vcr.screenWidth = screen.optInt("userScreenId", 0) - 1;
                vcr.brightness = screen.optInt("bright", 0);
                vcr.black = screen.optInt("black", 0) == 1;
                vcr.freeze = screen.optInt("freeze", 0) == 1;
                vcr.label = screen.optString("name", null);

                String winRst = sendWithRetry(String.format(
                        "[{\"cmd\":\"get\",\"workmode\":0,\"object\":\"userWindow\",\"userScreenId\":%d,\"userWindowId\":0}]", vcr.screenWidth + 1));

                JSONObject winRsp = new JSONObject(winRst).getJSONObject("rsp");
                int windowNum = winRsp.getInt("windowNum");
                JSONArray windowArr = winRsp.getJSONArray("windowArr");
                if (windowNum > windowArr.length()) {
                    throw new JSONException("windowArr holds fewer entries than windowNum");
                }
                vcr.layers = new ArrayList<>(windowNum);
                SparseArray<String> winNames = groupWinNames.get(vcr.screenWidth);
                if (winNames == null) {
                    winNames = new SparseArray<>();
                    groupWinNames.put(vcr.screenWidth, winNames);
                }
                for (int i1 = 0; i1 < windowNum; i1++) {
                    JSONObject w = windowArr.getJSONObject(i1);
                    Layer rct = new Layer();
                    vcr.layers.add(rct);
                    rct.winId = vcr.screenWidth;
                    // User windows carry userWindowId instead of windowId; the rest of the layout
                    // matches the screen branch.
                    rct.flag = w.getInt("userWindowId") - 1;
                    winNames.put(rct.flag, w.optString("name", null));
                    rct.order = w.getInt("layer");
                    rct.sourceType = 10;
                    JSONObject crop = w.getJSONObject("crop");
                    rct.crop = new Bounds(crop.getInt("x"), crop.getInt("y"), crop.getInt("w"), crop.getInt("h"));
                    JSONObject position = w.getJSONObject("position");
                    rct.position = new Bounds(position.getInt("x"), position.getInt("y"),
                            position.getInt("w"), position.getInt("h"));

                    JSONObject src = w.getJSONObject("source");
                    rct.setGroupAndSource(src.getInt("slot") - 1, src.getInt("channel") - 1);
                    rct.regionIndex = src.getInt("crop");
                }
                Collections.sort(vcr.layers, (w1, w2) -> compareWindowsByLayer(w1, w2));
            }
        }
        String presetRst = sendWithRetry("[{\"cmd\":\"get\",\"object\":\"preset\",\"presetId\":0}]");
        JSONObject data = new JSONObject(presetRst).getJSONObject("rsp");
        JSONArray presetArr = data.getJSONArray("presetArr");
        List<Preset> presets = new ArrayList<>(presetArr.length());
        for (int i = 0; i < presetArr.length(); i++) {
            Preset pt = new Preset();
            JSONObject pts = presetArr.getJSONObject(i);
            pt.id = pts.getInt("presetId");
            pt.setName(pts.getString("name"));
            presets.add(pt);
        }
        ServerSession.getCurrent().presets = presets;
        // activePresetId is stored as is, not converted to a list position; getInt throws if it is
        // absent.
        ServerSession.getCurrent().selectedIndex = data.getInt("activePresetId");
        emitter.onNext(true);
    }

    /**
     * The Observable is cold, so each subscription sends the command again.
     */
    public Observable<Boolean> sendCommand(final String command) {
        return Observable
                .<Boolean>create(emitter -> executeCommand(command, emitter))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs on the same single scheduler as sendCommand, so a load and a command never run their
     * requests at the same time.
     */
    public Observable<Boolean> loadConfigAsync() {
        return Observable
                .<Boolean>create(emitter -> loadConfig(emitter))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Some device codes share one type: 12 and 13 both give DVI, and 24 to 26 and 80 to 83 all
     * give NET. Any code not listed, 21 among them, falls back to DEFAULT.
     */
    private static CellConfig.InputType mapInputType(int inputType) {
        switch (inputType) {
            case 11:
                return CellConfig.InputType.HDMI;
            case 12:
            case 13:
                return CellConfig.InputType.DVI;
            case 14:
                return CellConfig.InputType.VGA;
            case 15:
            case 16:
                return CellConfig.InputType.SDI;
            case 17:
                return CellConfig.InputType.YPBPR;
            case 18:
                return CellConfig.InputType.SVIDEO;
            case 19:
                return CellConfig.InputType.DP;
            case 20:
                return CellConfig.InputType.FIBER;
            case 22:
                return CellConfig.InputType.USB;
            case 23:
                return CellConfig.InputType.HS;
            case 24:
            case 25:
            case 26:
            case 80:
            case 81:
            case 82:
            case 83:
                return CellConfig.InputType.NET;
            case 40:
                return CellConfig.InputType.CVBS;
            case 50:
                return CellConfig.InputType.DP4K;
            case 51:
            case 57:
                return CellConfig.InputType.HD4K;
            case 52:
                return CellConfig.InputType.DP4K30;
            case 53:
                return CellConfig.InputType.HDMI4K30;
            case 54:
            case 55:
                return CellConfig.InputType.HDMI4K;
            case 56:
                return CellConfig.InputType.HD4K30;
            case 100:
                return CellConfig.InputType.IP;
        }
        return CellConfig.InputType.DEFAULT;
    }

    @Override
    public void close() {
        running = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public void run() {
        running = true;
        final DatagramSocket s = socket;
        try {
            for (; ; ) {
                if (!running || s != socket) break;
                final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(packet);
                } catch (IOException e) {
                    // Receive errors, including the one a close causes, go back to the exit check,
                    // so a closed socket ends the loop.
                    continue;
                }
                // Copied at the packet's length, so the listener gets only the received bytes and
                // not the rest of the shared buffer.
                onPacket(Arrays.copyOf(packet.getData(), packet.getLength()));
            }
        } catch (Exception e) {
            // Anything else, such as an exception thrown from a listener, ends the loop and is
            // logged.
            logging.Logger.log(2, e);
            e.printStackTrace();
        } finally {
            // Only a loop that still owns the current socket shuts the client down; a loop whose
            // socket was already replaced leaves the newer socket and its thread running.
            if (s == socket) {
                running = false;
                close();
            }
        }
    }
}
