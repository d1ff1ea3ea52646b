package app.command;

import java.io.Closeable;

import printer.command.Packet;

import reactive.EditResultConverter;

public interface Connection extends Closeable {
  boolean isLocal();

  <T extends Packet> EditResultConverter<T> send(T message);
}
