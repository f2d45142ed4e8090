// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** Kinds of process output. */
public final class ProcessOutputTypes {
  public static final Key SYSTEM = new Key("system");
  public static final Key STDOUT = new Key("stdout");
  public static final Key STDERR = new Key("stderr");

  private ProcessOutputTypes() {
  }
}
