package app.command;

public final class ConnectionUtils {
  /**
   * Returns whether the connection is a UDP connection created without an IP address.
   */
  public static boolean isLocalConnection(Connection connection) {
    if (connection instanceof UdpConnection) {
      return ((UdpConnection) connection).local;
    }

    return false;
  }
}
