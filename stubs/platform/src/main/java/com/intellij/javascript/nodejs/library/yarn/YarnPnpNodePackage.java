// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.library.yarn;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.List;

/**
 * A package installed by Yarn Plug'n'Play, which has no node_modules folder: it runs through "yarn run". The path is
 * that of the package's folder in the Yarn cache.
 */
public class YarnPnpNodePackage extends NodePackage {
  private final String myYarnJsPath;

  public YarnPnpNodePackage(String systemDependentPath, String yarnJsPath) {
    super(systemDependentPath);
    myYarnJsPath = yarnJsPath;
  }

  /** Adds yarn's script and "run" with the package's command, then the given extra arguments. */
  public void addYarnRunToCommandLine(GeneralCommandLine commandLine, Project project, NodeJsInterpreter interpreter,
                                      List<String> arguments) throws ExecutionException {
    if (!new File(myYarnJsPath).isFile()) throw new ExecutionException("Cannot find yarn at " + myYarnJsPath);
    commandLine.addParameters(myYarnJsPath, "run", getName());
    if (arguments != null) commandLine.addParameters(arguments);
  }
}
