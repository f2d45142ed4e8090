// Stand-in of the host's API, written from this project's callers.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;

/** A breakpoint on a line of a file. */
public interface XLineBreakpoint<P extends XBreakpointProperties> {
  @NotNull String getFileUrl();

  /** The line, from 0. */
  int getLine();

  P getProperties();
}
