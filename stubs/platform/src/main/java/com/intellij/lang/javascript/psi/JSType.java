// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.stream.Stream;

/** A JavaScript or TypeScript type: immutable, made with the source it was written or inferred at. */
public interface JSType {
  /** How a type is written: SIMPLE and RESOLVED for serialisation, CODE for source code, PRESENTABLE for the user. */
  enum TypeTextFormat {
    SIMPLE, RESOLVED, CODE, PRESENTABLE
  }

  /** A type made of other types, which a recursive visitor walks into. */
  interface CompositeStructure {
    void acceptChildren(JSRecursiveTypeVisitor visitor);
  }

  JSTypeSource getSource();

  default PsiElement getSourceElement() {
    return getSource().getSourceElement();
  }

  default boolean isSourceStrict() {
    return getSource().isStrict();
  }

  default boolean isTypeScript() {
    return getSource().isTypeScript();
  }

  default boolean isJavaScript() {
    return getSource().isJavaScript();
  }

  JSType withNewSource(JSTypeSource source);

  default JSType copyWithStrict(boolean strict) {
    return strict == isSourceStrict() ? this : withNewSource(getSource().copyWithStrict(strict));
  }

  String getTypeText(TypeTextFormat format);

  default String getTypeText() {
    return getTypeText(TypeTextFormat.PRESENTABLE);
  }

  default String getResolvedTypeText() {
    return getTypeText(TypeTextFormat.RESOLVED);
  }

  default JSResolvedTypeId getResolvedTypeId() {
    return new JSResolvedTypeId(getResolvedTypeText());
  }

  void buildTypeText(TypeTextFormat format, JSTypeTextBuilder builder);

  boolean isEquivalentTo(JSType type, ProcessingContext context, boolean allowResolve);

  default boolean isEquivalentTo(JSType type, ProcessingContext context) {
    return isEquivalentTo(type, context, true);
  }

  boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext);

  /** The type with its generic arguments and evaluable parts worked out in the context; null when it stands for nothing. */
  JSType substitute(JSTypeSubstitutionContext context);

  JSType substitute();

  /** Applies the transformation to each nested type and then to the copy of this type made from the results. */
  JSType transformTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform);

  JSRecordType asRecordType();

  default Stream<JSType> getFunctionTypes(ProcessingContext processingContext, boolean includeConstructorSignatures) {
    return Stream.empty();
  }

  /** The class the type names, if any. */
  default PsiElement resolveClass() {
    return null;
  }

  /** The value a variable of the type starts with in generated code. */
  default String getDefaultValue() {
    return "null";
  }

  default void accept(JSRecursiveTypeVisitor visitor) {
    visitor.visitJSType(this);
  }

  /** Hands the types nested in this one to the visitor. */
  void acceptChildren(JSRecursiveTypeVisitor visitor);
}
