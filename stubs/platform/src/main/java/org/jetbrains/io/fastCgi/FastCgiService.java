// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.io.fastCgi;

import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.Icon;

/**
 * The FastCGI backend of the built-in web server: a process a subclass starts, on a free port, when it is first needed.
 * The web server that forwards requests to it is not part of the stand-in host.
 */
public abstract class FastCgiService implements Disposable {
  protected final Project project;
  private final ProcessHandlerHolder myProcessHandler = new ProcessHandlerHolder();

  protected FastCgiService(Project project) {
    this.project = project;
  }

  /** Starts the backend process listening on the port; null when it cannot be started. */
  protected abstract OSProcessHandler createProcessHandler(Project project, int port);

  protected void configureConsole(TextConsoleBuilder consoleBuilder) {
  }

  protected abstract String getConsoleToolWindowId();

  protected abstract Icon getConsoleToolWindowIcon();

  public ProcessHandlerHolder getProcessHandler() {
    return myProcessHandler;
  }

  @Override
  public void dispose() {
    myProcessHandler.reset();
  }

  /** The backend process: started on first use, stopped and forgotten on reset. */
  public final class ProcessHandlerHolder {
    private OSProcessHandler myHandler;
    private int myPort;

    public synchronized OSProcessHandler get() {
      if (myHandler == null) {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
          myPort = socket.getLocalPort();
        }
        catch (IOException e) {
          return null;
        }
        myHandler = createProcessHandler(project, myPort);
        if (myHandler != null) {
          TextConsoleBuilder consoleBuilder = new TextConsoleBuilder();
          configureConsole(consoleBuilder);
          myHandler.startNotify();
        }
      }
      return myHandler;
    }

    /** The port the running process listens on. */
    public synchronized int getPort() {
      return myPort;
    }

    public synchronized void reset() {
      if (myHandler != null) myHandler.destroyProcess();
      myHandler = null;
    }
  }
}
