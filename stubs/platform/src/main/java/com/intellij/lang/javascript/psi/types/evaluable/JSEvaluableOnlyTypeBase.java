// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;

import java.util.List;

/** The base of evaluable-only types: substituting one evaluates it in its source's file and joins the results. */
public abstract class JSEvaluableOnlyTypeBase extends JSTypeBaseImpl implements JSEvaluableOnlyType {
  protected JSEvaluableOnlyTypeBase(JSTypeSource source) {
    super(source);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    return this;
  }

  /** The step of an element whose type is known only from its code: the type of the element, evaluated on demand. */
  protected com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask getTaskForUnknownElement(com.intellij.psi.PsiElement element,
                                                                                                         JSEvaluateContext context) {
    return com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement.fromType(
      com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory.getPsiBasedType(element, context), context);
  }

  @Override
  protected JSType substituteImpl(JSTypeSubstitutionContext context) {
    List<JSType> types = evaluate(new JSEvaluateContext(getSource().getScope())).getResultTypes();
    return types.isEmpty() ? this : JSCompositeTypeImpl.createUnion(getSource(), types);
  }
}
