// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve.complexity;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;

import java.util.List;

/** A step that results in one type. */
public class JSEvaluationResultElement implements JSEvaluationTask {
  private final JSType myType;
  private final JSEvaluateContext myContext;

  private JSEvaluationResultElement(JSType type, JSEvaluateContext context) {
    myType = type;
    myContext = context;
  }

  public static JSEvaluationResultElement fromType(JSType type, JSEvaluateContext context) {
    return new JSEvaluationResultElement(type, context);
  }

  public JSEvaluateContext getContext() {
    return myContext;
  }

  @Override
  public List<JSType> getResultTypes() {
    return List.of(myType);
  }
}
