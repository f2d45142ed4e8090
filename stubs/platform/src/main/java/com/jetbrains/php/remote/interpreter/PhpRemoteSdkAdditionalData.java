// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.remote.interpreter;

import com.intellij.remote.RemoteConnectionCredentialsWrapper;

/** The settings of a remote PHP interpreter: how to reach it, its kind, and where the helpers are on it. */
public class PhpRemoteSdkAdditionalData {
  private final RemoteConnectionCredentialsWrapper myCredentials = new RemoteConnectionCredentialsWrapper();
  private PhpRemoteSdkTypeData myTypeData;
  private String myHelpersPath;

  public RemoteConnectionCredentialsWrapper connectionCredentials() {
    return myCredentials;
  }

  public PhpRemoteSdkTypeData getTypeData() {
    return myTypeData;
  }

  public void setTypeData(PhpRemoteSdkTypeData typeData) {
    myTypeData = typeData;
  }

  public String getHelpersPath() {
    return myHelpersPath;
  }

  public void setHelpersPath(String helpersPath) {
    myHelpersPath = helpersPath;
  }
}
