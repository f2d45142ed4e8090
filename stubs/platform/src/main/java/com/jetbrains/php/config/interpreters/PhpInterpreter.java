// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config.interpreters;

/** A PHP interpreter the IDE knows: its id, name and executable, and for a remote one its settings. */
public class PhpInterpreter {
  private final String myId;
  private final String myName;
  private final String myHomePath;
  private final PhpSdkAdditionalData myAdditionalData;

  public PhpInterpreter(String id, String name, String homePath, PhpSdkAdditionalData additionalData) {
    myId = id;
    myName = name;
    myHomePath = homePath;
    myAdditionalData = additionalData;
  }

  public String getId() {
    return myId;
  }

  public String getName() {
    return myName;
  }

  /** The path of the php executable. */
  public String getHomePath() {
    return myHomePath;
  }

  public boolean isRemote() {
    return myAdditionalData != null;
  }

  public PhpSdkAdditionalData getPhpSdkAdditionalData() {
    return myAdditionalData;
  }
}
