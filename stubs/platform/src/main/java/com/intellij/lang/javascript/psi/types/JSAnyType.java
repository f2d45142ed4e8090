// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

/** The type {@code any}: every value fits it. */
public class JSAnyType extends JSTypeBaseImpl {
  public JSAnyType(JSTypeSource source) {
    super(source);
  }

  public static JSAnyType get(JSTypeSource source) {
    return new JSAnyType(source);
  }

  public static JSAnyType get(PsiElement context, boolean strict) {
    return new JSAnyType(context == null ? JSTypeSource.EMPTY : JSTypeSourceFactory.createTypeSource(context, strict));
  }

  public static JSAnyType getWithLanguage(JSTypeSource.SourceLanguage language, boolean strict) {
    return new JSAnyType(new JSTypeSource(null, language, strict));
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSAnyType(source);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    return this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    return 0;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(JSType elementType, ProcessingContext processingContext) {
    return true;
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append("any");
  }
}
