package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpNavigateToDuplicateElementQuickFix;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFieldsDefaultValueMatcherIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFileConstantsDefaultValueMatcherIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpParametersDefaultValueMatchersIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides inspection for duplicate array keys in array definition via "key" => "value" in any place of code.
 *
 * <p>Example of bad code:
 * <code><pre>
 * ["a" => 0, "b" => 2, "b" => 1]; // an array with duplicate key-value assignment
 * </pre></code>
 *
 * <p>Example of good code:
 * <code><pre>
 * ["a" => 0, "b" => 2, "c" => 1]; // an array with different key-value assignment
 * </pre></code>
 */
public class PhpDuplicateArrayKeysInspection extends PhpInspection {

  /**
   * Groups the key elements of the array's hash elements by their key value with signature.
   * Keys whose value can't be computed are skipped.
   */
  @NotNull
  private static Map<Pair<String, String>, List<PsiElement>> getKeyValueToKeyElementMap(ArrayCreationExpression expression) {
    // The map key pairs a computed value with a constant signature, so two keys collide only when
    // both parts match; a key with no computable value never enters the map.
    Map<Pair<String, String>, List<PsiElement>> keyValueToKeyElement = new HashMap<>();
    for (ArrayHashElement hashElement : expression.getHashElements()) {
      PhpPsiElement keyElement = hashElement.getKey();
      if (keyElement == null) {
        continue;
      }
      Pair<String, String> keyValueWithSignature = getKeyValueWithSignature(keyElement);
      if (keyValueWithSignature == null) {
        continue;
      }
      // Insertion order inside each list follows source order, which the navigate fix in
      // highlightDuplicates relies on to cycle through duplicates.
      keyValueToKeyElement.computeIfAbsent(keyValueWithSignature, s -> new SmartList<>()).add(keyElement);
    }
    return keyValueToKeyElement;
  }

  /**
   * Limits how many constant-to-constant references are followed when resolving the value of a key.
   */
  private static final int MAX_RESOLVE_JUMPS = 5;

  /**
   * Based on the first child of PHP expression return the key value of this key
   * It can be key for {@link PhpDuplicateArrayKeysInspection#getKeyValueToKeyElementMap(ArrayCreationExpression)}).
   *
   * If key is a reference for constant or class constant – this method returns the value of this constant
   */
  @Nullable
  private static Pair<String, String> getKeyValueWithSignature(@NotNull PhpPsiElement firstChild) {
    // Only constant and class-constant references are resolved to their values; every other key is
    // compared by its text, so 1 and "1" count as different keys.
    if (firstChild instanceof ConstantReference || firstChild instanceof ClassConstantReference) {
      PsiElement resolve = ((PhpReference)firstChild).resolve();
      // An unresolved class constant is still keyed by its class FQN plus constant name, so two
      // references to the same missing constant are reported as duplicates.
      if (resolve == null && firstChild instanceof ClassConstantReference) {
        PhpExpression classReference = ((ClassConstantReference)firstChild).getClassReference();
        if (classReference instanceof ClassReference) {
          return Pair.create(((ClassReference)classReference).getFQN() + "::" + firstChild.getName(), null);
        }
      }
      else if (resolve instanceof Constant || isClassConstant(resolve)) {
        // Resolved constants are compared by their final value, so two different constants sharing
        // one value are reported as duplicates.
        return resolveToFinalValue((PhpNamedElement)resolve, MAX_RESOLVE_JUMPS);
      }
    }
    return Pair.create(PhpCodeInsightUtil.toString(firstChild), null);
  }

  private static void highlightDuplicates(@Nullable String keyValue,
                                          @NotNull List<PsiElement> duplicateKeys,
                                          @NotNull ProblemsHolder holder,
                                          boolean isOnTheFly) {
    for (int i = 0; i < duplicateKeys.size(); i++) {
      final PsiElement key = duplicateKeys.get(i);
      if (isOnTheFly) {
        // Each key's quick fix navigates to the next duplicate, and the modulo wraps the last one
        // back to the first; with keys k0, k1, k2 the targets are k1, k2, k0.
        final PsiElement nextKey = duplicateKeys.get((i + 1) % duplicateKeys.size());
        holder.registerProblem(key, getProblem(key, keyValue),
                               new PhpNavigateToDuplicateElementQuickFix(nextKey,
                                                                         PhpBundle.message(
                                                                           "quickfix.navigate.to.duplicate.array.key")));
      }
      else {
        holder.registerProblem(key, getProblem(key, keyValue));
      }
    }
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  private static String getProblem(@NotNull PsiElement key, @Nullable String keyValue) {
    // The value is named in the message only when the key is a reference to a non-built-in
    // constant, where the value is not visible in the source.
    if (keyValue != null && key instanceof PhpReference && !PhpLangUtil.isBuiltInConstant(((PhpReference)key).getName())) {
      return PhpBundle.message("inspection.duplicate.array.keys.problem.0", keyValue);
    }
    return PhpBundle.message("inspection.duplicate.array.keys.problem");
  }

  /**
   * Resolving a value of constant or class constant element. This value is a part of signature of array key
   *
   * <p>A value referring to another constant is followed at most {@code resolveJumpsLeft} times
   *
   * @param element PHP element with possible expression resolving (constant or field definition)
   *
   * @return {value, null} for a final value, {null, signature} if the referred constant can't be resolved further,
   * or null if the element has no value matcher
   */
  @Nullable
  private static Pair<String, String> resolveToFinalValue(@NotNull PhpNamedElement element, int resolveJumpsLeft) {
    PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher matcher = getValueMatcher(element);
    if (matcher == null) {
      return null;
    }
    String value = matcher.getValue();
    if (matcher instanceof PhpParametersDefaultValueMatchersIndex.PhpParameterConstantDefaultValueMatcher) {
      // Each hop to another constant uses one jump, so chains longer than MAX_RESOLVE_JUMPS, and
      // cycles, stop with the last signature instead of recursing forever.
      if (resolveJumpsLeft > 0) {
        List<? extends PhpNamedElement> constants = ContainerUtil.filter(
          PhpIndex.getInstance(element.getProject()).getBySignature(value),
          candidate -> candidate instanceof Constant || isClassConstant(candidate));
        // The chain is followed only when the signature matches exactly one constant; ambiguous or
        // unknown matches fall back to the signature.
        PhpNamedElement constant = ContainerUtil.getOnlyItem(constants);
        if (constant != null) {
          Pair<String, String> valueWithSignature = resolveToFinalValue(constant, resolveJumpsLeft - 1);
          if (valueWithSignature != null) {
            return valueWithSignature;
          }
        }
      }
      // The signature goes in the second slot so an unresolved reference never equals a literal
      // value held in the first slot.
      return Pair.create(null, value);
    }
    return Pair.create(value, null);
  }

  @Nullable
  private static PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher getValueMatcher(@NotNull PhpNamedElement element) {
    if (element instanceof Constant) {
      return PhpFileConstantsDefaultValueMatcherIndex.getDefaultValueMatcher((Constant)element);
    }
    if (isClassConstant(element)) {
      return PhpFieldsDefaultValueMatcherIndex.getDefaultValueMatcher((Field)element);
    }
    return null;
  }

  private static boolean isClassConstant(PsiElement element) {
    return element instanceof Field && ((Field)element).isConstant();
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
        for (Map.Entry<Pair<String, String>, List<PsiElement>> entry : getKeyValueToKeyElementMap(expression).entrySet()) {
          final List<PsiElement> duplicates = entry.getValue();
          if (duplicates.size() >= 2) {
            Pair<String, String> valueWithSignature = entry.getKey();
            // An entry with neither value nor signature carries no comparable identity, so it is
            // not reported.
            if (valueWithSignature.first != null || valueWithSignature.second != null) {
              highlightDuplicates(valueWithSignature.first, duplicates, holder, isOnTheFly);
            }
          }
        }
      }
    };
  }
}
