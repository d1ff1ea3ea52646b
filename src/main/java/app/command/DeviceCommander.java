/*
 * Sends device commands and opens an authenticated session to a terminal, all as RxJava
 * observables. A command package becomes one send observable per command, and these are
 * concatenated so commands run in order. Each CommandTask picks UDP, TCP or relaying through the
 * terminal session from the registered device, and each success is held back by the command's
 * delay. TCP sockets are shared through the static socketPool, the UDP socket is created once and
 * reused, and the pool is cleaned up when a package finishes or fails. openServer connects on port
 * 1704, logs in, and turns certain error codes into dialogs that decide whether to retry or
 * continue offline, while executeWithProgress subscribes to any of these and shows the outcome in
 * a progress dialog.
 */
package app.command;

import app.helper.DeviceRegistry;
import app.helper.MaybeValue;
import app.helper.RefCountedCache;
import app.resources.styleable.AppStorage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.activity.BaseActivity;
import com.jalrotro.kommander.model.CommandPackages;
import com.jalrotro.kommander.model.CommonCommand;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.KapolloMsg;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.widget.AlertDialog;

import com.jalrotro.kommander.widget.ProgressDialog;
import logging.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceCommander {

    /**
     * Keyed by host and port. sendTcp borrows a socket here, puts a new one after connecting and
     * releases it after writing, so later TCP commands to the same device in one package can find
     * the connection again.
     */
    private static RefCountedCache<InetSocketAddress, Socket> socketPool = new RefCountedCache<>();

    /**
     * Created lazily under the class lock by the first UDP send and then shared by every later UDP
     * send; nothing here closes it.
     */
    private static DatagramSocket udpSocket;

    //region 执行指令包
    private static void onSendDone() {
        closeSocketPool();
    }
    private static void onPackagesDone() {
        closeSocketPool();
    }
    /**
     * All three completion hooks do the same cleanup; the error itself is neither inspected nor
     * logged here and reaches the subscriber downstream.
     */
    private static void onPackagesError(Throwable err) {
        closeSocketPool();
    }
    /**
     * Builds the bytes from the package's guid and credentials and wraps the resulting send in a
     * one-item source, so concat can run it after the previous command. Any exception from
     * building the bytes or the CommandTask (unregistered device, unresolvable host) becomes an
     * inner error prefixed with the command name instead of being thrown, so it surfaces only when
     * concat reaches that command.
     */
    private static ObservableSource<Observable<Boolean>> sendCommandBytes(String devGuid, String username, int password, DeviceSocket deviceSocket,
                                           CommonCommand cmd) {
        ObservableSource<Observable<Boolean>> result;
        try {
            byte[] bytes = cmd.getCommandBytes(devGuid, username, password);
            Observable<Boolean> send = sendTask(new CommandTask(cmd, deviceSocket, bytes));
            result = Observable.just(send);
        } catch (Exception e) {
            result = Observable.just(Observable.error(new KommanderError(cmd.getName() + " " + KommanderError.valueOf(e))));
        }
        return result;
    }
    /**
     * 执行指令包
     */
    public static Observable<Boolean> sendPackagesWithArgs(DeviceSocket deviceSocket,
                                                    CommandPackages cmdPackages,
                                                    String devGuid, String username,
                                                    int password) {
        List<CommonCommand> commands = cmdPackages.getCommands();
        // A null or empty package succeeds at once with a single true, sends nothing and leaves
        // the pool untouched.
        if (commands == null || commands.isEmpty()) {
            return Observable.just(true);
        }
        // Only the package's device is checked here; each command is still looked up by its own
        // guid when its CommandTask is built.
        KapolloDevice device = DeviceRegistry.getDevice(cmdPackages.getDevGuid());
        if (device == null) {
            return Observable.error(new KommanderError(MyApp.getInstance().getString(R.string.error_device_not_config)));
        }
        // flatMap over the one-item sources yields the inner observables in command order, and
        // concat subscribes to each only after the previous completes. With commands A (delay 500)
        // and B, B's bytes leave only after A is sent and its 500 ms have passed. The first
        // failing command ends the chain and later commands are never sent.
        Observable<Boolean> result = Observable.concat(Observable.fromIterable(commands)
                        .flatMap(c -> sendCommandBytes(devGuid, username, password, deviceSocket, c)))
                .doOnComplete(DeviceCommander::onPackagesDone)
                .doOnError(DeviceCommander::onPackagesError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return result;
    }
    public static Observable<Boolean> sendPackages(DeviceSocket deviceSocket, CommandPackages cmdPackages) {
        // Same sequencing as sendPackagesWithArgs but without the empty check or device lookup,
        // and each command is sent through sendCommandByType instead of with credential-based
        // bytes.
        Observable<Boolean> result = Observable.concat(Observable.fromIterable(cmdPackages.getCommands())
                        .flatMap(c -> sendSingleCommand(deviceSocket, c)))
                .doOnComplete(DeviceCommander::onSendDone)
                .doOnError(DeviceCommander::onPackagesError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return result;
    }

    /**
     * The send is only assembled here (the CommandTask, including its device lookup, is built
     * now); the bytes go out when concat subscribes to it.
     */
    private static ObservableSource<Observable<Boolean>> sendSingleCommand(DeviceSocket deviceSocket, CommonCommand cmd) {
        Observable<Boolean> delayTask = sendCommandByType(deviceSocket, cmd);
        return Observable.just(delayTask);
    }

    /**
     * Chooses how a command is carried by its type. An exception while building the default task,
     * such as an unregistered device, becomes an error prefixed with the command name rather than
     * being thrown.
     */
    public static Observable<Boolean> sendCommandByType(DeviceSocket deviceSocket, CommonCommand cmd) {
        Observable<Boolean> sendTask;
        try {
            int cmdType = cmd.getCmdType();
            switch (cmdType) {
                case 6700:
                    // 网络唤醒开机
                    try {
                        // A missing device or MAC fails inside this block, and the inner catch
                        // turns it into an error without the command-name prefix.
                        KapolloDevice device = DeviceRegistry.getDevice(cmd.getDevGuid());
                        String macAddress = device.getMacAddr();
                        byte[] wakeBytes = buildWakeBytes(null, macAddress);
                        int delayTime = cmd.getDelayTime();
                        String cmdName = cmd.getName();
                        // The broadcast goes to port 7 as UDP with the MAC of the registered
                        // device; the deviceSocket argument is not used on this path. The address
                        // and port are settings (system properties wol.host, wol.port) defaulting to these.
                        sendTask = sendTask(CommandTask.createWakeOnLan(System.getProperty("wol.host", "255.255.255.255"), Integer.getInteger("wol.port", 7), wakeBytes, delayTime, cmdName, device.getName()));
                    } catch (Exception e) {
                        sendTask = Observable.error(e);
                    }
                    break;
                case 6701:
                    // 关机
                    try {
                        // The fixed text is the payload only for direct UDP/TCP devices; for
                        // terminal-routed devices CommandTask sends the command text through the
                        // session instead.
                        sendTask = sendTask(new CommandTask(cmd, deviceSocket, "power off".getBytes()));
                    } catch (Exception e) {
                        sendTask = Observable.error(e);
                    }
                    break;
                default:
                    // With no bytes given, CommandTask falls back to the command's own bytes.
                    sendTask = sendTask(new CommandTask(cmd, deviceSocket));
                    break;
            }
        } catch (Exception e) {
            sendTask = Observable.error(new KommanderError(cmd.getName() + " " + KommanderError.valueOf(e)));
        }
        return sendTask;
    }
    /**
     * Called once a whole package completes or fails, not after each command, so connections
     * opened by earlier commands stay in the pool for later ones in the same package.
     */
    private static void closeSocketPool() {
        socketPool.releaseUnused();
    }

    /**
     * The timer's tick value is ignored; only the send result is passed on.
     */
    private static ObservableSource<Boolean> emitResult(Boolean res, Long t) {
        return Observable.just(res);
    }

    /**
     * Holds the success for the command's delayTime in milliseconds; a zero delay still emits
     * asynchronously through a zero-length timer on the computation scheduler.
     */
    private static ObservableSource<Boolean> delayResult(CommandTask task, Boolean res) {
        return Observable.timer(task.delayTime, TimeUnit.MILLISECONDS)
                .flatMap(t -> emitResult(res, t));
    }
    private static ObservableSource wrapSendError(CommandTask task, Throwable e) {
        return Observable.error(new KommanderError(task.commandName + " " + KommanderError.valueOf(e)));
    }
    private static ObservableSource mapSendError(CommandTask task, Observable<Throwable> errors) {
        return errors.flatMap(e -> wrapSendError(task, e));
    }

    /**
     * retryWhen never resubscribes here: every error is mapped to a new error carrying the command
     * name, which ends the stream. So a failure in the send or the delay surfaces once as the
     * command name, a space and KommanderError.valueOf of the cause.
     */
    private static Observable<Boolean> sendTask(CommandTask task) {
        Observable<Boolean> actualSending = task.send();
        Observable<Boolean> delayReply = actualSending.flatMap(res -> delayResult(task, res));
        return delayReply.retryWhen(errors -> mapSendError(task, errors));
    }
    //endregion

    //region 发送指令
    private static class CommandTask {
        private InetAddress address;
        private int port;
        private int connectionType;
        private String commandName;
        private String deviceName;

        /**
         * Set only for terminal-routed tasks, together with message.
         */
        private DeviceSocket fallbackSession;
        private KommanderMsg message;

        /**
         * Set only for direct UDP/TCP tasks.
         */
        private byte[] payload;
        /**
         * Milliseconds that delayResult holds the success before the next command can start.
         */
        private int delayTime;

        public CommandTask(CommonCommand command, DeviceSocket fallbackSession) {
            this(command, fallbackSession, null);
        }

        /**
         * Resolves everything eagerly: the device lookup and a possibly blocking host-name
         * resolution run when the task is built, not when it is subscribed.
         */
        public CommandTask(CommonCommand cmd, DeviceSocket deviceSocket, byte[] bytes) {
            KapolloDevice device = DeviceRegistry.getDevice(cmd.getDevGuid());
            commandName = cmd.getName();
            if (device == null) {
                throw new KommanderError(commandName + MyApp.getInstance().getString(R.string.error_device_not_config));
            }
            deviceName = device.getName();
            connectionType = device.getConnectionType();
            delayTime = cmd.getDelayTime();
            // 由终端发送 或 模块无直连方式 时，交给终端执行
            if (device.isSenderServer() || connectionType == 0) {
                this.fallbackSession = deviceSocket;
                this.message = KapolloMsg.excuteCommand(device, cmd.getCommandText());
                this.connectionType = 0;
            } else {
                // Caller-supplied bytes win; otherwise the command's own bytes are used.
                payload = bytes != null ? bytes : cmd.getCommandBytes();
                try {
                    this.address = InetAddress.getByName(device.getNetAddr());
                } catch (UnknownHostException e) {
                    // An unknown host makes construction fail; the callers' catch blocks turn that
                    // into an error observable.
                    throw new RuntimeException(e);
                }
                port = device.getNetPort();
            }
        }

        /**
         * Used only for Wake-on-LAN: a fixed address and payload with no device lookup and no
         * terminal session.
         */
        private CommandTask(String inetAddr, int port, int connectionType, byte[] payload, int delayTime, String commandName,String deviceName) {
            try {
                address = InetAddress.getByName(inetAddr);
            } catch (UnknownHostException e) {
                throw new RuntimeException(e);
            }
            this.delayTime = delayTime;
            this.commandName = commandName;
            this.deviceName = deviceName;
            this.port = port;
            this.payload = payload;
            this.connectionType = connectionType;
        }

        public static CommandTask createWakeOnLan(String broadcast, int port, byte[] wakeBytes, int delayTime, String commandName,String devName) {
            return new CommandTask(broadcast, port, 1, wakeBytes, delayTime, commandName,devName);
        }

        /**
         * Each call builds a new cold observable and nothing is sent until subscription. Direct
         * sends run on the io scheduler and report on the main thread.
         */
        public Observable<Boolean> send() {
            switch (connectionType) {
                case 1:
                    // UDP
                    return Observable.create(this::sendUdp).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                case 2:
                    // TCP
                    return Observable.create(this::sendTcp).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                case 0:
                    // 通过终端执行
                    if (fallbackSession != null) {
                        // Any reply, whatever its content, counts as success.
                        return fallbackSession.requestAsyncClass(message, Object.class).flatMap(CommandTask::toSuccess);
                    } else {
                        // A terminal-routed task without a session fails, and this message reaches
                        // the user through the error.
                        String realMessage = commandName + " 当前模块支持异常,联系技术人员";
                        return Observable.error(new RuntimeException(realMessage));
                    }
                default:
                    return Observable.error(new KommanderError("not support"));
            }
        }

        private static ObservableSource<Boolean> toSuccess(MaybeValue<Object> ignored) {
            return Observable.just(true);
        }

        private void sendUdp(ObservableEmitter<Boolean> e) throws IOException {
            synchronized (DeviceCommander.class) {
                if (udpSocket == null) {
                    udpSocket = new MulticastSocket();
                }
            }
            // Fire-and-forget: true only means the datagram was handed to the socket, not that the
            // device received it.
            DatagramPacket packet = new DatagramPacket(payload, payload.length, address, port);
            udpSocket.send(packet);
            e.onNext(true);
            e.onComplete();
        }

        private void sendTcp(ObservableEmitter<Boolean> e) throws IOException {
            boolean retry = false;
            // Allows exactly one reconnect. The first IOException drops the pooled socket and
            // loops with a fresh one; the second is rethrown, and Observable.create delivers it as
            // onError.
            boolean retryOnce = true;
            InetSocketAddress address = new InetSocketAddress(this.address, this.port);
            Socket socket = socketPool.borrow(address);

            do {
                try {
                    // A pooled socket that was closed still reports connected, so it is not
                    // replaced here; its write throws instead, which uses up the one retry.
                    if (socket == null || !socket.isConnected()) {
                        socket = new Socket();
                        socket.setKeepAlive(true);
                        if (!socket.isBound()) {
                            // Connect timeout is 1500 ms; a timeout raises an IOException like any
                            // other failure.
                            socket.connect(address, 1500);
                        }
                        socketPool.put(address, socket);
                    }
                    socket.getOutputStream().write(payload);
                    socket.getOutputStream().flush();
                    retry = false;
                } catch (IOException ex) {
                    retry = retryOnce;
                    if (!retryOnce) {
                        throw ex;
                    }
                    retryOnce = false;
                    socketPool.remove(address);
                    socket = null;
                }
            } while (retry);
            // Pairs with the borrow above once the write has succeeded.
            socketPool.release(address);
            e.onNext(true);
            e.onComplete();
        }

    }
    //endregion

    private static byte[] buildWakeBytes(String broadcast, String macAddr) {
        // build packet
        int i, j;
        // Reads two hex digits per byte and then skips one separator, so j advances by 3 per byte
        // and the MAC must look like AA:BB:CC:DD:EE:FF with any single-character separator. A
        // shorter string throws StringIndexOutOfBoundsException, which the caller's catch turns
        // into an error.
        byte[] macParts = new byte[6];
        for (i = j = 0; i < 6; i++) {
            macParts[i] = (byte) ((Character.digit(macAddr.charAt(j++), 16) << 4)
                    | Character.digit(macAddr.charAt(j++), 16));
            // 跳过分隔符
            j++;
        }
        // Magic packet: 6 bytes of 0xFF followed by 16 copies of the 6-byte MAC, 6 + 96 = 102
        // bytes. Copy i goes to offset i*6, so the copies fill offsets 6 through 101.
        byte[] payload = new byte[6 + 16 * macParts.length];
        Arrays.fill(payload, 0, 6, (byte) 0xff);
        for (i = 1; i < 17; i++) {
            System.arraycopy(macParts, 0, payload, i * macParts.length, macParts.length);
        }
        return payload;
    }

    //region 打开终端并认证

    public static Observable<MaybeValue<KServer>> openServer(Context context, String deviceIp, String username,
                                                      String password) {
        Observable<MaybeValue<KServer>> act;
        if (deviceIp == null) {
            // A null address yields a server backed by a socket with no host on port 1704, without
            // connecting or authenticating.
            act= Observable.create(DeviceCommander::emitNoServer);
        } else {
            //创建一次connectServer操作时的socket,最后完成或错误都需要关闭
            DeviceSocket.ResultHolder<DeviceSocket> holder = new DeviceSocket.ResultHolder<>();
            // Order matters. Connect comes first, then login. A -6 error from either shows a
            // dialog, and whatever that dialog's dismiss listener emits decides whether the whole
            // connect-and-login is resubscribed. Other errors get one chance at offline recovery.
            // Only errors that survive that close the held socket, and a successful server is
            // bound to it.
            act = Observable.<DeviceSocket>create(e -> connectServer(deviceIp, holder, e))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(socket -> loginDevice(username, password, deviceIp, context, socket))
                    .retryWhen(errors -> handleOfflineErrors(context, errors))
                    .onErrorResumeNext((Throwable thw) -> recoverConnection(deviceIp, username, password, holder, context, thw))
                    .doOnError(thw -> closeOnError(holder, thw)) //执行错误的时候,关闭socket
                    .doOnNext(server -> attachServer(holder, server)) //执行成功的时候,绑定socket
                    .doOnDispose(() -> closeConnection(holder)); //结束时候关闭socket（保证这个操作必须执行）
        }
        // For the null-address path these are the only schedulers. On the other path the inner
        // subscribeOn is closer to the source and decides where connecting runs.
        return act
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static void emitNoServer(ObservableEmitter<MaybeValue<KServer>> e) {
        KServer no = new KServer();
        no.setObj(new DeviceSocket(null, 1704));
        // noinspection unchecked
        e.onNext(MaybeValue.of(no));
        e.onComplete();
    }

    /**
     * Blocks the io thread for up to 3 seconds.
     */
    private static void connectServer(String deviceIp, DeviceSocket.ResultHolder<DeviceSocket> holder, ObservableEmitter<DeviceSocket> e) throws InterruptedException {
        DeviceSocket socket = new DeviceSocket(deviceIp, 1704);
        Logger.log(6, Thread.currentThread().getName());
        if (!socket.connectBlocking(3, TimeUnit.SECONDS)) {
            socket.close();
            // Code -2 is what recoverConnection checks to decide whether an offline session can be
            // offered.
            e.onError(new KommanderError(-2));
            return;
        }
        // Stored before emitting so the close and attach hooks can reach the socket even if login
        // later fails.
        holder.value = socket;
        e.onNext(socket);
        e.onComplete();
    }
    //连接失败处理
    private static ObservableSource<MaybeValue<KServer>> recoverConnection(String deviceIp, String username, String password,
                                            DeviceSocket.ResultHolder<DeviceSocket> holder, Context context,
                                            Throwable thw) {
        boolean offline = false;

        // Only a KommanderError can lead to offline mode; anything else is passed on unchanged.
        if (!(thw instanceof KommanderError)) {
            return Observable.error(thw);
        }

        KommanderError kommanderError = (KommanderError) thw;

        Logger.log(4,Thread.currentThread().getName());

        List<KServer> serverList = AppStorage.getInstance().getServerList();

        if (serverList.isEmpty()) {
            return Observable.error(thw);
        }

        // Only the first stored server is considered.
        KServer server = serverList.get(0);

        //没有连接上,是网络连接问题,但是用户是当前连接的用户
        //处理用户在本地断网,连接和离线
        //离线状态，设备网络配置的信息
        offline |= kommanderError.code == -2 && server.isOffLine()
                && deviceIp.equals(server.getIp())
                && username.equals(server.getUsername())
                && password.equals(server.getPassword());

        if (offline) {//没有连接上,是网络连接问题,但是用户是当前连接的用户
            if(holder.value!=null){
                Logger.log("====================================????????,bug");
            }
            // The offline socket is created but never connected. It replaces holder.value so the
            // close hooks act on it.
            DeviceSocket errSocket=new DeviceSocket(deviceIp,1704);
            errSocket.setOffline(true);//标记离线状态
            holder.value=errSocket;
            server.setObj(errSocket);
            // The dialog is built on the main thread. Its confirm listener emits the stored
            // server, and its dismiss listener fails with -4 if nothing was emitted.
            return Observable.<MaybeValue<KServer>>create(e -> showOfflineDialog(context, server, e))
                    .subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
        }

        return Observable.error(thw);
    }

    private static void closeOnError(DeviceSocket.ResultHolder<DeviceSocket> holder, Throwable thw) {
        Logger.log(thw);
        Logger.log(3,Thread.currentThread().getName());
        if (holder.value != null) {
            holder.value.close();
        }
    }

    private static void attachServer(DeviceSocket.ResultHolder<DeviceSocket> holder, MaybeValue<KServer> server) {
        Logger.log(2,Thread.currentThread().getName());
        if (holder.value != null) {
            (server.get()).setObj(holder.value);
        }
    }

    /**
     * Runs when the subscriber disposes the stream, closing whichever socket the holder ended up
     * with.
     */
    private static void closeConnection(DeviceSocket.ResultHolder<DeviceSocket> holder) {
        Logger.log(1,Thread.currentThread().getName());
        Logger.log("=========================================");
        if (holder.value != null) {
            holder.value.close();
        }
    }

    private static ObservableSource handleOfflineErrors(Context context, Observable<Throwable> errors) {
        return errors.flatMap(t -> handleOfflineError(context, t));

    }

    /**
     * Only code -6 shows a dialog. The dialog code emits nothing itself; whether the connect is
     * retried depends on what ErrorDismissListener emits.
     */
    private static ObservableSource handleOfflineError(Context context, Throwable t) {
        if (!(t instanceof KommanderError)) {
            return Observable.error(t);
        }
        KommanderError e = (KommanderError) t;
        boolean handled = e.code == -6;
        if (handled) {
            return Observable.<MaybeValue<KServer>>create(emitter -> showErrorDialog(context, e, emitter))
                    .subscribeOn(AndroidSchedulers.mainThread());
        } else {
            return Observable.error(t);
        }
    }

    private static void showErrorDialog(Context context, KommanderError err, ObservableEmitter<MaybeValue<KServer>> emitter) {
        Dialog dialog = new AlertDialog(context)
                .setMessage(err.toString())
                .setOkButton(R.string.close, null);
        dialog.setOnDismissListener(new ErrorDismissListener(emitter));
        // Touches outside cannot dismiss it, so the emitter is signalled only through the close
        // button or another dismissal.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static Observable<MaybeValue<KServer>> loginDevice(String username, String password, String deviceIp, Context context,
                                                        DeviceSocket session) {
        // Both holders live for one loginDevice call and are shared across its authenticate
        // retries: seize starts false, and one silent retry is allowed before a conflict is
        // handled.
        DeviceSocket.ResultHolder<Boolean> seizeHolder = new DeviceSocket.ResultHolder<>();
        seizeHolder.value = false;
        DeviceSocket.ResultHolder<Integer> retryHolder = new DeviceSocket.ResultHolder<>();
        retryHolder.value = 1;
        return Observable.<MaybeValue<KServer>>create(e -> authenticate(session, username, password, seizeHolder, deviceIp, e))
                .retryWhen(errors -> handleSeizeErrors(retryHolder, seizeHolder, context, errors))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static void authenticate(DeviceSocket session, String username, String password, DeviceSocket.ResultHolder<Boolean> seizeHolder, String deviceIp, ObservableEmitter<MaybeValue<KServer>> e) {
        Logger.log(5, Thread.currentThread().getName());
        // Blocking request on the io thread. It carries the current seize flag, which becomes true
        // only after a conflict has been resolved.
        KServer server = session.requestClass(KapolloMsg.authentication(username, password, AppStorage.getInstance().getDeviceId(), seizeHolder.value), KServer.class);
        server.setIp(deviceIp);
        server.setType(-3);
        server.setUsername(username);
        server.setPassword(password);
        // The authenticated session rides on the returned model, so later steps reach the socket
        // through it.
        server.setObj(session);//把认证用的socket设置给数据模型,后面使用
        e.onNext(MaybeValue.ofNullable(server));
        e.onComplete();
    }

    private static ObservableSource handleSeizeErrors(DeviceSocket.ResultHolder<Integer> retryHolder, DeviceSocket.ResultHolder<Boolean> seizeHolder, Context context, Observable<Throwable> errors) {
        return errors.flatMap(t -> handleSeizeError(retryHolder, seizeHolder, context, t));
    }

    /**
     * Only code 2 gets special handling. Its observable emits true to resubscribe authenticate,
     * and observeOn moves that retry off the main thread so the blocking request does not run on
     * the UI thread. Any other error ends the login.
     */
    private static ObservableSource handleSeizeError(DeviceSocket.ResultHolder<Integer> retryHolder, DeviceSocket.ResultHolder<Boolean> seizeHolder, Context context, Throwable t) {
        if (t instanceof KommanderError) {
            KommanderError err = (KommanderError) t;
            if (err.code == 2) {
                return Observable.<Boolean>create(e -> showSeizeDialog(retryHolder, err, seizeHolder, context, e))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io());
            }
        }
        return Observable.error(t);
    }
    private static void showSeizeDialog(DeviceSocket.ResultHolder<Integer> retryHolder, KommanderError err, DeviceSocket.ResultHolder<Boolean> seizeHolder, Context context, ObservableEmitter<Boolean> e) {
        // Trace with retryHolder at 1: the first code 2 drops it to 0, waits one second and
        // retries with seize still false; a second code 2 finds 0 and goes on to check who holds
        // the session.
        if (retryHolder.value > 0) {
            retryHolder.value = retryHolder.value-1;
            Observable.timer(1, TimeUnit.SECONDS).subscribe(t -> emitTrue(e, t), t -> emitTimeoutError(e, t));
        } else {
            if (err.code == 2) {
                String conflictDeviceId = err.data.optString("deviceid");
                String myId = AppStorage.getInstance().getDeviceId();
                // If the conflicting session carries this device's own id, authenticate is retried
                // at once with seize true, without asking.
                if (myId.equals(conflictDeviceId)) {
                    seizeHolder.value = true;
                    // noinspection unchecked
                    e.onNext(true);
                    e.onComplete();
                    return;
                }
                // Otherwise the user decides, and the confirm and dismiss listeners receive the
                // emitter and seize holder.
                Dialog dialog = new AlertDialog(context)
                        .setMessage(MyApp.getInstance().getString(R.string.message_tip_connect_seize, conflictDeviceId))
                        .setOkButton(MyApp.getInstance().getString(R.string.go_on), new SeizeConfirmListener(seizeHolder, e))
                        .setCancelButton(MyApp.getInstance().getString(R.string.cancel), null);
                dialog.setOnDismissListener(new SeizeDismissListener(e));
                dialog.show();
            }
        }
    }

    private static void emitTrue(ObservableEmitter<Boolean> e, Long t) {
        e.onNext(true);
        e.onComplete();
    }
    private static void emitTimeoutError(ObservableEmitter<Boolean> e, Throwable t) {
        // A timer failure becomes a -4 error, which ends the login.
        e.onError(new KommanderError(-4));
    }
    private static void showOfflineDialog(Context context, KServer server, ObservableEmitter<MaybeValue<KServer>> emitter) {
        Dialog dialog = new AlertDialog(context)
                .setMessage(MyApp.getInstance().getString(R.string.message_tip_device_offline))
                .setOkButton(MyApp.getInstance().getString(R.string.go_on), new OfflineConfirmListener(emitter, server))
                .setCancelButton(MyApp.getInstance().getString(R.string.cancel), null);
        dialog.setOnDismissListener(new OfflineDismissListener(emitter));
        dialog.show();
    }
    //endregion

    //region 通用错误和取消处理
    private static void onExecuteDone(boolean committable, ProgressDialog progress,
                                      Activity activity, Disposable[] observers,
                                      Action done) throws Exception {
        // committable comes from settings: when true the dialog stays open and shows the outcome,
        // otherwise it is just closed.
        if (committable) {
            progress.showCompleted();
        } else {
            progress.dismiss();
        }
        // observers[0] can still be null if the observable completed during subscribe;
        // removeObserver2 ignores null.
        removeObserver2(activity, observers[0]);
        if (done != null) {
            done.run();
        }
    }

    private static void onExecuteError(boolean committable, ProgressDialog progress, String progressMsg,
                                       Activity activity, Disposable[] observers, Throwable thw) {
        // For an CompositeException, every throwable from b() is logged and listed on its own line in the
        // failure message.
        if (thw instanceof CompositeException) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Throwable throwable : ((CompositeException) thw).getExceptions()) {
                stringBuilder.append(throwable).append('\n');
                Logger.trace(throwable);
            }
            if (!committable) {
                progress.dismiss();
            } else {
                String firstMessage = MyApp.getInstance().getString(R.string.error_cmds_execude_failed_sd, progressMsg, stringBuilder.toString());
                progress.showFailed(firstMessage);
            }
        } else {
            // A single error is logged and shown through KommanderError.valueOf.
            Logger.log(thw);
            if (!committable) {
                progress.dismiss();
            } else {
                String message = MyApp.getInstance().getString(R.string.error_cmd_execude_failed_s, progressMsg, KommanderError.valueOf(thw));
                progress.showFailed(message);
            }
        }
        removeObserver2(activity, observers[0]);
    }
    private static void ignore(Object res) {
    }
    private static void removeObserver2(Activity activity, Disposable observer) {
        // Only BaseActivity tracks subscriptions; for other activities nothing is recorded or
        // removed.
        if (activity instanceof BaseActivity && observer != null) {
            ((BaseActivity) activity).removeObserver(observer);
        }
    }
    private static void attachObserver(Activity activity, Disposable observer) {
        if (activity instanceof BaseActivity && observer != null) {
            ((BaseActivity) activity).addObserver(observer);
        }
    }
    //endregion

    public static <T> void execute(Activity activity, Observable<T> observable) {
        // No completion action and an empty progress message.
        executeWithProgress(activity, observable, null, null);
    }

    public static <T> void executeWithProgress(Activity activity, Observable<T> observable,
                                               Action done, String progressMsg) {
        //是否显示执行的结果
        boolean committable = AppStorage.getInstance().getCommandResult();
        String message = TextUtils.isEmpty(progressMsg) ? "" : progressMsg;
        ProgressDialog progress = new ProgressDialog(activity);
        // The dialog appears only if the process setting is on, but it is still updated or
        // dismissed when the observable ends.
        if (AppStorage.getInstance().getCommandProcess()) progress.show();

        // A one-slot array lets the callbacks reach the Disposable, which subscribe returns only
        // after the callbacks have been created.
        Disposable[] observers = new Disposable[1];
        observers[0] = observable.subscribe(
                DeviceCommander::ignore,
                t -> onExecuteError(committable, progress, message, activity, observers, t),
                () -> onExecuteDone(committable, progress, activity, observers, done));

        // If the observable already finished during subscribe, it is not registered with the
        // activity, so no finished subscription is left behind.
        if (!observers[0].isDisposed()) {
            attachObserver(activity, observers[0]);
        }
    }
}
