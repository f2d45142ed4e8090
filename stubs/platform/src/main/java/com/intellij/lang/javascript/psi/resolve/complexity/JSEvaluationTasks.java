// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve.complexity;

import com.intellij.lang.javascript.psi.JSType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** Combines evaluation steps. */
public final class JSEvaluationTasks {
  private JSEvaluationTasks() {
  }

  /** A step whose results are those of the steps, in order. */
  public static JSEvaluationTask fromList(List<? extends JSEvaluationTask> tasks) {
    return () -> {
      List<JSType> types = new ArrayList<>();
      for (JSEvaluationTask task : tasks) types.addAll(task.getResultTypes());
      return types;
    };
  }

  /** A step whose results are those of the steps, each once; in JavaScript the results are alternatives. */
  public static JSEvaluationTask fromSet(List<? extends JSEvaluationTask> tasks, boolean isJavaScript) {
    return () -> {
      LinkedHashSet<JSType> types = new LinkedHashSet<>();
      for (JSEvaluationTask task : tasks) types.addAll(task.getResultTypes());
      return new ArrayList<>(types);
    };
  }
}
