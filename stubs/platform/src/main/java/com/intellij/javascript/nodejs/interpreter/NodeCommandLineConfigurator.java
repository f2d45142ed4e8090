// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;

/** Makes a command line run with an interpreter: for a local one, its executable becomes the command. */
public abstract class NodeCommandLineConfigurator {
  public abstract void configure(GeneralCommandLine commandLine) throws ExecutionException;

  public static NodeCommandLineConfigurator find(NodeJsInterpreter interpreter) throws ExecutionException {
    // Only a local interpreter gets a configurator in this stub; the host also runs remote ones.
    if (!(interpreter instanceof NodeJsLocalInterpreter)) {
      throw new ExecutionException("Cannot run with the Node.js interpreter " + interpreter.getPresentableName());
    }
    String path = ((NodeJsLocalInterpreter)interpreter).getInterpreterSystemDependentPath();
    return new NodeCommandLineConfigurator() {
      @Override
      public void configure(GeneralCommandLine commandLine) {
        commandLine.setExePath(path);
      }
    };
  }
}
