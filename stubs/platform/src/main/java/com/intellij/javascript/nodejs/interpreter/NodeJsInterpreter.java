// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.util.text.SemVer;
import org.jetbrains.concurrency.Promise;

/** A Node.js interpreter that runs configurations and tools. */
public interface NodeJsInterpreter {
  /** The interpreter's version: the cached one, or asked for from the interpreter. */
  Promise<SemVer> provideCachedVersionOrFetch();

  String getPresentableName();
}
