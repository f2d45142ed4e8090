// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer;

import com.intellij.remoteServer.configuration.ServerConfiguration;

import javax.swing.Icon;

/** A kind of server that run configurations deploy to, e.g. Docker. */
public abstract class ServerType<C extends ServerConfiguration> {
  private final String myId;

  protected ServerType(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  public abstract String getPresentableName();

  public abstract Icon getIcon();

  public abstract C createDefaultConfiguration();
}
