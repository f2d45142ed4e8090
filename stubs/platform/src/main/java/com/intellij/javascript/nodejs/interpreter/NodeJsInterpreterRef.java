// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;

/** A reference to an interpreter kept in settings: the path of a local Node.js executable. */
public final class NodeJsInterpreterRef {
  private final String myReferenceName;

  private NodeJsInterpreterRef(String referenceName) {
    myReferenceName = referenceName;
  }

  public static NodeJsInterpreterRef create(String interpreterPath) {
    return new NodeJsInterpreterRef(interpreterPath);
  }

  public String getReferenceName() {
    return myReferenceName;
  }

  /** The interpreter, or null when the reference is empty. */
  public NodeJsInterpreter resolve(Project project) {
    // Any non-empty name is taken as a local executable path here, unlike the host.
    return myReferenceName == null || myReferenceName.isEmpty() ? null : new NodeJsLocalInterpreter(myReferenceName);
  }

  public NodeJsInterpreter resolveNotNull(Project project) throws ExecutionException {
    NodeJsInterpreter interpreter = resolve(project);
    if (interpreter == null) throw new ExecutionException("Node.js interpreter is not specified");
    return interpreter;
  }
}
