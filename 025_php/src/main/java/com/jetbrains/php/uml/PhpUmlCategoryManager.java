/*
 * Sorts PHP class members in UML diagram nodes into four categories: non-constant fields,
 * constants, constructors and other methods. The categories are fixed static instances, and
 * isInCategory tests an element against one of them, so a Field lands in exactly one of the first
 * two and a Method in exactly one of the last two.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramCategory;
import com.intellij.uml.utils.DiagramBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUmlCategoryManager extends AbstractDiagramNodeContentManager {

  private static final DiagramCategory FIELDS = new DiagramCategory(DiagramBundle.message("category.name.fields"), PhpIcons.FIELD);
  private static final DiagramCategory CONSTANTS = new DiagramCategory(DiagramBundle.message("category.name.constants"), PhpIcons.CONSTANT);
  private static final DiagramCategory CONSTRUCTORS = new DiagramCategory(DiagramBundle.message("category.name.constructors"), PhpIcons.CONSTRUCTOR);
  private static final DiagramCategory METHODS = new DiagramCategory(DiagramBundle.message("category.name.methods"), PhpIcons.METHOD);
  /**
   * Returned as is by getContentCategories, in this order.
   */
  private static final DiagramCategory[] CATEGORIES = new DiagramCategory[] {
    FIELDS, CONSTANTS, CONSTRUCTORS, METHODS
  };

  @Override
  public DiagramCategory @NotNull [] getContentCategories() {
    return CATEGORIES;
  }

  @Override
  public boolean isInCategory(@Nullable final Object element, @NotNull final DiagramCategory category) {
    if (FIELDS.equals(category)) {
      return element instanceof Field && !((Field) element).isConstant();
    }
    else if (CONSTANTS.equals(category)) {
      return element instanceof Field && ((Field) element).isConstant();
    }
    else if (CONSTRUCTORS.equals(category)) {
      return element instanceof Method && isConstructor((Method) element);
    }
    else if (METHODS.equals(category)) {
      return element instanceof Method && !isConstructor((Method) element);
    }
    // Any category not among the four, and any null or non-member element, yields false.
    return false;
  }

  /**
   * Matches by name alone, ignoring case, so __Construct counts too.
   */
  private static boolean isConstructor(final Method method) {
    return "__construct".equalsIgnoreCase(method.getName());
  }
}
