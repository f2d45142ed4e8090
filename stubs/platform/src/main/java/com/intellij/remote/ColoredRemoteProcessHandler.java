// Stand-in of the host's API, written from this project's callers.
package com.intellij.remote;

import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.openapi.util.Key;

import java.nio.charset.Charset;

/** Handles a remote process whose output may hold ANSI escapes: the text reaches the listeners decoded. */
public class ColoredRemoteProcessHandler<T extends RemoteProcess> extends BaseProcessHandler<T>
  implements AnsiEscapeDecoder.ColoredTextAcceptor {
  private final AnsiEscapeDecoder myDecoder = new AnsiEscapeDecoder();

  public ColoredRemoteProcessHandler(T process, String commandLine, Charset charset) {
    super(process, commandLine, charset);
  }

  @Override
  public void notifyTextAvailable(String text, Key outputType) {
    myDecoder.escapeText(text, outputType, this);
  }

  @Override
  public void coloredTextAvailable(String text, Key attributes) {
    super.notifyTextAvailable(text, attributes);
  }
}
