// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui;

/** Kind of a message shown to the user. */
public final class MessageType {
  public static final MessageType ERROR = new MessageType("ERROR");
  public static final MessageType INFO = new MessageType("INFO");
  public static final MessageType WARNING = new MessageType("WARNING");

  private final String myName;

  private MessageType(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
