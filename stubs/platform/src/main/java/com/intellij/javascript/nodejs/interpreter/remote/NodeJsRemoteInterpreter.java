// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.interpreter.remote;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;

/** A Node.js interpreter on another machine (SSH, Docker, WSL); the stand-in host runs none. */
public interface NodeJsRemoteInterpreter extends NodeJsInterpreter {
}
