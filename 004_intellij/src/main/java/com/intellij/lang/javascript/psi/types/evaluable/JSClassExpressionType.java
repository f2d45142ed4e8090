/*
 * Gives a class expression a type stored as a reference to its stub-based expression plus a type
 * context. It acts as a local, unnamed namespace whose scope and only declaration is the class
 * expression, found again through that reference. Serialization writes the base data, the
 * expression reference and the type context, and the stream constructor rebuilds the last two in
 * that order. Equivalence and hashing both combine the expression reference with the type context,
 * with contexts compared by identity. Outside the simple format the type prints as any, and
 * assignability from record types is checked structurally through its record form.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSSimpleTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSClassExpressionType extends JSSimpleTypeBaseImpl implements JSNamespace, JSTypeWithDeclarations {
  private final @NotNull JSStubBasedExpressionType myExpressionType;
  private final @NotNull JSTypeContext myTypeContext;

  public JSClassExpressionType(@NotNull JSClassExpression jsClass, @NotNull JSTypeContext context) {
    super(JSTypeSourceFactory.createTypeSource(jsClass, true));
    // The cast requires the class expression passed in to be stub-based; any other implementation
    // makes the constructor throw ClassCastException.
    myExpressionType = JSStubBasedExpressionType.forExpression((StubBasedPsiElement)jsClass);
    myTypeContext = context;
  }

  public JSClassExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myExpressionType = new JSStubBasedExpressionType(source, inputStream);
    myTypeContext = JSTypeSerializer.readTypeContext(inputStream);
  }
  /**
   * Used by the copy methods to reuse the existing expression reference with a new source or a new
   * type context.
   */
  private JSClassExpressionType(@NotNull JSStubBasedExpressionType expressionType, @NotNull JSTypeContext typeContext, @NotNull JSTypeSource typeSource) {
    super(typeSource);
    myExpressionType = expressionType;
    myTypeContext = typeContext;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // The stream constructor reads the expression type before the type context, so these writes
    // must keep this sequence.
    super.serialize(outputStream);
    myExpressionType.serialize(outputStream);
    JSTypeSerializer.writeTypeContext(myTypeContext, outputStream);
  }

  @Override
  protected @NotNull JSClassExpressionType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSClassExpressionType(myExpressionType, myTypeContext, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSClassExpressionType otherType = (JSClassExpressionType)type;
    // Contexts are compared by reference, so two distinct context objects make the types
    // non-equivalent even when the expressions match.
    return myTypeContext == otherType.myTypeContext &&
           myExpressionType.isEquivalentToWithSameClass(otherType.myExpressionType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myExpressionType.hashCodeImpl(), myTypeContext);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myExpressionType.accept(visitor);
  }

  public @NotNull JSStubBasedExpressionType getExpressionType() {
    return myExpressionType;
  }

  public @Nullable JSClassExpression findAssociatedExpression() {
    // Returns null when the expression cannot be located; getLocalScope passes that null on, and
    // getDeclarations turns it into an empty list.
    return (JSClassExpression)myExpressionType.findAssociatedExpression();
  }

  @Override
  public @Nullable JSQualifiedName getQualifiedName() {
    return null;
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  @Override
  public @Nullable PsiElement getLocalScope() {
    return findAssociatedExpression();
  }

  @Override
  public @NotNull JSTypeContext getTypeContext() {
    return myTypeContext;
  }

  @Override
  public @NotNull JSNamespace copyWithTypeContext(@NotNull JSTypeContext typeContext) {
    // Returning this for an identical context avoids a copy and keeps the object's identity.
    if (myTypeContext == typeContext) return this;
    return new JSClassExpressionType(myExpressionType, typeContext, getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    if (format == TypeTextFormat.SIMPLE) {
      // Appends the string form of the Java class, which is the word class followed by the fully
      // qualified name, after the # sign.
      builder.append("#" + getClass());
      return;
    }
    JSAnyType.get(getSource()).buildTypeText(format, builder);
  }

  @Override
  public @NotNull Collection<PsiElement> getDeclarations() {
    return ContainerUtil.createMaybeSingletonList(findAssociatedExpression());
  }

  @Override
  protected @NotNull Stream<JSType> getFunctionTypesImpl(@NotNull ProcessingContext processingContext,
                                                         boolean newCallSignatures) {
    return JSTypeImpl.getFunctionTypesForNamedType(this, processingContext, newCallSignatures);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Record types are checked against the record form of this class type; any other type falls
    // back to the base class rules.
    if (elementType instanceof JSRecordType) {
      return asRecordType().isDirectlyAssignableType(elementType, processingContext);
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }
}
