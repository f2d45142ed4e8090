// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

/** A conditional type {@code C extends E ? T : F}: T when C fits E, else F. */
public class TypeScriptConditionalTypeJSTypeImpl extends JSTypeBaseImpl implements JSEvaluableType, JSType.CompositeStructure {
  private final JSType myCheckType;
  private final JSType myExtendsType;
  private final JSType myTypeIfTrue;
  private final JSType myTypeIfFalse;

  public TypeScriptConditionalTypeJSTypeImpl(JSTypeSource source, JSType checkType, JSType extendsType, JSType typeIfTrue, JSType typeIfFalse) {
    super(source);
    myCheckType = checkType;
    myExtendsType = extendsType;
    myTypeIfTrue = typeIfTrue;
    myTypeIfFalse = typeIfFalse;
  }

  public JSType getTypeIfTrue() {
    return myTypeIfTrue;
  }

  public JSType getTypeIfFalse() {
    return myTypeIfFalse;
  }

  @Override
  protected JSType substituteImpl(JSTypeSubstitutionContext context) {
    JSType check = context.substituteNested(myCheckType);
    JSType extendsType = context.substituteNested(myExtendsType);
    if (check == null || extendsType == null) return null;
    // This stub picks one branch with a single assignability check. TypeScript itself distributes
    // a conditional type over a union when the checked type is a naked type parameter, giving the
    // union of the branch results.
    return context.substituteNested(extendsType.isDirectlyAssignableType(check, null) ? myTypeIfTrue : myTypeIfFalse);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new TypeScriptConditionalTypeJSTypeImpl(source, myCheckType, myExtendsType, myTypeIfTrue, myTypeIfFalse);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    JSType check = myCheckType.transformTypeHierarchy(childTransform);
    JSType extendsType = myExtendsType.transformTypeHierarchy(childTransform);
    JSType ifTrue = myTypeIfTrue.transformTypeHierarchy(childTransform);
    JSType ifFalse = myTypeIfFalse.transformTypeHierarchy(childTransform);
    if (check == myCheckType && extendsType == myExtendsType && ifTrue == myTypeIfTrue && ifFalse == myTypeIfFalse) return this;
    return new TypeScriptConditionalTypeJSTypeImpl(getSource(), check, extendsType, ifTrue, ifFalse);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    TypeScriptConditionalTypeJSTypeImpl other = (TypeScriptConditionalTypeJSTypeImpl)type;
    return myCheckType.equals(other.myCheckType) && myExtendsType.equals(other.myExtendsType)
           && myTypeIfTrue.equals(other.myTypeIfTrue) && myTypeIfFalse.equals(other.myTypeIfFalse);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myCheckType, myExtendsType, myTypeIfTrue, myTypeIfFalse);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append(myCheckType, format).append(" extends ").append(myExtendsType, format).append(" ? ")
      .append(myTypeIfTrue, format).append(" : ").append(myTypeIfFalse, format);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    myCheckType.accept(visitor);
    myExtendsType.accept(visitor);
    myTypeIfTrue.accept(visitor);
    myTypeIfFalse.accept(visitor);
  }
}
