// Stand-in of the host's API, written from this project's callers.
package com.intellij.remote;

/** How to log in to a remote host. */
public interface RemoteCredentials {
  String getUserName();

  String getHost();

  int getPort();
}
