/*
 * A closeable link that sends packets as Observables and reports whether it is local.
 */
package app.command;

import java.io.Closeable;

import printer.command.Packet;

import io.reactivex.Observable;

public interface Connection extends Closeable {
  boolean isLocal();

  <T extends Packet> Observable<T> send(T message);
}
