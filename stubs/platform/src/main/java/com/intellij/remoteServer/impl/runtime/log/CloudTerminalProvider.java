// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.openapi.project.Project;

import java.io.InputStream;
import java.io.OutputStream;

/** Makes terminal views; no terminal emulator is here, so a terminal is a plain view of the streams. */
public class CloudTerminalProvider {
  private static final CloudTerminalProvider ourInstance = new CloudTerminalProvider();

  public static CloudTerminalProvider getInstance() {
    return ourInstance;
  }

  /**
   * The name is all this uses; the project and both streams are ignored, where the host's terminal
   * reads and writes the streams.
   */
  public TerminalHandlerBase createTerminal(String presentableName, Project project, InputStream terminalOutput, OutputStream terminalInput) {
    return new TerminalHandlerBase(presentableName);
  }
}
