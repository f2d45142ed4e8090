// Stand-in of the host's API, written from this project's callers.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A kind of breakpoint set on a line: where it may be put, and the properties a new one gets. */
public abstract class XLineBreakpointType<P extends XBreakpointProperties> extends XBreakpointType<P> {
  protected XLineBreakpointType(@NotNull String id, @NotNull String title) {
    super(id, title);
  }

  /** Whether a breakpoint may be put on the line (from 0) of the file. */
  public boolean canPutAt(@NotNull VirtualFile file, int line, @NotNull Project project) {
    return false;
  }

  public abstract @Nullable P createBreakpointProperties(@NotNull VirtualFile file, int line);

  /** The editors of conditions and logged expressions; null when the breakpoint has none. */
  public @Nullable XDebuggerEditorsProvider getEditorsProvider(@NotNull XLineBreakpoint<P> breakpoint, @NotNull Project project) {
    return null;
  }
}
