/*
 * Talks to a device over UDP on port 1001. transmit sends a packet's frame; for packets that
 * expect replies, it blocks on a latch until the receiver thread has fed the packet that many
 * replies. run is that receiver thread, started by a transmit when none is marked running.
 * onReceive strips headers, reassembles multi-part frames, and hands payloads either to the
 * waiting listener or, by reflection, to a process method on the device object chosen by
 * detectType. The static connect builds the server session: with no ip, a local server that needs
 * no network; otherwise type detection by a reset packet, followed by mode selection.
 */
package app.command;

import app.helper.MaybeValue;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.cmd.KS5000E;
import com.jalrotro.kommander.cmd.KS9000;
import com.jalrotro.kommander.cmd.KS9000Pro;
import com.jalrotro.kommander.cmd.KS9000Separ;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.widget.KsModeDialog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.model.ServerSession;

import app.resources.styleable.AppStorage;
import app.resources.styleable.DisplayConfig;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.subjects.PublishSubject;

import printer.command.CommandFactory;
import printer.command.Packet;
import printer.command.ResetPacket;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import logging.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class UdpConnection implements Connection, Runnable, Closeable {
  /**
   * Device type from the reset reply; types 1 and 5 change how cmd 0x05 frames are reassembled.
   */
  public int type = 0;

  /**
   * Created by transmit and replaced after close; the receiver thread exits once this no longer
   * matches the socket it started with.
   */
  volatile DatagramSocket socket;
  /**
   * True when built without an ip; such a connection has no address, and writeCommand never
   * transmits on it.
   */
  final boolean local;

  byte[] receiveBuffer = new byte[1024];
  private InetSocketAddress address;
  /**
   * Set by transmit only while it waits for a reply and cleared afterwards; it receives 0xE9
   * frames and 0x0D payloads on the receiver thread.
   */
  PacketListener listener = null;
  private volatile boolean receiving = false;
  /**
   * Collects the parts of a multi-part reply across datagrams; reset at the first part and after a
   * frame completes.
   */
  private ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();

  SparseArray<Method> handlers = new SparseArray<>();
  /**
   * Handler object chosen by detectType; its public process methods taking byte[] receive the
   * payloads. Null until a supported type is detected.
   */
  private Object device;

  public UdpConnection(String ip, int port) {
    this.local = (ip == null);
    if (ip != null) {
      this.address = new InetSocketAddress(ip, port);
    }
  }

  /**
   * For a local connection the Observable completes without emitting the packet.
   */
  private void writeCommand(Packet packet, ObservableEmitter emitter) throws IOException {
    if (!local) {
      transmit(packet);
      emitter.onNext(packet);
      emitter.onComplete();
    } else {
      emitter.onComplete();
    }
  }

  /**
   * A null ip gives a local server built in place. Otherwise connectServer runs on the io
   * scheduler, and chooseMode runs after observeOn on the main thread, where the mode dialog is
   * created.
   */
  public static Observable<MaybeValue<KServer>> connect(final Context context, String ip, final Integer modeType) {
    final Observable<MaybeValue<KServer>> upstream =
        ip == null ? Observable.create((emitter) -> createLocalServer(context, emitter)) :
            Observable.<MaybeValue<KServer>>create((emitter) -> connectServer(ip, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(server ->
                    chooseMode(modeType, context, server)
                );

    return upstream
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  private void onReceive(final byte[] data) {
    Logger.debug("receive=>", data);

    if (data.length == 0) {
      return;
    }

    // Frames starting with 0xE9 skip header parsing and go whole to the waiting listener, or are
    // dropped if nothing is waiting.
    if (data[0] == (byte) 0xE9) {
      PacketListener current = listener;
      if (current != null) {
        current.onPacket(data);
      }
      return;
    }

    if (data.length < 8) {
      Logger.log("invalid packet", data);
      return;
    }

    // Header layout as read here: byte 1 is the part count, byte 2 the command and bytes 3-4 the
    // length; the payload starts at byte 5 and the last 3 bytes are a trailer.
    int len = Packet.toInt16(data[3], data[4]);
    int cmd = data[2] & 0xff;
    byte[] line;
    if (cmd == 0x05) {
      int pkgCount = 0xff & data[1];
      // Multi-part frames are reassembled before dispatching.
      if (pkgCount != 0 || type == 1 || type == 5) {
        // len must cover the 6 header bytes and 3 trailer bytes; the copy below then ends at
        // len-3, which lies within data.
        if (len < 9 || len - 3 > data.length) {
          Logger.log("invalid packet", data);
          return;
        }
        // Example with pkgCount 2: part 1 resets the buffer and appends bytes 6 up to len-3; part
        // 2 appends and, since 2 >= 2, the joined payload is dispatched. With pkgCount 0 on a type
        // 1 or 5 device, the first part completes at once.
        int pkgId = 0xff & data[5];
        if (pkgId == 1) {
          frameBuffer.reset();
        }
        frameBuffer.write(data, 6, len - 6 - 3);
        if (pkgId >= pkgCount) {
          line = frameBuffer.toByteArray();
          frameBuffer.reset();
        } else {
          return;
        }
      } else {
        // A single frame drops the 5 header bytes and 3 trailer bytes, so a 20-byte datagram
        // yields 12 payload bytes.
        line = Arrays.copyOfRange(data, 5, data.length - 3);
      }
    } else if (cmd == 0xc0) {
      // Only 0xc0 frames with 0xff in byte 5 are handled; the rest are ignored.
      if ((data[5] & 0xff) != 0xff) {
        return;
      }
      if (data.length < 13) {
        Logger.log("invalid packet", data);
        return;
      }
      // Bytes 6-7 give the part count and bytes 8-9 this part's zero-based index; the payload runs
      // from byte 10 to 3 bytes before the end.
      int count = Packet.toInt16(data[6], data[7]);
      int idx = Packet.toInt16(data[8], data[9]);
      Logger.log(count, idx, data.length, data);

      if (idx == 0) {
        frameBuffer.reset();
      }
      frameBuffer.write(data, 10, data.length - 13);
      // Example with count 3: index 0 resets the buffer, appends, and asks for part 1; index 1
      // asks for part 2; index 2 equals count-1, so the whole buffer is dispatched. The request
      // goes out from this receiver thread.
      if (idx < count - 1) {
        // Request the next part.
        try {
          transmit(CommandFactory.createSetCount(idx + 1));
        } catch (IOException e) {
          e.printStackTrace();
        }
        return;
      }

      line = frameBuffer.toByteArray();
    } else {
      line = Arrays.copyOfRange(data, 5, data.length - 3);
    }
    Logger.debug(cmd, line);
    dispatch(cmd, line);
  }

  private void dispatch(int cmd, byte[] line) {
    // 0x0D payloads go to a waiting listener; when none is waiting they fall through to the device
    // handler.
    if (cmd == 0x0D) {
      PacketListener current = listener;
      if (current != null) {
        current.onPacket(line);
        return;
      }
    }
    if (device == null) {
      Logger.log("not support", line);
      return;
    }
    Method method = handlers.get(cmd);
    if (method == null) {
      try {
        // The name is process followed by the lowercase hex command without padding, e.g. 0x0D
        // gives processd and 0xc0 gives processc0. The method must be public and take byte[]; a
        // missing one is logged below as not supported.
        String cmdName = "process" + Integer.toString(cmd, 16);
        method = device.getClass().getMethod(cmdName, byte[].class);
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
    }
    if (method == null) {
      Logger.log("not support", line);
      return;
    }
    try {
      method.invoke(device, line);
    } catch (IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends a reset packet and passes bytes 0 and 1 of its payload to server.setType. When setType
   * accepts them, the connection takes the new type and a matching device handler, and a stored
   * server whose type changed loses its name. Types other than 1-5 leave device unset, so later
   * payloads are logged as not supported.
   */
  private static void detectType(UdpConnection connection, KServer server) throws IOException {
    final Packet resetMessage = ResetPacket.create();
    connection.transmit(resetMessage);
    byte[] resp = resetMessage.getPayload();
    if (resp == null) return;

    Integer oldType = server.getType();
    if (!server.setType(resp[0], resp[1])) return;

    int serverType = server.getType();
    if (oldType != null && oldType != serverType) {
      connection.type = 255;
      server.setServerName(null);
    }
    connection.type = serverType;
    switch (serverType) {
      case 1:
        connection.device = new KS9000Separ();
        break;
      case 2:
        connection.device = new KS9000Pro();
        break;
      case 3:
      case 4:
        connection.device = new KS9000();
        break;
      case 5:
        connection.device = new KS5000E();
        break;
    }
  }

  private void transmit(Packet packet) throws IOException {
    // The socket is opened on demand on an ephemeral local port; the synchronized check below
    // starts a receiver thread only when none is marked running.
    if (socket == null || socket.isClosed()) {
      socket = new DatagramSocket();
    }

    synchronized (this) {
      if (!receiving) {
        receiving = true;
        new Thread(this).start();
      }
    }

    // getType() is both the switch and the latch count: 0 sends and then pauses 150 ms, and any
    // other value waits until onResponse has run that many times.
    final CountDownLatch countDownLatch = new CountDownLatch(packet.getType());

    // Only a packet that waits for its reply takes the listener; a send-only packet (a names part asked for
    // while a preset select waits) must not take the select's reply away.
    if (packet.getType() != 0) {
      listener = response -> UdpConnection.onResponse(packet, countDownLatch, response);
    }

    byte[] data = packet.getFrame();
    DatagramPacket datagramPacket = new DatagramPacket(
        data, data.length,
        this.address.getAddress(), this.address.getPort());
    socket.send(datagramPacket);
    if (packet.getType() == 0) {
      try {
        Thread.sleep(150);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } else {
      try {
        // Waits up to packet.size seconds; on timeout the connection is closed, which stops the
        // receiver thread, and KommanderError(-3) is thrown.
        if (!countDownLatch.await(packet.size, TimeUnit.SECONDS)) {
          close();
          throw new KommanderError(-3);
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
        Logger.log(e);
        // Restores the interrupt flag and reports the interruption as an InterruptedIOException.
        Thread.currentThread().interrupt();
        throw new InterruptedIOException();
      } finally {
        // Clearing the listener after each wait keeps late replies from reaching a packet that is
        // already finished.
        listener = null;
      }
    }
  }

  /**
   * Runs on the receiver thread: the packet parses the reply, and then the waiting transmit is
   * released by one count.
   */
  private static void onResponse(Packet packet, CountDownLatch countDownLatch, byte[] data) {
    Logger.log("receive-process", data);
    packet.parse(data);
    countDownLatch.countDown();
  }

  private static void createLocalServer(Context context, ObservableEmitter emitter) {
    UdpConnection connection = new UdpConnection(null, 1001);
    KServer server = new KServer();
    // The local server plays a bundled raw resource instead of a network stream and skips type
    // detection.
    server.setPlayUrl("android.resource://" + context.getPackageName() + "/" + R.raw.rollfly);
    server.setType((byte) -96, (byte) 5);
    server.setObj(connection);
    ServerSession.selectServer(server);

    emitter.onNext(MaybeValue.of(server));
    emitter.onComplete();
  }

  /**
   * Reuses the stored server for this ip when one exists, so its saved fields survive a reconnect.
   * Any failure in detectType closes the connection and ends the stream with an error.
   */
  private static void connectServer(String ip, ObservableEmitter emitter) {
    UdpConnection connection = new UdpConnection(ip, 1001);

    KServer server = AppStorage.getInstance().findServerByIp(ip);
    if (server == null) {
      server = new KServer();
      server.setIp(ip);
    }

    try {
      detectType(connection, server);
    } catch (Exception e) {
      connection.close();
      emitter.onError(e);
      emitter.onComplete();
      return;
    }

    if (TextUtils.isEmpty(server.getPlayUrl())) {
      server.setPlayUrl(DisplayConfig.rtspUrl);
    }

    server.setObj(connection);

    emitter.onNext(MaybeValue.ofNullable(server));
    emitter.onComplete();
  }

  /**
   * Dialog callback: records the chosen mode, selects the server and completes the subject with
   * it.
   */
  private static Void applyMode(MaybeValue<KServer> server, PublishSubject observer, Integer selectedType) {
    server.get().setModeType(selectedType);
    ServerSession.selectServer(server.get());

    observer.onNext(server);
    observer.onComplete();
    return null;
  }

  private static void onDialogDismissed(PublishSubject observer, DialogInterface dialog) {
    // Dismissing the dialog before a mode is chosen fails the stream with KommanderError(-4);
    // after a choice the subject has already completed, and nothing happens.
    if (observer.hasComplete() == false) {
      observer.onError(new KommanderError(-4));
    }
  }


  /**
   * An explicit modeType wins, and a type 255 server gets mode 4 without asking. Otherwise the
   * result is a PublishSubject that emits once the dialog callback fires.
   */
  private static ObservableSource<MaybeValue<KServer>> chooseMode(Integer modeType, Context context, MaybeValue<KServer> server) {
    if (modeType != null) {
      server.get().setModeType(modeType);
      ServerSession.selectServer(server.get());
      return Observable.just(server);
    }

    if (server.get().getType() == 255) {
      server.get().setModeType(4);
      ServerSession.selectServer(server.get());
      return Observable.just(server);
    }

    PublishSubject observer = PublishSubject.create();

    KsModeDialog modeDialog = new KsModeDialog(context);
    modeDialog.setCallback(selectedType -> applyMode(server, observer, selectedType));
    modeDialog.setOnDismissListener(dialog -> onDialogDismissed(observer, dialog));

    return observer;
  }

  @Override
  public void close() {
    // Clearing receiving and nulling socket make the receiver thread return at its next check;
    // closing the socket also unblocks a pending receive.
    receiving = false;
    if (socket != null) {
      socket.close();
      socket = null;
    }
  }

  @Override
  public boolean isLocal() {
    return ConnectionUtils.isLocalConnection(this);
  }

  @Override
  public void run() {
    receiving = true;
    final DatagramSocket s = socket;
    // Each datagram is copied out at its real length, because this buffer is reused for every
    // receive.
    byte buf[] = new byte[1074];
    try {
      while (true) {
        if (!receiving || s != socket) {
          return;
        }

        DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
        try {
          s.receive(datagramPacket);
          byte[] data = Arrays.copyOf(datagramPacket.getData(), datagramPacket.getLength());
          onReceive(data);
        } catch (IOException ex) {
          // Receive errors, including the one raised when the socket is closed, go back to the
          // exit check rather than ending the thread directly.
          continue;
        }
      }
    } catch (Exception e) {
      Logger.log(2, e);
      e.printStackTrace();
    } finally {
      // Only a thread that still owns the current socket tears it down, so an old thread exiting
      // after a reconnect leaves the new socket alone.
      if (s == socket) {
        receiving = false;
        close();
      }
    }
  }

  @Override
  public <T extends Packet> Observable<T> send(final T message) {
    Logger.debug(message.getFrame());
    return Observable
        .<T>create(emitter -> writeCommand(message, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  private interface PacketListener {
    void onPacket(byte[] data);
  }
}
