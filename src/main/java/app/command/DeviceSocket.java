/*
 * Keeps a WebSocket session to a device and turns its JSON traffic into blocking request/reply
 * calls and EventBus posts. connectWithFallback opens the socket and authenticates. It then checks
 * the protocol version and server role, picks a login mode, and handles seize conflicts and
 * dialog-driven errors through retryWhen, emitting a KServer that carries the socket. request()
 * registers a callback under the message's identificationID, sends, and blocks on a latch until
 * onMessage routes the matching reply or the message timeout passes; the typed and asynchronous
 * variants build on it. Messages without an ID become EventBus events, and close or send failures
 * post ConnectionEvents tagged with masterPort.
 */
package app.command;

import app.helper.ImageCache;
import app.helper.JsonUtils;
import app.helper.MaybeValue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.java_websocket.client.WebSocketClient;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloMsg;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.Monitor;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.TempBox;
import com.jalrotro.kommander.model.action.KommanderUpdateProgFileAction;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.KommandModeDialog;

import app.resources.styleable.AppStorage;
import app.resources.styleable.DisplayConfig;

import event.ConnectionEvent;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

import org.java_websocket.handshake.ServerHandshake;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import logging.Logger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

/**
 * request() blocks the calling thread, so callers go through the Observable wrappers or IO-thread
 * code; onMessage runs on the WebSocket reader thread, and a request() made there would wait out
 * its whole timeout because the reply could not be delivered.
 */
public class DeviceSocket extends WebSocketClient implements Closeable {

    /**
     * Reply callbacks keyed by identificationID. request() adds one before sending and removes it
     * after waiting. onMessage hands each reply only to the callback with the matching ID. Parallel
     * requests add theirs on IO threads while the reader looks them up, so the map is concurrent.
     */
    private Map<String, ResponseCallback> pendingResponses = new ConcurrentHashMap<>();

    /**
     * Maps a command name to the JSON key holding its payload. It is static, so keys learned in
     * onMessage are shared by every socket; the static block seeds commands whose keys are not in
     * onMessage's probe list.
     */
    static final Map<String, String> listKeyByMessage = new ConcurrentHashMap<>();
    /**
     * True only when the address is null; buildProjectInfo, loadThumbnailWithCallback and loadIcon
     * then read bundled assets instead of sending requests.
     */
    public final boolean demoMode;
    /**
     * True only for port 1704; passed as the first argument of every ConnectionEvent this socket
     * posts.
     */
    private boolean masterPort = false;
    /**
     * While set, request() throws instead of sending; connectWithFallback sets it on the null-IP
     * and fallback paths and onOpen clears it.
     */
    private boolean offline = false;


    /**
     * Called on the reader thread with the reply code and payload, or with code 0 and a
     * KommanderError when the server announces a disconnect.
     */
    private interface ResponseCallback {
        boolean onResponse(int i, Object obj);
    }

    /**
     * Mutable box that lets lambdas share state. request() uses value, error and pending, where
     * pending stays true until a reply arrives; connectWithFallback keeps the socket, seize flag
     * and retry count in boxes so they survive each retryWhen resubscription.
     */
    public static final class ResultHolder<T> {
        T value;
        KommanderError error;
        boolean pending = true;
    }

    static {
        // These commands keep their payload under keys that the probe list in onMessage does not
        // contain.
        listKeyByMessage.put("KapolloMsg_GetDeviceFeatureInfo", "paramList");
        listKeyByMessage.put("KapolloMsg_UpdateDeviceListFeatureInfo", "FeatureInfoList");
        listKeyByMessage.put("KapolloMsg_GetDeviceListFeatureInfo", "FeatureInfoList");
        listKeyByMessage.put("KapolloMsg_InformAlarm", "InformAlarmList");
        listKeyByMessage.put("KapolloMsg_GetVenueMapImage", "image");
    }

    /**
     * Used only for the offline fallback in connectWithFallback, which never opens this
     * connection.
     */
    private DeviceSocket(String address) {
        this(address, 1702);
    }

    /**
     * Only builds the URI; nothing connects until connectBlocking is called. A null address yields
     * demoMode.
     */
    DeviceSocket(String address, int port) {
        super(URI.create("ws://" + address + ":" + port));
        masterPort = port == 1704;
        demoMode = address == null;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Runs after the role check. It resolves the mode, tells the server about it, and stores type
     * 0, the mode and the socket on the KServer that connectWithFallback emits.
     */
    private static ObservableSource<MaybeValue<KServer>> selectMode(Context context, ResultHolder<DeviceSocket> offline_ref, MaybeValue<KServer> server) {
        return resolveMode(context, server).flatMap(modeType -> {
            try {
                if (modeType != 1) {
                    // Mode 1 needs no loginMode message; a failed send is swallowed so the login
                    // still completes with the chosen mode.
                    offline_ref.value.sendMessage(KommanderMsg.loginMode(modeType));
                }
            } catch (Exception e) {
            }
            server.get().setType(0);
            server.get().setModeType(modeType);
            server.get().setObj(offline_ref.value);
            return Observable.just(server);
        });
    }

    /**
     * Asks the user to switch a role-4 server: OK sends roleChange(true) and emits the server,
     * while any other close fails with KommanderError -4. The dialog is built on the main thread,
     * and the result moves back to IO so selectMode's sends stay off the UI thread.
     */
    private static Observable<MaybeValue<KServer>> promptSwitchToMaster(Context context, DeviceSocket deviceSocket, MaybeValue<KServer> server) {

        return Observable.<MaybeValue<KServer>>create(emitter -> {
            Dialog dialog = new AlertDialog(context).setMessage("当前服务器工作在【备端】")
                    .setOkButton("切换为主端", (di, which) -> {
                        deviceSocket.sendMessage(KommanderMsg.roleChange(true));
                        di.dismiss();
                        emitter.onNext(server);
                        emitter.onComplete();
                    })
                    .setCancelButton(android.R.string.cancel, null);
            dialog.show();
            // The OK path has already completed the emitter, so only a cancel or back dismissal
            // reaches onError.
            dialog.setOnDismissListener(di -> {
                if (!emitter.isDisposed()) {
                    emitter.onError(new KommanderError(-4));
                }
            });
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
    }

    /**
     * Resolves the login mode from the server's supportMode bit set. Example: with supportMode 3,
     * a requested mode 2 gives 2 since 2 & 3 == 2, a requested 4 fails since 4 & 3 == 0, and a
     * requested 0 falls through to the supportMode rules.
     */
    private static Observable<Integer> resolveMode(Context it, MaybeValue<KServer> server) {
        int modelType = server.get().getSupportMode();
        // Debug builds always log in with mode 2, skipping every check below.
        if (DisplayConfig.debugEnabled) {
            return Observable.just(2);
        }

        if (modelType == 0) {
            return Observable.error(new KommanderError(-6, it.getString(R.string.tip_kommander_mode_none)));
        }
        // In the connect chain the type is already set to 0, so this branch always runs there; a
        // null mode fails, and mode 0 falls through.
        if (server.get().getType() != null) {
            Integer mode = server.get().getModeType();
            if (mode == null || (mode.intValue() & modelType) != mode.intValue()) {
                return Observable.error(new KommanderError(-6, it.getString(R.string.tip_kommander_mode_none_limit)));
            } else if (mode.intValue() != 0) {
                return Observable.just(mode);
            }

        }

        // A single supported mode is used directly; a combination such as 3 or 6 needs the user to
        // choose.
        if (modelType == 1 || modelType == 2 || modelType == 4) {
            return Observable.just(modelType);
        }
        Logger.log(Thread.currentThread().getName());
        // The dialog must run on the main thread; choosing emits the mode, and dismissing it
        // without a choice fails with -4.
        return Observable.<Integer>create(emitter -> new KommandModeDialog(it, modelType).setCallback(
                realMode -> {
                    Logger.log(Thread.currentThread().getName());
                    emitter.onNext(realMode);
                    emitter.onComplete();
                    return null;
                }
        ).setOnDismissListener((DialogInterface.OnDismissListener) dialog1 -> {
            if (!emitter.isDisposed()) {
                emitter.onError(new KommanderError(-4));
            }
        })).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
    }

    /**
     * Shows the error text with a single close button. Outside touches don't close it, and closing
     * it always fails the emitter through ErrorDismissListener.
     */
    private static void showErrorDialog(Context context, KommanderError kommanderError, ObservableEmitter<?> emitter) {
        Dialog dialog = new AlertDialog(context).setMessage(kommanderError.toString()).setOkButton(R.string.close, null);
        dialog.setOnDismissListener(new ErrorDismissListener(emitter));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Delegates to connectWithFallback with a check function that returns false.
     */
    public static Observable<MaybeValue<KServer>> connectDefault(String ip, int port, String username, String password, Integer modeType, Context context, boolean slave) {
        return connectWithFallback(ip, port, username, password, modeType, context, slave, (socket -> Boolean.FALSE));
    }

    /**
     * Builds the connect chain: connect and authenticate, retry on seize conflicts, check the
     * server role, choose the mode, then show -6 errors to the user. The socket is closed on error
     * or dispose, and results arrive on the main thread.
     */
    public static Observable<MaybeValue<KServer>> connectWithFallback(String ip, int port, String username, String password, Integer modeType, Context context,
                                                                      boolean slave, Function<DeviceSocket, Boolean> socketCheck) {

        // A null IP yields an offline KServer in mode 1 whose socket is never connected.
        if (ip == null) {
            return Observable.create(emitter -> {
                KServer server = new KServer();
                server.setType(0);
                server.setModeType(1);
                DeviceSocket client = new DeviceSocket(null, port);
                client.offline = true;
                server.setObj(client);
                emitter.onNext(MaybeValue.of(server));
                emitter.onComplete();
            });
        }
        // The holders are created once per call, outside create, so every resubscription reuses
        // the retry count and seize flag and can close the previous socket.
        ResultHolder<DeviceSocket> offline_ref = new ResultHolder<>();
        ResultHolder<Boolean> seize = new ResultHolder<>();
        ResultHolder<Integer> retries = new ResultHolder<>();
        // One delayed retry is allowed for a seize conflict before the user is asked.
        retries.value = 1;
        seize.value = Boolean.FALSE;
        return Observable.<MaybeValue<KServer>>create(emitter -> {
                    // On a retryWhen resubscription, the socket from the previous attempt is
                    // closed before a new one replaces it.
                    if (offline_ref.value != null) {
                        offline_ref.value.close();
                    }
                    offline_ref.value = new DeviceSocket(ip, port);
                    // Waits up to four seconds for the handshake; failure emits -2, the code the
                    // offline fallback below reacts to.
                    if (!offline_ref.value.connectBlocking(4, TimeUnit.SECONDS)) {
                        offline_ref.value.close();
                        emitter.onError(new KommanderError(-2));
                        return;
                    }

                    // The seize flag is false on the first try and becomes true once the seize
                    // handling agrees to take the session over; the reply is parsed into a
                    // KServer.
                    MaybeValue<KServer> result = MaybeValue.ofNullable(offline_ref.value.requestClass(KommanderMsg.authentication(ip, username, password, AppStorage.getInstance().getDeviceId(), seize.value, 0), KServer.class));
                    result.get().setIp(ip);
                    result.get().setPassword(password);
                    result.get().setUsername(username);
                    result.get().setType(0);

                    // A null mode becomes 0, which resolveMode treats as no preference.
                    if (modeType == null) {
                        result.get().setModeType(0);
                    } else {
                        result.get().setModeType(modeType);
                    }


                    // Throws -6 for an unsupported version; inside create that becomes an error
                    // which passes through handleSeizeError and is shown by recoverFromError.
                    checkVersion(context, result.get().getProtocolVersion(), result.get().getProductName());

                    emitter.onNext(result);
                    emitter.onComplete();
                }).retryWhen(errors -> handleSeizeError(retries, seize, context, errors))
                .flatMap(it -> checkServerRole(slave, offline_ref, context, it)
                ).flatMap(server -> selectMode(context, offline_ref, server)).retryWhen(it -> recoverFromError(context, it)).onErrorResumeNext(e -> {

                    // without a reachable device, an operator login falls back to the stored server in offline mode
                    if (e instanceof KommanderError && ((KommanderError) e).code == -2 && modeType != null && modeType == 2) {
                        // The fallback applies only to code -2, which is raised both by a failed
                        // connect and by a request with no reply before its timeout, and only for
                        // mode 2.
                        KServer server = AppStorage.getInstance().findServer(ip, username, modeType);
                        if (offline_ref.value == null) {
                            // If no socket exists yet, one is made on the default port without
                            // connecting.
                            offline_ref.value = new DeviceSocket(ip);
                            Logger.log("offline");
                        }
                        offline_ref.value.setOffline(true);
                        server.setObj(offline_ref.value);
                        return Observable.just(MaybeValue.of(server));
                    }
                    return Observable.error(e);
                }).doOnError(e -> {
                    // Every error that reaches the subscriber closes the attempt's socket.
                    if (offline_ref.value != null) {
                        offline_ref.value.close();
                    }
                }).doOnNext(it -> {
                    if (offline_ref.value != null) {

                    }
                }).doOnDispose(() -> {
                    // Disposing the subscription closes the socket as well.
                    Logger.log("=========================================");
                    if (offline_ref.value != null) {
                        offline_ref.value.close();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * A server reporting role 4 must be switched before use. Debug builds send roleChange(true)
     * when the slave flag is set and otherwise fail with code 3, while other builds ask the user.
     */
    private static ObservableSource<MaybeValue<KServer>> checkServerRole(boolean platform, ResultHolder<DeviceSocket> offline_ref, Context context, MaybeValue<KServer> it) {
        if (it.get().getRole() == 4) {
            if (DisplayConfig.debugEnabled) {
                if (platform) {
                    //切换主从
                    offline_ref.value.sendMessage(KommanderMsg.roleChange(true));
                    return Observable.just(it);
                } else {
                    return Observable.error(new KommanderError(3));
                }

            } else {
                return promptSwitchToMaster(context, offline_ref.value, it);
            }

        }
        return Observable.just(it);
    }

    /**
     * Accepts only a two-part version with major 1 and minor at most 0. Example: 1.0 passes, while
     * 1.1, 2.0, 1.0.3, non-numeric parts and null all throw -6 naming the product.
     */
    private static boolean checkVersion(Context context, String protocolVersion, String productName) {
        if (protocolVersion != null) {
            String[] split = protocolVersion.split("\\.");
            if (split.length == 2) {
                try {
                    int major = Integer.parseInt(split[0]);
                    int optional = Integer.parseInt(split[1]);
                    if (major == 1) {
                        if (optional <= 0) {
                            return true;
                        }
                    }
                } catch (NumberFormatException e) {

                }
            }
        }
        throw new KommanderError(-6, MyApp.getInstance().getString(R.string.message_version_conflict, productName));
    }

    /**
     * A seized session is retried once after a second; after that the user is asked whether to take it over.
     */
    private static ObservableSource handleSeizeError(ResultHolder<Integer> retries, ResultHolder<Boolean> seize, Context context, Observable it) {
        return it.flatMap((Function<Throwable, ObservableSource>) e -> {
            // Only code 2 is handled here; any other error passes through unchanged to the later
            // stages.
            if (e instanceof KommanderError && ((KommanderError) e).code == 2) {
                return Observable.<Boolean>create(emitter -> {
                    if (((KommanderError) e).code == 2) {
                        // retries starts at 1, so the first conflict waits one second and emits to
                        // trigger a resubscription; later conflicts go on to the seize decision.
                        if (retries.value > 0) {
                            retries.value--;
                            Observable.timer(1, TimeUnit.SECONDS).subscribe(aLong -> {
                                        emitter.onNext(Boolean.TRUE);
                                        emitter.onComplete();
                                    }
                                    , throwable -> {
                                        emitter.onError(new KommanderError(-4));
                                    });
                        } else {
                            // When the session is held under this device's own ID, the takeover
                            // happens without asking.
                            String deviceid = ((KommanderError) e).data.optString("deviceid");
                            if (AppStorage.getInstance().getDeviceId().equals(deviceid)) {
                                seize.value = true;
                                emitter.onNext(true);
                                emitter.onComplete();
                            } else {
                                // OK sets the seize flag and emits through SeizeConfirmListener;
                                // cancel or back fails with -4 through SeizeDismissListener.
                                Dialog dialog = new AlertDialog(context).setMessage(MyApp.getInstance().getString(R.string.message_tip_connect_seize, deviceid))
                                        .setOkButton(MyApp.getInstance().getString(R.string.go_on), new SeizeConfirmListener(seize, emitter))
                                        .setCancelButton(MyApp.getInstance().getString(R.string.cancel), null);
                                dialog.setOnDismissListener(new SeizeDismissListener(emitter));
                                dialog.show();
                            }
                        }
                        return;
                    }

                }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
            } else {

                return Observable.error(e);
            }
        });

    }

    /**
     * 连接失败  关闭弹窗
     */
    private static ObservableSource recoverFromError(Context context, Observable it) {
        // Only KommanderError -6, as thrown by checkVersion and resolveMode, is shown; other
        // errors pass on. Closing the dialog errors the handler with -4, so retryWhen ends the
        // chain with -4 instead of resubscribing.
        return it.flatMap((Function<Throwable, ObservableSource>) e -> {
            if (!(e instanceof KommanderError)) {
                return Observable.error(e);
            }
            if (((KommanderError) e).code != -6) {
                return Observable.error(e);
            }
            return Observable.create(emitter -> showErrorDialog(context, (KommanderError) e, emitter)).subscribeOn(AndroidSchedulers.mainThread());
        });
    }

    /**
     * Serializes the message with Gson and sends it without waiting for a reply.
     */
    public void sendMessage(KommanderMsg message) {
        try {
            String json = JsonUtils.getGson().toJson(message);
            Logger.log("send", json);
            send(json);

        } catch (NotYetConnectedException e) {
            // A send on an unconnected socket posts a ConnectionEvent with the flag true and
            // rethrows as a KommanderError with a localized message; both not-connected exception
            // types are handled the same way.
            EventBus.getDefault().post(ConnectionEvent.of(masterPort, true, null));
            throw new KommanderError(MyApp.getInstance().getString(R.string.error_connect_break));
        } catch (WebsocketNotConnectedException e) {
            EventBus.getDefault().post(ConnectionEvent.of(masterPort, true, null));
            throw new KommanderError(MyApp.getInstance().getString(R.string.error_connect_break));
        }

    }

    /**
     * Runs requestClass on an IO thread and delivers a possibly empty MaybeValue on the main
     * thread; request errors reach onError.
     */
    public <T> Observable<MaybeValue<T>> requestAsyncClass(KommanderMsg message, Class<T> clazz) {
        return Observable.<MaybeValue<T>>create(emitter -> {
            emitter.onNext(MaybeValue.ofNullable(requestClass(message, clazz)));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    <T> T requestClass(KommanderMsg message, Class<T> clazz) {
        // Object, String and the JSON types come back as received; any other class is built by
        // feeding the payload's toString to Gson. A null payload gives null.
        Object result = request(message);
        if (result != null) {
            if (clazz == Object.class || clazz == String.class || clazz == JSONObject.class || clazz == JSONArray.class) {
                return (T) result;
            } else {
                return JsonUtils.getGson().fromJson(result.toString(), clazz);
            }

        }
        return null;
    }

    public <T> Observable<MaybeValue<T>> requestAsyncType(KommanderMsg message, Type type) {
        return Observable.<MaybeValue<T>>create(emitter -> {
            emitter.onNext(MaybeValue.ofNullable(requestType(message, type)));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Works like requestClass, but takes a generic Type such as a TypeToken list type.
     */
    private <T> T requestType(KommanderMsg message, Type type) {
        Object result = request(message);
        if (result != null) {
            if (type == Object.class || type == JSONObject.class || type == JSONArray.class) {
                return (T) result;
            }
            return JsonUtils.getGson().fromJson(result.toString(), type);
        }
        return null;
    }

    <T> T request(KommanderMsg message) {
        // An offline socket always throws -4 here after logging the message.
        if (isOffline()) {
            Logger.log(message);
            if (true)
                throw new KommanderError(-4);

        }
        // Once the socket is closed or closing, -1 is thrown without sending.
        if (isClosed() || isClosing()) {
            throw new KommanderError(-1);
        }
        // The holder and latch are written by the reader thread in onMessage and read here after
        // await, which orders those writes before the reads.
        CountDownLatch latch = new CountDownLatch(1);
        ResultHolder<Object> result = new ResultHolder<>();
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public boolean onResponse(int code, Object data) {
                // Code 1 means success, and the thumbnail command also counts code 0 as success. A
                // KommanderError payload comes from a disconnect broadcast and is rethrown as is.
                if (code == 1 || (code == 0 && "KommanderMsg_GetThumbnailImage".equals(message.getCmd()))) {
                    result.value = data;
                } else if (data instanceof KommanderError) {
                    result.error = (KommanderError) data;
                } else {
                    // The payload is cast to JSONObject, so error replies are expected to carry an
                    // object or nothing.
                    result.error = new KommanderError(code, message.getCmd(), (JSONObject) data);
                }
                result.pending = false;
                latch.countDown();
                return true;
            }
        };
        // The callback is registered before sending, so a reply that arrives at once still finds
        // it.
        pendingResponses.put(message.getIdentificationID(), callback);
        sendMessage(message);
        try {
            // Waits at most message.timeout seconds; an interrupt is only logged, and the result
            // is then checked as if the wait had ended.
            latch.await((long) message.timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The callback is removed whether or not a reply came, so onMessage drops a late reply.
        pendingResponses.remove(message.getIdentificationID());
        // An error is thrown first, a still-pending result becomes -2, and otherwise the payload
        // is returned with an unchecked cast to the caller's type.
        if (result.error != null) {
            throw result.error;
        } else if (result.pending) {
            throw new KommanderError(-2);
        } else {
            return (T) result.value;
        }
    }

    private void emitProjectInfo(ObservableEmitter<ProjectInfo> emitter) throws JSONException {
        emitter.onNext(buildProjectInfo());
        emitter.onComplete();
    }

    /**
     * Demo mode reads the bundled project file. Otherwise the requests run one after another on
     * the calling thread, and any failing one aborts the load, except getSelectFile.
     */
    private ProjectInfo buildProjectInfo() throws JSONException {

        if (demoMode) {
            return readProjectInfoAsset("kommander/project.json");
        }
        ProjectInfo resultProjectInfo = new ProjectInfo();
        JSONObject projectInfo = request(KommanderMsg.projectInfo().timeout(6));
        resultProjectInfo.setProjectName(projectInfo == null ? null : projectInfo.optString("projectName"));
        // A null name, which comes from an empty project reply, returns a ProjectInfo with nothing
        // else filled in.
        if (resultProjectInfo.getProjectName() == null) {
            //工程读取失败
            return resultProjectInfo;
        }
        // The list requests get a six-second timeout.
        resultProjectInfo.setMediaLibs((List) requestType(KommanderMsg.mediaLibs().timeout(6), new TypeToken<List<MediaLib>>() {
        }.getType()));
        JSONObject prePlan = request(KommanderMsg.getPrePlanUsingMark());
        resultProjectInfo.setOutPutingPrePlanId(prePlan.optString("outPutingPrePlanId"));
        resultProjectInfo.setEditingPrePlanId(prePlan.optString("editingPrePlanId"));

        JSONObject blackScreen = request(KommanderMsg.blackScreen());
        resultProjectInfo.setBlackScreen(blackScreen.optBoolean("blackscreen"));

        JSONObject mute = request(KommanderMsg.mute());
        resultProjectInfo.setMute(mute.optBoolean("mute"));

        JSONObject volume = request(KommanderMsg.volume());
        resultProjectInfo.setVolume(volume.optInt("volume"));

        //CanvasPosition
        CanvasPosition canvasPosition = requestClass(KommanderMsg.canvasPosition(), CanvasPosition.class);
        resultProjectInfo.setCanvasPosition(canvasPosition);

        resultProjectInfo.setProgramFiles((List) requestType(KommanderMsg.programFileList().timeout(6), new TypeToken<List<ProgramFile>>() {
        }.getType()));
        // Screens are parsed with the ProgramFile list type.
        resultProjectInfo.setScreens((List) requestType(KommanderMsg.updateScreenList().timeout(6), new TypeToken<List<ProgramFile>>() {
        }.getType()));
        resultProjectInfo.setMonitors((List) requestType(KommanderMsg.getMonitors().timeout(6), new TypeToken<List<Monitor>>() {
        }.getType()));

        JSONObject pretidingMode = request(KommanderMsg.getPretidingMode());
        // Unlike the opt reads around it, getBoolean throws JSONException when realMode is
        // missing, which fails the load.
        resultProjectInfo.setRealMode(pretidingMode.getBoolean("realMode"));


        JSONObject lotteryState = request(KommanderMsg.getLotteryState());
        resultProjectInfo.setLotteryState(lotteryState.optInt("state"));
        try {
            // A failure to read the selected file is ignored and leaves it unset.
            JSONObject selectFile = request(KommanderMsg.getSelectFile());
            resultProjectInfo.setSelectFile(selectFile.optString("id"));
        } catch (Exception e) {

        }

        return resultProjectInfo;
    }

    /**
     * Builds the project info on an IO thread and emits it on the main thread.
     */
    public Observable<ProjectInfo> loadProjectInfo() {
        return Observable.<ProjectInfo>create(emitter -> emitProjectInfo(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Sends on an IO thread and emits true once sent, without waiting for a reply.
     */
    public Observable<Boolean> sendAsync(KommanderMsg message) {
        return Observable.<Boolean>create(emitter -> {
            sendMessage(message);
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Fills a missing thumbnail from the asset named after the media ID and keeps it on the media.
     */
    public static String resolveThumb(Media media) {
        if (media.getThumb() != null) {
            return media.getThumb();
        }
        media.setThumb(readAsset("kommander/media/" + media.getId()));
        return media.getThumb();
    }


    /**
     * Parses the asset with JsonUtils and closes the stream in finally; an IOException ends in a
     * RuntimeException rather than a null result.
     */
    public static ProjectInfo readProjectInfoAsset(String name) {
        InputStream open = null;
        try {
            open = MyApp.getInstance().getAssets().open(name);
            return JsonUtils.fromStream(open, ProjectInfo.class);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        throw new RuntimeException("演示模式异常");

    }

    /**
     * Reads the asset into a buffer sized by available() in a single read and turns it into a
     * String; returns null when the asset can't be opened or read.
     */
    public static String readAsset(String name) {
        InputStream open = null;
        try {
            open = MyApp.getInstance().getAssets().open(name);
            byte[] buffer = new byte[open.available()];
            open.read(buffer);
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Passes no failure callback, so failures show the default failure image.
     */
    public void loadThumbnail(Media pM, ImageView imageView) {
        loadThumbnailWithCallback(pM, imageView, null);
    }

    public void loadThumbnailWithCallback(Media media, ImageView imageView, Consumer<? super Throwable> callback) {
        // Tags the view with the media ID; the tag checks below discard a result that arrives
        // after the view was rebound to other media.
        imageView.setTag(media.getId());
        Observable.<Bitmap>create(emitter -> {
            // The thumbnail string is fetched once and kept on the media, so later loads only
            // decode it.
            String key = media.getThumb();
            if (key == null) {
                if (demoMode) {
                    key = resolveThumb(media);
                } else {
                    JSONObject json = request(KommanderMsg.thumb(media.getId()));
                    // request() counts code 0 as success for thumbnail replies.
                    key = json.optString("image");
                }
                media.setThumb(key);
            }
            // The key holds Base64 image data, which ImageCache decodes.
            Bitmap bitmap = ImageCache.decodeBase64Bitmap(key);
            emitter.onNext(bitmap);


        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bitmap -> {
            if (media.getId().equals(imageView.getTag())) {
                imageView.setImageDrawable(null);
                imageView.setBackground(new BitmapDrawable(imageView.getResources(), bitmap));
            }
        }, throwable -> {
            // Failures only touch a view still showing this media; a callback, if given, replaces
            // the default failure image.
            if (media.getId().equals(imageView.getTag())) {
                if (callback == null) {
                    imageView.setImageDrawable(null);
                    imageView.setBackgroundResource(R.drawable.img_loadfail);
                } else {
                    callback.accept(throwable);
                }
            }
        });
    }

    /**
     * A cached drawable is applied immediately, without a request.
     */
    public void loadIcon(FunctionTab pM, ImageView imageView) {
        Drawable drawable = ImageCache.getInstance().getModuleIconDrawable(pM.getIconGuid());
        if (drawable != null) {
            imageView.setTag(pM.getIconGuid());
            imageView.setBackground(drawable);
            return;
        }

        // The tag is set before loading so the result can be matched against the view.
        imageView.setTag(pM.getIconGuid());

        Observable.<Drawable>create(emitter -> {


            JSONObject images;
            if (demoMode) {
                images = new JSONObject();

                // Demo icons are a string array whose first two entries are the normal and
                // selected images.
                String[] json = JsonUtils.fromAsset(MyApp.getInstance(), "kapollo/icon/" + pM.getIconGuid(), String[].class);
                images.put("normalNormalImage", json[0]);
                images.put("selectNormalImage", json[1]);
            } else {
                images = request(KapolloMsg.getModuleIcon(pM.getIconGuid()));
            }

            // updateModuleIcon stores the images and returns the drawable that the early return
            // above reuses on the next call.
            emitter.onNext(ImageCache.getInstance().updateModuleIcon(pM.getIconGuid(), images));

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(drawable1 -> {
            if (pM.getIconGuid() == imageView.getTag()) {
                imageView.setBackground(drawable1);
            }

        }, throwable -> {
            Logger.log(throwable);
            // On failure, the background is cleared only if the view still waits for this icon.
            if (pM.getIconGuid() == imageView.getTag()) {
                imageView.setBackground(null);
            }
        });
    }

    /**
     * Requests a monitor's thumbnail and decodes it off the main thread. The view is updated
     * without a tag check, and failures go to callback2 or else show the default failure image.
     */
    public void loadMonitorThumbnail(String tempId, View tip, Consumer<? super Throwable> callback2) {

        Observable.<Bitmap>create(emitter -> {
            String key = ((JSONObject) request(KommanderMsg.getMonitorThumbnail(tempId))).optString("image");

            Bitmap bitmap = ImageCache.decodeBase64Bitmap(key);
            emitter.onNext(bitmap);


        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bitmap -> {

            tip.setBackground(new BitmapDrawable(tip.getResources(), bitmap));
        }, throwable -> {

            if (callback2 == null) {
                tip.setBackgroundResource(R.drawable.img_loadfail);
            } else {
                callback2.accept(throwable);
            }
        });
    }


    @Override
    protected void finalize() throws Throwable {

        super.finalize();
    }

    /**
     * Uses the standard WebSocket close codes. A remote close other than 1006 posts a
     * ConnectionEvent with the flag false, while a 1006 close or any local close other than 1000
     * posts it with true; a local 1000 close posts nothing.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (remote) {
            if (code != 1006) {
                EventBus.getDefault().post(ConnectionEvent.of(masterPort, false, null));
            } else {
                EventBus.getDefault().post(ConnectionEvent.of(masterPort, true, null));
            }
        } else {

            if (code != 1000) {
                EventBus.getDefault().post(ConnectionEvent.of(masterPort, true, null));
            }


        }
    }

    /**
     * Only logs the exception.
     */
    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
        Logger.log("onError", ex);
    }

    @Override
    public void onMessage(String data) {
        // Runs on the WebSocket reader thread. Replies carrying an identificationID go to the
        // waiting request(); other messages are either disconnect notices or pushes turned into
        // EventBus posts.
        Logger.log("onMessage", data);
        try {
            JSONObject json = new JSONObject(data);
            // A missing code reads as 0, and the command name comes from KommanderMsg or, if that
            // is empty, KapolloMsg.
            int code = json.optInt("code", 0);
            String command = json.optString("KommanderMsg");
            if (TextUtils.isEmpty(command)) {
                command = json.optString("KapolloMsg");
            }
            String listKey = listKeyByMessage.get(command);
            if (listKey == null) {
                // the payload key of an unknown message is looked up once and remembered
                listKey = "data";
                // Example: an unlisted command whose JSON has DevList but no data key is stored
                // with DevList. If none of these keys is present, data is used but nothing is
                // stored, so the probe runs again next time.
                for (String s : new String[]{"data", "MediaLibs", "ModuleList", "DevList"}) {
                    if (json.has(s)) {
                        listKey = s;
                        listKeyByMessage.put(command, s);
                        break;
                    }
                }
            }
            Object tempData = json.opt(listKey);
            // A message with an ID is always consumed here: it is delivered if a request is still
            // waiting and dropped otherwise.
            String identify = json.optString("identificationID", null);
            if (identify != null) {
                ResponseCallback callback = pendingResponses.get(identify);
                if (callback != null) {
                    callback.onResponse(code, tempData);
                    return;
                }
                return;
            }
            // Both disconnect commands fail every waiting request with a code-0 KommanderError,
            // which request() rethrows, then post a ConnectionEvent with the flag false and the
            // payload.
            if ("KommanderMsg_DisconnectWebSocket".equals(command)) {
                KommanderError error = new KommanderError(0, command, (JSONObject) tempData);
                for (ResponseCallback callback2 : pendingResponses.values()) {
                    callback2.onResponse(0, error);
                }
                EventBus.getDefault().post(ConnectionEvent.of(masterPort, false, tempData));
                return;
            } else if ("KapolloMsg_DisconnectWebSocket".equals(command)) {
                KommanderError error2 = new KommanderError(0, command, (JSONObject) tempData);
                for (ResponseCallback callback3 : pendingResponses.values()) {
                    callback3.onResponse(0, error2);
                }
                EventBus.getDefault().post(ConnectionEvent.of(masterPort, false, tempData));
                return;

            } else {
                int c;
                // Maps the push commands that need special handling to a small code; every other
                // command gets -1.
                switch (command) {
                    case "KommanderMsg_UpdateViewCanvasInfo":
                        c = 0;
                        break;
                    case "KommanderMsg_filePositionChanged":
                        c = 1;
                        break;
                    case "KapolloMsg_UpdateDeviceListFeatureInfo":
                        c = 2;
                        break;
                    case "KommanderMsg_UpdateProgFileList":
                        c = 3;
                        break;
                    case "KommanderMsg_UpdateMediaLibs":
                        c = 4;
                        break;
                    default:
                        c = -1;
                        break;
                }
                if (c == 0) {
                    // Canvas updates are posted as CanvasPosition objects.
                    EventBus.getDefault().post(JsonUtils.getGson().fromJson(tempData.toString(), CanvasPosition.class));
                } else if (c != 1) {
                    if (c == 2) {
                        // Device feature pushes without a payload are ignored; otherwise they are
                        // posted as a map from each box's GUID to its toArray value.
                        if (tempData == null) {
                            return;
                        }
                        Map list = new HashMap<>();
                        List<TempBox> tempBoxes = (List<TempBox>) JsonUtils.getGson().fromJson(tempData.toString(), new TypeToken<List<TempBox>>() {
                        }.getType());
                        for (TempBox tempBox : tempBoxes) {
                            list.put(tempBox.getGuid(), tempBox.toArray());
                        }
                        EventBus.getDefault().post(new KommanderAction(command, list));
                    } else if (c == 3) {
                        // Program file lists are posted as one action, carrying null when the
                        // payload is missing.
                        if (tempData != null) {
                            EventBus.getDefault().post(new KommanderUpdateProgFileAction((List) JsonUtils.getGson().fromJson(tempData.toString(), new TypeToken<List<ProgramFile>>() {
                            }.getType())));
                        } else {
                            EventBus.getDefault().post(new KommanderUpdateProgFileAction(null));
                        }
                    } else if (c != 4) {
                        // Any other command is posted as a generic KommanderAction holding the raw
                        // payload.
                        EventBus eventBus = EventBus.getDefault();
                        if (tempData instanceof JSONObject) {
                            eventBus.post(new KommanderAction(command, (JSONObject) tempData));
                        } else {
                            eventBus.post(new KommanderAction(command, tempData));
                        }
                    } else if (tempData != null) {
                        // Media library pushes are parsed into MediaLib lists.
                        EventBus.getDefault().post(new KommanderAction(command, (Object) JsonUtils.getGson().fromJson(tempData.toString(), new TypeToken<List<MediaLib>>() {
                        }.getType())));
                    } else {
                        EventBus.getDefault().post(new KommanderAction(command, (Object) null));
                    }
                } else {
                    // File position changes post each ProgramFile on its own.
                    List<ProgramFile> programFiles = (List) JsonUtils.getGson().fromJson(tempData.toString(), new TypeToken<List<ProgramFile>>() {
                    }.getType());
                    for (ProgramFile file : programFiles) {
                        EventBus.getDefault().post(file);
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the message is lost.
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakeData) {
        // A successful handshake clears the offline flag and posts the handshake on EventBus.
        this.offline = false;
        EventBus.getDefault().post(handshakeData);
    }

}
