// Stand-in of the host's API, written from this project's callers.
package com.intellij.remote;

/** The credentials of a remote SDK, of whichever kind its connection is. */
public class RemoteConnectionCredentialsWrapper {
  private Object myCredentials;

  public Object getCredentials() {
    return myCredentials;
  }

  public void setCredentials(Object credentials) {
    myCredentials = credentials;
  }
}
