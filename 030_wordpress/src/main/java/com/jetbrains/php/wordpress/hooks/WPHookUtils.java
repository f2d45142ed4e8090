package com.jetbrains.php.wordpress.hooks;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WPHookUtils {
  private WPHookUtils() {
  }

  /**
   * The hook that the element registers a callback for, when the element is an add_action or add_filter call; null
   * otherwise.
   *
   * @param strict the hook name must be a string literal
   */
  public static @Nullable WPHook getPotentialHookFromRegistration(@Nullable PsiElement element, boolean strict) {
    // Only function calls can register. The call's name is matched ignoring case, so ADD_FILTER
    // counts as well.
    if (!(element instanceof FunctionReference)) {
      return null;
    }
    FunctionReference reference = (FunctionReference)element;
    WPHookType type = WPHookType.findByRegistrationMethod(reference.getName());
    if (type == null) {
      return null;
    }
    WPHookName name = getHookName(reference, strict);
    return name == null ? null : new WPHook(name, type);
  }

  /**
   * The name of the hook that an invoking call (do_action, apply_filters, ...) runs: its first argument.
   *
   * @param strict the hook name must be a string literal; otherwise any other first argument is named by its text
   */
  public static @Nullable WPHookName getHookNameFromInvocation(@NotNull FunctionReference reference, boolean strict) {
    return getHookName(reference, strict);
  }

  private static @Nullable WPHookName getHookName(@NotNull FunctionReference reference, boolean strict) {
    PsiElement[] parameters = reference.getParameters();
    if (parameters.length == 0) {
      return null;
    }
    PsiElement first = parameters[0];
    // When not strict, a non-literal argument such as $name is kept as its source text, and that
    // text becomes the key instead of a runtime value.
    String name = first instanceof StringLiteralExpression ? ((StringLiteralExpression)first).getContents()
                                                           : strict ? null : first.getText();
    // An empty literal '' names no hook, and neither does a call without arguments.
    return name == null || name.isEmpty() ? null : new WPHookName(name);
  }
}
