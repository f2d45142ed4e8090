// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public final class JSLinterUtil {
  private JSLinterUtil() {
  }

  /** A message for the file when the interpreter or the linter's package cannot be used; null when both can. */
  public static JSLinterFileLevelAnnotation validateInterpreterAndPackage(Project project, NodeJsInterpreter interpreter,
                                                                         NodePackage nodePackage, String packageName,
                                                                         VirtualFile fileToLint) {
    if (interpreter instanceof NodeJsLocalInterpreter &&
        !new File(((NodeJsLocalInterpreter)interpreter).getInterpreterSystemDependentPath()).isFile()) {
      return new JSLinterFileLevelAnnotation("Node.js interpreter not found: " + interpreter.getPresentableName());
    }
    if (nodePackage == null || nodePackage.getSystemDependentPath().isEmpty()) {
      return new JSLinterFileLevelAnnotation("Please specify the " + packageName + " package");
    }
    if (!nodePackage.isValid()) {
      return new JSLinterFileLevelAnnotation("The " + packageName + " package is not found at " + nodePackage.getSystemDependentPath());
    }
    return null;
  }
}
