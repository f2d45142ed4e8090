// Stand-in of the host's API, written from this project's callers.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.components.PersistentStateComponent;

/** The settings of one breakpoint, saved with it; T is the saved form. */
public abstract class XBreakpointProperties<T> implements PersistentStateComponent<T> {
}
