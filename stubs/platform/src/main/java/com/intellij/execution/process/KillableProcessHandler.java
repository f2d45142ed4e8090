// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.nio.charset.Charset;

/** A process handler that ends its process softly (a termination request) or forcibly, with or without the processes it started. */
public class KillableProcessHandler extends OSProcessHandler {
  private boolean myDestroyRecursively = true;
  private boolean myKillSoftly = true;

  public KillableProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public KillableProcessHandler(Process process, String commandLine, Charset charset) {
    super(process, commandLine, charset);
  }

  public void setShouldDestroyProcessRecursively(boolean destroyRecursively) {
    myDestroyRecursively = destroyRecursively;
  }

  public void setShouldKillProcessSoftly(boolean killSoftly) {
    myKillSoftly = killSoftly;
  }

  /** The soft kill through WinP applies on Windows only; elsewhere the setting is kept and has no effect. */
  public void setShouldKillProcessSoftlyWithWinP(boolean useWinP) {
  }

  @Override
  protected void destroyProcessImpl() {
    if (myDestroyRecursively) {
      myProcess.descendants().forEach(child -> {
        if (myKillSoftly) child.destroy(); else child.destroyForcibly();
      });
    }
    // IntelliJ's soft kill sends SIGINT on Unix; Process.destroy sends SIGTERM there.
    if (myKillSoftly) myProcess.destroy(); else myProcess.destroyForcibly();
  }
}
