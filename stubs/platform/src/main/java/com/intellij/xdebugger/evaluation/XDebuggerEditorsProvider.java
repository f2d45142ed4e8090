// Stand-in of the host's API, written from this project's callers.
package com.intellij.xdebugger.evaluation;

/** Makes the editors of expressions that a debugger evaluates; the stand-in host shows none. */
public abstract class XDebuggerEditorsProvider {
}
