// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.impl.runtime.log;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** A terminal view joined to a process's streams; it tells the process when its size changes. */
public class TerminalHandlerBase extends LoggingHandlerBase {
  private TtyResizeHandler myResizeHandler;
  private JComponent myComponent;

  public TerminalHandlerBase(String presentableName) {
    super(presentableName);
  }

  public TtyResizeHandler getResizeHandler() {
    return myResizeHandler;
  }

  public void setResizeHandler(TtyResizeHandler resizeHandler) {
    myResizeHandler = resizeHandler;
  }

  @Override
  public synchronized JComponent getComponent() {
    if (myComponent == null) myComponent = new JPanel();
    return myComponent;
  }
}
