/*
 * Keeps a small pool of TCP request/reply clients keyed by socket address, and moves one packet
 * exchange at a time over a socket opened on demand. getOrCreate hands out a cached client.
 * execute and exchange connect when needed, discard stale input, write the request and parse the
 * reply from the same stream. sendCommand and sendPackageAsync wrap those calls in Observables
 * that run on the io scheduler with one retry and deliver on the Android main thread. Socket
 * errors close the client, so the next call reconnects.
 */
package app.command;

import android.util.LruCache;

import com.jalrotro.kommander.cmd.sv16.CommandPacket;
import com.jalrotro.kommander.model.TcpPackage;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import logging.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class TcpClient implements Closeable {
    /**
     * Holds at most five clients; when one is evicted or removed, entryRemoved closes its streams
     * and socket.
     */
    private static LruCache<InetSocketAddress, TcpClient> cache = new LruCache<InetSocketAddress, TcpClient>(5) {
        @Override
        protected void entryRemoved(
                boolean evicted,
                InetSocketAddress key,
                TcpClient oldValue,
                TcpClient newValue) {
            oldValue.close();
        }
    };

    Socket socket;
    ModifiedDataInputStream input;
    OutputStream output;

    final InetSocketAddress address;

    public TcpClient(InetSocketAddress address) {
        this.address = address;
    }

    /**
     * Returns the cached client for this ip and port, or creates and caches a new unconnected one
     * on a miss; no socket is opened here.
     */
    public static TcpClient getOrCreate(String ip, int port) {
        InetSocketAddress address = new InetSocketAddress(ip, port);
        TcpClient client = cache.get(address);

        if (client == null) {
            client = new TcpClient(address);
            cache.put(address, client);
        }

        return client;
    }

    private void executeCommand(CommandPacket command, ObservableEmitter emitter)
            throws IOException, ClassNotFoundException,
            IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        CommandPacket resp = execute(command);
        emitter.onNext(resp);
        emitter.onComplete();
    }

    private void writePackageTo(TcpPackage requestPackage, ObservableEmitter emitter) throws IOException {
        TcpPackage responsePackage = exchange(requestPackage);
        emitter.onNext(responsePackage);
        emitter.onComplete();
    }

    @Override
    public void close() {
        // Flushes output before closing it. An IOException part way through skips the remaining
        // closes, but finally still clears all three fields, so the next exchange connects again.
        try {
            if (input != null) {
                input.close();
                input = null;
            }

            if (output != null) {
                output.flush();
                output.close();
                output = null;
            }

            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            this.socket = null;
            this.input = null;
            this.output = null;
        }
    }

    public <T extends CommandPacket> T execute(T command)
            throws IOException, ClassNotFoundException,
            IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        // The request is built with 0, (byte) 0, the command code and its bytes; the reply must
        // carry the same id, or an IOException is raised before CommandPacket.process builds the
        // typed response.
        TcpPackage requestPackage = new TcpPackage(0, (byte) 0, command.getCmd(), command.getBytes());
        TcpPackage responsePackage = exchange(requestPackage);
        if (requestPackage.getId() != responsePackage.getId()) {
            throw new IOException("package id not match");
        }
        return CommandPacket.process(responsePackage);
    }

    public TcpPackage exchange(TcpPackage pkg) throws IOException {
        // Connects when there is no socket or it never connected; close() nulls the socket, so a
        // closed client reconnects here.
        if (socket == null || !socket.isConnected()) {
            connect();
        }

        try {
            // Drops any bytes already waiting, so an earlier late reply is not read as the
            // response to this request.
            input.skip(input.available());
            Logger.log(pkg.data());
            output.write(pkg.data());
            output.flush();
            // A request without a reply is returned itself once written.
            if (!pkg.hasReturn()) {
                return pkg;
            }

            return new TcpPackage(input);
        } catch (SocketTimeoutException | SocketException e) {
            // On a timeout or socket failure the connection is torn down before the rethrow, so
            // the next exchange, including the retry in sendCommand, starts on a new socket.
            close();
            throw e;
        }
    }

    public void connect() throws IOException {
        if (socket == null || !socket.isConnected()) {
            try {
                socket = new Socket();
                socket.setTcpNoDelay(true);
                socket.setReuseAddress(true);
                socket.setKeepAlive(true);
                Logger.log(1, socket.isBound(), socket.isConnected());
                // The connect waits up to 6000 ms; each later read waits up to 3000 ms before
                // throwing SocketTimeoutException.
                socket.connect(address, 6000);
                Logger.log(2, socket.isBound(), socket.isConnected());
                socket.setSoTimeout(3000);
                input = new ModifiedDataInputStream(socket.getInputStream());
                output = socket.getOutputStream();
            } catch (SocketException ex) {
                // A connect timeout is not a SocketException and leaves socket set but
                // unconnected, so the next call still creates a fresh socket.
                ex.printStackTrace();
                this.socket = null;
                throw ex;
            }
        }
    }

    public <T extends CommandPacket> Observable<T> sendCommand(final T command) {
        // retry(1) resubscribes once on error and runs executeCommand again; because exchange
        // closed the failed socket, the retry opens a new one.
        return Observable
                .<T>create(subscriber -> executeCommand(command, subscriber))
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<TcpPackage> sendPackageAsync(final TcpPackage pkg) {
        return Observable
                .<TcpPackage>create(subscriber -> writePackageTo(pkg, subscriber))
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
