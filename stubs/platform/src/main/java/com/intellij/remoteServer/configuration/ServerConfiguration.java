// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.configuration;

/** The settings of one server (for Docker: how to reach the daemon). */
public abstract class ServerConfiguration {
}
