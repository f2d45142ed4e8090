// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;

/** A server the user set up: its name, type and configuration. */
public interface RemoteServer<C extends ServerConfiguration> {
  String getName();

  ServerType<C> getType();

  C getConfiguration();
}
