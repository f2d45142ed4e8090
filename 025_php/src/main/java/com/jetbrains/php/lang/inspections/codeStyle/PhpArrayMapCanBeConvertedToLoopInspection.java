package com.jetbrains.php.lang.inspections.codeStyle;

import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;

import org.jetbrains.annotations.NotNull;

/** The inspection of {@code array_map} calls that a loop may replace; its helper tells calls of global functions. */
public final class PhpArrayMapCanBeConvertedToLoopInspection {
  private PhpArrayMapCanBeConvertedToLoopInspection() {
  }

  /**
   * Whether the call is one of the global function of the name: a function call (no method call) of that name, case
   * aside, written without a namespace or with the global one ({@code strlen()}, {@code \strlen()}).
   */
  public static boolean isGlobalFunctionCallWithName(@NotNull FunctionReference reference, @NotNull String name) {
    // A method call such as $o->strlen() never counts; the name compares case aside, so STRLEN()
    // matches.
    if (reference instanceof MethodReference || !name.equalsIgnoreCase(reference.getName())) return false;
    String namespace = reference.getImmediateNamespaceName();
    // A call qualified with another namespace, as Foo\strlen(), is not the global function.
    return namespace.isEmpty() || namespace.equals("\\");
  }
}
