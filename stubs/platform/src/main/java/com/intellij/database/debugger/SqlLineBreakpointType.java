// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.debugger;

import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import org.jetbrains.annotations.NotNull;

/** The line breakpoints of an engine's SQL debugger. */
public abstract class SqlLineBreakpointType<P extends XBreakpointProperties> extends XLineBreakpointType<P> {
  protected SqlLineBreakpointType(@NotNull String id, @NotNull String title) {
    super(id, title);
  }
}
