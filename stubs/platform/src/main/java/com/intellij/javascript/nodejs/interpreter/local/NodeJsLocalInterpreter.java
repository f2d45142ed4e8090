// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.text.SemVer;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

/** A Node.js executable on this machine; its version is asked for once, with {@code --version}, and kept. */
public class NodeJsLocalInterpreter implements NodeJsInterpreter {
  private final String myPath;
  private volatile AsyncPromise<SemVer> myVersion;

  public NodeJsLocalInterpreter(String path) {
    myPath = FileUtil.toSystemIndependentName(path);
  }

  public String getInterpreterSystemIndependentPath() {
    return myPath;
  }

  public String getInterpreterSystemDependentPath() {
    return FileUtil.toSystemDependentName(myPath);
  }

  /** Whether the executable is Electron's, which runs Node.js scripts too. */
  public boolean isElectron() {
    return PathUtil.getFileName(myPath).toLowerCase(java.util.Locale.ROOT).startsWith("electron");
  }

  @Override
  public synchronized Promise<SemVer> provideCachedVersionOrFetch() {
    if (myVersion == null) {
      AsyncPromise<SemVer> promise = new AsyncPromise<>();
      myVersion = promise;
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        try {
          GeneralCommandLine commandLine = new GeneralCommandLine(getInterpreterSystemDependentPath(), "--version");
          ProcessOutput output = new CapturingProcessRunner(new OSProcessHandler(commandLine)).runProcess();
          promise.setResult(output.getExitCode() == 0 ? SemVer.parseFromText(output.getStdout()) : null);
        }
        catch (Exception e) {
          promise.setError(e);
        }
      });
    }
    return myVersion;
  }

  @Override
  public String getPresentableName() {
    return getInterpreterSystemDependentPath();
  }

  @Override
  public String toString() {
    return getPresentableName();
  }
}
