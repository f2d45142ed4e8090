// Stand-in of the host's API, written from this project's callers: the host reads results from another process;
// the stand-in's result set is the JDBC one itself, seen through this interface.
package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;

public interface RemoteResultSet extends ResultSet {
  /** The JDBC result set seen as a remote one. */
  static @NotNull RemoteResultSet wrap(@NotNull ResultSet resultSet) {
    if (resultSet instanceof RemoteResultSet remote) return remote;
    return (RemoteResultSet)Proxy.newProxyInstance(RemoteResultSet.class.getClassLoader(), new Class<?>[]{RemoteResultSet.class}, (proxy, method, args) -> {
      try {
        return method.invoke(resultSet, args);
      }
      catch (InvocationTargetException e) {
        throw e.getCause();
      }
    });
  }
}
