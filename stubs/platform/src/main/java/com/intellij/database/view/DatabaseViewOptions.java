// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.view;

/** What the database tree shows. */
public class DatabaseViewOptions {
  /** Whether objects the server made by itself are shown. */
  public boolean SHOW_GENERATED_OBJECTS;
}
