// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.process;

import com.intellij.util.io.BaseOutputReader;

import java.nio.charset.Charset;

/** Handles a process of the operating system. */
public class BaseOSProcessHandler extends BaseProcessHandler<Process> {
  public BaseOSProcessHandler(Process process, String commandLine, Charset charset) {
    super(process, commandLine, charset);
  }

  /** How the output is read; the stand-in reads it in chunks as it comes, whatever the options say. */
  protected BaseOutputReader.Options readerOptions() {
    return BaseOutputReader.Options.NON_BLOCKING;
  }
}
