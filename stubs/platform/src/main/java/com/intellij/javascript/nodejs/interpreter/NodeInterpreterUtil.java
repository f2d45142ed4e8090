// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter;

public final class NodeInterpreterUtil {
  private NodeInterpreterUtil() {
  }

  /** The path as the interpreter sees it: a local interpreter sees this machine's paths as they are. */
  public static String convertLocalPathToRemote(String localPath, NodeJsInterpreter interpreter) {
    if (interpreter instanceof NodeJsRemoteInterpreter) {
      throw new UnsupportedOperationException("The stand-in host maps no paths to remote interpreters");
    }
    return localPath;
  }
}
