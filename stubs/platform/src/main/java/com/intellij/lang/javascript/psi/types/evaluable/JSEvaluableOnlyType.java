// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;

/** A type that means nothing until it is evaluated into the types its evaluation step results in. */
public interface JSEvaluableOnlyType extends JSEvaluableType {
  JSEvaluationTask evaluate(JSEvaluateContext evaluateContext);
}
