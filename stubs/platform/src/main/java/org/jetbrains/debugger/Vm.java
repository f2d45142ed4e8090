// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.debugger;

/** A virtual machine the debugger is connected to (a Node.js process). */
public interface Vm {
}
