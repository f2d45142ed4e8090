// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve.complexity;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

/** A step of a type evaluation: what it results in. */
public interface JSEvaluationTask {
  /** The types the step evaluates to. */
  List<JSType> getResultTypes();
}
