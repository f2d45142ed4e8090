// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;

/** Takes the types an evaluation finds. */
public interface JSTypeProcessor {
  void process(JSType type, JSEvaluateContext context);
}
