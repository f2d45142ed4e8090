// Stand-in of the host's API, written from this project's callers.
package com.intellij.remote;

/** A process that runs on another machine and is driven from here. */
public abstract class RemoteProcess extends Process {
}
