// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime.deployment.debug;

/** Where a debugger connects to. */
public interface DebugConnectionData {
}
