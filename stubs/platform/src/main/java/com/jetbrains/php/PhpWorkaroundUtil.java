// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;

/** Small questions about PHP code: by-reference assignments and arguments, foreach arrays, argument positions. */
public final class PhpWorkaroundUtil {
  private PhpWorkaroundUtil() {
  }

  /** The array a foreach goes over. */
  public static PsiElement getForeachArray(ForeachStatement foreach) {
    return foreach.getArray();
  }

  /** Whether the assignment binds by reference: {@code $a = &$b}. */
  public static boolean isAssignByReference(AssignmentExpression assignment) {
    PsiElement value = assignment.getValue();
    return value != null && isPrecededByAmpersand(value);
  }

  /**
   * Whether the element is taken by reference: written with {@code &} before it, or given as an argument for a
   * by-reference parameter of the function the call resolves to.
   */
  public static boolean isReadReference(PsiElement element) {
    if (element == null) return false;
    if (isPrecededByAmpersand(element)) return true;
    PsiElement list = element.getParent();
    if (!(list instanceof ParameterList) || !(list.getParent() instanceof FunctionReference)) return false;
    int index = resolveMappedParameterIndex(element);
    PsiElement callee = ((FunctionReference)list.getParent()).resolve();
    if (!(callee instanceof Function) || index < 0) return false;
    Parameter[] parameters = ((Function)callee).getParameters();
    if (parameters.length == 0) return false;
    Parameter parameter = index < parameters.length ? parameters[index] : parameters[parameters.length - 1];
    return parameter.isPassByRef() && (index < parameters.length || parameter.isVariadic());
  }

  /** The position of an argument among the arguments of its call; -1 for an element that is none. */
  public static int resolveMappedParameterIndex(PsiElement argument) {
    PsiElement list = argument.getParent();
    if (!(list instanceof ParameterList)) return -1;
    PsiElement[] arguments = ((ParameterList)list).getParameters();
    for (int i = 0; i < arguments.length; i++) if (arguments[i] == argument) return i;
    return -1;
  }

  /** The position among the list's arguments of the argument that is or holds the element; -1 when none does. */
  public static int getArgumentIndex(PsiElement element, ParameterList parameterList) {
    PsiElement[] arguments = parameterList.getParameters();
    for (int i = 0; i < arguments.length; i++) {
      if (com.intellij.psi.util.PsiTreeUtil.isAncestor(arguments[i], element, false)) return i;
    }
    return -1;
  }

  private static boolean isPrecededByAmpersand(PsiElement element) {
    PsiElement prev = element.getPrevSibling();
    while (prev != null && prev.getText().isBlank()) prev = prev.getPrevSibling();
    return prev != null && "&".equals(prev.getText());
  }

  /**
   * How the variable's array is accessed when the variable stands as the array of element accesses ({@code $a[1]},
   * {@code $a[] = 2}): written when the outermost of them is assigned to, read otherwise.
   */
  public static com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction.Access getArrayAccess(
    com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction instruction) {
    PsiElement element = instruction.getAnchor();
    while (element.getParent() instanceof com.jetbrains.php.lang.psi.elements.ArrayAccessExpression &&
           ((com.jetbrains.php.lang.psi.elements.ArrayAccessExpression)element.getParent()).getValue() == element) {
      element = element.getParent();
    }
    boolean written = element != instruction.getAnchor() && element.getParent() instanceof AssignmentExpression &&
                      ((AssignmentExpression)element.getParent()).getVariable() == element;
    return written ? com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction.Access.WRITE_ACCESS
                   : com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction.Access.READ_ACCESS;
  }

  /** The next sibling that is PHP code. */
  public static com.jetbrains.php.lang.psi.elements.PhpPsiElement findNextPhpPsiElement(com.jetbrains.php.lang.psi.elements.PhpPsiElement element) {
    return element.getNextPsiSibling();
  }

  public static com.jetbrains.php.lang.psi.elements.PhpPsiElement getNextPsiSibling(com.jetbrains.php.lang.psi.elements.PhpPsiElement element) {
    return element.getNextPsiSibling();
  }
}
