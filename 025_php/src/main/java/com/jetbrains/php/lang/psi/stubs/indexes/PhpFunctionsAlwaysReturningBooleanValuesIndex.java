/*
 * Indexes, for each PHP file, the FQNs of its named functions and methods whose every return
 * statement yields a boolean expression; the base class stores them under its one key. collect
 * walks every Function in the file and skips closures. For each remaining function,
 * alwaysReturnsBoolean keeps only the returns that belong to that function itself, and isBoolean
 * classifies the value each of them returns.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.ID;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The FQNs of a file's functions and methods whose every {@code return} gives a boolean: {@code true}, {@code false}, a
 * comparison, a logical operation or a negation.
 */
public class PhpFunctionsAlwaysReturningBooleanValuesIndex extends PhpFlatCollectionIndexBase {
  public static final ID<String, Set<String>> KEY = ID.create("php.functions.always.returning.boolean.values");

  @Override
  public @NotNull ID<String, Set<String>> getName() {
    return KEY;
  }

  @Override
  protected @NotNull Set<String> collect(@NotNull PhpFile file) {
    // The LinkedHashSet keeps the functions in the order they are found and stores a repeated FQN
    // once.
    Set<String> fqns = new LinkedHashSet<>();
    for (Function function : PsiTreeUtil.findChildrenOfType(file, Function.class)) {
      if (!function.isClosure() && alwaysReturnsBoolean(function)) fqns.add(function.getFQN());
    }
    return fqns;
  }

  private static boolean alwaysReturnsBoolean(Function function) {
    // Copied into a mutable list so that removeIf can filter it.
    Collection<PhpReturn> returns = new java.util.ArrayList<>(PsiTreeUtil.findChildrenOfType(function, PhpReturn.class));
    // A return inside a nested closure or function belongs to that inner function, so only returns
    // whose nearest enclosing Function is this one are kept.
    returns.removeIf(aReturn -> PsiTreeUtil.getParentOfType(aReturn, Function.class) != function);
    // The isEmpty check leaves out functions with no return at all, since allMatch on an empty
    // stream would be true.
    return !returns.isEmpty() && returns.stream().allMatch(aReturn -> isBoolean(aReturn.getArgument()));
  }

  private static boolean isBoolean(PsiElement value) {
    // Parentheses are stripped, so `return ($a > 1);` counts as a comparison.
    PsiElement element = PhpPsiUtil.unparenthesize(value);
    if (element instanceof BinaryExpression) {
      return PhpTokenTypes.tsCOMPARE_OPS.contains(((BinaryExpression)element).getOperationType()) ||
             PhpTokenTypes.tsLOGICAL_OPS.contains(((BinaryExpression)element).getOperationType());
    }
    // Of the unary operators only `!` counts; `-$x` does not.
    if (element instanceof UnaryExpression) return PhpPsiUtil.isOfType(((UnaryExpression)element).getOperation(), PhpTokenTypes.opNOT);
    return PhpLangUtil.isTrue(element) || PhpLangUtil.isFalse(element);
  }

  @Override
  public int getVersion() {
    // The index is rebuilt when this number changes, so it must be raised whenever collect or
    // isBoolean changes what is stored.
    return 1;
  }
}
