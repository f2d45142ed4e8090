package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;

import java.util.Map;

/**
 * The type of a parameter of a closure given to an array function, such as {@code $x} in
 * {@code array_map(fn($x) => ..., $items)}: the element type of the array the function goes over.
 */
public final class PhpArrayFunctionsProcessorParameterTypeProvider {
  /** For each array function, the position of the callback and of the array it goes over. */
  private static final Map<String, int[]> CALLBACK_AND_ARRAY =
    Map.of("array_map", new int[]{0, 1}, "array_filter", new int[]{1, 0}, "array_walk", new int[]{1, 0}, "usort", new int[]{1, 0},
           "uasort", new int[]{1, 0}, "array_reduce", new int[]{1, 0});

  /**
   * This class only offers static methods, so it is never instantiated.
   */
  private PhpArrayFunctionsProcessorParameterTypeProvider() {
  }

  /** The element type of the array, for the first parameter of a closure given to an array function (the initial value type for array_reduce); else empty. */
  public static PhpType createLocalType(Parameter parameter) {
    PsiElement list = parameter.getParent();
    PsiElement closure = list == null ? null : list.getParent();
    // Only closures count; a named function's parameters get no type here.
    if (!(closure instanceof Function) || !((Function)closure).isClosure()) return PhpType.EMPTY;
    Parameter[] parameters = ((Function)closure).getParameters();
    // Only the first parameter gets a type. For array_reduce that is the carry; for the others it
    // is the element.
    if (parameters.length == 0 || parameters[0] != parameter) return PhpType.EMPTY;
    PsiElement argument = closure.getParent();
    // The closure may sit directly in the argument list or one level down in an argument element.
    // Both shapes reach the ParameterList.
    PsiElement arguments = argument instanceof ParameterList ? argument : argument == null ? null : argument.getParent();
    if (!(arguments instanceof ParameterList) || !(arguments.getParent() instanceof FunctionReference)) return PhpType.EMPTY;
    FunctionReference call = (FunctionReference)arguments.getParent();
    String name = call.getName();
    for (Map.Entry<String, int[]> entry : CALLBACK_AND_ARRAY.entrySet()) {
      // Keys are distinct, so at most one entry matches, whatever order Map.of iterates in.
      if (!PhpLangUtil.equalsFunctionNames(entry.getKey(), name)) continue;
      PsiElement callback = call.getParameter(entry.getValue()[0]);
      PsiElement array = call.getParameter(entry.getValue()[1]);
      // This check must come before the general one. With array_reduce(array, fn($carry, $x) =>
      // ..., initial), the carry takes the type of argument 2, not an element type.
      if ((callback == closure || callback == argument) && "array_reduce".equals(entry.getKey())) {
        PsiElement initial = call.getParameter(2);
        return initial instanceof PhpTypedElement ? ((PhpTypedElement)initial).getType() : PhpType.EMPTY;
      }
      if ((callback == closure || callback == argument) && array instanceof PhpTypedElement) {
        // In array_map(fn($x) => ..., $items) the callback is at 0 and the array at 1, so $x gets
        // the element type of $items.
        return ((PhpTypedElement)array).getType().elementType();
      }
    }
    return PhpType.EMPTY;
  }
}
