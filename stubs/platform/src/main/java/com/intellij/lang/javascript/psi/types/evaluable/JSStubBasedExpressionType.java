// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSEvaluableTypeBase;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

/** The type of a stub-based expression, kept by the expression's range in its file. */
public class JSStubBasedExpressionType extends JSEvaluableTypeBase {
  public JSStubBasedExpressionType(JSTypeSource source, CharacterIterator inputStream) {
    super(source, inputStream);
  }

  private JSStubBasedExpressionType(JSTypeSource source, Segment range) {
    super(source, range);
  }

  public static JSStubBasedExpressionType forExpression(StubBasedPsiElement<?> expression) {
    return new JSStubBasedExpressionType(JSTypeSourceFactory.createTypeSource(expression, true), expression.getTextRange());
  }

  /** The expression at the range, or null when the file no longer has one there. */
  public PsiElement findAssociatedExpression() {
    return findElementToProcess(myRange);
  }

  @Override
  protected boolean isElementAcceptable(PsiElement element) {
    return element instanceof JSExpression;
  }

  @Override
  protected String getPrefix() {
    return "#stub";
  }

  @Override
  protected String getPostfix() {
    return "";
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSStubBasedExpressionType(source, myRange);
  }

  /** Open to this package, whose types compare the expression types they hold. */
  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return super.isEquivalentToWithSameClass(type, context, allowResolve);
  }

  /** Open to this package, whose types hash the expression types they hold. */
  @Override
  protected int hashCodeImpl() {
    return super.hashCodeImpl();
  }
}
