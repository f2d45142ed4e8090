package com.jetbrains.php.refactoring.makeStatic;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Method;

/** Makes methods static. */
public final class PhpMakeStaticProcessor {
  private PhpMakeStaticProcessor() {
  }

  /** A copy of the method declared static: {@code static} goes before {@code function}; a static method stays as it is. */
  public static Method makeStaticMethod(Project project, Method method) {
    if (method.isStatic()) return method;
    String text = method.getText();
    int function = text.indexOf("function");
    // Only "static " is inserted before the keyword, so everything before it is kept; "public
    // function f()" becomes "public static function f()".
    return PhpPsiElementFactory.createMethod(project, text.substring(0, function) + "static " + text.substring(function));
  }
}
