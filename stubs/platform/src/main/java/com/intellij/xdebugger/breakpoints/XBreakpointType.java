// Stand-in of the host's API, written from this project's callers.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;

/** A kind of breakpoint that debuggers support (registered as {@code xdebugger.breakpointType}). */
public abstract class XBreakpointType<P extends XBreakpointProperties> {
  private final String myId;
  private final String myTitle;

  protected XBreakpointType(@NotNull String id, @NotNull String title) {
    myId = id;
    myTitle = title;
  }

  public final @NotNull String getId() {
    return myId;
  }

  public @NotNull String getTitle() {
    return myTitle;
  }
}
