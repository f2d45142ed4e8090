// Stand-in of the host's API, written from this project's callers: the host reaches drivers in another process;
// the stand-in's connection is the JDBC connection itself, seen through this interface.
package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;

public interface RemoteConnection extends Connection {
  /** The JDBC connection seen as a remote one. */
  static @NotNull RemoteConnection wrap(@NotNull Connection connection) {
    return (RemoteConnection)Proxy.newProxyInstance(RemoteConnection.class.getClassLoader(), new Class<?>[]{RemoteConnection.class}, (proxy, method, args) -> {
      try {
        return method.invoke(connection, args);
      }
      catch (InvocationTargetException e) {
        throw e.getCause();
      }
    });
  }
}
