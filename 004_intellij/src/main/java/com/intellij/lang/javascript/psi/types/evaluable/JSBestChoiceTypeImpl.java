/*
 * Represents a deferred choice between two JS types that is resolved only on demand. Substitution
 * asks TypeScriptTypeRelations for the best choice of the left and right types at the source
 * element, and assignability and non-simple type text both go through that substituted result.
 * Without a source element substitution yields this object, which then accepts no assigned type
 * and prints as any. Serialization and the stream constructor both handle the left type first and
 * the right type second, so the two must stay in step. Evaluation hands both sides to the
 * evaluation engine as a two-element task list.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSBestChoiceTypeImpl extends JSTypeBaseImpl implements JSEvaluableOnlyType, JSType.CompositeStructure {
  private final @NotNull
  JSType myLeft;
  private final @NotNull
  JSType myRight;

  public JSBestChoiceTypeImpl(@NotNull JSType left, @NotNull JSType right, @NotNull JSTypeSource source) {
    super(source);
    myLeft = left;
    myRight = right;
  }

  /**
   * Reads the left type and then the right type, the same order serialize writes them; changing
   * either side would swap the operands on a round trip.
   */
  public JSBestChoiceTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myLeft = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myRight = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myLeft, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myRight, outputStream);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myLeft.accept(visitor);
    myRight.accept(visitor);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSType substitute = substitute();
    // A result identical to this, which substituteImpl returns when there is no source element,
    // means no choice was made, so nothing is treated as assignable.
    if (substitute == this) {
      return false;
    }
    return substitute.isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform) {
    final var newLeft = myLeft.transformTypeHierarchy(childTransform);
    JSType newRight = myRight.transformTypeHierarchy(childTransform);
    // Returning this when neither child changed keeps identity and avoids a new object, so callers
    // that compare by reference see the hierarchy as untouched.
    if (newLeft == myLeft && newRight == myRight) return this;
    return new JSBestChoiceTypeImpl(newLeft, newRight, getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The simple format shows the unresolved pair with the #bct( prefix and a comma between the
    // operands; every other format prints the resolved choice instead.
    if (format == TypeTextFormat.SIMPLE) {
      builder.append("#bct(");
      myLeft.buildTypeText(format, builder);
      builder.append(",");
      myRight.buildTypeText(format, builder);
      return;
    }
    JSType substitute = substitute();
    // An unresolved pair, as when there is no source element, prints as any in the non-simple
    // formats.
    if (substitute == this) {
      builder.append("any");
      return;
    }
    substitute.buildTypeText(format, builder);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSBestChoiceTypeImpl(myLeft, myRight, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Operands are compared by position, so a pair with left and right swapped is not equivalent;
    // the cast relies on type being this class.
    return myLeft.isEquivalentTo(((JSBestChoiceTypeImpl)type).myLeft, context, allowResolve) &&
           myRight.isEquivalentTo(((JSBestChoiceTypeImpl)type).myRight, context, allowResolve);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // The source element is the location at which the best choice is computed; without it the pair
    // stays unresolved.
    PsiElement element = getSourceElement();
    if (element == null) return this;
    return TypeScriptTypeRelations.getBestChoiceType(myLeft, myRight, element);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myLeft, myRight);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // Each operand becomes its own result element, and the list keeps left before right.
    JSEvaluationResultElement left = JSEvaluationResultElement.fromType(myLeft, evaluateContext);
    JSEvaluationResultElement right = JSEvaluationResultElement.fromType(myRight, evaluateContext);
    return JSEvaluationTasks.fromList(List.of(left, right));
  }
}
