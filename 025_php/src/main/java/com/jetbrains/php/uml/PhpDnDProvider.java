/*
 * Lets a diagram take a dropped PHP class, or a PHP file with at least one class among its
 * top-level definitions, and turns the drop into model elements. isAcceptedForDnD and
 * wrapToModelObject test a file the same way, so a file that is accepted always wraps to a
 * non-empty array.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Takes PHP classes, and PHP files with their top-level classes, dropped onto a diagram. */
public class PhpDnDProvider implements DiagramDnDProvider<PsiElement> {
  @Override
  public boolean isAcceptedForDnD(@Nullable Object o, @NotNull Project project) {
    // && binds tighter than ||, so the file test runs only when o is not a class itself.
    return o instanceof PhpClass || o instanceof PhpFile && ((PhpFile)o).getTopLevelDefs().values().stream().anyMatch(PhpClass.class::isInstance);
  }

  @Override
  public PsiElement @Nullable [] wrapToModelObject(@NotNull Object o, @NotNull Project project) {
    if (o instanceof PhpClass) return new PsiElement[]{(PhpClass)o};
    if (o instanceof PhpFile) {
      PsiElement[] classes = ((PhpFile)o).getTopLevelDefs().values().stream().filter(PhpClass.class::isInstance).toArray(PsiElement[]::new);
      // A file with no classes gives null, the same answer as for any other object.
      return classes.length == 0 ? null : classes;
    }
    return null;
  }
}
