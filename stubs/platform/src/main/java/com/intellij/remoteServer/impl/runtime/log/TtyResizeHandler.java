// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.impl.runtime.log;

/** Told when the terminal showing a TTY changes its size. */
public interface TtyResizeHandler {
  void onTtyResizeRequest(int width, int height);
}
