// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime.deployment.debug;

/** Connects a debugger to a deployment. */
public abstract class DebugConnector<D extends DebugConnectionData, R> {
}
