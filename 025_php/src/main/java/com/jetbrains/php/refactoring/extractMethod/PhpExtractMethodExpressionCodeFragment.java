/*
 * Treats a single PHP expression as an extractable fragment: the fragment's range is the
 * expression's text range, and the generated body is the expression's text, either as a plain
 * statement or wrapped in a return. Method names are suggested from the expression's value, type
 * and place, normalized through a synthetic field, turned into getter-style names, and then made
 * unique against names already taken in the enclosing class or scope. setPassOutputByRefParam
 * should be called before generateCodeText, because the flag decides whether a return is emitted.
 */
package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.intellij.util.text.CaseInsensitiveStringHashingStrategy;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpFunctionDeclarationInstruction;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;
import com.jetbrains.php.refactoring.PhpNameUtil;

import gnu.trove.THashSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractMethodExpressionCodeFragment extends PhpExtractMethodCodeFragment {
  private final @NotNull PhpExpression myExpression;
  /**
   * When true, the body carries no return; the flag defaults to false.
   */
  private boolean myPassOutputByRefParam;

  public PhpExtractMethodExpressionCodeFragment(@NotNull PsiFile file, @NotNull PhpScopeHolder scopeHolder, @NotNull PhpExpression expression) {
    super(file, scopeHolder);
    myExpression = expression;
  }

  @Override
  public int getStartOffset() {
    // Offsets are read from the PSI expression on every call rather than cached, so they follow
    // its current range.
    return myExpression.getTextRange().getStartOffset();
  }

  @Override
  public int getEndOffset() {
    return myExpression.getTextRange().getEndOffset();
  }

  public void setPassOutputByRefParam(boolean passOutputByRefParam) {
    myPassOutputByRefParam = passOutputByRefParam;
  }

  @Override
  public @NotNull String generateCodeText() {
    if (myPassOutputByRefParam) {
      return extractText() + ";";
    }
    // Example: for the expression $a + $b this gives "return $a + $b;". If the expression's global
    // type is VOID, it gives "$a + $b;", since there is no value to return.
    return PhpType.VOID.equals(myExpression.getGlobalType()) ? extractText() + ";" : "return " + extractText() + ";";
  }

  public PhpExpression getExpression() {
    return myExpression;
  }

  @Override
  public @NotNull PsiElement getStartStatement() {
    // A single expression is both the first and the last element of the fragment.
    return getExpression();
  }

  @Override
  public @NotNull PsiElement getEndStatement() {
    return getExpression();
  }

  @Override
  public @NotNull Collection<String> suggestMethodNames() {
    final Project project = myExpression.getProject();
    List<String> methods = getMethodNames(project, myExpression);

    // The occupied names go into a case-insensitive set, so a suggestion that differs from a taken
    // name only by letter case still counts as taken; PHP function and method names ignore case.
    PhpNameUtil.unique(methods, new THashSet<>(getOccupiedNames(), CaseInsensitiveStringHashingStrategy.INSTANCE));
    return methods;
  }

  private @NotNull Set<String> getOccupiedNames() {
    PhpScopeHolder scopeHolder = getScopeHolder();
    // Inside a class method, the names already taken are the names of that class's own methods.
    if (scopeHolder instanceof Method) {
      PhpClass phpClass = ((Method)scopeHolder).getContainingClass();
      if (phpClass != null) {
        Method[] ownMethods = phpClass.getOwnMethods();
        return Arrays.stream(ownMethods).map(PhpNamedElement::getName).collect(Collectors.toSet());
      }
    }

    if (scopeHolder instanceof Function) {
      // The search is strict, so it skips the function itself, and it stops at a PhpClass
      // boundary. A function nested in another scope therefore checks that outer scope's declared
      // functions.
      PhpScopeHolder parentHolder = PsiTreeUtil.getParentOfType(scopeHolder, PhpScopeHolder.class, true, PhpClass.class);
      if (parentHolder != null) {
        return getFunctionNamesInScope(parentHolder);
      }
    }
    // Fallback: collect the functions declared in the holder's own control flow.
    return getFunctionNamesInScope(scopeHolder);
  }

  private static @NotNull Set<String> getFunctionNamesInScope(@Nullable PhpScopeHolder scopeHolder) {
    // A null holder means no names are taken.
    if (scopeHolder == null) {
      return Collections.emptySet();
    }
    final Set<String> functionNames = new THashSet<>();

    // Walks the scope's control flow and records the name of each function declaration instruction
    // met; returning true keeps the walk going.
    PhpControlFlowUtil.processFlow(scopeHolder.getControlFlow(), new PhpInstructionProcessor() {

      @Override
      public boolean processFunctionDeclarationInstruction(PhpFunctionDeclarationInstruction instruction) {
        functionNames.add(instruction.getFunctionDeclaration().getName());
        return true;
      }
    });
    return functionNames;
  }

  private static @NotNull List<String> getMethodNames(Project project, PhpExpression input) {
    List<String> methods = new SmartList<>();
    // Candidates are gathered in the order value, type, place, and the same name may come from
    // more than one source.
    final List<String> fromValue = PhpNameSuggestionUtil.variableNameByValue(input);
    methods.addAll(fromValue);
    final List<String> fromType = PhpNameSuggestionUtil.variableNameByType(input, project, true);
    methods.addAll(fromType);
    final List<String> fromPlace = PhpNameSuggestionUtil.variableNameByPlace(input);
    methods.addAll(fromPlace);

    final boolean isBool = input.getType().isBoolean();
    // Each candidate becomes the name of a throwaway class field, and its name is read back, so
    // candidates are normalized the way the PSI factory builds field names. Duplicates are removed
    // after that normalization and before the getter conversion.
    List<String> strings = methods.stream()
      .map(name -> createField(project, name))
      .map(field -> field.getName())
      .distinct()
      .map(getterName -> convertFieldNameToGetterName(getterName, isBool))
      .collect(Collectors.toList());
    return strings;
  }

  private static Field createField(Project project, String s) {
    PhpPsiElement aClass = PhpPsiElementFactory.createClassField(project, PhpModifier.PUBLIC_FINAL_DYNAMIC, s, "", null);

    return (Field)PhpPsiUtil.getChildByCondition(aClass, Field.INSTANCEOF);
  }

  /**
   * Any existing prefix is removed before the right one is added, so the result never doubles it.
   * For example, "name" becomes "getName", "getName" stays "getName", and for a boolean, "valid"
   * and "isValid" both become "isValid".
   */
  private static @NotNull String convertFieldNameToGetterName(String methodName, boolean isBool) {
    methodName = StringUtil.trimStart(methodName, isBool ? "is" : "get");
    methodName = (isBool ? "is" : "get") + StringUtil.capitalize(methodName);
    return methodName;
  }
}
