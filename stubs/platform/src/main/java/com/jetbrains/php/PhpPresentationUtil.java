// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import javax.swing.Icon;

/** How PHP elements are shown in lists: name, signature, and where they are declared. */
public final class PhpPresentationUtil {
  private PhpPresentationUtil() {
  }

  /** Appends the parameters in parentheses, e.g. {@code ($a, $b = 1)}. */
  public static StringBuilder formatParameters(StringBuilder builder, Parameter[] parameters) {
    builder.append('(');
    for (int i = 0; i < parameters.length; i++) {
      if (i > 0) builder.append(", ");
      Parameter parameter = parameters[i];
      if (parameter.isPassByRef()) builder.append('&');
      if (parameter.isVariadic()) builder.append("...");
      builder.append('$').append(parameter.getName());
    }
    return builder.append(')');
  }

  /** The file's path relative to the project's base folder; its whole path when it lies outside. */
  public static String getPresentablePathForFile(VirtualFile file, Project project) {
    if (file == null) return null;
    String path = file.getPath();
    String base = project == null ? null : project.getBasePath();
    return base != null && path.startsWith(base + "/") ? path.substring(base.length() + 1) : path;
  }

  public static ItemPresentation getFunctionPresentation(Function function) {
    String name = function instanceof Method && ((Method)function).getContainingClass() != null
                  ? ((Method)function).getContainingClass().getName() + "::" + function.getName()
                  : function.getName();
    return presentation(function, formatParameters(new StringBuilder(name), function.getParameters()).toString(),
                        function instanceof Method ? PhpIcons.METHOD : PhpIcons.FUNCTION);
  }

  public static ItemPresentation getFieldPresentation(Field field) {
    return presentation(field, field.isConstant() ? field.getName() : "$" + field.getName(), field.isConstant() ? PhpIcons.CONSTANT : PhpIcons.FIELD);
  }

  public static ItemPresentation getClassPresentation(PhpClass aClass) {
    return presentation(aClass, aClass.getName(), aClass.isInterface() ? PhpIcons.INTERFACE : aClass.isTrait() ? PhpIcons.TRAIT : PhpIcons.CLASS);
  }

  private static ItemPresentation presentation(PhpNamedElement element, String text, Icon icon) {
    return new ItemPresentation() {
      @Override
      public String getPresentableText() {
        return text;
      }

      @Override
      public String getLocationString() {
        return element.getContainingFile() == null ? null
                                                   : getPresentablePathForFile(element.getContainingFile().getVirtualFile(), element.getProject());
      }

      @Override
      public Icon getIcon(boolean unused) {
        return icon;
      }
    };
  }
}
