// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs;

import java.awt.Color;

/** The state of a file or element under version control, with the colour it is shown in. */
public final class FileStatus {
  public static final FileStatus NOT_CHANGED = new FileStatus("NOT_CHANGED", "Up to date", null);
  public static final FileStatus ADDED = new FileStatus("ADDED", "Added", new Color(0x629755));
  public static final FileStatus MODIFIED = new FileStatus("MODIFIED", "Modified", new Color(0x6897BB));
  public static final FileStatus DELETED = new FileStatus("DELETED", "Deleted", new Color(0x6C6C6C));
  public static final FileStatus UNKNOWN = new FileStatus("UNKNOWN", "Unknown", new Color(0xD1675A));

  private final String myId;
  private final String myText;
  private final Color myColor;

  private FileStatus(String id, String text, Color color) {
    myId = id;
    myText = text;
    myColor = color;
  }

  public String getId() {
    return myId;
  }

  public String getText() {
    return myText;
  }

  /** The colour of the status; null for files that are not changed. */
  public Color getColor() {
    return myColor;
  }

  @Override
  public String toString() {
    return myId;
  }
}
