// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

/** The type of an element, evaluated from the element when it is substituted. */
public class JSPsiBasedTypeOfType extends JSTypeBaseImpl implements JSEvaluableType {
  private final PsiElement myElement;
  private final JSEvaluateContext myContext;

  public JSPsiBasedTypeOfType(PsiElement element, JSEvaluateContext context) {
    super(JSTypeSourceFactory.createTypeSource(element, false));
    myElement = element;
    myContext = context;
  }

  public PsiElement getElement() {
    return myElement;
  }

  @Override
  protected JSType substituteImpl(JSTypeSubstitutionContext context) {
    // The stored evaluate context goes unused: only a typed entity's declared type is read and
    // other elements give null, whereas the platform class evaluates the element's type.
    return myElement instanceof JSTypedEntity ? ((JSTypedEntity)myElement).getJSType() : null;
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return this;
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    return this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return myElement.equals(((JSPsiBasedTypeOfType)type).myElement);
  }

  @Override
  protected int hashCodeImpl() {
    return myElement.hashCode();
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append("typeof #").append(String.valueOf(myElement));
  }
}
